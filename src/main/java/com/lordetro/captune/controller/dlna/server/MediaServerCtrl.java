/*
 * Keeps one CapTuneDLNAServer behind an eagerly created singleton, creating and starting it on
 * demand and dropping it once a running server is stopped. Tracks are made playable by renderers
 * by pointing the server at a track's local path and returning a copy of the track whose path is
 * the server's stream URL.
 */
package com.lordetro.captune.controller.dlna.server;

import android.content.Context;

import com.lordetro.captune.model.bo.track.Track;

import org.cybergarage.upnp.device.InvalidDescriptionException;

/**
 * Media Server Control
 */
public class MediaServerCtrl {

    private static MediaServerCtrl ourInstance = new MediaServerCtrl();
    private CapTuneDLNAServer server;

    /**
     * @return instance
     */
    public static MediaServerCtrl getInstance() {
        return ourInstance;
    }

    private MediaServerCtrl() {
        server = null;
    }

    /**
     * @param context
     * @return boolean server start flag
     */
    public boolean startServer(Context context) {
        boolean retFlag = false;
        // The server is built only once; if the description is invalid it stays null and the
        // method returns false.
        if (server == null) {
            try {
                server = new CapTuneDLNAServer(context);
            } catch (InvalidDescriptionException e) {
                e.printStackTrace();
            }
        }
        if (server != null) {
            // A server that is already running counts as success and is not started a second time.
            retFlag = server.isRunning();
            if (!retFlag) {
                retFlag = server.start();
            }
        }

        return retFlag;
    }

    public boolean stopServer() {
        boolean retFlag = false;
        if (server != null) {
            retFlag = server.isRunning();
            // The server is only discarded if it was running; a server that exists but is not
            // running is kept for the next start.
            if (retFlag) {
                retFlag = server.stop();
                server = null;
            }
        }
        return retFlag;
    }

    /**
     * @param track
     * @return stream URL
     */
    public String getStreamURL(Track track) {
        // This needs a successful startServer first, or server is null. Setting the path replaces
        // the file that every stream request serves.
        server.setLocalPathFormCurrentFileToStream(track.getPath());
        return server.getContentDirectory()
                .getStaticTrackURL();
    }

    /**
     * @param track
     * @return prepared track
     */
    public Track prepareTrack(Track track) {
        // The copy carries the stream URL while the caller's track keeps its local path.
        Track ret = track.clone();
        ret.setPath(getInstance().getStreamURL(track));
        return ret;
    }

}
