package com.lordetro.captune.lib.std.av.server;

import org.cybergarage.http.HTTPRequest;

/**
 * Content side of a MediaServer: answers the HTTP requests for exported content. The base class
 * exports nothing and answers every request with 400.
 */
public class ContentDirectory {

    private final MediaServer mediaServer;

    public ContentDirectory(MediaServer mediaServer) {
        this.mediaServer = mediaServer;
    }

    public MediaServer getMediaServer() {
        return mediaServer;
    }

    public String getInterfaceAddress() {
        return mediaServer.getInterfaceAddress();
    }

    public int getHTTPPort() {
        return mediaServer.getHTTPPort();
    }

    public void contentExportRequestRecieved(HTTPRequest httpReq) {
        httpReq.returnBadRequest();
    }
}
