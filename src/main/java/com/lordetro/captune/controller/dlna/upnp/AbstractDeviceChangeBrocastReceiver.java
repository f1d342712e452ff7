/*
 * Base broadcast receiver that holds one IDeviceChangeListener for subclasses to notify; its own
 * onReceive ignores every intent, so subclasses override it to pick actions.
 */
package com.lordetro.captune.controller.dlna.upnp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordetro.captune.controller.dlna.proxy.IDeviceChangeListener;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

/**
 * Abstract for device change brocast receiver
 */
public abstract class AbstractDeviceChangeBrocastReceiver extends BroadcastReceiver {

    protected IDeviceChangeListener mListener;

    public static final CommonLog log = LogFactory.createLog();

    /**
     * @param listener
     */
    public void setListener(IDeviceChangeListener listener) {
        // A new listener replaces the previous one; passing null leaves mListener null.
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
