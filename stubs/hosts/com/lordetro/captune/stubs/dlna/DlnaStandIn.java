// Stand-in written for this project: a plain DLNA media server and media renderer on loopback (JDK only), for tests and manual runs.
package com.lordetro.captune.stubs.dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One process hosting a UPnP MediaServer (ContentDirectory Browse over {@link StandInLibrary},
 * items served at /media/*.wav) and a UPnP MediaRenderer (AVTransport, RenderingControl over
 * {@link StandInRenderer}) on http://127.0.0.1:&lt;port&gt;/. Both answer M-SEARCH and announce
 * themselves (alive on start, byebye on stop) on 239.255.255.250:1900 over the loopback interface.
 *
 * <pre>
 * java -cp &lt;classes&gt; com.lordetro.captune.stubs.dlna.DlnaStandIn [--port N] [--no-volume]
 * </pre>
 * --no-volume: the renderer's RenderingControl offers only GetMute/SetMute, no volume actions.
 * In a test: {@code DlnaStandIn s = new DlnaStandIn(0, true); s.start(); ... s.stop();}
 */
public class DlnaStandIn {

    static final String DMS_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    static final String DMR_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
    static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";

    private static final String SSDP_ADDR = "239.255.255.250";
    private static final int SSDP_PORT = 1900;

    /** Actions per service: "Name|in,args|out,args". */
    private static final String[] CDS_ACTIONS = {
            "Browse|ObjectID,BrowseFlag,Filter,StartingIndex,RequestedCount,SortCriteria|Result,NumberReturned,TotalMatches,UpdateID",
            "GetSystemUpdateID||Id", "GetSearchCapabilities||SearchCaps", "GetSortCapabilities||SortCaps"};
    private static final String[] CMS_ACTIONS = {
            "GetProtocolInfo||Source,Sink", "GetCurrentConnectionIDs||ConnectionIDs"};
    private static final String[] AVT_ACTIONS = {
            "SetAVTransportURI|InstanceID,CurrentURI,CurrentURIMetaData|",
            "Play|InstanceID,Speed|", "Pause|InstanceID|", "Stop|InstanceID|",
            "Seek|InstanceID,Unit,Target|",
            "GetTransportInfo|InstanceID|CurrentTransportState,CurrentTransportStatus,CurrentSpeed",
            "GetPositionInfo|InstanceID|Track,TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,RelCount,AbsCount",
            "GetMediaInfo|InstanceID|NrTracks,MediaDuration,CurrentURI,CurrentURIMetaData,NextURI,NextURIMetaData,PlayMedium,RecordMedium,WriteStatus"};
    private static final String[] RCS_VOLUME_ACTIONS = {
            "GetVolume|InstanceID,Channel|CurrentVolume", "SetVolume|InstanceID,Channel,DesiredVolume|"};
    private static final String[] RCS_MUTE_ACTIONS = {
            "GetMute|InstanceID,Channel|CurrentMute", "SetMute|InstanceID,Channel,DesiredMute|"};

    private final int requestedPort;
    private final boolean rendererVolume;
    private final String label;
    private final String serverUdn = "uuid:" + UUID.randomUUID();
    private final String rendererUdn = "uuid:" + UUID.randomUUID();
    private final StandInLibrary library = new StandInLibrary();
    private final StandInRenderer renderer = new StandInRenderer();

    private HttpServer http;
    private ExecutorService httpThreads;
    private MulticastSocket ssdpListen;
    private MulticastSocket ssdpSend;
    private volatile boolean running;

    /**
     * @param port HTTP port on 127.0.0.1, 0 for any free one
     * @param rendererVolume false: the renderer has no volume control
     */
    public DlnaStandIn(int port, boolean rendererVolume) {
        this(port, rendererVolume, "Stand-in");
    }

    /**
     * @param label first word of both friendly names, so that runs side by side on one machine
     *            can tell their devices apart
     */
    public DlnaStandIn(int port, boolean rendererVolume, String label) {
        this.requestedPort = port;
        this.rendererVolume = rendererVolume;
        this.label = label;
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        boolean volume = true;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if ("--no-volume".equals(args[i])) {
                volume = false;
            } else {
                System.err.println("usage: DlnaStandIn [--port N] [--no-volume]");
                System.exit(2);
            }
        }
        DlnaStandIn standIn = new DlnaStandIn(port, volume);
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("DLNA stand-in running: server " + standIn.baseUrl() + "/dms/desc.xml, renderer "
                + standIn.baseUrl() + "/dmr/desc.xml" + (volume ? "" : " (no volume control)"));
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 16);
        httpThreads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "DlnaStandIn-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpThreads);
        http.createContext("/", this::handle);
        http.start();

        NetworkInterface lo = loopbackInterface();
        InetAddress group = InetAddress.getByName(SSDP_ADDR);
        ssdpListen = new MulticastSocket(null);
        ssdpListen.setReuseAddress(true);
        ssdpListen.bind(new InetSocketAddress(SSDP_PORT));
        ssdpListen.joinGroup(new InetSocketAddress(group, SSDP_PORT), lo);
        ssdpSend = new MulticastSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        ssdpSend.setNetworkInterface(lo);
        running = true;
        Thread t = new Thread(this::listenSsdp, "DlnaStandIn-ssdp");
        t.setDaemon(true);
        t.start();
        announce("ssdp:alive");
    }

    /** Says byebye for both devices, then closes everything. */
    public void stop() {
        stop(true);
    }

    /** @param byebye false: vanish without notice, as a device that loses power */
    public synchronized void stop(boolean byebye) {
        if (!running) {
            return;
        }
        if (byebye) {
            announce("ssdp:byebye");
        }
        running = false;
        ssdpListen.close();
        ssdpSend.close();
        http.stop(0);
        httpThreads.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String serverName() {
        return label + " Media Server";
    }

    public String rendererName() {
        return label + " Renderer" + (rendererVolume ? "" : " (no volume)");
    }

    public String getServerUdn() {
        return serverUdn;
    }

    public String getRendererUdn() {
        return rendererUdn;
    }

    /** URL of a library item ("a", "b", "c"). */
    public String mediaUrl(String itemId) {
        return baseUrl() + "/media/" + itemId + ".wav";
    }

    public String rendererTransportState() {
        return renderer.transportState();
    }

    public long rendererPositionMs() {
        return renderer.positionMs();
    }

    public int rendererVolume() {
        return renderer.volume();
    }

    public String rendererUri() {
        return renderer.uri();
    }

    /** Bytes the renderer read from the last URI it was given, -1 before any. */
    public long rendererFetchedBytes() {
        return renderer.fetchedBytes();
    }

    public int rendererFetchCount() {
        return renderer.fetchCount();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method)) {
                switch (path) {
                    case "/dms/control/cds": soap(ex, CDS, CDS_ACTIONS); return;
                    case "/dms/control/cms": soap(ex, CMS, CMS_ACTIONS); return;
                    case "/dmr/control/avt": soap(ex, AVT, AVT_ACTIONS); return;
                    case "/dmr/control/rcs": soap(ex, RCS, rcsActions()); return;
                    case "/dmr/control/cms": soap(ex, CMS, CMS_ACTIONS); return;
                    default: send(ex, 404, "text/plain", new byte[0]); return;
                }
            }
            if (path.startsWith("/media/") && path.endsWith(".wav")) {
                StandInLibrary.Item item = library.items.get(path.substring(7, path.length() - 4));
                if (item == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    media(ex, item.wav);
                }
                return;
            }
            String xml;
            switch (path) {
                case "/dms/desc.xml": xml = description(DMS_TYPE, serverName(), serverUdn, "dms",
                        new String[]{CDS, "cds", "ContentDirectory"}, new String[]{CMS, "cms", "ConnectionManager"}); break;
                case "/dmr/desc.xml": xml = description(DMR_TYPE,
                        rendererName(), rendererUdn, "dmr",
                        new String[]{AVT, "avt", "AVTransport"}, new String[]{RCS, "rcs", "RenderingControl"},
                        new String[]{CMS, "cms", "ConnectionManager"}); break;
                case "/dms/cds.xml": xml = scpd(CDS_ACTIONS); break;
                case "/dms/cms.xml": case "/dmr/cms.xml": xml = scpd(CMS_ACTIONS); break;
                case "/dmr/avt.xml": xml = scpd(AVT_ACTIONS); break;
                case "/dmr/rcs.xml": xml = scpd(rcsActions()); break;
                default: send(ex, 404, "text/plain", new byte[0]); return;
            }
            send(ex, 200, "text/xml; charset=\"utf-8\"", xml.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Whole file (200) or one "bytes=a-b" range (206). */
    private static void media(HttpExchange ex, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A suffix range such as bytes=-500, or a start at or past the end, gets the whole file
        // with 200 here, where HTTP servers that honour ranges send the last bytes or answer 416.
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            String[] ab = range.substring(6).split("-", 2);
            int from = Integer.parseInt(ab[0].trim());
            int to = ab[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ab[1].trim()), data.length - 1);
            if (from < data.length && from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(data, from, part, 0, part.length);
                send(ex, 206, "audio/wav", part);
                return;
            }
        }
        send(ex, 200, "audio/wav", data);
    }

    private String[] rcsActions() {
        if (!rendererVolume) {
            return RCS_MUTE_ACTIONS;
        }
        String[] all = new String[4];
        System.arraycopy(RCS_VOLUME_ACTIONS, 0, all, 0, 2);
        System.arraycopy(RCS_MUTE_ACTIONS, 0, all, 2, 2);
        return all;
    }

    // ---- descriptions ----

    /** services: {serviceType, short name, serviceId suffix}. */
    private static String description(String type, String name, String udn, String prefix, String[]... services) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\">")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion><device>")
                .append("<deviceType>").append(type).append("</deviceType>")
                .append("<friendlyName>").append(name).append("</friendlyName>")
                .append("<manufacturer>Stand-in</manufacturer><modelName>DlnaStandIn</modelName>")
                .append("<modelNumber>1</modelNumber><UDN>").append(udn).append("</UDN><serviceList>");
        for (String[] svc : services) {
            // Each service lists an eventSubURL, but handle answers 404 for /event/ paths, so
            // SUBSCRIBE fails here, unlike a UPnP device, which accepts subscriptions there; the
            // state table also marks every variable sendEvents="no".
            s.append("<service><serviceType>").append(svc[0]).append("</serviceType>")
                    .append("<serviceId>urn:upnp-org:serviceId:").append(svc[2]).append("</serviceId>")
                    .append("<SCPDURL>/").append(prefix).append('/').append(svc[1]).append(".xml</SCPDURL>")
                    .append("<controlURL>/").append(prefix).append("/control/").append(svc[1]).append("</controlURL>")
                    .append("<eventSubURL>/").append(prefix).append("/event/").append(svc[1]).append("</eventSubURL>")
                    .append("</service>");
        }
        return s.append("</serviceList></device></root>").toString();
    }

    private static String stateVariable(String arg) {
        switch (arg) {
            case "DesiredVolume": case "CurrentVolume": return "Volume";
            case "DesiredMute": case "CurrentMute": return "Mute";
            default: return "A_ARG_TYPE_" + arg;
        }
    }

    private static String scpd(String[] actions) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        Set<String> vars = new LinkedHashSet<>();
        for (String spec : actions) {
            String[] p = spec.split("\\|", -1);
            s.append("<action><name>").append(p[0]).append("</name><argumentList>");
            for (int dir = 1; dir <= 2; dir++) {
                for (String arg : p[dir].isEmpty() ? new String[0] : p[dir].split(",")) {
                    vars.add(stateVariable(arg));
                    s.append("<argument><name>").append(arg).append("</name><direction>")
                            .append(dir == 1 ? "in" : "out").append("</direction><relatedStateVariable>")
                            .append(stateVariable(arg)).append("</relatedStateVariable></argument>");
                }
            }
            s.append("</argumentList></action>");
        }
        s.append("</actionList><serviceStateTable>");
        for (String v : vars) {
            s.append("<stateVariable sendEvents=\"no\"><name>").append(v).append("</name>");
            if ("Volume".equals(v)) {
                s.append("<dataType>ui2</dataType><allowedValueRange><minimum>0</minimum>")
                        .append("<maximum>100</maximum><step>1</step></allowedValueRange>");
            } else if ("Mute".equals(v)) {
                s.append("<dataType>boolean</dataType>");
            } else if (v.endsWith("InstanceID")) {
                s.append("<dataType>ui4</dataType>");
            } else {
                s.append("<dataType>string</dataType>");
            }
            s.append("</stateVariable>");
        }
        return s.append("</serviceStateTable></scpd>").toString();
    }

    // ---- SOAP ----

    private void soap(HttpExchange ex, String serviceType, String[] actions) throws IOException {
        String action;
        Map<String, String> in = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
            Element call = firstElement(firstElement(envelope));
            action = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    in.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(ex, 402, "Invalid Args");
            return;
        }
        boolean listed = false;
        for (String spec : actions) {
            listed |= spec.startsWith(action + "|");
        }
        try {
            if (!listed) {
                throw new StandInRenderer.UpnpError(401, "Invalid Action");
            }
            Map<String, String> out;
            if (AVT.equals(serviceType)) {
                out = renderer.avTransport(action, in);
            } else if (RCS.equals(serviceType)) {
                out = renderer.renderingControl(action, in);
            } else if (CDS.equals(serviceType)) {
                out = contentDirectory(action, in);
            } else {
                out = connectionManager(action, serviceType);
            }
            if ((AVT.equals(serviceType) || RCS.equals(serviceType)) && !action.startsWith("Get")) {
                System.out.println("DLNA stand-in renderer: " + action + " " + in.values() + " -> "
                        + renderer.transportState() + ", volume " + renderer.volume()
                        + (action.equals("SetAVTransportURI") ? ", fetched " + renderer.fetchedBytes() + " bytes" : ""));
            }
            StringBuilder body = new StringBuilder(envelopeStart())
                    .append("<u:").append(action).append("Response xmlns:u=\"").append(serviceType).append("\">");
            for (Map.Entry<String, String> e : out.entrySet()) {
                body.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
                        .append("</").append(e.getKey()).append('>');
            }
            body.append("</u:").append(action).append("Response></s:Body></s:Envelope>");
            send(ex, 200, "text/xml; charset=\"utf-8\"", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (StandInRenderer.UpnpError e) {
            fault(ex, e.code, e.getMessage());
        }
    }

    private Map<String, String> contentDirectory(String action, Map<String, String> in) throws StandInRenderer.UpnpError {
        Map<String, String> out = new LinkedHashMap<>();
        switch (action) {
            case "Browse": {
                String id = in.getOrDefault("ObjectID", "");
                // Only ObjectID and BrowseFlag are read: StartingIndex, RequestedCount, Filter and
                // SortCriteria are ignored, so every match comes back in one reply, TotalMatches
                // always equals NumberReturned and UpdateID is always 1, whereas a
                // ContentDirectory service pages its results.
                int[] count = {1};
                String didl = "BrowseMetadata".equals(in.get("BrowseFlag"))
                        ? library.browseMetadata(id, baseUrl()) : library.browseChildren(id, baseUrl(), count);
                if (didl == null) {
                    throw new StandInRenderer.UpnpError(701, "No such object");
                }
                out.put("Result", didl);
                out.put("NumberReturned", String.valueOf(count[0]));
                out.put("TotalMatches", String.valueOf(count[0]));
                out.put("UpdateID", "1");
                break;
            }
            // The system update id never changes here, so a control point never sees the content
            // as updated.
            case "GetSystemUpdateID": out.put("Id", "1"); break;
            case "GetSearchCapabilities": out.put("SearchCaps", ""); break;
            default: out.put("SortCaps", ""); break;
        }
        return out;
    }

    /**
     * serviceType is not used, so the server's and the renderer's ConnectionManager give the same
     * Source and Sink lists, and GetCurrentConnectionIDs always gives the single connection 0.
     */
    private Map<String, String> connectionManager(String action, String serviceType) {
        Map<String, String> out = new LinkedHashMap<>();
        if ("GetProtocolInfo".equals(action)) {
            out.put("Source", "http-get:*:audio/wav:*");
            out.put("Sink", "http-get:*:audio/mpeg:*,http-get:*:audio/wav:*,http-get:*:audio/flac:*");
        } else {
            out.put("ConnectionIDs", "0");
        }
        return out;
    }

    private static void fault(HttpExchange ex, int code, String description) throws IOException {
        String body = envelopeStart() + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + escape(description) + "</errorDescription></UPnPError></detail>"
                + "</s:Fault></s:Body></s:Envelope>";
        send(ex, 500, "text/xml; charset=\"utf-8\"", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String envelopeStart() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>";
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no element in " + parent.getNodeName());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- SSDP ----

    private static NetworkInterface loopbackInterface() throws IOException {
        NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        if (lo == null) {
            throw new IOException("no loopback interface");
        }
        return lo;
    }

    /** {NT/ST, USN, LOCATION} of every announced target of both devices. */
    private List<String[]> targets() {
        List<String[]> t = new ArrayList<>();
        addTargets(t, serverUdn, DMS_TYPE, baseUrl() + "/dms/desc.xml", CDS, CMS);
        addTargets(t, rendererUdn, DMR_TYPE, baseUrl() + "/dmr/desc.xml", AVT, RCS, CMS);
        return t;
    }

    private static void addTargets(List<String[]> t, String udn, String type, String location, String... services) {
        t.add(new String[]{"upnp:rootdevice", udn + "::upnp:rootdevice", location});
        t.add(new String[]{udn, udn, location});
        t.add(new String[]{type, udn + "::" + type, location});
        for (String s : services) {
            t.add(new String[]{s, udn + "::" + s, location});
        }
    }

    private void announce(String nts) {
        for (String[] target : targets()) {
            // alive goes out once in start and the message allows a 1800-second cache, but nothing
            // announces again, unlike UPnP devices, which renew before max-age runs out; a control
            // point that hears only the announcement may drop the devices after that time.
            String msg = "NOTIFY * HTTP/1.1\r\nHOST: " + SSDP_ADDR + ":" + SSDP_PORT + "\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\nLOCATION: " + target[2] + "\r\n"
                    + "NT: " + target[0] + "\r\nNTS: " + nts + "\r\n"
                    + "SERVER: Linux/1.0 UPnP/1.0 DlnaStandIn/1.0\r\nUSN: " + target[1] + "\r\n\r\n";
            sendUdp(msg, new InetSocketAddress(SSDP_ADDR, SSDP_PORT));
        }
    }

    private void listenSsdp() {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdpListen.receive(p);
            } catch (IOException e) {
                return;
            }
            String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            if (!msg.startsWith("M-SEARCH")) {
                continue;
            }
            String st = null;
            for (String line : msg.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && "ST".equals(line.substring(0, colon).trim().toUpperCase(Locale.US))) {
                    st = line.substring(colon + 1).trim();
                }
            }
            if (st == null) {
                continue;
            }
            for (String[] target : targets()) {
                // The reply goes out at once, without the random delay up to MX that UPnP devices
                // apply, and with no check of the MAN header.
                if ("ssdp:all".equals(st) || st.equals(target[0])) {
                    sendUdp("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                            + "LOCATION: " + target[2] + "\r\nSERVER: Linux/1.0 UPnP/1.0 DlnaStandIn/1.0\r\n"
                            + "ST: " + target[0] + "\r\nUSN: " + target[1] + "\r\n\r\n", p.getSocketAddress());
                }
            }
        }
    }

    private void sendUdp(String msg, SocketAddress to) {
        byte[] data = msg.getBytes(StandardCharsets.US_ASCII);
        try {
            ssdpSend.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // a lost datagram is normal for SSDP
        }
    }

    // ---- time ----

    /** Milliseconds as H:MM:SS. */
    static String hms(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** H:MM:SS[.fff] to milliseconds, -1 when unreadable. */
    static long parseHms(String t) {
        String[] p = t.trim().split(":");
        try {
            if (p.length == 3) {
                return Math.round((Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Double.parseDouble(p[2])) * 1000);
            }
        } catch (NumberFormatException e) {
            // fall through
        }
        return -1;
    }
}
