package com.lordetro.captune.controller.dlna.upnp;

import org.cybergarage.upnp.Device;

/**
 * Playback and rendering-control operations. Each one names its target Device, so one controller
 * can drive several renderers. Boolean results report success.
 */
public interface IController {
    /**
     * controlled device playing MediaInfo
     *
     * @param uri
     * @return true if success
     */
    public boolean play(Device device, String uri,String metaXML);

    /**
     * controlled device pause
     *
     * @return true if success
     */
    public boolean pause(Device device);

    /**
     * controlled device stop
     *
     * @return true if success
     */
    public boolean stop(Device device);

    /**
     * seek to device
     * @param reltime
     * @return
     */
    public boolean seek(Device device, String reltime);

    /**
     * go on
     * @return
     */
    public boolean goon(Device device, String currentURI);

    /**
     * get voice value
     *
     * @return
     */
    public int getVoice(Device device);

    /**
     * Get the minimum volume value
     * @return
     */
    public int getMinVolumeValue(Device device);

    /**
     * Get maximum volume value
     * @return
     */
    public int getMaxVolumeValue(Device device);

    /**
     * set voice
     *
     * @param voice
     * @return
     */
    public boolean setVoice(Device device, int voice);

    public String getPositionInfo(Device device);

    /**
     * Get the transport state
     *
     * @return
     */
    public String getTransportState(Device device);

    /**
     * Mute state is a String in both directions, matching the parameter type of setMute.
     */
    public String getMute(Device device);

    /**
     * set mute
     *
     * @param mute
     * @return
     */
    public boolean setMute(Device device, String mute);

    /**
     * Get the duration
     *
     * @return
     */
    public String getMediaDuration(Device device);
}
