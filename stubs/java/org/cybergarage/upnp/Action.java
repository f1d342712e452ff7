/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.upnp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;
import org.w3c.dom.Element;

/**
 * One SOAP call of a service action: set the in arguments, post, read the out arguments.
 */
public class Action {

    private static final CommonLog log = LogFactory.createLog();

    private final Service service;
    private final Element action;
    private final Map<String, String> values = new HashMap<String, String>();

    Action(Service service, Element action) {
        this.service = service;
        this.action = action;
    }

    private String getName() {
        return Xml.text(action, "name");
    }

    public void setArgumentValue(String name, String value) {
        // Any name is stored, whether the action declares it or not; the library ignores a name
        // the action does not declare. Either way, only declared in arguments go into the request.
        values.put(name, value);
    }

    /**
     * Value of an out argument after postControlAction (or of an in argument set before), "" if
     * none.
     */
    public String getArgumentValue(String name) {
        String v = values.get(name);
        return v == null ? "" : v;
    }

    /**
     * Sends the in arguments in SCPD order; true when the device answered 200 and the out
     * arguments were read.
     */
    public boolean postControlAction() {
        String type = service.getServiceType();
        StringBuilder body = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(getName()).append(" xmlns:u=\"").append(type).append("\">");
        for (Element arg : Xml.children(Xml.child(action, "argumentList"), "argument")) {
            String argName = Xml.text(arg, "name");
            if ("in".equalsIgnoreCase(Xml.text(arg, "direction"))) {
                body.append('<').append(argName).append('>')
                        .append(Xml.escape(getArgumentValue(argName)))
                        .append("</").append(argName).append('>');
            }
        }
        body.append("</u:").append(getName()).append("></s:Body></s:Envelope>");
        HttpURLConnection c = null;
        try {
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            c = (HttpURLConnection) service.getControlURL().openConnection();
            c.setConnectTimeout(Xml.TIMEOUT_MS);
            c.setReadTimeout(Xml.TIMEOUT_MS);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + type + "#" + getName() + "\"");
            c.setFixedLengthStreamingMode(data.length);
            OutputStream out = c.getOutputStream();
            out.write(data);
            out.close();
            // A non-200 answer, such as a SOAP fault, is logged and its body discarded, so no
            // error detail is kept. The library's getStatus, by contrast, gives the UPnP error
            // code and description afterwards.
            if (c.getResponseCode() != 200) {
                InputStream err = c.getErrorStream();
                if (err != null) {
                    Xml.readAll(err);
                }
                log.e(getName() + " failed: HTTP " + c.getResponseCode());
                return false;
            }
            Element envelope = Xml.parse(Xml.readAll(c.getInputStream())).getDocumentElement();
            Element response = Xml.child(Xml.child(envelope, "Body"), getName() + "Response");
            if (response == null) {
                return false;
            }
            for (org.w3c.dom.Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    values.put(Xml.name(n), n.getTextContent());
                }
            }
            return true;
        } catch (Exception e) {
            log.e(getName() + " failed: " + e);
            return false;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
