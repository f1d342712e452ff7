// Host part written for this project: puts the stand-in headset (EverestHeadset) in Robolectric's Bluetooth, connected, before the app starts.
package com.lordetro.captune.stubs.headset;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.AttributionSource;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what the system does for a paired headset that is switched on: the adapter is on, the
 * device "PXC 550" (00:1B:66:01:02:03, a supported model's name and address prefix) is bonded and
 * connected over A2DP and the headset profile, and the profile proxies are in place before the
 * application is created (CapTune takes them in onCreate), so install() comes before that. On the
 * first turn of the main looper the audio route becomes A2DP and the connection is broadcast, as
 * when the headset is switched on; it answers on its RFCOMM socket.
 * <p>
 * The link runs on real threads while the app's main looper runs on Robolectric's clock: a task on
 * the main looper gives the link 2 ms of real time for every 20 ms of the app's time, so a looper
 * that is idled for a while sees the headset's answers, as a phone would.
 */
public final class HeadsetHost {

    public static final String NAME = "PXC 550";
    public static final String ADDRESS = "00:1B:66:01:02:03";
    private static final String PACKAGE = "com.lordetro.captune";

    private HeadsetHost() {
    }

    /** Installs the headset, before the application is created; returns the headset. */
    public static EverestHeadset install() {
        // getDefaultAdapter would create the application for its attribution: the adapter is made
        // for the app's package first and becomes the default one.
        final BluetoothAdapter adapter = ReflectionHelpers.callStaticMethod(BluetoothAdapter.class, "createAdapter",
                ReflectionHelpers.ClassParameter.from(AttributionSource.class,
                        new AttributionSource(Process.myUid(), PACKAGE, null)));
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", adapter);
        shadowOf(adapter).setEnabled(true);
        final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        final BluetoothHeadset hfp = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, hfp);

        final EverestHeadset headset = new EverestHeadset();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                switchOn(adapter, a2dp, hfp, headset);
            }
        });
        pace(main);
        return headset;
    }

    /**
     * Runs on the first turn of the main looper, once the app is up and holds its permissions:
     * the headset is paired and connected, the audio route becomes A2DP and the system tells the
     * app's receivers that the headset connected.
     */
    private static void switchOn(BluetoothAdapter adapter, BluetoothA2dp a2dp, BluetoothHeadset hfp,
            EverestHeadset headset) {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(hfp).addConnectedDevice(device);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        try {
            headset.start(device);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private static void pace(final Handler main) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                main.postDelayed(this, 20);
            }
        }, 20);
    }
}
