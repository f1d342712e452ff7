/*
 * Follows the sound-modes link from DeviceDetailActivity into EQDetailActivity and presses the
 * movie, director and far spatial buttons there. After each press it checks the preset and speaker
 * position stored on the EverestHeadset. It then builds a new detail screen, resets the headset
 * from its about page and confirms the reset values. The EQ activity is built from the very Intent
 * the detail screen started, because Robolectric records started activities without launching
 * them.
 */
package com.lordetro.captune.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.stubs.headset.EverestHeadset;
import com.lordetro.captune.stubs.headset.HeadsetHost;
import com.lordetro.captune.view.device.DeviceDetailActivity;
import com.lordetro.captune.view.eq.EQDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The headset's sound modes (from its settings to the EQ screen) and its reset (from its about
 * screen), with the stand-in headset connected. A class of its own: the link stays up in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeadsetSoundModesTest {

    private static void pass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void soundModesAndResetReachTheHeadset() throws Exception {
        EverestHeadset headset = HeadsetHost.install();
        new StartApp().install();
        Thread.setDefaultUncaughtExceptionHandler(null);
        pass();
        Activity detail = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
        pass();
        detail.findViewById(R.id.txt_sound_modes_value).performClick();
        // getNextStartedActivity takes the recorded Intent off Robolectric's queue; if nothing was
        // started it returns null and the next line throws.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(EQDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity eq = Robolectric.buildActivity(EQDetailActivity.class, next).setup().get();
        // Cleared again, removing any default handler set while the EQ activity was built.
        Thread.setDefaultUncaughtExceptionHandler(null);
        pass();
        eq.findViewById(R.id.btn_movie).performClick();
        pass();
        // The movie button leaves the headset on preset 2.
        assertEquals(2, headset.preset);
        eq.findViewById(R.id.btn_director).performClick();
        eq.findViewById(R.id.btn_spatial_far).performClick();
        pass();
        // After director and the far spatial button, the headset holds preset 4 and the ordinal of
        // WIDE as its speaker position, so the far button sends WIDE.
        assertEquals(4, headset.preset);
        assertEquals(AppConstants.EverestEnums.VirtualSpeakerPositionValues.WIDE.ordinal(), headset.speakerPosition);

        detail = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
        pass();
        detail.findViewById(R.id.rlyt_about).performClick();
        pass();
        detail.findViewById(R.id.rlyt_reset).performClick();
        // The reset first asks for confirmation, and pressing the dialog's positive button carries
        // it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        pass();
        // The reset brings speaker position and side tone to 0, undoing the WIDE position set
        // above, and turns the prompt mode back to VOICE_ENABLED.
        assertEquals(0, headset.speakerPosition);
        assertEquals(0, headset.sideTone);
        assertEquals(AppConstants.EverestEnums.VoicePromptModes.VOICE_ENABLED.ordinal(), headset.promptsMode);
    }
}
