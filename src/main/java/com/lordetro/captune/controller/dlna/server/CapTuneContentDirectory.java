/*
 * Serves one local file over HTTP as audio/mpeg: requests whose URI starts with the stream path
 * get the file's bytes, and all other requests get a bad-request reply. The file path is read from
 * the owning CapTuneDLNAServer on each request, so every stream request receives whatever path was
 * set there last. A connection entry is registered with the server's connection manager while the
 * response is posted and is removed afterwards.
 */
package com.lordetro.captune.controller.dlna.server;

import com.lordetro.captune.lib.std.av.server.ConnectionInfo;
import com.lordetro.captune.lib.std.av.server.ConnectionManager;
import com.lordetro.captune.lib.std.av.server.ContentDirectory;
import com.lordetro.captune.lib.std.av.server.MediaServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;

/**
 * CapTune Content Directory
 */
public class CapTuneContentDirectory extends ContentDirectory {

    public static final String STATIC_TRACK_URI = "/stream";

    public CapTuneContentDirectory(MediaServer dmSv) {
        super(dmSv);
    }

    public String getStaticTrackURL() {
        String host = getInterfaceAddress();
        int port = getHTTPPort();
        return new StringBuffer().append("http://").append(host).append(":").append(port).append(STATIC_TRACK_URI)
                .toString();
    }

    public void executeDLNAServerResponseForLocalTrack(HTTPRequest httpReq) {
        // The cast assumes the owning media server is a CapTuneDLNAServer; any other MediaServer
        // would throw ClassCastException here.
        CapTuneDLNAServer mediaServer = (CapTuneDLNAServer) getMediaServer();
        if (mediaServer.getLocalPathFormCurrentFileToStream() != "") {

            File localFile = new File(mediaServer.getLocalPathFormCurrentFileToStream());
            FileInputStream input = null;
            try {
                input = new FileInputStream(localFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing or unopenable file is answered with 404 before any connection entry is
                // created, so nothing needs removing.
                httpReq.returnResponse(HTTPStatus.NOT_FOUND);
                return;
            }
            long length = localFile.length();
            ConnectionManager manager = mediaServer.getConnectionManager();
            // The new connection id is registered so the transfer is listed as an output
            // connection for as long as the post runs.
            int id = manager.getNextConnectionID();
            ConnectionInfo info = new ConnectionInfo(id);
            info.setProtocolInfo("audio/mpeg");
            info.setDirection("Output");
            info.setStatus("OK");
            manager.addConnectionInfo(info);
            HTTPResponse httpRes = new HTTPResponse();
            httpRes.setContentType("audio/mpeg");
            httpRes.setStatusCode(200);
            httpRes.setContentLength(length);
            httpRes.setContentInputStream(input);
            // Post sends the headers and the stream body; the stream is closed and the connection
            // entry removed only after it returns.
            httpReq.post(httpRes);
            try {
                input.close();
            } catch (Exception e) {
                // Do nothing
            }
            manager.removeConnectionInfo(id);
        }
    }

    @Override
    public void contentExportRequestRecieved(HTTPRequest httpReq) {
        String uri = httpReq.getURI();
        // This is a prefix match, so "/stream?x" and "/streamfoo" are also served the current
        // file.
        if (uri.startsWith(STATIC_TRACK_URI)) {
            executeDLNAServerResponseForLocalTrack(httpReq);
        } else {
            httpReq.returnBadRequest();
        }
    }
}
