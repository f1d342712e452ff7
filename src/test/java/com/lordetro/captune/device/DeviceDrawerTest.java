package com.lordetro.captune.device;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device drawer's row menu: rename a wired headset, then remove it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceDrawerTest {

    private static List<String> names(Application app) {
        List<String> names = new ArrayList<>();
        for (DeviceSelectionModel device : DeviceHelper.getAllDevices(app)) {
            names.add(device.getName());
        }
        return names;
    }

    private static void menu(ListView list, String name, int item) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((DeviceSelectionModel) list.getItemAtPosition(i)).getName())) {
                list.getChildAt(i).findViewById(R.id.img_edit).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    @Test
    public void wiredHeadsetIsRenamedAndRemovedFromTheDrawer() throws Exception {
        Application app = new StartApp().install();
        DeviceHelper.addGenericWiredHeadsetToDB(app, "Studio", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = home.findViewById(R.id.dragList);
        list.layout(0, 0, 600, 2000);

        menu(list, "Studio", R.id.rename_device);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.alert_edt_txt)).setText("Stage");
        rename.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(names(app).toString(), names(app).contains("Stage"));

        list.layout(0, 0, 600, 2000);
        menu(list, "Stage", R.id.delete_device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(names(app).toString(), names(app).contains("Stage"));
    }
}
