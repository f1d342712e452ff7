/*
 * Server-side device manager that forwards every add, remove and clear notification from
 * AbstractMediaMng to the static senders in DMSDeviceBrocastFactory, passing the selection flags
 * through unchanged.
 */
package com.lordetro.captune.controller.dlna.upnp;

import android.content.Context;

/**
 * Server control unit
 */
public class MediaServerMng extends AbstractMediaMng {


    public MediaServerMng(Context context) {
        super(context);
    }

    @Override
    public void sendAddBroadcast(Context context) {
        DMSDeviceBrocastFactory.sendAddBrocast(context);
    }

    @Override
    public void sendRemoveBroadcast(Context context, boolean removeSelectDevice) {
        DMSDeviceBrocastFactory.sendRemoveBrocast(context, removeSelectDevice);
    }

    @Override
    public void sendClearBroadcast(Context conProtocolInfoText, boolean clearSelected) {
        // clearServerDevices passes false and clearRendererDevices passes true, so renderer clears
        // made through this class also go out through this sender.
        DMSDeviceBrocastFactory.sendClearBrocast(conProtocolInfoText, clearSelected);
    }
}
