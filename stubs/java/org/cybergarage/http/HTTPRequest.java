/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.http): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One request read from an accepted connection. The answer is written by post,
 * returnBadRequest or returnResponse; the connection is closed after it.
 */
public class HTTPRequest {

    private final Socket socket;
    private final String method;
    private final String uri;

    HTTPRequest(Socket socket, String method, String uri) {
        this.socket = socket;
        this.method = method;
        this.uri = uri;
    }

    /**
     * Path and query of the request line, e.g. "/stream".
     */
    public String getURI() {
        return uri;
    }

    /**
     * Writes status line, headers and (except for HEAD) the body stream. Blocks while streaming.
     */
    public boolean post(HTTPResponse res) {
        try {
            OutputStream out = socket.getOutputStream();
            String head = "HTTP/1.1 " + res.statusCode + " " + reason(res.statusCode) + "\r\n"
                    + "Content-Type: " + res.contentType + "\r\n"
                    + "Content-Length: " + res.contentLength + "\r\n"
                    + "Accept-Ranges: none\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = res.contentInput;
            if (in != null && !"HEAD".equalsIgnoreCase(method)) {
                byte[] buf = new byte[16 * 1024];
                long left = res.contentLength;
                int n;
                while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean returnBadRequest() {
        return returnResponse(400);
    }

    /**
     * Answers with the status alone and an empty body.
     */
    public boolean returnResponse(int statusCode) {
        HTTPResponse res = new HTTPResponse();
        res.setStatusCode(statusCode);
        return post(res);
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            default: return "Status";
        }
    }
}
