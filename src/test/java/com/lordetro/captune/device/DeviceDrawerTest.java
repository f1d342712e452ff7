/*
 * Drives the home screen's device drawer against the device database. One test drags a row to the
 * top with synthetic touches and reads the stored order back, one renames and then deletes a wired
 * headset through the row menu and its dialogs, and one opens the active device's theme entry and
 * builds the detail screen from the intent the home screen started. Each test first installs the
 * app through StartApp, then builds the home screen with home(), whose layout gives the list child
 * views for the helpers to touch and click.
 */
package com.lordetro.captune.device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.device.DeviceDetailActivity;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.device.GenericDeviceDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device drawer: its row menu (rename, remove, theme) and reordering rows by dragging. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceDrawerTest {

    /**
     * Reads the order from the database rather than from the list, so the assertions check what
     * was stored.
     */
    private static List<String> names(Application app) {
        List<String> names = new ArrayList<>();
        for (DeviceSelectionModel device : DeviceHelper.getAllDevices(app)) {
            names.add(device.getName());
        }
        return names;
    }

    /**
     * Opens the row menu by clicking the edit icon on each visible child whose model has the name,
     * then clicks the given item in the newest dialog. A name with no visible row leaves the click
     * to whatever dialog came last.
     */
    private static void menu(ListView list, String name, int item) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((DeviceSelectionModel) list.getItemAtPosition(i)).getName())) {
                list.getChildAt(i).findViewById(R.id.img_edit).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The two-second idle runs the setup work posted to the main looper, and the list is then
        // laid out at 600 by 2000 pixels so its rows get child views and positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((ListView) home.findViewById(R.id.dragList)).layout(0, 0, 600, 2000);
        return home;
    }

    /**
     * Dispatches one event at the centre of the given row, not of the view it is sent to: a row
     * 600 pixels wide with top 160 and height 80 gives the point (300, 200).
     */
    private static void touch(View view, int action, View row) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aLongPressedRowIsDraggedToTheTopAndTheOrderIsStored() throws Exception {
        Application app = new StartApp().install();
        DeviceHelper.addGenericWiredHeadsetToDB(app, "Studio", false);
        ListView list = home().findViewById(R.id.dragList);
        List<String> before = names(app);
        // Studio must start below the first row, otherwise a drag to the top would change nothing.
        assertTrue(before.toString(), before.indexOf("Studio") > 0);

        View first = list.getChildAt(0);
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(before.indexOf("Studio")));
        // The one-second idle between press and move, with no events in between, stands for the
        // hold of the long press that starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, MotionEvent.ACTION_MOVE, first);
        touch(list, MotionEvent.ACTION_UP, first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the drop the stored order has Studio first and the former first device moved down
        // by one.
        assertEquals("Studio", names(app).get(0));
        assertEquals(before.get(0), names(app).get(1));
    }

    @Test
    public void theActiveDevicesThemeEntryOpensItsSettingsOnTheThemes() throws Exception {
        Application app = new StartApp().install();
        HomeActivity home = home();
        menu((ListView) home.findViewById(R.id.dragList), DeviceObserver.getInstance().getDeviceName(),
                R.id.context_show_theme);
        // Under Robolectric the home screen's startActivity only records the intent, so the test
        // takes that intent and builds the detail activity from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNotNull(detail.getFragmentManager().findFragmentByTag("GenericDeviceDetailFragment"));
        // The image view's drawable must come from the same resource the active supported device
        // gives as its product image.
        assertEquals(DeviceObserver.getInstance().getSupportedDevice().getProductImage(app),
                shadowOf(((android.widget.ImageView) detail.findViewById(R.id.img_device)).getDrawable())
                        .getCreatedFromResId());
        assertTrue(detail.findViewById(R.id.themeListView).isShown());
    }

    @Test
    public void wiredHeadsetIsRenamedAndRemovedFromTheDrawer() throws Exception {
        Application app = new StartApp().install();
        DeviceHelper.addGenericWiredHeadsetToDB(app, "Studio", false);
        ListView list = home().findViewById(R.id.dragList);

        menu(list, "Studio", R.id.rename_device);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.alert_edt_txt)).setText("Stage");
        rename.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(names(app).toString(), names(app).contains("Stage"));

        // Lays the list out again after the rename so the helper scans child views that show the
        // new name.
        list.layout(0, 0, 600, 2000);
        menu(list, "Stage", R.id.delete_device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(names(app).toString(), names(app).contains("Stage"));
    }
}
