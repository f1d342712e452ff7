/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Element;

/**
 * A stateVariable entry of an SCPD.
 */
public class StateVariable {

    private final Element var;

    StateVariable(Element var) {
        this.var = var;
    }

    /**
     * The allowedValueRange, or null when the SCPD gives none.
     */
    public AllowedValueRange getAllowedValueRange() {
        Element range = Xml.child(var, "allowedValueRange");
        return range == null ? null : new AllowedValueRange(range);
    }
}
