/*
 * Installs the app with two extra wired headsets named Studio and Stage, opens the home screen,
 * plugs a headset in by broadcast and picks rows in the device drawer list. After each pick it
 * checks which device the observer reports as active, and at the end it checks the name on the
 * home tile. The second pick, back to Studio, is what proves the switch, since the first pick only
 * has to move the active device away from Studio.
 */
package com.lordetro.captune.device;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.device.DeviceObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choosing another wired headset in the drawer makes it the active device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceChoiceTest {

    @Test
    public void choosingADeviceInTheDrawerSwitchesToIt() throws Exception {
        Application app = new StartApp().install();
        DeviceHelper.addGenericWiredHeadsetToDB(app, "Studio", false);
        DeviceHelper.addGenericWiredHeadsetToDB(app, "Stage", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // A headset-plug broadcast with state 1 reports a wired headset as plugged in, and the
        // two-second idle runs the work it posts on the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = home.findViewById(R.id.dragList);
        choose(list, "Stage");
        assertNotEquals("Studio", DeviceObserver.getInstance().getDeviceName());

        choose(list, "Studio");
        assertEquals("Studio", DeviceObserver.getInstance().getDeviceName());
        // Both are wired headphones without a model: only the name tells the home tile.
        TextView tile = home.findViewById(R.id.fragment3).findViewById(R.id.txt_view_device_name);
        assertEquals("Studio", tile.getText().toString());
    }

    /**
     * Scans the adapter from position 0 up to the row whose model has the given name, so the name
     * must be in the list or the scan runs past its end. The click passes no view and uses the
     * position as the id, and the one-second idle lets the switch settle.
     */
    private static void choose(ListView list, String name) {
        int row = 0;
        while (!name.equals(((DeviceSelectionModel) list.getItemAtPosition(row)).getName())) {
            row++;
        }
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
