/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.xml): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.xml;

import org.w3c.dom.Element;

/**
 * An element of a parsed description document.
 */
public class Node {

    private final Element element;

    public Node(Element element) {
        this.element = element;
    }

    /**
     * Text of the first direct child element with this (local) name, "" when there is none.
     */
    public String getNodeValue(String childName) {
        for (org.w3c.dom.Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                String name = c.getLocalName() != null ? c.getLocalName() : c.getNodeName();
                if (childName.equals(name)) {
                    return c.getTextContent().trim();
                }
            }
        }
        return "";
    }
}
