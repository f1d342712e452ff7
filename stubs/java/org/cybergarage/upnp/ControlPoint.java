/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp): a small replacement written for
 * this project, with only the members the app calls.
 */
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

/**
 * SSDP control point: sends M-SEARCH (ssdp:all) on every up IPv4 interface, loopback included,
 * listens on 239.255.255.250:1900 for NOTIFY alive/byebye, fetches the description of each new
 * root device and tells the listeners. Devices are known by UDN, so repeated answers (one per
 * interface, one per search target) report a device once.
 */
public class ControlPoint {

    private static final CommonLog log = LogFactory.createLog();
    private static final String SSDP_ADDR = "239.255.255.250";
    private static final int SSDP_PORT = 1900;

    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private final Set<String> pendingLocations = ConcurrentHashMap.newKeySet();
    private final List<MulticastSocket> sockets = new CopyOnWriteArrayList<MulticastSocket>();
    private final List<MulticastSocket> searchSockets = new CopyOnWriteArrayList<MulticastSocket>();
    private ExecutorService fetcher;
    private volatile boolean running;

    public ControlPoint() {
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the sockets; true when at least one interface can search.
     */
    public synchronized boolean start() {
        if (running) {
            return true;
        }
        running = true;
        fetcher = Executors.newCachedThreadPool();
        InetSocketAddress group = new InetSocketAddress(SSDP_ADDR, SSDP_PORT);
        Map<NetworkInterface, InetAddress> ifs = upInterfaces();
        try {
            MulticastSocket notifySock = new MulticastSocket(SSDP_PORT);
            for (NetworkInterface ni : ifs.keySet()) {
                try {
                    notifySock.joinGroup(group, ni);
                } catch (IOException e) {
                    log.e("joinGroup " + ni.getName() + ": " + e);
                }
            }
            listen(notifySock);
        } catch (IOException e) {
            log.e("SSDP port busy, no NOTIFY: " + e);
        }
        for (Map.Entry<NetworkInterface, InetAddress> e : ifs.entrySet()) {
            try {
                MulticastSocket s = new MulticastSocket(new InetSocketAddress(e.getValue(), 0));
                s.setNetworkInterface(e.getKey());
                s.setTimeToLive(4);
                searchSockets.add(s);
                listen(s);
            } catch (IOException ex) {
                log.e("search socket " + e.getKey().getName() + ": " + ex);
            }
        }
        // Unlike the library's start, which sends a first M-SEARCH once its sockets are open, this
        // stub sends nothing here. Devices appear only after search() or a NOTIFY.
        return !searchSockets.isEmpty();
    }

    /**
     * Closes the sockets and forgets the devices (listeners are not told).
     */
    public synchronized boolean stop() {
        running = false;
        for (MulticastSocket s : sockets) {
            s.close();
        }
        sockets.clear();
        searchSockets.clear();
        if (fetcher != null) {
            fetcher.shutdownNow();
        }
        devices.clear();
        pendingLocations.clear();
        return true;
    }

    /**
     * Sends one M-SEARCH for all devices and services on each interface.
     */
    public void search() {
        // The library's no-argument search asks for upnp:rootdevice, but this one asks for
        // ssdp:all. A device then answers once for each of its device and service types, and
        // received folds those answers into one UDN.
        byte[] msg = ("M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + SSDP_ADDR + ":" + SSDP_PORT + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: ssdp:all\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        for (MulticastSocket s : searchSockets) {
            try {
                s.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(SSDP_ADDR), SSDP_PORT));
            } catch (IOException e) {
                log.e("M-SEARCH: " + e);
            }
        }
    }

    private static Map<NetworkInterface, InetAddress> upInterfaces() {
        Map<NetworkInterface, InetAddress> result = new HashMap<NetworkInterface, InetAddress>();
        try {
            String only = System.getProperty("captune.dlna.interface");
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || (only != null && !only.equals(ni.getName()))) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        result.put(ni, a);
                        break;
                    }
                }
            }
        } catch (IOException e) {
            log.e("interfaces: " + e);
        }
        return result;
    }

    private void listen(final MulticastSocket sock) {
        sockets.add(sock);
        Thread t = new Thread("SSDP:" + sock.getLocalSocketAddress()) {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (running && !sock.isClosed()) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        sock.receive(p);
                    } catch (IOException e) {
                        break;
                    }
                    received(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void received(String packet) {
        String[] lines = packet.split("\r?\n");
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US),
                        lines[i].substring(colon + 1).trim());
            }
        }
        String usn = headers.get("USN");
        if (usn == null) {
            return;
        }
        String udn = usn.contains("::") ? usn.substring(0, usn.indexOf("::")) : usn;
        if (lines[0].startsWith("HTTP/1.1 200") || lines[0].startsWith("HTTP/1.0 200")
                || (lines[0].startsWith("NOTIFY") && "ssdp:alive".equals(headers.get("NTS")))) {
            found(udn, headers.get("LOCATION"));
        } else if (lines[0].startsWith("NOTIFY") && "ssdp:byebye".equals(headers.get("NTS"))) {
            // A device leaves only by byebye or stop. The library also drops devices whose
            // announced max-age runs out and reports them removed, but nothing here reads
            // CACHE-CONTROL.
            Device dev = devices.remove(udn);
            if (dev != null) {
                for (DeviceChangeListener l : listeners) {
                    l.deviceRemoved(dev);
                }
            }
        }
    }

    private void found(String udn, final String location) {
        if (location == null || devices.containsKey(udn) || !running
                || !pendingLocations.add(location)) {
            return;
        }
        try {
            fetcher.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Device dev = new Device(new URL(location));
                        if (running && devices.putIfAbsent(dev.getUDN(), dev) == null) {
                            for (DeviceChangeListener l : listeners) {
                                l.deviceAdded(dev);
                            }
                        }
                    } catch (Exception e) {
                        log.e("description " + location + ": " + e);
                    } finally {
                        pendingLocations.remove(location);
                    }
                }
            });
        } catch (RuntimeException e) {
            pendingLocations.remove(location);
        }
    }
}
