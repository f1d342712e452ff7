package com.lordetro.captune.controller.dlna.server;

import android.content.Context;

import com.lordetro.captune.lib.std.av.server.MediaServer;

import org.cybergarage.upnp.device.InvalidDescriptionException;

/**
 * The app's media server: streams the one current local file at CapTuneContentDirectory's
 * "/stream" URL, for a renderer to fetch.
 */
public class CapTuneDLNAServer extends MediaServer {

    private final CapTuneContentDirectory contentDirectory;

    /**
     * Local path of the file served at "/stream". Starts as the literal "", which
     * CapTuneContentDirectory compares by reference to mean "nothing to stream".
     */
    private String localPathFormCurrentFileToStream = "";

    public CapTuneDLNAServer(Context context) throws InvalidDescriptionException {
        super();
        contentDirectory = new CapTuneContentDirectory(this);
    }

    @Override
    public CapTuneContentDirectory getContentDirectory() {
        return contentDirectory;
    }

    public String getLocalPathFormCurrentFileToStream() {
        return localPathFormCurrentFileToStream;
    }

    public void setLocalPathFormCurrentFileToStream(String path) {
        localPathFormCurrentFileToStream = path;
    }
}
