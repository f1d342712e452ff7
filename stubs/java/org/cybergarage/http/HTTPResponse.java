/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.http): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.http;

import java.io.InputStream;

/**
 * Status, content type, length and body stream of a response that HTTPRequest.post writes out.
 */
public class HTTPResponse {

    int statusCode = 200;
    String contentType = "text/plain";
    long contentLength = 0;
    InputStream contentInput;

    public HTTPResponse() {
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    public void setContentLength(long len) {
        contentLength = len;
    }

    /**
     * The stream is read to its end or to the content length; null sends no body.
     */
    public void setContentInputStream(InputStream in) {
        contentInput = in;
    }
}
