/*
 * Sends an ACTION_HEADSET_PLUG broadcast and checks that DeviceObserver then reports a wired
 * device. It then works the model list of AddDeviceAcivity. Tapping the first Bluetooth model
 * starts the system Bluetooth settings and leaves the screen open. Tapping the first wired model
 * finishes the screen with RESULT_OK, stores the model where DeviceHelper.getAllDevices finds it,
 * and makes its name the observed device name.
 */
package com.lordetro.captune.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.view.device.AddDeviceAcivity;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plugging a wired headset routes to it; in the model list a Bluetooth model sends to the system's
 * Bluetooth settings and a wired model is added.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WiredDeviceTest {

    @Test
    public void pluggedHeadsetIsRoutedToAndModelsAreAdded() throws Exception {
        Application app = new StartApp().install();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // In Android's headset-plug broadcast, a state extra of 1 means a headset was plugged in.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(DeviceObserver.getInstance().getSupportedDevice().isWiredDevice());

        Activity add = Robolectric.buildActivity(AddDeviceAcivity.class).setup().get();
        ListView models = add.findViewById(R.id.list_add_device);
        // Walks forward to the first Bluetooth model; the loop has no upper bound, so a list
        // without one runs past the adapter's end.
        int bluetooth = 0;
        while (!((SupportedDeviceModel) models.getItemAtPosition(bluetooth)).isBluetoothDevice()) {
            bluetooth++;
        }
        models.performItemClick(null, bluetooth, bluetooth);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(add).getNextStartedActivity().getAction());
        // A Bluetooth model does not finish the screen; it stays open behind the system settings.
        assertFalse(add.isFinishing());

        // Finds the first model that is not Bluetooth, the same walk as above with the condition
        // reversed.
        int wired = 0;
        while (((SupportedDeviceModel) models.getItemAtPosition(wired)).isBluetoothDevice()) {
            wired++;
        }
        // The name is read before the click, so it can be matched afterwards against the stored
        // devices and the observed device.
        String name = ((SupportedDeviceModel) models.getItemAtPosition(wired)).getDeviceName();
        models.performItemClick(null, wired, wired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<String> names = new ArrayList<>();
        for (DeviceSelectionModel device : DeviceHelper.getAllDevices(app)) {
            names.add(device.getName());
        }
        assertTrue(names.toString(), names.contains(name));
        // The added wired model also becomes the active device's name.
        assertEquals(name, DeviceObserver.getInstance().getDeviceName());
    }
}
