/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.http): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

/**
 * Minimal HTTP/1.1 server: one accept thread, one thread per connection (a player and a
 * reachability check may fetch the same URL at once), one request per connection.
 */
public class HTTPServer implements Runnable {

    /**
     * Header lines are read only to find the blank line that ends the head, and then dropped. A
     * request here therefore carries neither headers nor body, unlike the library's HTTPRequest,
     * which keeps the headers for getHeader.
     */
    private static final CommonLog log = LogFactory.createLog();

    private ServerSocket serverSock;
    private Thread acceptThread;
    private final List<HTTPRequestListener> listeners = new CopyOnWriteArrayList<HTTPRequestListener>();

    public HTTPServer() {
    }

    /**
     * Binds to addr (null or empty: every address) and port (0: any free port).
     */
    public boolean open(String addr, int port) {
        try {
            serverSock = new ServerSocket();
            serverSock.setReuseAddress(true);
            InetSocketAddress bindAddr = (addr == null || addr.length() == 0)
                    ? new InetSocketAddress(port) : new InetSocketAddress(InetAddress.getByName(addr), port);
            serverSock.bind(bindAddr);
            return true;
        } catch (IOException e) {
            log.e("HTTPServer open failed: " + e);
            serverSock = null;
            return false;
        }
    }

    public int getBindPort() {
        return serverSock == null ? 0 : serverSock.getLocalPort();
    }

    public void addRequestListener(HTTPRequestListener listener) {
        listeners.add(listener);
    }

    public boolean start() {
        if (serverSock == null) {
            return false;
        }
        acceptThread = new Thread(this, "HTTPServer:" + getBindPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return true;
    }

    public boolean stop() {
        acceptThread = null;
        return true;
    }

    public boolean close() {
        try {
            if (serverSock != null) {
                serverSock.close();
            }
        } catch (IOException e) {
            return false;
        }
        serverSock = null;
        return true;
    }

    @Override
    public void run() {
        ServerSocket ss = serverSock;
        while (ss != null && acceptThread == Thread.currentThread()) {
            final Socket sock;
            try {
                sock = ss.accept();
            } catch (IOException e) {
                break;
            }
            Thread t = new Thread("HTTPServer.conn") {
                @Override
                public void run() {
                    handle(sock);
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

    private void handle(Socket sock) {
        try {
            InputStream in = sock.getInputStream();
            String requestLine = readLine(in);
            String line;
            do {
                line = readLine(in);
            } while (line != null && line.length() > 0);
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length >= 2) {
                HTTPRequest req = new HTTPRequest(sock, parts[0], parts[1]);
                for (HTTPRequestListener l : listeners) {
                    l.httpRequestRecieved(req);
                }
            }
        } catch (IOException e) {
            log.e("HTTPServer request failed: " + e);
        } finally {
            try {
                sock.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
