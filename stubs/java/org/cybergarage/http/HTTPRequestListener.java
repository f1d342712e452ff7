/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.http): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.http;

/**
 * Receives each request an HTTPServer accepts, on that connection's own thread.
 */
public interface HTTPRequestListener {

    void httpRequestRecieved(HTTPRequest httpReq);
}
