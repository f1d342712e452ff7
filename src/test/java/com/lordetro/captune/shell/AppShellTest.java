/*
 * Tests the parts of the app around its screens: the crash handler that every screen installs, the
 * switch between colour themes, and the privacy setting that controls analytics events. Each test
 * first clears the JVM-wide uncaught exception handler, reaches the home screen through
 * HomeScreenTest.startHome, then builds further activities with Robolectric. It clears the handler
 * again after each one, because starting a screen installs the crash handler. Started activities
 * are read from the application's shadow queue and built by hand from their intents.
 */
package com.lordetro.captune.shell;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.ListView;
import android.widget.Switch;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.GlobalExceptionHandler;
import com.lordetro.captune.view.ForceCloseActivity;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.device.DeviceDetailActivity;
import com.lordetro.captune.view.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crash screen, the themes and the analytics switch. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppShellTest {

    @Test
    @SuppressWarnings("removal")
    public void aCrashShowsTheCrashScreen() throws Exception {
        // Removes any handler an earlier test left in this JVM, so the assertion below can only
        // pass because of the screen built next.
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeActivity home = HomeScreenTest.startHome(new StartApp());
        // Each screen installs the crash handler as it starts.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof GlobalExceptionHandler);
        // The handler's System.exit is held back for the test's JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("tile lost");
            });
            crashing.start();
            // Joining waits until the handler has run on that thread, so the crash screen's intent
            // is queued before it is read.
            crashing.join();
        } finally {
            // Restored even when the test fails, so later tests in the same JVM keep the exit and
            // exception handling they expect.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        Intent crash = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(ForceCloseActivity.class.getName(), crash.getComponent().getClassName());
        // The crash screen receives the exception's text, class name and message included, as the
        // "error" extra.
        assertTrue(crash.getStringExtra("error").contains("IllegalStateException: tile lost"));
        Activity screen = Robolectric.buildActivity(ForceCloseActivity.class, crash).setup().get();
        assertTrue(screen.findViewById(R.id.btn_report).isShown());
        screen.findViewById(R.id.btn_report).performClick();
        // The report button passes the same error text on as EXTRA_TEXT of the activity it starts.
        assertEquals(crash.getStringExtra("error"),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String colour(Activity activity, int style, int attr) {
        TypedArray colours = activity.obtainStyledAttributes(style, R.styleable.appTheme);
        // Integer.toHexString gives the ARGB value in lowercase without leading zeros; an opaque
        // colour such as 0xFF112233 becomes "#ff112233", so matches below need AppThemeUtils to
        // hold that same form.
        String hex = "#" + Integer.toHexString(colours.getColor(attr, 0));
        // A TypedArray must be recycled once it has been read.
        colours.recycle();
        return hex;
    }

    @Test
    public void aThemeChangeRecoloursTheScreens() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeActivity home = HomeScreenTest.startHome(new StartApp());
        // The theme list is reached from the device tile's detail screen, built by hand from the
        // intent the tap queued.
        HomeScreenTest.tap(home.findViewById(R.id.rlyt_devicetitle));
        Intent detailIntent = shadowOf(home.getApplication()).getNextStartedActivity();
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeScreenTest.idle(detail);
        detail.findViewById(R.id.rlyt_theme_settings).performClick();
        HomeScreenTest.idle(detail);

        String before = AppThemeUtils.smDarkColor;
        ListView themes = (ListView) detail.findViewById(R.id.themeListView);
        // The third theme offered for the phone speaker is White.
        themes.performItemClick(null, 2, 2);
        HomeScreenTest.idle(detail);
        // Both screens close after a theme change, and a new HomeActivity is started in their
        // place.
        assertTrue(home.isFinishing());
        assertTrue(detail.isFinishing());

        Intent again = shadowOf(home.getApplication()).getNextStartedActivity();
        Activity recreated = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        String white = colour(recreated, R.style.Theme_momentum_White, R.styleable.appTheme_dark_color);
        // Assumes the theme in use before the change was not White; otherwise this check cannot
        // show that anything changed.
        assertNotEquals(before, white);
        // Both static colour fields of AppThemeUtils are rewritten from the new theme.
        assertEquals(white, AppThemeUtils.smDarkColor);
        assertEquals(colour(recreated, R.style.Theme_momentum_White, R.styleable.appTheme_hightlight_color),
                AppThemeUtils.smHighlightColor);
        // The recreated screen itself runs in the new theme.
        TypedArray own = recreated.getTheme().obtainStyledAttributes(R.styleable.appTheme);
        assertEquals(white, "#" + Integer.toHexString(own.getColor(R.styleable.appTheme_dark_color, 0)));
    }

    @Test
    public void analyticsReachFirebaseOnlyWhileThePrivacySettingAllows() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeActivity home = HomeScreenTest.startHome(new StartApp());
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(home);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeScreenTest.idle(settings);
        // Opening the settings normally logs a VIEW_ITEM_LIST event in the "configuration"
        // category.
        assertTrue(firebase.getLoggedEvents().stream().anyMatch(e -> e.name.equals(FirebaseAnalytics.Event.VIEW_ITEM_LIST)
                && "configuration".equals(e.params.getString(FirebaseAnalytics.Param.ITEM_CATEGORY))));

        ListView rows = (ListView) settings.findViewById(R.id.list_settings);
        // Row 10 of the settings list opens the privacy section that holds switch_analytics.
        rows.performItemClick(null, 10, 10);
        HomeScreenTest.idle(settings);
        Switch allowed = (Switch) settings.findViewById(R.id.switch_analytics);
        // Analytics start out allowed.
        assertTrue(allowed.isChecked());
        allowed.performClick();
        HomeScreenTest.idle(settings);
        // Earlier events are cleared so that only those logged by the next settings screen are
        // counted.
        firebase.clearLoggedEvents();
        Activity second = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeScreenTest.idle(second);
        assertTrue(firebase.getLoggedEvents().isEmpty());

        allowed.performClick();
        HomeScreenTest.idle(settings);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeScreenTest.idle(settings);
        // Once the switch is back on, opening the settings logs events again.
        assertTrue(!firebase.getLoggedEvents().isEmpty());
    }
}
