package com.lordetro.captune.device;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = home.findViewById(R.id.dragList);
        int studio = 0;
        while (!"Studio".equals(((DeviceSelectionModel) list.getItemAtPosition(studio)).getName())) {
            studio++;
        }

        assertNotEquals("Studio", DeviceObserver.getInstance().getDeviceName());

        list.performItemClick(null, studio, studio);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Studio", DeviceObserver.getInstance().getDeviceName());
    }
}
