/*
 * Link operations of a device; the controller passes in an IDeviceConnection that wraps the
 * Bluetooth service's write and its connected-state check.
 */
package com.lordetro.captune.controller.device;

interface IRemoteDevice {
    public abstract void setBTConnection(IDeviceConnection btConnection);
    void send(byte[] message);
    public abstract void parse(byte[] data);
    public abstract void resetConnection();
    public abstract boolean isSPPConnected();

    /**
     * Bluetooth SPP Implementation
     */
    interface IDeviceConnection {
        void write(byte[] out);
        boolean isConnected();
    }
}
