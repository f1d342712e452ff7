package com.lordetro.captune.controller.dlna.upnp;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.AllowedValueRange;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;

/**
 * Drives a media renderer: each call is one AVTransport or RenderingControl action on instance 0.
 * Holds no state, so one controller serves any renderer and creating it costs nothing.
 */
public class RemoteDlnaController implements IController {

    private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private static final int DEFAULT_MAX_VOLUME = 100;
    private static final int DEFAULT_MIN_VOLUME = 0;

    /**
     * A fresh action of the service, with InstanceID set, or null if the renderer lacks it.
     */
    private Action getAction(Device device, String serviceType, String name) {
        Service service = device.getService(serviceType);
        if (service == null) {
            return null;
        }
        Action action = service.getAction(name);
        if (action != null) {
            action.setArgumentValue("InstanceID", "0");
        }
        return action;
    }

    private boolean post(Device device, String serviceType, String name) {
        Action action = getAction(device, serviceType, name);
        return action != null && action.postControlAction();
    }

    /**
     * Hands the URI and its metadata to the renderer, then starts playback.
     */
    @Override
    public boolean play(Device device, String uri, String metaXML) {
        Action setUri = getAction(device, AVTRANSPORT, "SetAVTransportURI");
        if (setUri == null) {
            return false;
        }
        setUri.setArgumentValue("CurrentURI", uri);
        setUri.setArgumentValue("CurrentURIMetaData", metaXML);
        if (!setUri.postControlAction()) {
            return false;
        }
        return goon(device, uri);
    }

    @Override
    public boolean pause(Device device) {
        return post(device, AVTRANSPORT, "Pause");
    }

    @Override
    public boolean stop(Device device) {
        return post(device, AVTRANSPORT, "Stop");
    }

    /**
     * @param reltime target as hh:mm:ss
     */
    @Override
    public boolean seek(Device device, String reltime) {
        Action action = getAction(device, AVTRANSPORT, "Seek");
        if (action == null) {
            return false;
        }
        action.setArgumentValue("Unit", "REL_TIME");
        action.setArgumentValue("Target", reltime);
        return action.postControlAction();
    }

    /**
     * Play at normal speed from where the renderer is; the second argument is not sent.
     */
    @Override
    public boolean goon(Device device, String currentURI) {
        Action action = getAction(device, AVTRANSPORT, "Play");
        if (action == null) {
            return false;
        }
        action.setArgumentValue("Speed", "1");
        return action.postControlAction();
    }

    /**
     * @return the renderer's volume, or -1 when it could not be read
     */
    @Override
    public int getVoice(Device device) {
        Action action = getAction(device, RENDERING_CONTROL, "GetVolume");
        if (action == null) {
            return -1;
        }
        action.setArgumentValue("Channel", "Master");
        if (!action.postControlAction()) {
            return -1;
        }
        try {
            return Integer.parseInt(action.getArgumentValue("CurrentVolume").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public int getMinVolumeValue(Device device) {
        String min = getVolumeRange(device, false);
        try {
            return Integer.parseInt(min);
        } catch (NumberFormatException e) {
            return DEFAULT_MIN_VOLUME;
        }
    }

    @Override
    public int getMaxVolumeValue(Device device) {
        String max = getVolumeRange(device, true);
        try {
            return Integer.parseInt(max);
        } catch (NumberFormatException e) {
            return DEFAULT_MAX_VOLUME;
        }
    }

    /**
     * Bound of the Volume state variable's allowed range, or "" when the renderer gives none.
     */
    private String getVolumeRange(Device device, boolean max) {
        Service service = device.getService(RENDERING_CONTROL);
        if (service == null) {
            return "";
        }
        StateVariable volume = service.getStateVariable("Volume");
        AllowedValueRange range = volume == null ? null : volume.getAllowedValueRange();
        if (range == null) {
            return "";
        }
        return max ? range.getMaximum() : range.getMinimum();
    }

    @Override
    public boolean setVoice(Device device, int voice) {
        Action action = getAction(device, RENDERING_CONTROL, "SetVolume");
        if (action == null) {
            return false;
        }
        action.setArgumentValue("Channel", "Master");
        action.setArgumentValue("DesiredVolume", String.valueOf(voice));
        return action.postControlAction();
    }

    /**
     * @return relative position as hh:mm:ss, or null
     */
    @Override
    public String getPositionInfo(Device device) {
        Action action = getAction(device, AVTRANSPORT, "GetPositionInfo");
        if (action == null || !action.postControlAction()) {
            return null;
        }
        return action.getArgumentValue("RelTime");
    }

    /**
     * @return e.g. PLAYING, PAUSED_PLAYBACK, STOPPED, TRANSITIONING, NO_MEDIA_PRESENT; or null
     */
    @Override
    public String getTransportState(Device device) {
        Action action = getAction(device, AVTRANSPORT, "GetTransportInfo");
        if (action == null || !action.postControlAction()) {
            return null;
        }
        return action.getArgumentValue("CurrentTransportState");
    }

    @Override
    public String getMute(Device device) {
        Action action = getAction(device, RENDERING_CONTROL, "GetMute");
        if (action == null) {
            return null;
        }
        action.setArgumentValue("Channel", "Master");
        return action.postControlAction() ? action.getArgumentValue("CurrentMute") : null;
    }

    @Override
    public boolean setMute(Device device, String mute) {
        Action action = getAction(device, RENDERING_CONTROL, "SetMute");
        if (action == null) {
            return false;
        }
        action.setArgumentValue("Channel", "Master");
        action.setArgumentValue("DesiredMute", mute);
        return action.postControlAction();
    }

    /**
     * @return media duration as hh:mm:ss, or null
     */
    @Override
    public String getMediaDuration(Device device) {
        Action action = getAction(device, AVTRANSPORT, "GetMediaInfo");
        if (action == null || !action.postControlAction()) {
            return null;
        }
        return action.getArgumentValue("MediaDuration");
    }

    /**
     * True when the renderer has RenderingControl with both GetVolume and SetVolume.
     */
    public boolean isVolumeActionsSupported(Device device) {
        Service service = device.getService(RENDERING_CONTROL);
        return service != null && service.getAction("GetVolume") != null
                && service.getAction("SetVolume") != null;
    }
}
