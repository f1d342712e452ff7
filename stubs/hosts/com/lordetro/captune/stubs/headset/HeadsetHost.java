// Host part written for this project: puts the stand-in headset (EverestHeadset) in Robolectric's Bluetooth, connected, before the app starts; switches it off and on, and carries out the app's A2DP connect and disconnect.
package com.lordetro.captune.stubs.headset;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.content.AttributionSource;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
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
 * when the headset is switched on; it answers on its RFCOMM socket. switchOff() and switchOn()
 * do what the system does when the user switches the headset off and on. The app's A2DP connect
 * and disconnect are carried out as on a phone: the profiles' states, the audio route and the
 * broadcast change.
 * <p>
 * The link runs on real threads while the app's main looper runs on Robolectric's clock: a task on
 * the main looper gives the link 2 ms of real time for every 20 ms of the app's time, so a looper
 * that is idled for a while sees the headset's answers, as a phone would.
 */
public final class HeadsetHost {

    public static final String NAME = "PXC 550";
    public static final String ADDRESS = "00:1B:66:01:02:03";
    private static final String PACKAGE = "com.lordetro.captune";

    private static BluetoothAdapter sAdapter;
    private static BluetoothA2dp sA2dp;
    private static BluetoothHeadset sHfp;
    private static EverestHeadset sHeadset;

    private HeadsetHost() {
    }

    /** Installs the headset, before the application is created; returns the headset. */
    public static EverestHeadset install() {
        // getDefaultAdapter would create the application for its attribution: the adapter is made
        // for the app's package first and becomes the default one.
        sAdapter = ReflectionHelpers.callStaticMethod(BluetoothAdapter.class, "createAdapter",
                ReflectionHelpers.ClassParameter.from(AttributionSource.class,
                        new AttributionSource(Process.myUid(), PACKAGE, null)));
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", sAdapter);
        shadowOf(sAdapter).setEnabled(true);
        // The A2DP proxy is made as the system makes it, bound to a service: the app's hidden
        // connect and disconnect (by reflection) reach the service, which is this host; the rest
        // is Robolectric's shadow.
        sA2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ReflectionHelpers.ClassParameter.from(Context.class, null),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, sAdapter));
        ReflectionHelpers.setField(sA2dp, "mService", new IBluetoothA2dp.Default() {
            @Override
            public boolean connect(BluetoothDevice device, AttributionSource source) {
                return request(true);
            }

            @Override
            public boolean disconnect(BluetoothDevice device, AttributionSource source) {
                return request(false);
            }
        });
        shadowOf(sAdapter).setProfileProxy(BluetoothProfile.A2DP, sA2dp);
        sHfp = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(sAdapter).setProfileProxy(BluetoothProfile.HEADSET, sHfp);

        sHeadset = new EverestHeadset();
        Handler main = new Handler(Looper.getMainLooper());
        // On the first turn of the main looper, once the app is up and holds its permissions.
        main.post(HeadsetHost::switchOn);
        pace(main);
        return sHeadset;
    }

    /**
     * The headset is switched on: it is paired and connected, it answers on a new RFCOMM socket,
     * the audio route becomes A2DP and the system tells the app's receivers that it connected.
     */
    public static void switchOn() {
        BluetoothDevice device = sAdapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(sAdapter).setBondedDevices(Collections.singleton(device));
        sHeadset.stop();
        ShadowBluetoothDevice.reset();
        try {
            sHeadset.start(device);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        connection(device, BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED);
    }

    /** The headset is switched off: its link ends at once, A2DP a second later. */
    public static void switchOff() {
        sHeadset.stop();
        new Handler(Looper.getMainLooper()).postDelayed(() -> connection(sAdapter.getRemoteDevice(ADDRESS),
                BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED), 1000);
    }

    /**
     * The app asks A2DP to connect or disconnect; the system does it after the call returns. On a
     * disconnect the headset's side of the RFCOMM link ends after the app has closed its own.
     */
    private static boolean request(boolean connect) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (connect) {
                switchOn();
                return;
            }
            connection(sAdapter.getRemoteDevice(ADDRESS), BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED);
            main.post(sHeadset::stop);
        });
        return true;
    }

    /**
     * The headset's profiles go to that state, the audio route follows and the system broadcasts the
     * change; sound that leaves the headset for the speaker is "noisy" first.
     */
    private static void connection(BluetoothDevice device, int previous, int state) {
        boolean on = state == BluetoothProfile.STATE_CONNECTED;
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (!on && audio.isBluetoothA2dpOn()) {
            com.lordetro.captune.StartApp.broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
        shadowOf(sA2dp).addDevice(device, state);
        if (on) {
            shadowOf(sHfp).addConnectedDevice(device);
        } else {
            shadowOf(sHfp).removeDevice(device);
        }
        shadowOf(sAdapter).setProfileConnectionState(BluetoothProfile.A2DP, state);
        audio.setBluetoothA2dpOn(on);
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothProfile.EXTRA_STATE, state)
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
