/*
 * Contracts for keeping discovered UPnP devices: adding, removing and clearing them, plus a nested
 * contract for the server (DMS) and renderer (DMR) lists and the selected device of each.
 */
package com.lordetro.captune.controller.dlna.proxy;

import java.util.List;

import org.cybergarage.upnp.Device;

public interface IDeviceOperator {

	public void addDevice(Device dev);

	public void removeDevice(Device dev);

	/**
	 * In AllShareProxy true clears the renderer list and false the server list.
	 */
	public void clearDevice(boolean isClearRenderer);

	public interface IDMSDeviceOperator {
		public List<Device> getDMSDeviceList();

		public Device getDMSSelectedDevice();

		public void setDMSSelectedDevice(Device dev);

		public List<Device> getDMRDeviceList();

		public Device getDMRSelectedDevice();

		public void setDMRSelectedDevice(Device dev);
	}

}
