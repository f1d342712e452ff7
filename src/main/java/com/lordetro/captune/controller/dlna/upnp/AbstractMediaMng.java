/*
 * Keeps two lists of discovered UPnP devices, servers and renderers, plus a selected device for
 * each, and announces every change through broadcast methods that subclasses supply. Renderer
 * additions and removals are also written to a device database through DeviceHelper. List changes
 * run under this object's monitor, while the selected-device accessors are unsynchronized. Removal
 * matches devices by UDN ignoring case and clears the selection when the removed device was the
 * selected one.
 */
package com.lordetro.captune.controller.dlna.upnp;

import android.content.Context;

import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.persistence.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public abstract class AbstractMediaMng {
    protected List<Device> mDeviceList = new ArrayList<Device>();
    protected List<Device> mRendererDeviceList = new ArrayList<Device>();
    protected Device mSelectedDevice;
    protected Device mSelectedRenderingDevice;
    protected Context mContext;
    public static final CommonLog log = LogFactory.createLog();

    public AbstractMediaMng(Context context) {
        mContext = context;
    }

    /**
     * @return server device list
     */
    public synchronized List<Device> getDeviceList() {
        // Returns the live list rather than a copy, so callers reading it outside this lock can
        // see later changes.
        return mDeviceList;
    }

    public Device getSelectedDevice() {
        return mSelectedDevice;
    }

    public void setSelectedDevice(Device selectedDevice) {
        mSelectedDevice = selectedDevice;
    }

    /**
     * @param device
     */
    public synchronized void addDevice(Device device) {
        // No duplicate check: adding the same device twice lists it twice, and one removal takes
        // out only the first entry.
        mDeviceList.add(device);
        sendAddBroadcast(mContext);
    }

    /**
     * @param device
     */
    public synchronized void removeDevice(Device device) {
        int size = mDeviceList.size();
        boolean removeSelectDevice = false;
        // The size is read before the loop; breaking right after the remove keeps the index from
        // going past the shortened list.
        for (int i = 0; i < size; i++) {
            String udn = mDeviceList.get(i).getUDN();
            if (device.getUDN().equalsIgnoreCase(udn)) {
                Device dv = mDeviceList.remove(i);
                if (mSelectedDevice != null) {
                    // The flag stays false when nothing is selected, so the broadcast then reports
                    // that the selection is unaffected.
                    removeSelectDevice = mSelectedDevice.getUDN().equalsIgnoreCase(dv.getUDN());
                }
                if (removeSelectDevice) {
                    setSelectedDevice(null);
                }
                sendRemoveBroadcast(mContext, removeSelectDevice);
                break;
            }

        }
    }

    public synchronized void clearServerDevices() {
        // The list is replaced rather than cleared, so a reference taken earlier from
        // getDeviceList keeps the old entries; the selected server device is left unchanged.
        mDeviceList = new ArrayList<Device>();
        sendClearBroadcast(mContext, false);
    }

    public synchronized void clearRendererDevices() {
        // Unlike the server clear, this also drops the selected renderer and sends the clear
        // broadcast with true.
        mRendererDeviceList = new ArrayList<Device>();
        mSelectedRenderingDevice = null;
        sendClearBroadcast(mContext, true);
    }

    /**
     * @return debice list
     */
    public synchronized List<Device> getRendererDeviceList() {
        return mRendererDeviceList;
    }

    public Device getSelectedRenderingDevice() {
        return mSelectedRenderingDevice;
    }

    public void setSelectedRenderingDevice(Device device) {
        // The device assigned next is what remains, so passing null clears the selection.
        mSelectedRenderingDevice = new Device();
        mSelectedRenderingDevice = device;
    }

    /**
     * @param device
     */
    public synchronized void addRendererDevice(Device device) {
        mRendererDeviceList.add(device);
        // The device joins the list either way, but the add broadcast goes out only when the
        // database insert returns true.
        if (DeviceHelper.addRendererDeviceToDB(mContext, device)) {
            sendAddBroadcast(mContext);
        }
    }

    /**
     * @param device
     */
    public synchronized void removeRendererDevice(Device device) {
        int size = mRendererDeviceList.size();
        boolean removeSelectDevice = false;
        for (int i = 0; i < size; i++) {
            String udn = mRendererDeviceList.get(i).getUDN();
            if (device.getUDN().equalsIgnoreCase(udn)) {
                // The database entry is removed using the passed device's friendly name and UDN
                // with the renderer type, before the list entry is taken out.
                DeviceHelper.removeDevice(mContext, device.getFriendlyName(), device.getUDN(),
                        SupportedDevice.createDeviceType(DeviceType.DLNA_RENDERER));
                Device dv = mRendererDeviceList.remove(i);
                if (mSelectedRenderingDevice != null) {
                    removeSelectDevice = mSelectedRenderingDevice.getUDN().equalsIgnoreCase(dv.getUDN());
                }
                if (removeSelectDevice) {
                    setSelectedRenderingDevice(null);
                }
                sendRemoveBroadcast(mContext, removeSelectDevice);
                break;
            }

        }
    }

    public abstract void sendAddBroadcast(Context context);

    public abstract void sendRemoveBroadcast(Context context, boolean isSelectedDev);

    public abstract void sendClearBroadcast(Context conProtocolInfoText, boolean clearSelected);
}
