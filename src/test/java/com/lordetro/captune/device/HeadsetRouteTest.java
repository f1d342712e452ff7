/*
 * Checks that a headset set up by HeadsetHost.install, which runs before StartApp.install, becomes
 * the device that DeviceObserver reports after the home screen has had three seconds of
 * main-looper time. It also checks that the headset shows the Everest tile fragment and appears in
 * the drag-list drawer. Tapping the drawer's internal-speaker row then switches the observed
 * device type to INTERNAL_SPEAKER.
 */
package com.lordetro.captune.device;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.stubs.headset.HeadsetHost;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.device.DeviceObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A headset of the Everest family that connects over A2DP becomes the active device, until the phone speaker is chosen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeadsetRouteTest {

    @Test
    public void connectedHeadsetIsRoutedToListedAndShowsItsTilesUntilTheSpeakerIsChosen() throws Exception {
        HeadsetHost.install();
        new StartApp().install();
        // Removes any default uncaught-exception handler set so far, so the JVM's own default
        // handling applies to uncaught exceptions on other threads.
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // idleFor moves the main looper's clock on by three seconds and runs every message due in
        // that span, including delayed ones, before the asserts read the device state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(HeadsetHost.NAME, DeviceObserver.getInstance().getDeviceName());
        assertTrue(DeviceObserver.getInstance().getSupportedDevice().isEverestDevice());
        // The tile fragment is found only by the tag EverestDeviceTileFragment; a null result
        // fails the test.
        assertNotNull(home.getFragmentManager().findFragmentByTag("EverestDeviceTileFragment"));
        ListAdapter drawer = ((ListView) home.findViewById(R.id.dragList)).getAdapter();
        List<String> names = new ArrayList<>();
        // speaker ends up as the index of the last row whose device type is INTERNAL_SPEAKER; if
        // no row has that type it stays 0, and the click below hits the first row.
        int speaker = 0;
        for (int i = 0; i < drawer.getCount(); i++) {
            names.add(((DeviceSelectionModel) drawer.getItem(i)).getName());
            speaker = ((DeviceSelectionModel) drawer.getItem(i)).getSupportedDevice().getType() == DeviceType.INTERNAL_SPEAKER ? i : speaker;
        }
        // names.toString() is the failure message, so a failing run prints every row name in the
        // drawer.
        assertTrue(names.toString(), names.contains(HeadsetHost.NAME));

        ((ListView) home.findViewById(R.id.dragList)).performItemClick(null, speaker, speaker);
        // Two more seconds of looper time let the route change that the click starts run before
        // the type is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DeviceType.INTERNAL_SPEAKER, DeviceObserver.getInstance().getSupportedDevice().getType());
    }
}
