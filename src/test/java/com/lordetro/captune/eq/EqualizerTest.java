package com.lordetro.captune.eq;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.awe.AudioWeaverState;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.view.eq.EQDetailActivity;
import com.lordetro.captune.view.eq.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EQ screen: bands, presets, effects and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EqualizerTest {

    private EQDetailActivity mEq;

    @Before
    public void openEqScreen() throws Exception {
        new StartApp().install();
        mEq = Robolectric.buildActivity(EQDetailActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        idle();
    }

    @Test
    public void movingABandSetsTheEngineGainTheCustomPresetAndTheCurve() {
        click(R.id.img_view_eq_bar_icon); // the seven bars instead of the free curve
        VerticalSeekBar third = (VerticalSeekBar) mEq.findViewById(3);
        ArrayList<PointF> before = new ArrayList<>(SoundSettingsController.getCurveNodes().get(0).getNodes());

        drag(third, third.getHeight() / 2f, 0); // to the top: +12 dB

        assertEquals(12f, AudioWeaverState.eqValue(5), 0.01f);
        assertEquals(12f, AudioWeaverState.eqValue(6), 0.01f);
        assertEquals(0f, AudioWeaverState.eqValue(4), 0.01f);
        assertTrue(AudioWeaverState.eqEnabled());
        assertEquals("Custom", text(R.id.txt_view_custom));
        float[] custom = PresetHelper.getGainValuesForPreset(mEq, "Custom");
        assertEquals(12f, custom[4], 0.01f);
        assertEquals(12f, custom[5], 0.01f);
        assertFalse(before.equals(SoundSettingsController.getCurveNodes().get(0).getNodes()));

        click(R.id.img_actionbar_eq); // EQ off
        assertFalse(AudioWeaverState.eqEnabled());
        assertEquals(View.INVISIBLE, mEq.findViewById(R.id.ll_graphiceq).getVisibility());
        click(R.id.img_actionbar_eq);
        assertTrue(AudioWeaverState.eqEnabled());
        assertEquals(12f, AudioWeaverState.eqValue(5), 0.01f);
    }

    @Test
    public void aPresetIsSavedChosenRenamedAndDeleted() {
        click(R.id.img_view_eq_bar_icon);
        VerticalSeekBar first = (VerticalSeekBar) mEq.findViewById(1);
        drag(first, first.getHeight() / 2f, first.getHeight()); // to the bottom: -12 dB

        click(R.id.img_view_eq_add);
        answer("Deep");
        assertEquals("Deep", text(R.id.txt_view_custom));
        float[] deep = PresetHelper.getGainValuesForPreset(mEq, "Deep");
        assertEquals(-12f, deep[0], 0.01f);

        click(R.id.txt_view_custom); // the list: built-ins from the assets, then my presets
        assertTrue(listed().containsAll(Arrays.asList("Neutral", "Custom", "Deep", "Rock", "Hip Hop")));
        choose("Neutral");
        assertEquals(0f, AudioWeaverState.eqValue(1), 0.01f);
        click(R.id.txt_view_custom);
        choose("Deep");
        assertEquals(-12f, AudioWeaverState.eqValue(1), 0.01f);

        click(R.id.txt_view_custom);
        menu("Deep", R.id.rename_preset);
        answer("Deeper");
        assertTrue(listed().contains("Deeper"));
        assertFalse(listed().contains("Deep"));
        assertEquals("Deeper", text(R.id.txt_view_custom));

        menu("Deeper", R.id.delete_preset);
        assertFalse(listed().contains("Deeper"));
        assertFalse(PresetHelper.isPresetExists(mEq, "Deeper"));
        assertEquals("Custom", text(R.id.txt_view_custom));
    }

    @Test
    public void presetNamesMustBeGivenAndNew() {
        click(R.id.img_view_eq_bar_icon);
        VerticalSeekBar first = (VerticalSeekBar) mEq.findViewById(1);
        drag(first, first.getHeight() / 2f, 0);
        click(R.id.img_view_eq_add);
        Dialog dialog = ShadowDialog.getLatestDialog();

        answer("   ");
        assertTrue(dialog.isShowing());
        assertEquals(mEq.getString(R.string.general_msg), ShadowToast.getTextOfLatestToast());

        answer("Neutral");
        assertTrue(dialog.isShowing());
        assertEquals(mEq.getString(R.string.preset_default_message), ShadowToast.getTextOfLatestToast());

        answer("Mine");
        assertFalse(dialog.isShowing());
        drag(first, first.getHeight() / 2f, first.getHeight());
        click(R.id.img_view_eq_add);
        answer("Other");
        click(R.id.txt_view_custom);
        menu("Other", R.id.rename_preset);
        Dialog rename = ShadowDialog.getLatestDialog();
        answer("mine"); // names differ only in case: taken
        assertTrue(rename.isShowing());
        assertEquals(mEq.getString(R.string.preset_exist_message), ShadowToast.getTextOfLatestToast());
        assertTrue(PresetHelper.isPresetExists(mEq, "Other"));
    }

    @Test
    public void bassBoostLevelReachesTheEngine() {
        click(R.id.btn_bassboost);
        click(R.id.switch_effects);
        assertTrue(SoundSettingsController.getStatus(mEq.getString(R.string.sound_bass_boost), mEq));
        float full = AppConstants.Effects.BassBoostOffsets[0];
        assertEquals(full * 50 / 100f, AudioWeaverState.eqValue(1), 0.01f);

        View seekBar = mEq.findViewById(R.id.seekbar_effects);
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth(), seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth(), seekBar.getHeight() / 2f);
        idle();
        assertEquals("100%", text(R.id.txt_effects_level));
        assertEquals(full, AudioWeaverState.eqValue(1), 0.01f);
        assertEquals(0f, AudioWeaverState.eqValue(14), 0.01f);

        click(R.id.switch_effects);
        assertEquals(0f, AudioWeaverState.eqValue(1), 0.01f);
    }

    @Test
    public void theCurveTranslatesToBandsAtItsHeight() {
        // A flat curve at the middle of the canvas is 0 dB; a straight rise from the bottom (-12 dB)
        // to the top (+12 dB) gives gains that rise band by band between those ends.
        float left = 0, width = 280, top = 10, height = 240;
        float[] bands = new float[15];
        for (int i = 0; i < 14; i++) {
            bands[i] = left + i * width / 14f;
        }
        bands[14] = width;
        ArrayList<PointF> flat = new ArrayList<>(Arrays.asList(new PointF(0, top + height / 2),
                new PointF(width / 3, top + height / 2), new PointF(2 * width / 3, top + height / 2),
                new PointF(width, top + height / 2)));
        for (float gain : SoundSettingsController.translateCurveToBands(bands, flat, left, width, top, height)) {
            assertEquals(0f, gain, 0.6f);
        }
        ArrayList<PointF> rise = new ArrayList<>(Arrays.asList(new PointF(0, top + height),
                new PointF(width / 2, top + height / 2), new PointF(width, top)));
        float[] gains = SoundSettingsController.translateCurveToBands(bands, rise, left, width, top, height);
        assertEquals(-12f, gains[0], 1.1f);
        assertEquals(12f, gains[13], 1.1f);
        for (int i = 1; i < 14; i++) {
            assertTrue(Arrays.toString(gains), gains[i] >= gains[i - 1]);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        View view = mEq.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) mEq.findViewById(id)).getText().toString();
    }

    /** Types into the open name dialog and presses its positive button. */
    private void answer(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_edt_txt)).setText(name);
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
    }

    private ListView list() {
        ListView list = (ListView) mEq.findViewById(R.id.lst_preset);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    private ArrayList<String> listed() {
        ArrayList<String> names = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    private void choose(String name) {
        ListView list = list();
        int position = listed().indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Opens the context menu of a row of my presets and picks an entry. */
    private void menu(String name, int entry) {
        ListView list = list();
        View row = list.getChildAt(listed().indexOf(name));
        row.findViewById(R.id.img_edit_item).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(View view, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, fromY);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, toY);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, toY);
        idle();
    }
}
