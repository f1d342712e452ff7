package com.lordetro.captune.lib.std.av.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPRequestListener;
import org.cybergarage.http.HTTPServer;
import org.cybergarage.upnp.device.InvalidDescriptionException;

/**
 * Media server that exports content over HTTP: while running, every request on its port goes to
 * the content directory. It listens on the interface address, on any free port chosen at start.
 */
public class MediaServer implements HTTPRequestListener {

    private final ContentDirectory contentDir;
    private final ConnectionManager conMan;
    private HTTPServer httpServer;

    /**
     * @throws InvalidDescriptionException kept from the library's contract for subclasses that
     *             load a device description
     */
    public MediaServer() throws InvalidDescriptionException {
        contentDir = new ContentDirectory(this);
        conMan = new ConnectionManager();
    }

    public ContentDirectory getContentDirectory() {
        return contentDir;
    }

    public ConnectionManager getConnectionManager() {
        return conMan;
    }

    public synchronized boolean start() {
        if (httpServer != null) {
            return true;
        }
        HTTPServer server = new HTTPServer();
        if (!server.open(getInterfaceAddress(), 0)) {
            return false;
        }
        server.addRequestListener(this);
        if (!server.start()) {
            server.close();
            return false;
        }
        httpServer = server;
        return true;
    }

    public synchronized boolean stop() {
        if (httpServer == null) {
            return false;
        }
        httpServer.stop();
        httpServer.close();
        httpServer = null;
        return true;
    }

    public synchronized boolean isRunning() {
        return httpServer != null;
    }

    public synchronized int getHTTPPort() {
        return httpServer == null ? 0 : httpServer.getBindPort();
    }

    /**
     * First IPv4 address of an up, non-loopback interface, else 127.0.0.1. The system property
     * captune.dlna.interface (set by a host) names the one interface to use instead.
     */
    public String getInterfaceAddress() {
        String only = System.getProperty("captune.dlna.interface");
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || (only == null ? ni.isLoopback() : !only.equals(ni.getName()))) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // fall back to loopback
        }
        return "127.0.0.1";
    }

    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        getContentDirectory().contentExportRequestRecieved(httpReq);
    }
}
