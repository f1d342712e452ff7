/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp.device): a small replacement
 * written for this project, with only the members the app calls.
 */
package org.cybergarage.upnp.device;

/**
 * A device description that could not be read or parsed.
 */
public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
