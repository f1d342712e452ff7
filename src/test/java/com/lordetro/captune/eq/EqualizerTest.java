/*
 * Drives EQDetailActivity and the home screen and checks that three places agree: the gains
 * AudioWeaverState reports for bands 1 to 14, the presets PresetHelper stores, and the curve nodes
 * SoundSettingsController keeps. Bands and effect levels are moved by dispatching raw touch events
 * through drag and slideToTheEnd. Presets are picked from a list forced to a 480 by 3000 layout so
 * each row has a child view, and name dialogs are filled in through answer. After each touch or
 * click, idle() runs the main looper's queued work without moving its clock.
 */
package com.lordetro.captune.eq;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.device.AddDeviceAcivity;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.eq.EQDetailActivity;
import com.lordetro.captune.view.eq.FreeCurveView;
import com.lordetro.captune.view.eq.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // setup() runs create, start and resume, and idle then runs work posted during start-up,
        // so the views used below are in place.
        mEq = Robolectric.buildActivity(EQDetailActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        idle();
    }

    @Test
    public void movingABandSetsTheEngineGainTheCustomPresetAndTheCurve() {
        click(R.id.img_view_eq_bar_icon); // the seven bars instead of the free curve
        // findViewById(3) gives the third bar, and dragging it moves engine bands 5 and 6 while
        // band 4 stays at 0: bar n drives bands 2n-1 and 2n.
        VerticalSeekBar third = (VerticalSeekBar) mEq.findViewById(3);
        // A copy of the first curve's nodes, taken so the later check compares against the values
        // before the drag.
        ArrayList<PointF> before = new ArrayList<>(SoundSettingsController.getCurveNodes().get(0).getNodes());

        drag(third, third.getHeight() / 2f, 0); // to the top: +12 dB

        assertEquals(12f, AudioWeaverState.eqValue(5), 0.01f);
        assertEquals(12f, AudioWeaverState.eqValue(6), 0.01f);
        assertEquals(0f, AudioWeaverState.eqValue(4), 0.01f);
        assertTrue(AudioWeaverState.eqEnabled());
        assertEquals("Custom", text(R.id.txt_view_custom));
        float[] custom = PresetHelper.getGainValuesForPreset(mEq, "Custom");
        // Custom stores one gain per band at index band - 1, so indexes 4 and 5 are bands 5 and 6.
        assertEquals(12f, custom[4], 0.01f);
        assertEquals(12f, custom[5], 0.01f);
        // After the drag the curve nodes differ from the copy, so moving a bar also changes the
        // curve.
        assertFalse(before.equals(SoundSettingsController.getCurveNodes().get(0).getNodes()));

        // Turning the EQ off makes the graphic EQ area INVISIBLE rather than removing it; turning
        // it on again brings back the +12 dB of band 5.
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
        // deep[0] is band 1, one of the two bands the first bar moves.
        float[] deep = PresetHelper.getGainValuesForPreset(mEq, "Deep");
        assertEquals(-12f, deep[0], 0.01f);

        click(R.id.txt_view_custom); // the list: built-ins from the assets, then my presets
        assertTrue(listed().containsAll(Arrays.asList("Neutral", "Custom", "Deep", "Rock", "Hip Hop")));
        // Choosing Neutral sets band 1 to 0, and choosing Deep again brings back -12, so a saved
        // preset's gains are applied when it is chosen.
        choose("Neutral");
        assertEquals(0f, AudioWeaverState.eqValue(1), 0.01f);
        click(R.id.txt_view_custom);
        choose("Deep");
        assertEquals(-12f, AudioWeaverState.eqValue(1), 0.01f);

        click(R.id.txt_view_custom);
        // Renaming through the row's context menu replaces Deep with Deeper both in the list and
        // in the title, since Deep was the current preset.
        menu("Deep", R.id.rename_preset);
        answer("Deeper");
        assertTrue(listed().contains("Deeper"));
        assertFalse(listed().contains("Deep"));
        assertEquals("Deeper", text(R.id.txt_view_custom));

        // Deleting the current preset removes it from storage and shows Custom as the current
        // preset.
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

        // A name made only of spaces counts as empty: the dialog stays open and the general
        // message is shown.
        answer("   ");
        assertTrue(dialog.isShowing());
        assertEquals(mEq.getString(R.string.general_msg), ShadowToast.getTextOfLatestToast());

        // The name of a built-in preset is refused with its own message.
        answer("Neutral");
        assertTrue(dialog.isShowing());
        assertEquals(mEq.getString(R.string.preset_default_message), ShadowToast.getTextOfLatestToast());

        answer("Mine");
        assertFalse(dialog.isShowing());
        // The band is moved again before the second save, which is called Other.
        drag(first, first.getHeight() / 2f, first.getHeight());
        click(R.id.img_view_eq_add);
        answer("Other");
        click(R.id.txt_view_custom);
        menu("Other", R.id.rename_preset);
        Dialog rename = ShadowDialog.getLatestDialog();
        answer("mine"); // names differ only in case: taken
        assertTrue(rename.isShowing());
        assertEquals(mEq.getString(R.string.preset_exist_message), ShadowToast.getTextOfLatestToast());
        // The refused rename leaves Other stored under its name.
        assertTrue(PresetHelper.isPresetExists(mEq, "Other"));
    }

    @Test
    public void bassBoostLevelReachesTheEngine() {
        click(R.id.btn_bassboost);
        click(R.id.switch_effects);
        assertTrue(SoundSettingsController.getStatus(mEq.getString(R.string.sound_bass_boost), mEq));
        // Turned on at its starting level of 50%, bass boost adds BassBoostOffsets[0] * 50 / 100,
        // half the full offset, to band 1.
        float full = AppConstants.Effects.BassBoostOffsets[0];
        assertEquals(full * 50 / 100f, AudioWeaverState.eqValue(1), 0.01f);

        slideToTheEnd(R.id.seekbar_effects);
        assertEquals("100%", text(R.id.txt_effects_level));
        // At 100% band 1 gets the whole offset and band 14 none, so the boost stays in the low
        // bands.
        assertEquals(full, AudioWeaverState.eqValue(1), 0.01f);
        assertEquals(0f, AudioWeaverState.eqValue(14), 0.01f);

        click(R.id.img_view_eq_bar_icon);
        VerticalSeekBar first = (VerticalSeekBar) mEq.findViewById(1);
        drag(first, first.getHeight() / 2f, first.getHeight() * 3 / 4f); // bands 1 and 2, each with its boost
        // bar is the Custom gain at index 1, which the first bar sets for both band 1 and band 2;
        // the engine gets bar plus each band's own boost offset.
        float bar = PresetHelper.getGainValuesForPreset(mEq, "Custom")[1];
        assertEquals(bar + full, AudioWeaverState.eqValue(1), 0.01f);
        assertEquals(bar + AppConstants.Effects.BassBoostOffsets[1], AudioWeaverState.eqValue(2), 0.01f);

        click(R.id.switch_effects);
        // With the boost off, band 1 falls back to the bar's gain alone.
        assertEquals(bar, AudioWeaverState.eqValue(1), 0.01f);
    }

    @Test
    public void theEqTileOnTheHomeScreenTurnsTheEqualizerOffAndOn() {
        // Rock is made the current preset before HomeActivity is built, so the tile shows it from
        // the start.
        SoundSettingsController.setCurrentPreset(mEq, "Rock");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        TextView preset = (TextView) home.findViewById(R.id.txt_preset_name);
        assertEquals("Rock", preset.getText().toString());
        // rock is Rock's stored gain at index 0, which band 1 has to get back when the tile turns
        // the EQ on again.
        float rock = PresetHelper.getGainValuesForPreset(mEq, "Rock")[0];

        home.findViewById(R.id.img_view_eq_button).performClick();
        idle();
        assertFalse(AudioWeaverState.eqEnabled());
        assertFalse(SoundSettingsController.getStatus("Equalizer", home));
        // Off hides the preset name and empties the free-curve container; on brings back exactly
        // one child view.
        assertEquals(View.INVISIBLE, preset.getVisibility());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.rlyt_freecurve_layout)).getChildCount());

        home.findViewById(R.id.img_view_eq_button).performClick();
        idle();
        assertTrue(AudioWeaverState.eqEnabled());
        assertEquals(rock, AudioWeaverState.eqValue(1), 0.01f);
        assertEquals(View.VISIBLE, preset.getVisibility());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.rlyt_freecurve_layout)).getChildCount());
    }

    @Test
    public void trebleBoostAndTheVirtualizerOfAMomentumHeadsetReachTheEngine() {
        assertEquals(View.GONE, mEq.findViewById(R.id.btn_virtualizer).getVisibility()); // phone speaker
        click(R.id.btn_trebleboost);
        click(R.id.switch_effects);
        float[] treble = AppConstants.Effects.TrebleBoostOffsets;
        // Treble boost at 50% puts half of TrebleBoostOffsets[13] on band 14 and leaves band 1 at
        // 0.
        assertEquals(treble[13] * 50 / 100f, AudioWeaverState.eqValue(14), 0.01f);
        assertEquals(0f, AudioWeaverState.eqValue(1), 0.01f);
        slideToTheEnd(R.id.seekbar_effects);
        assertEquals(treble[13], AudioWeaverState.eqValue(14), 0.01f);
        click(R.id.switch_effects);
        assertEquals(0f, AudioWeaverState.eqValue(14), 0.01f);
        assertFalse(SoundSettingsController.getStatus("Effects", mEq)); // the last effect off

        // A wired headset is plugged in and added as its MOMENTUM model: the virtualizer shows.
        mEq.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        ListView models = (ListView) Robolectric.buildActivity(AddDeviceAcivity.class).setup().get()
                .findViewById(R.id.list_add_device);
        // Takes the first model that is not Bluetooth, as the plug test does; once it is added,
        // the observed device is a MOMENTUM model and the still-open EQ screen shows the
        // virtualizer button.
        int wired = 0;
        while (((SupportedDeviceModel) models.getItemAtPosition(wired)).isBluetoothDevice()) {
            wired++;
        }
        models.performItemClick(null, wired, wired);
        idle();
        assertTrue(DeviceObserver.getInstance().getSupportedDevice().isMomentumDevice());
        assertEquals(View.VISIBLE, mEq.findViewById(R.id.btn_virtualizer).getVisibility());
        click(R.id.btn_virtualizer);
        click(R.id.switch_effects);
        assertTrue(AudioWeaverState.virtualizerEnabled());
        // The virtualizer's strength follows the effects seekbar: 0.5 at the starting 50%, and 1
        // once the seekbar is slid to the end.
        assertEquals(0.5f, AudioWeaverState.virtualizerStrength(), 0.01f);
        slideToTheEnd(R.id.seekbar_effects);
        assertEquals(1f, AudioWeaverState.virtualizerStrength(), 0.01f);
        click(R.id.switch_effects);
        assertFalse(AudioWeaverState.virtualizerEnabled());
    }

    @Test
    public void draggingACurveNodeSetsTheBandsAndKeepsTheCustomPreset() {
        // The first child of the graphic EQ area is the free curve as long as the bars view has
        // not been picked.
        View curve = ((ViewGroup) mEq.findViewById(R.id.ll_graphiceq)).getChildAt(0);
        assertTrue(curve instanceof FreeCurveView);
        PointF node = new PointF();
        node.set(SoundSettingsController.getCurveNodes().get(0).getNodes().get(1));
        // up is 30% of the node's y, higher on screen because y grows downwards; a node at y = 200
        // is dragged to y = 60.
        float up = node.y * 0.3f;

        touch(curve, MotionEvent.ACTION_DOWN, node.x, node.y);
        // The first MOVE stays on the node, and only the second moves it up to up.
        touch(curve, MotionEvent.ACTION_MOVE, node.x, node.y);
        touch(curve, MotionEvent.ACTION_MOVE, node.x, up);
        touch(curve, MotionEvent.ACTION_UP, node.x, up);
        idle();

        assertEquals("Custom", text(R.id.txt_view_custom));
        assertEquals(up, SoundSettingsController.getCurveNodes().get(0).getNodes().get(1).y, 0.01f);
        float[] custom = PresetHelper.getGainValuesForPreset(mEq, "Custom");
        // under is the band column beneath the node: x divided by a fourteenth of the screen
        // width, so x = 150 on a 480-pixel screen gives 150 / 34.3 = 4.37, index 4.
        int under = (int) (node.x / (mEq.getResources().getDisplayMetrics().widthPixels / 14f));
        // That band has to be raised by more than 3 dB, while the last band stays within 1 dB of
        // 0.
        assertTrue(Arrays.toString(custom), custom[under] > 3);
        assertEquals(0f, custom[13], 1f);
        // The engine's bands 1 to 14 equal the stored Custom values at index band - 1.
        for (int band = 1; band <= 14; band++) {
            assertEquals(custom[band - 1], AudioWeaverState.eqValue(band), 0.01f);
        }
    }

    @Test
    public void theLandscapeLayoutKeepsTheIdsAndMovesABand() {
        // setQualifiers adds land to the configuration for activities built afterwards; the
        // portrait activity from @Before is replaced on the next line.
        RuntimeEnvironment.setQualifiers("+land");
        mEq = Robolectric.buildActivity(EQDetailActivity.class).setup().get();
        idle();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, mEq.getResources().getConfiguration().orientation);
        // The landscape layout places no sound-modes fragment.
        assertNull(mEq.getFragmentManager().findFragmentById(R.id.fragment_eq_sound_modes));

        click(R.id.img_view_eq_bar_icon);
        VerticalSeekBar third = (VerticalSeekBar) mEq.findViewById(3);
        drag(third, third.getHeight() / 2f, 0);
        assertEquals(12f, AudioWeaverState.eqValue(5), 0.01f);
        assertEquals("Custom", text(R.id.txt_view_custom));
        click(R.id.txt_view_custom);
        choose("Neutral");
        assertEquals(0f, AudioWeaverState.eqValue(5), 0.01f);
        click(R.id.img_actionbar_eq);
        assertFalse(AudioWeaverState.eqEnabled());
    }

    @Test
    public void theCurveTranslatesToBandsAtItsHeight() {
        // A flat curve at the middle of the canvas is 0 dB; a straight rise from the bottom (-12 dB)
        // to the top (+12 dB) gives gains that rise band by band between those ends.
        float left = 0, width = 280, top = 10, height = 240;
        // There are 15 edges for 14 bands: edge i is left + i * width / 14, so 0, 20, 40 and so on
        // up to 260 for a width of 280, and the last edge is the full width of 280.
        float[] bands = new float[15];
        for (int i = 0; i < 14; i++) {
            bands[i] = left + i * width / 14f;
        }
        bands[14] = width;
        ArrayList<PointF> flat = new ArrayList<>(Arrays.asList(new PointF(0, top + height / 2),
                new PointF(width / 3, top + height / 2), new PointF(2 * width / 3, top + height / 2),
                new PointF(width, top + height / 2)));
        for (float gain : SoundSettingsController.translateCurveToBands(bands, flat, left, width, top, height)) {
            // A flat line at the canvas middle, y = 10 + 240 / 2 = 130, has to give within 0.6 dB
            // of 0 for every band.
            assertEquals(0f, gain, 0.6f);
        }
        ArrayList<PointF> rise = new ArrayList<>(Arrays.asList(new PointF(0, top + height),
                new PointF(width / 2, top + height / 2), new PointF(width, top)));
        float[] gains = SoundSettingsController.translateCurveToBands(bands, rise, left, width, top, height);
        // The ends come within 1.1 dB of -12 and +12, and the loop checks that no band's gain is
        // lower than the band before it.
        assertEquals(-12f, gains[0], 1.1f);
        assertEquals(12f, gains[13], 1.1f);
        for (int i = 1; i < 14; i++) {
            assertTrue(Arrays.toString(gains), gains[i] >= gains[i - 1]);
        }
    }

    /**
     * Presses at the middle and drags to the right edge, taking an effect seekbar to its maximum,
     * which the screen shows as 100%.
     */
    private void slideToTheEnd(int id) {
        View seekBar = mEq.findViewById(id);
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth(), seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth(), seekBar.getHeight() / 2f);
        idle();
    }

    /**
     * idle() runs every message already due on the main looper but leaves its clock where it is,
     * unlike idleFor.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the view exists first, so an id missing from the current layout fails here and
     * not with a NullPointerException.
     */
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

    /**
     * Measures and lays out the preset list at 480 by 3000 pixels on each call, so the list
     * without a real window still creates a child view for every row up to that height; choose and
     * menu rely on getChildAt at the adapter position, which holds only while the whole list fits.
     */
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
        // Names come from each adapter item's toString, for built-in and user presets alike.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    private void choose(String name) {
        ListView list = list();
        // indexOf gives -1 for a missing name, and getChildAt(-1) then returns null.
        int position = listed().indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Opens the context menu of a row of my presets and picks an entry. */
    private void menu(String name, int entry) {
        ListView list = list();
        View row = list.getChildAt(listed().indexOf(name));
        // The edit icon on the row opens the menu dialog, and the entry id is then looked up in
        // the latest dialog.
        row.findViewById(R.id.img_edit_item).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds one MotionEvent whose down time and event time are both the current uptime;
        // recycle hands it back after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags at the view's horizontal middle from fromY to toY with a single MOVE; on a vertical
     * bar, y = 0 is its top.
     */
    private void drag(View view, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, fromY);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, toY);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, toY);
        idle();
    }
}
