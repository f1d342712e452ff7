/*
 * Stand-in for the CyberLink UPnP library (org.cybergarage.upnp.device): a small replacement
 * written for this project, with only the members the app calls.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

/**
 * Told by a ControlPoint when a root device appears (first answer or alive notice) and when it
 * sends byebye. Called on the control point's own threads.
 */
public interface DeviceChangeListener {

    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
