/*
 * Opens the device info screen for the supported model with id 6, passed to it as an intent extra.
 * It checks three things: the description text, the video cued in the YouTube player fragment
 * nested inside the info fragment, and the view intent fired by the info button.
 */
package com.lordetro.captune.device;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.persistence.SupportedDeviceHelper;
import com.lordetro.captune.view.device.DeviceInfoActivity;
import com.lordetro.captune.view.device.DeviceInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device info of a supported model: its name, the product video and the link to its page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceInfoTest {

    @Test
    public void deviceInfoShowsTheModelItsVideoAndOpensItsPage() throws Exception {
        StartApp start = new StartApp();
        start.install();
        SupportedDeviceModel model = SupportedDeviceHelper.getSupportedDeviceById(6);
        Intent intent = new Intent().putExtra("extra.supported_device", model);
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);

        String text = ((android.widget.TextView) info.findViewById(R.id.txt_view_device_discription)).getText().toString();
        assertEquals(model.getDeviceDescription(info), text);
        // Stays null if no DeviceInfoFragment is attached, which fails the equality below. The
        // player is looked up in that fragment's child manager, not in the activity's.
        String cued = null;
        for (Fragment fragment : info.getFragmentManager().getFragments()) {
            if (fragment instanceof DeviceInfoFragment) {
                cued = ((YouTubePlayerFragment) fragment.getChildFragmentManager()
                        .findFragmentById(R.id.youtube_fragment)).getCuedVideoId();
            }
        }
        assertEquals("GtkPRFZdhdE", cued);

        info.findViewById(R.id.btn_get_device_info).performClick();
        // Robolectric records the started intent rather than opening a browser. The test only
        // checks that it is a view action on an address starting with http.
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http"));
    }
}
