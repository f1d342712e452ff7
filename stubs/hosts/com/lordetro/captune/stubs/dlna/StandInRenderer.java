// Stand-in written for this project: AVTransport and RenderingControl state of the stand-in media renderer.
package com.lordetro.captune.stubs.dlna;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Transport state, position and volume of the stand-in renderer. SetAVTransportURI fetches the
 * whole URI (so a test can see the app served it); the position then runs on the wall clock while
 * PLAYING and the track stops at its end when the length is known (WAV).
 */
final class StandInRenderer {

    /** UPnP error raised by an action: code and description go into the SOAP fault. */
    static final class UpnpError extends Exception {
        final int code;

        UpnpError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private String state = "NO_MEDIA_PRESENT";
    private String uri = "";
    private String metaData = "";
    private long durationMs = -1;
    private long positionMs = 0;
    private long playingSince = 0;
    private int volume = 30;
    private boolean mute = false;

    private volatile long fetchedBytes = -1;
    private volatile int fetchCount = 0;

    synchronized Map<String, String> avTransport(String action, Map<String, String> in) throws UpnpError {
        Map<String, String> out = new LinkedHashMap<>();
        tick();
        // No action here reads InstanceID, so any instance number reaches this one transport,
        // whereas a UPnP renderer rejects an unknown instance.
        switch (action) {
            case "SetAVTransportURI": {
                String newUri = in.getOrDefault("CurrentURI", "");
                // SetAVTransportURI downloads the whole resource before it answers. A failed
                // download gives 716 and keeps the previous URI, metadata and state. The UPnP
                // AVTransport service only needs the renderer to accept the URI at this point.
                byte[] data = fetch(newUri);
                uri = newUri;
                metaData = in.getOrDefault("CurrentURIMetaData", "");
                durationMs = StandInLibrary.wavDurationMs(data);
                positionMs = 0;
                state = "STOPPED";
                break;
            }
            // Play never reads the Speed argument and always runs the clock at normal rate.
            // GetTransportInfo likewise always reports CurrentSpeed "1" and status "OK".
            case "Play":
                if ("NO_MEDIA_PRESENT".equals(state)) {
                    throw new UpnpError(701, "Transition not available");
                }
                if (!"PLAYING".equals(state)) {
                    if (durationMs >= 0 && positionMs >= durationMs) {
                        positionMs = 0;
                    }
                    state = "PLAYING";
                    playingSince = System.currentTimeMillis();
                }
                break;
            case "Pause":
                if (!"PLAYING".equals(state) && !"PAUSED_PLAYBACK".equals(state)) {
                    throw new UpnpError(701, "Transition not available");
                }
                state = "PAUSED_PLAYBACK";
                break;
            case "Stop":
                if (!"NO_MEDIA_PRESENT".equals(state)) {
                    state = "STOPPED";
                }
                positionMs = 0;
                break;
            case "Seek": {
                String unit = in.getOrDefault("Unit", "");
                if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
                    throw new UpnpError(710, "Seek mode not supported");
                }
                long target = DlnaStandIn.parseHms(in.getOrDefault("Target", ""));
                if (target < 0 || "NO_MEDIA_PRESENT".equals(state) || (durationMs >= 0 && target > durationMs)) {
                    throw new UpnpError(711, "Illegal seek target");
                }
                positionMs = target;
                playingSince = System.currentTimeMillis();
                break;
            }
            case "GetTransportInfo":
                out.put("CurrentTransportState", state);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                break;
            case "GetPositionInfo":
                out.put("Track", uri.isEmpty() ? "0" : "1");
                out.put("TrackDuration", durationMs >= 0 ? DlnaStandIn.hms(durationMs) : "NOT_IMPLEMENTED");
                out.put("TrackMetaData", metaData);
                out.put("TrackURI", uri);
                out.put("RelTime", DlnaStandIn.hms(positionMs));
                out.put("AbsTime", DlnaStandIn.hms(positionMs));
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
                break;
            case "GetMediaInfo":
                out.put("NrTracks", uri.isEmpty() ? "0" : "1");
                out.put("MediaDuration", durationMs >= 0 ? DlnaStandIn.hms(durationMs) : "NOT_IMPLEMENTED");
                out.put("CurrentURI", uri);
                out.put("CurrentURIMetaData", metaData);
                out.put("NextURI", "");
                out.put("NextURIMetaData", "");
                out.put("PlayMedium", "NETWORK");
                out.put("RecordMedium", "NOT_IMPLEMENTED");
                out.put("WriteStatus", "NOT_IMPLEMENTED");
                break;
            default:
                throw new UpnpError(401, "Invalid Action");
        }
        return out;
    }

    synchronized Map<String, String> renderingControl(String action, Map<String, String> in) throws UpnpError {
        Map<String, String> out = new LinkedHashMap<>();
        switch (action) {
            case "GetVolume":
                out.put("CurrentVolume", String.valueOf(volume));
                break;
            case "SetVolume":
                try {
                    // SetVolume and SetMute ignore the Channel argument and keep one value for all
                    // channels, whereas UPnP RenderingControl keeps volume and mute per channel,
                    // such as Master.
                    int v = Integer.parseInt(in.getOrDefault("DesiredVolume", "").trim());
                    if (v < 0 || v > 100) {
                        throw new UpnpError(402, "Invalid Args");
                    }
                    volume = v;
                } catch (NumberFormatException e) {
                    throw new UpnpError(402, "Invalid Args");
                }
                break;
            case "GetMute":
                out.put("CurrentMute", mute ? "1" : "0");
                break;
            case "SetMute": {
                String m = in.getOrDefault("DesiredMute", "0");
                mute = "1".equals(m) || "true".equalsIgnoreCase(m);
                break;
            }
            default:
                throw new UpnpError(401, "Invalid Action");
        }
        return out;
    }

    /** Moves the position on while playing; at the known end the track stops there. */
    private void tick() {
        if ("PLAYING".equals(state)) {
            long now = System.currentTimeMillis();
            positionMs += now - playingSince;
            playingSince = now;
            if (durationMs >= 0 && positionMs >= durationMs) {
                positionMs = durationMs;
                state = "STOPPED";
            }
        }
    }

    private byte[] fetch(String address) throws UpnpError {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            try {
                if (c.getResponseCode() != 200) {
                    throw new UpnpError(716, "Resource not found (HTTP " + c.getResponseCode() + ")");
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(buf);
                }
                fetchedBytes = buf.size();
                fetchCount++;
                return buf.toByteArray();
            } finally {
                c.disconnect();
            }
        } catch (UpnpError e) {
            throw e;
        } catch (Exception e) {
            throw new UpnpError(716, "Resource not found (" + e + ")");
        }
    }

    synchronized String transportState() {
        tick();
        return state;
    }

    synchronized long positionMs() {
        tick();
        return positionMs;
    }

    synchronized String uri() {
        return uri;
    }

    synchronized int volume() {
        return volume;
    }

    long fetchedBytes() {
        return fetchedBytes;
    }

    int fetchCount() {
        return fetchCount;
    }
}
