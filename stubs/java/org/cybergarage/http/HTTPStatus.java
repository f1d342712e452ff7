/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.http): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.http;

/**
 * HTTP status codes that the app answers with.
 */
public class HTTPStatus {

    public static final int NOT_FOUND = 404;
}
