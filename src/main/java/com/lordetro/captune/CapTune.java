/*
 * Sets up app-wide services when the process starts: activity lifecycle tracking, the database
 * helper, sound settings, an analytics listener, Bluetooth A2DP and headset proxies, and the
 * native audio library. The two Bluetooth proxies live in static fields that the profile listener
 * fills and clears asynchronously. The static getters therefore return null until a proxy connects
 * and again after it disconnects. The inner analytics handler responds to both lifecycle callbacks
 * and device observer notifications, and a shared flag makes it resend a device-connected event on
 * each return to the foreground once a device type has been reported.
 */
package com.lordetro.captune;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lordetro.captune.awe.AudioWeaverLibrary;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.persistence.DBHelper;
import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.LifecycleHandler;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CapTune extends Application {
    private static final String TAG = "CapTune";

    /*
     * Represents the bluetooth a2dp and headset devices
     */
    private static BluetoothA2dp mBluetoothA2dp = null;
    private static BluetoothHeadset mBluetoothHeadset = null;


    /**
     * Instantiates app level components like the data base handler, sound settings,
     * analytics, bluetooth profile proxies and the Audio Weaver library
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // The lifecycle handler is initialized with this application before the analytics listener
        // is added to it a few lines below.
        LifecycleHandler.getInstance().init(this);

        // Called only for its side effect of creating the helper; the returned instance is
        // discarded.
        DBHelper.getInstance(getApplicationContext());
        SoundSettingsController.initialize();

        LifecycleHandler.getInstance().addListener(new AnalyticsLifecycleHandler(getApplicationContext()));
        // Bluetooth
        BluetoothAdapter btAdapter = null;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is null on hardware without Bluetooth; then no proxies are requested
        // and both proxy fields remain null.
        if (btAdapter != null) {
            // Proxy requests complete asynchronously: each proxy arrives later through
            // mProfileListener, not as a return value.
            btAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.A2DP);
            btAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
        }

        // Per the init signature: processing on, EQ on, virtualizer off, 2 bytes per sample per
        // channel; the returned status is ignored.
        AudioWeaverLibrary.init(true, true, false, 2);
    }


    public static BluetoothA2dp getA2dpProxy() {
        return mBluetoothA2dp;
    }

    public static BluetoothHeadset getHeadsetProxy() {
        return mBluetoothHeadset;
    }

    /**
     * Builds a new list from the A2DP proxy only, so headset-only connections are not included and
     * the list is empty while that proxy is unconnected.
     */
    public static ArrayList<BluetoothDevice> getConnectedBtDevice() {
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        if (mBluetoothA2dp != null) {
            for (BluetoothDevice device : mBluetoothA2dp.getConnectedDevices()) {
                devices.add(device);
            }
        }
        return devices;
    }

    /*
     * Bluetooth proxy connection variable
     */
    private BluetoothProfile.ServiceListener mProfileListener =
            new BluetoothProfile.ServiceListener() {
                // Although this listener is an instance field, it writes the static proxy fields;
                // callbacks for profiles other than A2DP and headset are ignored.
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == android.bluetooth.BluetoothProfile.A2DP) {
                        mBluetoothA2dp = (BluetoothA2dp) proxy;
                    } else if (profile == android.bluetooth.BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = (BluetoothHeadset) proxy;

                    }
                }

                // Losing a profile clears only the proxy of the profile that disconnected.
                public void onServiceDisconnected(int profile) {
                    if (profile == android.bluetooth.BluetoothProfile.A2DP) {
                        mBluetoothA2dp = null;
                    } else if (profile == android.bluetooth.BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = null;
                    }
                }
            };

    /*
    *   Handler class to handle analytics related functionality
    */

    class AnalyticsLifecycleHandler implements LifecycleHandler.IActivityLifecycleListener, Observer {
        private AnalyticsWrapper analyticsWrapper;
        /**
         * Becomes true on the first deviceType notification and is never reset, enabling the
         * resend in onApplicationForeground.
         */
        private boolean isDeviceInitialized = false;

        /**
         * creates an instance of Analytics lifecycle handler.
         * Adds an observer to Analytics listening user device type.
         *
         * @param applicationContext application context
         */
        AnalyticsLifecycleHandler(@NonNull Context applicationContext) {
            analyticsWrapper = AnalyticsWrapper.createAnalyticsWrapper(applicationContext);
            // Registers with the shared device observer so update receives device notifications.
            DeviceObserver.getInstance().addObserver(this);
        }

        @Override
        public void onApplicationForeground() {

            // User properties are set before the app-open event on every transition to the
            // foreground.
            analyticsWrapper.setUserProperties(AppUtils.getAppEnvironmentString(), AppUtils.getAppUsedLanguage(getApplicationContext())).sendEventAppOpen();
            if (isDeviceInitialized) {
                // resending the device connected event if the device is initialized
                analyticsWrapper.sendEventDeviceConnected(DeviceObserver.getInstance().getSupportedDevice(),
                        DeviceObserver.getInstance().getDeviceName());
            }
        }

        @Override
        public void onApplicationBackground() {

        }


        /**
         * Handles observer's interaction by sending analytics event
         *
         * @param o   observable
         * @param arg argument reciever (device type)
         */
        @Override
        public void update(Observable o, Object arg) {
            // Only a deviceType notification counts; other arguments are ignored and leave the
            // flag unchanged.
            if (arg.equals("deviceType")) {
                isDeviceInitialized = true;
                analyticsWrapper.sendEventDeviceConnected(DeviceObserver.getInstance().getSupportedDevice(),
                        DeviceObserver.getInstance().getDeviceName());
            }
        }
    }
}
