/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.upnp;

import java.net.URL;

import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.xml.Node;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A root device found by a ControlPoint, read from the description at its LOCATION.
 */
public class Device {

    private Element root;
    private Element device;
    private URL baseURL;

    public Device() {
    }

    /**
     * Fetches and parses the description at location.
     */
    Device(URL location) throws InvalidDescriptionException {
        try {
            Document doc = Xml.parse(Xml.fetch(location));
            root = doc.getDocumentElement();
            device = Xml.child(root, "device");
            if (device == null) {
                throw new InvalidDescriptionException("no <device> in " + location);
            }
            String base = Xml.text(root, "URLBase");
            baseURL = base.length() > 0 ? new URL(base) : location;
        } catch (InvalidDescriptionException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidDescriptionException(location + ": " + e);
        }
    }

    public String getUDN() {
        return Xml.text(device, "UDN");
    }

    public String getFriendlyName() {
        return Xml.text(device, "friendlyName");
    }

    public String getDeviceType() {
        return Xml.text(device, "deviceType");
    }

    /**
     * The description's root element.
     */
    public Node getRootNode() {
        return new Node(root);
    }

    /**
     * The service whose serviceType or serviceId equals name, or null.
     */
    public Service getService(String name) {
        Element list = Xml.child(device, "serviceList");
        for (Element s : Xml.children(list, "service")) {
            if (name.equals(Xml.text(s, "serviceType")) || name.equals(Xml.text(s, "serviceId"))) {
                return new Service(this, s);
            }
        }
        return null;
    }

    URL resolve(String path) throws java.net.MalformedURLException {
        return new URL(baseURL, path);
    }
}
