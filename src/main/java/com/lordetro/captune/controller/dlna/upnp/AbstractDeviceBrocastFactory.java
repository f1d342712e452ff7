/*
 * Base for factories that connect a device-change listener to broadcasts, holding the context and
 * receiver for subclasses, which decide how mReceiver is registered and unregistered.
 */
package com.lordetro.captune.controller.dlna.upnp;

import android.content.Context;

import com.lordetro.captune.controller.dlna.proxy.IDeviceChangeListener;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public abstract class AbstractDeviceBrocastFactory {
    protected Context mContext;
    protected AbstractDeviceChangeBrocastReceiver mReceiver;
    protected static final CommonLog log = LogFactory.createLog();

    public AbstractDeviceBrocastFactory(Context context) {
        mContext = context;
    }

    public abstract void unRegisterListener();

    public abstract void registerListener(IDeviceChangeListener listener);
}
