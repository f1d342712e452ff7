// Host part written for this project: the phone's side of a DLNA run under Robolectric (Wi-Fi).
package com.lordetro.captune.stubs.dlna;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone gives the app for DLNA: Wi-Fi as the active network (servers, renderers and the
 * control point run on real threads, and the start's steps let real time pass with the app's
 * clock). With the system property
 * captune.dlna=standin it also starts the stand-in server and renderer in this process;
 * with any other value they run elsewhere on this machine (README).
 */
public final class DlnaHost {

    private static DlnaStandIn sStandIn;

    private DlnaHost() {
    }

    /** Called by the start when the application exists; does nothing unless captune.dlna is set. */
    public static void install(Application app) throws Exception {
        String mode = System.getProperty("captune.dlna");
        if (mode == null) {
            return;
        }
        wifi(app);
        if ("standin".equals(mode) && sStandIn == null) {
            sStandIn = new DlnaStandIn(0, true);
            sStandIn.start();
            Runtime.getRuntime().addShutdownHook(new Thread(sStandIn::stop));
            System.out.println("DLNA stand-ins at " + sStandIn.baseUrl());
        }
    }

    /**
     * Makes Wi-Fi the active, connected network; this machine's loopback interface plays the
     * phone's Wi-Fi, so the control point and the app's own server use only that.
     */
    public static void wifi(Context context) throws IOException {
        System.setProperty("captune.dlna.interface",
                NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getName());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
