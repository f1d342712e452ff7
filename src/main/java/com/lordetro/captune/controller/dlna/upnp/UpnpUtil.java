/*
 * Sorts UPnP devices into media servers and renderers by the prefix of their device type URN.
 */
package com.lordetro.captune.controller.dlna.upnp;

import org.cybergarage.upnp.Device;

/**
 * Tells media servers and media renderers apart by their device type.
 */
public class UpnpUtil {

    /**
     * The prefix stops before the version number, so any version, such as ":1" or ":2", matches.
     */
    private static final String DMS_TYPE = "urn:schemas-upnp-org:device:MediaServer:";
    private static final String DMR_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:";

    public static boolean isMediaServerDevice(Device device) {
        return device.getDeviceType().startsWith(DMS_TYPE);
    }

    public static boolean isMediaRenderDevice(Device device) {
        return device.getDeviceType().startsWith(DMR_TYPE);
    }
}
