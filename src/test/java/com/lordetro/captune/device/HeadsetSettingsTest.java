/*
 * Drives DeviceDetailActivity against the EverestHeadset returned by HeadsetHost.install. It first
 * checks the battery text and the noise-guard label shown, then changes the noise guard,
 * auto-answer, voice-prompt mode and language on screen. After each change it reads the public
 * fields on the headset object to see that the value arrived. pass() gives the main looper three
 * seconds after each step so posted and delayed work runs before the next check.
 */
package com.lordetro.captune.device;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.stubs.headset.EverestHeadset;
import com.lordetro.captune.stubs.headset.HeadsetHost;
import com.lordetro.captune.view.device.DeviceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The headset settings screen over the headset's protocol, with the stand-in headset connected. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeadsetSettingsTest {

    private static void pass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void headsetSettingsShowWhatItReportsAndChangesReachIt() throws Exception {
        EverestHeadset headset = HeadsetHost.install();
        new StartApp().install();
        Thread.setDefaultUncaughtExceptionHandler(null);
        pass();
        Activity detail = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
        pass();
        assertEquals(detail.getString(R.string.battery_level_high), text(detail, R.id.txt_battery_level));
        // Before any change the noise-guard label reads 50%.
        assertEquals("50%", text(detail, R.id.txt_noisegaurd_value));

        SeekBar noiseGuard = detail.findViewById(R.id.seekbar_noise_guard);
        // setProgress only moves the bar, so the next line calls the registered listener's
        // onStopTrackingTouch by hand, as a finished drag would; the screen then handles level 8,
        // which the headset stores as ancLevel 8.
        noiseGuard.setProgress(8);
        shadowOf(noiseGuard).getOnSeekBarChangeListener().onStopTrackingTouch(noiseGuard);
        // Toggling auto-answer opens a confirmation dialog, and its positive button confirms;
        // after that the headset's proximity field reads 1.
        detail.findViewById(R.id.switch_auto_answer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        pass();
        assertEquals(8, headset.ancLevel);
        assertEquals(1, headset.proximity);

        detail.findViewById(R.id.rlyt_voice_prompt).performClick();
        pass();
        ListView modes = detail.findViewById(R.id.vpModesListView);
        // Taps the row at position 2 of the voice-prompt modes; the headset then records
        // promptsMode 1, so a list position is not the value sent.
        modes.performItemClick(null, 2, 2);
        pass();
        ListView languages = detail.findViewById(R.id.vpLanguageListView);
        languages.performItemClick(null, 1, 1);
        pass();
        assertEquals(1, headset.promptsMode);
        assertEquals(1, headset.promptsLanguage);

        // Leaves the voice-prompt page before opening the about page, whose firmware and serial
        // texts are compared with what the headset reports.
        detail.onBackPressed();
        detail.findViewById(R.id.rlyt_about).performClick();
        pass();
        assertEquals("1.0.52", text(detail, R.id.txt_everest_firmware));
        assertEquals("1 2 3 4 ", text(detail, R.id.txt_everest_serial));
    }
}
