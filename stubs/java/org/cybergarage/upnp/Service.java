/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.upnp;

import java.net.URL;

import org.w3c.dom.Element;

/**
 * A service of a Device. Its SCPD is fetched on first use.
 */
public class Service {

    private final Device device;
    private final Element service;
    private Element scpd;

    Service(Device device, Element service) {
        this.device = device;
        this.service = service;
    }

    String getServiceType() {
        return Xml.text(service, "serviceType");
    }

    URL getControlURL() throws java.net.MalformedURLException {
        return device.resolve(Xml.text(service, "controlURL"));
    }

    private synchronized Element getSCPD() {
        if (scpd == null) {
            try {
                scpd = Xml.parse(Xml.fetch(device.resolve(Xml.text(service, "SCPDURL")))).getDocumentElement();
            } catch (Exception e) {
                return null;
            }
        }
        return scpd;
    }

    /**
     * A new Action each call (callers poll from several threads), or null when the SCPD lacks it.
     */
    public Action getAction(String name) {
        Element list = Xml.child(getSCPD(), "actionList");
        for (Element a : Xml.children(list, "action")) {
            if (name.equals(Xml.text(a, "name"))) {
                return new Action(this, a);
            }
        }
        return null;
    }

    /**
     * The state variable of the SCPD with this name, or null.
     */
    public StateVariable getStateVariable(String name) {
        Element table = Xml.child(getSCPD(), "serviceStateTable");
        for (Element v : Xml.children(table, "stateVariable")) {
            if (name.equals(Xml.text(v, "name"))) {
                return new StateVariable(v);
            }
        }
        return null;
    }
}
