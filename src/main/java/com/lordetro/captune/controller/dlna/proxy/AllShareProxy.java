/*
 * Keeps one shared proxy that drives DLNA device discovery and holds the found devices.
 * startSearch, resetSearch and exitSearch start or stop DlnaService with an action string, and
 * each device passed to addDevice or removeDevice is sorted into the server or renderer list of a
 * single MediaServerMng. The isSearchRenderer flag from the last startSearch decides which kind
 * addDevice keeps, so startSearch should run before devices arrive. The DMS and DMR getters and
 * setters hand the lists and selections to and from that manager.
 */
package com.lordetro.captune.controller.dlna.proxy;

import android.content.Context;
import android.content.Intent;

import com.lordetro.captune.controller.dlna.center.DlnaService;
import com.lordetro.captune.controller.dlna.upnp.AbstractMediaMng;
import com.lordetro.captune.controller.dlna.upnp.MediaServerMng;
import com.lordetro.captune.controller.dlna.upnp.UpnpUtil;

import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Business logic for DLNA Proxy.
 */
public class AllShareProxy implements IDeviceOperator, IDeviceOperator.IDMSDeviceOperator {
    private final static String TAG = "AllShareProxy";

    /**
     * Built once by getInstance; later calls ignore their context argument and return this first
     * instance.
     */
    private static AllShareProxy instance;

    /**
     * Set by startSearch; while true addDevice keeps only renderers and drops servers, otherwise
     * it keeps only servers.
     */
    private boolean isSearchRenderer = false;

    private Context mContext = null;

    private AbstractMediaMng dmsMediaMng;

    private AllShareProxy(Context context) {
        mContext = context;

        dmsMediaMng = new MediaServerMng(mContext);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two proxies.
     */
    public synchronized static AllShareProxy getInstance(Context context) {
        if (instance == null) {
            instance = new AllShareProxy(context);
        }

        return instance;
    }

    public void startSearch(boolean isSearchRenderer) {
        this.isSearchRenderer = isSearchRenderer;

        Intent intent = new Intent(mContext, DlnaService.class);
        intent.setPackage(DlnaService.class.getPackage().getName());
        intent.setAction("com.lordetro.captune.search_device");
        mContext.startService(intent);
    }

    public void resetSearch() {
        Intent intent = new Intent(mContext, DlnaService.class);
        intent.setPackage(DlnaService.class.getPackage().getName());
        intent.setAction("com.lordetro.captune.reset_search_device");
        mContext.startService(intent);

        // Both lists are emptied after the service is asked to reset, so devices found by an
        // earlier search do not linger.
        clearDevice(true);
        clearDevice(false);
    }

    /**
     * Stops the service but clears only one list: renderers when isClearRenderer is true, servers
     * otherwise.
     */
    public void exitSearch(boolean isClearRenderer) {
        mContext.stopService(new Intent(mContext, DlnaService.class));

        clearDevice(isClearRenderer);
    }

    @Override
    public void addDevice(Device dev) {
        // A device that is neither the searched kind nor matched by the UpnpUtil check is dropped
        // without notice.
        if (isSearchRenderer) {
            if (UpnpUtil.isMediaRenderDevice(dev)) {
                String deviceId = dev.getUDN();
                String deviceName = dev.getFriendlyName();
                dmsMediaMng.addRendererDevice(dev);
            }
        } else {
            if (UpnpUtil.isMediaServerDevice(dev)) {
                String deviceId = dev.getUDN();
                String deviceName = dev.getFriendlyName();
                String deviceProfileId = dev.getRootNode().getNodeValue("profileID");
                dmsMediaMng.addDevice(dev);
            }
        }
    }

    @Override
    public void removeDevice(Device dev) {
        // Removal ignores isSearchRenderer; a device that counts as a server is taken only from
        // the server list, even if it is also a renderer.
        if (UpnpUtil.isMediaServerDevice(dev)) {
            dmsMediaMng.removeDevice(dev);
        } else if (UpnpUtil.isMediaRenderDevice(dev)) {
            dmsMediaMng.removeRendererDevice(dev);
        }
    }

    @Override
    public void clearDevice(boolean isClearRenderer) {
        new StringBuilder().append("clearDevice() ")
                .append("isClearRenderer:").append(isClearRenderer);

        if (isClearRenderer) {
            dmsMediaMng.clearRendererDevices();
        } else {
            dmsMediaMng.clearServerDevices();
        }
    }

    /**
     * The accessors below delegate to the same manager through its separate server and renderer
     * methods.
     */
    @Override
    public List<Device> getDMSDeviceList() {
        return dmsMediaMng.getDeviceList();
    }

    @Override
    public Device getDMSSelectedDevice() {
        return dmsMediaMng.getSelectedDevice();
    }

    @Override
    public void setDMSSelectedDevice(Device dev) {
        dmsMediaMng.setSelectedDevice(dev);
    }

    @Override
    public List<Device> getDMRDeviceList() {
        return dmsMediaMng.getRendererDeviceList();
    }

    @Override
    public Device getDMRSelectedDevice() {
        return dmsMediaMng.getSelectedRenderingDevice();
    }

    @Override
    public void setDMRSelectedDevice(Device dev) {
        dmsMediaMng.setSelectedRenderingDevice(dev);
    }
}
