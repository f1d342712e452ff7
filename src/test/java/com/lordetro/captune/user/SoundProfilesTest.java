/*
 * Robolectric tests that drive the sound-profile screens by clicks and check the stored profiles,
 * the sound controller's state and what the engine read-out reports. Each test starts from
 * StartApp.install, with AsyncTask work run inline, so open followed by idle leaves an activity
 * with its work finished. Robolectric launches no activity by itself, so the tests take each
 * started intent and build the next screen from it, and feed results back by hand. The list, names
 * and menu helpers lay the profile list out so its rows exist, read their titles and click a row's
 * edit menu. MyProfileActivity is opened again before most checks, so that the list is read fresh.
 */
package com.lordetro.captune.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.awe.AudioWeaverState;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.model.SoundProfileModel;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.user.AddProfileActivity;
import com.lordetro.captune.view.user.MyProfileActivity;
import com.lordetro.captune.view.user.ProfileIconsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sound profiles: add with a name and an icon, apply, overwrite, rename, delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SoundProfilesTest {

    private Context mApp;
    private String mBass;

    @Before
    public void startApp() throws Exception {
        mApp = new StartApp().install();
        // Runs each AsyncTask's background part on the calling thread; what it posts back to the
        // main looper is run by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mBass = mApp.getString(R.string.sound_bass_boost);
    }

    @Test
    public void aProfileIsAddedWithAnIconAppliedOverwrittenRenamedAndDeleted() {
        // The current sound is set first so the profile saved below captures Rock with bass boost
        // on.
        SoundSettingsController.setCurrentPreset(mApp, "Rock");
        SoundSettingsController.changeStatus(mApp, mBass, true);

        MyProfileActivity profiles = open(MyProfileActivity.class, null);
        profiles.getActionBar().getCustomView().findViewById(R.id.img_actionbar_profileadd).performClick();
        // The add button starts AddProfileActivity for a result; the test builds that activity
        // itself from the captured intent.
        ShadowActivity.IntentForResult add = shadowOf(profiles).getNextStartedActivityForResult();
        AddProfileActivity adding = open(AddProfileActivity.class, add.intent);
        ((EditText) adding.findViewById(R.id.edt_profile_name)).setText("Gym");
        adding.findViewById(R.id.btn_select_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(adding).getNextStartedActivityForResult();
        ProfileIconsActivity icons = open(ProfileIconsActivity.class, pick.intent);
        GridView grid = (GridView) icons.findViewById(R.id.grid_profile_icon);
        // Position 1 is the icon that the assertion below expects to resolve to profile_sport;
        // picking finishes the icon screen.
        grid.performItemClick(null, 1, 1);
        assertTrue(icons.isFinishing());
        // Hands the icon screen's result code and intent back to the add screen, since separately
        // built activities do not pass results on their own.
        shadowOf(adding).receiveResult(pick.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        done(adding);
        assertTrue(adding.isFinishing());

        SoundProfileModel gym = SoundProfilesHelper.getSoundProfileByName(mApp,
                DeviceObserver.getInstance().getSupportedDevice(), "Gym");
        // The profile stores the icon by resource name; getResId maps it back to an id for the
        // comparison.
        assertEquals(R.drawable.profile_sport, AppUtils.getResId(mApp, gym.getProfileIconName()));
        assertEquals("Rock", gym.getSoundSettings().getCurrentPreset());

        // Another sound, then the profile brings its own back.
        SoundSettingsController.changeStatus(mApp, mBass, false);
        // With the sound moved away from Rock and bass boost off, the checks below can only pass
        // if applying the profile restores both.
        SoundSettingsController.setCurrentPreset(mApp, "Neutral");
        profiles = open(MyProfileActivity.class, null);
        assertTrue(names(profiles).contains("Gym"));
        ListView list = list(profiles);
        int row = names(profiles).indexOf("Gym");
        // The row view exists only because list() measured and laid out the ListView.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        assertEquals("Rock", SoundSettingsController.getCurrentPreset());
        assertTrue(SoundSettingsController.getStatus(mBass, mApp));
        float rock = PresetHelper.getGainValuesForPreset(mApp, "Rock")[0];
        // Engine band 1 holds the preset's first gain (index 0) plus half the first bass boost
        // offset, capped at 12 dB: a gain of 5 and an offset of 4 give 7, and a gain of 10 with an
        // offset of 6 gives 12, not 13.
        assertEquals(Math.min(12f, rock + AppConstants.Effects.BassBoostOffsets[0] / 2), AudioWeaverState.eqValue(1), 0.01f);

        SoundSettingsController.setCurrentPreset(mApp, "Jazz");
        profiles = open(MyProfileActivity.class, null);
        // Overwrite replaces the stored settings with the current ones (Jazz); the profile is
        // looked up by id, as its name is unchanged.
        menu(profiles, "Gym", R.id.profile_overwrite);
        assertEquals("Jazz", SoundProfilesHelper.getSoundProfileByID(mApp, gym.getId()).getSoundSettings().getCurrentPreset());

        profiles = open(MyProfileActivity.class, null);
        menu(profiles, "Gym", R.id.profile_rename);
        // Rename starts the edit screen with a plain startActivity, not for a result, so the next
        // started activity is read instead.
        Intent edit = shadowOf(profiles).getNextStartedActivity();
        AddProfileActivity renaming = open(AddProfileActivity.class, edit);
        ((EditText) renaming.findViewById(R.id.edt_profile_name)).setText("Run");
        done(renaming);
        assertTrue(renaming.isFinishing());
        // The toast names the profile by its old name.
        assertEquals("Profile Gym renamed.", ShadowToast.getTextOfLatestToast());
        profiles = open(MyProfileActivity.class, null);
        assertTrue(names(profiles).contains("Run"));
        assertFalse(names(profiles).contains("Gym"));

        menu(profiles, "Run", R.id.profile_delete);
        // No reopen here: deleting takes the row out of the list already on screen.
        assertFalse(names(profiles).contains("Run"));
        assertEquals(null, SoundProfilesHelper.getSoundProfileByID(mApp, gym.getId()));
    }

    @Test
    public void applyingAProfileRestoresItsPresetAndEffects() {
        // A preset of the user's that was deleted since is stored again from the profile's gains.
        float[] mine = new float[14];
        // Only band 0 of the 14 is set, to 5 dB, so band 1 of the engine shows 5 plus half the
        // bass boost offset.
        mine[0] = 5f;
        PresetHelper.addNewPresetToDB(mApp, "Mine", mine, null);
        SoundSettingsController.setCurrentPreset(mApp, "Mine");
        SoundSettingsController.changeStatus(mApp, mBass, true);
        SoundProfileModel withMine = save("With mine");
        // The preset is deleted after the save, so applying has to store it again from the gains
        // kept in the profile.
        PresetHelper.deletePreset(mApp, "Mine");
        SoundSettingsController.changeStatus(mApp, mBass, false);
        SoundSettingsController.setCurrentPreset(mApp, "Neutral");

        assertEquals(0, SoundProfilesHelper.applySoundProfile(mApp, withMine));
        assertEquals("Mine", SoundSettingsController.getCurrentPreset());
        assertEquals(5f, PresetHelper.getGainValuesForPreset(mApp, "Mine")[0], 0.01f);
        assertTrue(SoundSettingsController.getStatus(mBass, mApp));
        // 5 plus half the offset, with no 12 dB cap in the expected value.
        assertEquals(5f + AppConstants.Effects.BassBoostOffsets[0] / 2, AudioWeaverState.eqValue(1), 0.01f);

        // A profile kept with the equalizer off turns it off again and falls back to Neutral.
        SoundSettingsController.changeStatus(mApp, mBass, false);
        // The equalizer is switched off before the save, so the profile records it as off.
        SoundSettingsController.changeStatus(mApp, "Equalizer", false);
        SoundProfileModel eqOff = save("EQ off");
        SoundSettingsController.changeStatus(mApp, "Equalizer", true);
        SoundSettingsController.setCurrentPreset(mApp, "Rock");

        SoundProfilesHelper.applySoundProfile(mApp, eqOff);
        assertFalse(SoundSettingsController.getStatus("Equalizer", mApp));
        assertEquals("Neutral", SoundSettingsController.getCurrentPreset());
        assertFalse(AudioWeaverState.eqEnabled());
    }

    /** Keeps the current sound as a profile of the current device, as the add screen does. */
    private SoundProfileModel save(String name) {
        // Fills the same fields as the add screen, taking gains, settings, device title and device
        // type from the current state.
        SoundProfileModel profile = new SoundProfileModel();
        profile.setProfileName(name);
        profile.setProfileIconName(AppUtils.getResName(mApp, R.drawable.profile_home));
        profile.setPlaylistSelection(false);
        profile.setGainValues(SoundSettingsController.getGainValuesForCurrentPreset(mApp));
        profile.setSoundSettings(SoundSettingsController.getSoundSettings());
        profile.setDevice(DeviceObserver.getInstance().getDeviceTitle(mApp));
        profile.setDeviceType(DeviceObserver.getInstance().getSupportedDevice());
        assertTrue(SoundProfilesHelper.addNewSoundProfile(mApp, profile));
        // Read back by name so the returned model carries the id the store assigned.
        return SoundProfilesHelper.getSoundProfileByName(mApp, profile.getDeviceType(), name);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Resets the JVM-wide default uncaught-exception handler to none after each activity is
        // set up.
        Thread.setDefaultUncaughtExceptionHandler(null);
        idle();
        return activity;
    }

    private static void done(Activity activity) {
        activity.getActionBar().getCustomView().findViewById(R.id.img_actionbar_profile_done).performClick();
        idle();
    }

    private static ListView list(Activity profiles) {
        ListView list = (ListView) profiles.findViewById(R.id.list_myprofile);
        // Exact 480x3000 specs make the ListView create its rows as children; only rows that fit
        // in 3000 pixels exist, so getChildAt and names see no others.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    private static List<String> names(Activity profiles) {
        ListView list = list(profiles);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.txt_profilename);
            // A row without a title counts as an empty name, so indexes in this list still match
            // getChildAt.
            names.add(title == null ? "" : title.getText().toString());
        }
        return names;
    }

    private static void menu(Activity profiles, String name, int entry) {
        ListView list = list(profiles);
        // A name not in the list gives indexOf -1, getChildAt(-1) gives null and the click throws.
        list.getChildAt(names(profiles).indexOf(name)).findViewById(R.id.img_edit).performClick();
        idle();
        // The row's edit icon opens a dialog; the requested entry is clicked in the most recently
        // shown one.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper, including ones the clicks queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
