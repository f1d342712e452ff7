package com.lordetro.captune.controller.dlna.center;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

/**
 * Runs the UPnP control point while searching. Found and departed devices go to AllShareProxy,
 * which keeps those matching its search mode. The control point is started once per service
 * life, and each search request sends a new search; devices already known are not reported again.
 */
public class DlnaService extends Service implements DeviceChangeListener {

    public static final String SEARCH_DEVICES = "com.lordetro.captune.search_device";
    public static final String RESET_SEARCH_DEVICES = "com.lordetro.captune.reset_search_device";

    private static final CommonLog log = LogFactory.createLog();

    private ControlPoint mControlPoint;

    /**
     * One worker keeps start, search and stop of the control point in order, off the main thread.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (RESET_SEARCH_DEVICES.equals(action) && mControlPoint != null) {
                    mControlPoint.stop();
                    mControlPoint = null;
                }
                if (mControlPoint == null) {
                    mControlPoint = new ControlPoint();
                    mControlPoint.addDeviceChangeListener(DlnaService.this);
                    if (!mControlPoint.start()) {
                        log.e("control point did not start");
                    }
                }
                mControlPoint.search();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (mControlPoint != null) {
                    mControlPoint.stop();
                    mControlPoint = null;
                }
            }
        });
        mWorker.shutdown();
        super.onDestroy();
    }

    @Override
    public void deviceAdded(Device dev) {
        AllShareProxy.getInstance(this).addDevice(dev);
    }

    @Override
    public void deviceRemoved(Device dev) {
        AllShareProxy.getInstance(this).removeDevice(dev);
    }
}
