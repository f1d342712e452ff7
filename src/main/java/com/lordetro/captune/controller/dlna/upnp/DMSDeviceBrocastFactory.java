/*
 * Wraps LocalBroadcastManager for media server list changes. The static send methods post one of
 * three actions, each with a boolean extra. registerListener installs one receiver for those
 * actions and hands it the listener. mReceiver and mContext come from
 * AbstractDeviceBrocastFactory, and the receiver stays registered until unRegisterListener.
 */
package com.lordetro.captune.controller.dlna.upnp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lordetro.captune.controller.dlna.proxy.IDeviceChangeListener;

/**
 * Sends and receives the in-app broadcasts for server and renderer list changes.
 */
public class DMSDeviceBrocastFactory extends AbstractDeviceBrocastFactory {

    public static final String ADD_DEVICES = "com.lordetro.captune.add_dms_device";
    public static final String REMOVE_DEVICES = "com.lordetro.captune.remove_dms_device";
    public static final String CLEAR_DEVICES = "com.lordetro.captune.clear_dms_device";
    /**
     * Boolean extra carrying the isSelected argument of remove and clear; add always sends false.
     */
    public static final String REMOVE_EXTRA_FLAG = "com.lordetro.captune.remove_dms_extra_flag";

    public DMSDeviceBrocastFactory(Context context) {
        super(context);
    }

    @Override
    public void registerListener(IDeviceChangeListener listener) {
        // The receiver is registered only once, so calling registerListener again does not deliver
        // each broadcast twice.
        if (mReceiver == null) {
            mReceiver = new DMSDeviceChangeBrocastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ADD_DEVICES);
            filter.addAction(REMOVE_DEVICES);
            filter.addAction(CLEAR_DEVICES);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
        }
        // Runs on every call, so a repeated registration points the existing receiver at the
        // newest listener.
        mReceiver.setListener(listener);
    }

    @Override
    public void unRegisterListener() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            // Clearing the field lets a later registerListener create and register a fresh
            // receiver.
            mReceiver = null;
        }
    }

    public static void sendAddBrocast(Context context) {
        send(context, ADD_DEVICES, false);
    }

    public static void sendRemoveBrocast(Context context, boolean isSelected) {
        send(context, REMOVE_DEVICES, isSelected);
    }

    public static void sendClearBrocast(Context context, boolean isSelected) {
        send(context, CLEAR_DEVICES, isSelected);
    }

    private static void send(Context context, String action, boolean flag) {
        Intent intent = new Intent(action);
        intent.putExtra(REMOVE_EXTRA_FLAG, flag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
