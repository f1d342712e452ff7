/*
 * Drives the A/B sound check end to end under Robolectric. The setup opens the EQ screen, clicks
 * its sound check button, and builds the activity that button started for a result from that same
 * intent. Both tests then click through the check's buttons, draining the main looper after each
 * click. They read the 14 band gains from AudioWeaverState.eqValue to see what each choice and the
 * final result did to the engine.
 */
package com.lordetro.captune.eq;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.awe.AudioWeaverState;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.view.eq.EQDetailActivity;
import com.lordetro.captune.view.eq.PhorAuderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The A/B sound check started from the EQ screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SoundCheckTest {

    private EQDetailActivity mEq;
    private PhorAuderActivity mCheck;
    private ShadowActivity.IntentForResult mStarted;

    @Before
    public void startSoundCheckFromTheEqScreen() throws Exception {
        new StartApp().install();
        mEq = Robolectric.buildActivity(EQDetailActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        idle();
        mEq.findViewById(R.id.btn_sond_chk).performClick();
        // The recorded start is used rather than building the check directly, so its intent is
        // kept: it is handed to the new activity and later given back to receiveResult to match
        // the request.
        mStarted = shadowOf(mEq).getNextStartedActivityForResult();
        assertEquals(PhorAuderActivity.class.getName(), mStarted.intent.getComponent().getClassName());
        mCheck = Robolectric.buildActivity(PhorAuderActivity.class, mStarted.intent).setup().get();
        idle();
    }

    @Test
    public void doneKeepsTheResultAsTheCustomCurveOnTheEqScreen() {
        // Seven choices, one per step of a round; the empty string falls to the else branch and
        // taps the none button, so A, B and none are all exercised before done.
        String[] choices = {"A", "B", "A", "", "B", "A", "A"};
        for (String choice : choices) {
            if ("A".equals(choice)) {
                tap(R.id.btn_soundcheck_A);
            } else if ("B".equals(choice)) {
                tap(R.id.btn_soundcheck_B);
            } else {
                tap(R.id.btn_soundcheck_none);
            }
            tap(R.id.img_forward);
        }
        tap(R.id.btn_soundcheck_done);
        // Done must close the check with RESULT_OK; the result is then handed to the EQ screen by
        // hand through its shadow, paired with the intent it started, and the looper is drained so
        // the screen can act on it.
        assertTrue(mCheck.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mCheck).getResultCode());
        shadowOf(mEq).receiveResult(mStarted.intent, Activity.RESULT_OK, null);
        idle();

        // The stored Custom curve must not be all zeros, and each entry must match the engine's
        // band one higher within 0.01, e.g. custom[0] against eqValue(1) and custom[13] against
        // eqValue(14).
        float[] custom = PresetHelper.getGainValuesForPreset(mEq, "Custom");
        assertFalse(Arrays.toString(custom), Arrays.equals(new float[14], custom));
        for (int band = 1; band <= 14; band++) {
            assertEquals(custom[band - 1], AudioWeaverState.eqValue(band), 0.01f);
        }
        assertEquals("Custom", SoundSettingsController.getCurrentPreset());
        assertEquals("Custom", ((TextView) mEq.findViewById(R.id.txt_view_custom)).getText().toString());
        assertTrue(PresetHelper.getNodePointsForPreset(mEq, "Custom").size() >= 3);
    }

    @Test
    public void aRoundEndsAfterSevenChoicesWithDifferentAAndB() {
        // Every one of the seven steps must offer two different curves: the 14 gains after tapping
        // A are compared with those after tapping B, and the step number labels a failure.
        for (int step = 0; step < 7; step++) {
            assertEquals(View.VISIBLE, mCheck.findViewById(R.id.ll_soundcheck_options).getVisibility());
            tap(R.id.btn_soundcheck_A);
            float[] a = engineGains();
            tap(R.id.btn_soundcheck_B);
            assertFalse("step " + step, Arrays.equals(a, engineGains()));
            tap(R.id.img_forward);
        }
        assertEquals(View.VISIBLE, mCheck.findViewById(R.id.ll_soundcheck_next_round).getVisibility());
        assertEquals(View.INVISIBLE, mCheck.findViewById(R.id.ll_soundcheck_options).getVisibility());
        // After the seventh step the round's result stays in the engine, with every band between
        // -12 and 12 inclusive.
        float[] result = engineGains();
        for (float gain : result) {
            assertTrue(gain >= -12 && gain <= 12);
        }
        tap(R.id.img_forward); // no eighth choice
        assertTrue(Arrays.equals(result, engineGains()));

        // A new round shows the options again, and seven forward taps with no choice made still
        // reach the end of the round.
        tap(R.id.btn_soundcheck_next_round);
        assertEquals(View.VISIBLE, mCheck.findViewById(R.id.ll_soundcheck_options).getVisibility());
        for (int step = 0; step < 7; step++) {
            tap(R.id.img_forward);
        }
        assertEquals(View.VISIBLE, mCheck.findViewById(R.id.ll_soundcheck_next_round).getVisibility());
    }

    /**
     * Reads bands 1 to 14, as eqValue numbers them, into indexes 0 to 13 of a fresh array.
     */
    private static float[] engineGains() {
        float[] gains = new float[14];
        for (int band = 1; band <= 14; band++) {
            gains[band - 1] = AudioWeaverState.eqValue(band);
        }
        return gains;
    }

    /**
     * Clicks a view of the sound check, then runs everything posted to the main looper so the next
     * assertion sees the click's effects.
     */
    private void tap(int id) {
        mCheck.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
