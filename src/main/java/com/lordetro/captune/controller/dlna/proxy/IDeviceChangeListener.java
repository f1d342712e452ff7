package com.lordetro.captune.controller.dlna.proxy;

/**
 * call back for device change
 *
 */
public interface IDeviceChangeListener {

    /**
     * Reports only whether the change was an addition, not which device.
     */
    void onDeviceChange(boolean isAdded);
}
