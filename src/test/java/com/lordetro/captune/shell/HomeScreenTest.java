/*
 * Tests what the home screen shows and where its touches lead: which fragment fills each tile
 * slot, which activity a tap on a tile or action-bar icon starts, and how the help overlays appear
 * and close. startHome, tap, idle, find and findText are package-level helpers that AppShellTest
 * uses too. Started activities are only queued under Robolectric, so tests read them with
 * started() or getNextStartedActivity and build the help screens by hand. The overlays are then
 * drawn into bitmaps and checked for pixels in the theme's highlight colour.
 */
package com.lordetro.captune.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.stubs.display.Screen;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.audiosource.AudioSourcesActivity;
import com.lordetro.captune.view.device.DeviceDetailActivity;
import com.lordetro.captune.view.device.DeviceSelectionFragment;
import com.lordetro.captune.view.device.GenericDeviceTileFragment;
import com.lordetro.captune.view.eq.EQDetailActivity;
import com.lordetro.captune.view.eq.EQTileFragment;
import com.lordetro.captune.view.help.HelpView;
import com.lordetro.captune.view.help.HelperActionBarActivity;
import com.lordetro.captune.view.help.HelperActivity;
import com.lordetro.captune.view.player.PlayerTileFragment;
import com.lordetro.captune.view.setting.SettingsActivity;
import com.lordetro.captune.view.user.MyProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its tiles, its action bar and the help overlays over the device drawer and the profiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeScreenTest {

    /** A later start (intro and what's new seen) goes straight to the home screen. */
    static HomeActivity startHome(StartApp start) throws Exception {
        Application app = start.install();
        // These preferences mark the splash, the analytics introduction and the what's-new notice
        // as already seen, so launch() opens HomeActivity directly and the cast below holds.
        AppUtils.putBooleanToPref(app, "splashScreenStatus", true);
        AppUtils.putBooleanToPref(app, "com.lordetro.captune.pref.intro_analytics_shown", true);
        AppUtils.putStringToPref(app, "com.lordetro.captune.pref.whatsnewversion", "1.7.0");
        Activity home = start.launch();
        // Launching installs the app's crash handler, which is cleared again here.
        Thread.setDefaultUncaughtExceptionHandler(null);
        return (HomeActivity) home;
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The tap is at (5, 5) and does not idle, leaving the caller to decide when posted work
        // runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Time passes and the display draws a frame. */
    static void idle(Activity activity) {
        // Advances the paused main looper by two seconds, so delayed posts and animations within
        // that time run before the frame.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screen.frame(activity);
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started activity, or null when none is left.
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsItsTilesAndTheActionBarOpensProfilesSettingsAndTheDrawer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StartApp start = new StartApp();
        HomeActivity home = startHome(start);

        // Each tile slot of the layout holds its own fragment type; a swap in the layout fails
        // here first.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.flyt_devicelist) instanceof DeviceSelectionFragment);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment1) instanceof PlayerTileFragment);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment2) instanceof EQTileFragment);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment3) instanceof GenericDeviceTileFragment);

        // Each tap's started activity is read and removed before the next tap, so every assertion
        // sees only its own intent.
        tap(home.findViewById(R.id.llyt_playertitle));
        assertEquals(AudioSourcesActivity.class.getName(), started(home));
        tap(home.findViewById(R.id.rlyt_eq_tile));
        assertEquals(EQDetailActivity.class.getName(), started(home));
        tap(home.findViewById(R.id.rlyt_devicetitle));
        assertEquals(DeviceDetailActivity.class.getName(), started(home));

        View bar = home.getActionBar().getCustomView();
        bar.findViewById(R.id.img_actionbar_profile).performClick();
        assertEquals(MyProfileActivity.class.getName(), started(home));

        // The home icon opens the device drawer, whose bar leads to the settings.
        bar.findViewById(R.id.img_actionbar_home).performClick();
        idle(home);
        // The drawer is checked only after idle, since opening it runs as an animation.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The custom view is fetched again because the bar's icons change while the drawer is
        // open.
        home.getActionBar().getCustomView().findViewById(R.id.img_actionbar_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), started(home));
    }

    @Test
    public void helpShowsItsOverlayOverTheDrawerAndClosesOnItsBroadcast() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StartApp start = new StartApp();
        HomeActivity home = startHome(start);
        home.getActionBar().getCustomView().findViewById(R.id.img_actionbar_home).performClick();
        idle(home);
        // Help is opened with the drawer open, so the overlay describes the drawer.
        home.getActionBar().getCustomView().findViewById(R.id.img_actionbar_help).performClick();
        Intent help = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), help.getComponent().getClassName());

        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, help).setup().get();
        idle(helper);
        ViewPager pager = (ViewPager) helper.findViewById(R.id.viewPager_Helper);
        HelpView overlay = find(pager, HelpView.class);
        assertNotNull(overlay);
        // The overlay must show the first text of the first help page's array.
        String first = home.getResources().getStringArray(R.array.help_ContextMenu_page1_textArray)[0];
        assertNotNull(findText(overlay, first));
        // The overlay draws its marks in the highlight colour.
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // Only pixels exactly in the highlight colour count, so any drawn mark in that colour
        // proves it is used.
        assertTrue(count(drawn, Color.parseColor(AppThemeUtils.smHighlightColor)) > 0);

        // Closing the drawer sends the close broadcast.
        home.getActionBar().getCustomView().findViewById(R.id.img_actionbar_home).performClick();
        idle(home);
        assertTrue(helper.isFinishing());
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void profilesHelpDrawsItsOverlayWithItsTextsAndCloses() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeActivity home = startHome(new StartApp());
        home.getActionBar().getCustomView().findViewById(R.id.img_actionbar_profile).performClick();
        Intent open = shadowOf(home.getApplication()).getNextStartedActivity();
        MyProfileActivity profiles = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        profiles.getActionBar().getCustomView().findViewById(R.id.img_actionbar_help).performClick();
        Intent help = shadowOf(profiles).getNextStartedActivity();
        assertEquals(HelperActionBarActivity.class.getName(), help.getComponent().getClassName());

        ActivityController<HelperActionBarActivity> controller = Robolectric.buildActivity(HelperActionBarActivity.class, help).setup();
        // Focus is given by hand, since no window focus reaches an activity built this way.
        controller.windowFocusChanged(true);
        HelperActionBarActivity helper = controller.get();
        // The window's next layout pass reports where the icon and the text are (on a device the
        // window's insets and animation bring one after the focus).
        helper.getWindow().getDecorView().requestLayout();
        idle(helper);
        ViewGroup overlay = (ViewGroup) helper.findViewById(R.id.rlly_helper_actionbar);
        for (int text : new int[] {R.string.profile_help_heading, R.string.profile_help_content1, R.string.profile_helpdesc}) {
            assertTrue(findText(overlay, helper.getString(text)).isShown());
        }
        // Once laid out, the curve from the add icon to its description is added on top and drawn
        // in the highlight colour.
        View curve = overlay.getChildAt(overlay.getChildCount() - 1);
        assertFalse(curve instanceof TextView);
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        curve.draw(new Canvas(drawn));
        assertTrue(count(drawn, Color.parseColor(AppThemeUtils.smHighlightColor)) > 0);

        helper.findViewById(R.id.img_soundcheck_help_close).performClick();
        // Closing the help finishes only the help screen; the profiles screen below stays open.
        assertTrue(helper.isFinishing());
        assertFalse(profiles.isFinishing());
    }

    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Compares the full ARGB value; Color.parseColor of a six-digit "#rrggbb" gives
                // alpha 0xFF, so only fully opaque pixels of that exact colour are counted, and
                // blended edges are not.
                if (bitmap.getPixel(x, y) == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Depth-first search that checks the view itself before its children in child order, returning
     * the first match or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        // The wanted text is passed through Html.fromHtml, so a resource string with markup
        // matches the plain text the TextView displays.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(android.text.Html.fromHtml(text).toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
