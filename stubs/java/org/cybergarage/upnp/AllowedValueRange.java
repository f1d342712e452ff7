/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Element;

/**
 * minimum/maximum of a state variable, as text ("" when missing).
 */
public class AllowedValueRange {

    private final Element range;

    AllowedValueRange(Element range) {
        this.range = range;
    }

    public String getMinimum() {
        return Xml.text(range, "minimum");
    }

    public String getMaximum() {
        return Xml.text(range, "maximum");
    }
}
