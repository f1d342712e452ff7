package com.lordetro.captune.tidal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lordetro.captune.StartApp;
import com.lordetro.captune.controller.tidal.BaseAsyncTask;
import com.lordetro.captune.stubs.tidal.TidalStandInServer;
import com.lordetro.captune.view.audiosource.AudioSourcesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Tidal tests share: the stand-in server on loopback, requests that finish (AsyncTask
 * work runs on the caller's thread, results are posted to the main looper), and taps on screens.
 */
final class TidalScreens {

    final StartApp host = new StartApp();
    final TidalStandInServer server = new TidalStandInServer();
    /** The intent of the activity opened last by next(). */
    Intent started;

    TidalScreens() throws Exception {
        System.setProperty(BaseAsyncTask.API_BASE_PROPERTY, "http://127.0.0.1:" + server.start(0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host.install();
    }

    /** The base of test classes whose each test starts with the app installed and the stand-in server up. */
    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public abstract static class Started {

        TidalScreens screens;

        @Before
        public void setUp() throws Exception {
            screens = new TidalScreens();
        }

        @After
        public void tearDown() {
            screens.stop();
        }
    }

    /**
     * The base of test classes whose each test starts logged in, on the audio sources screen with
     * the TIDAL tab open (onSources() runs before that tap; a class that needs more does it there).
     */
    public abstract static class OnTidal extends Started {

        AudioSourcesActivity sources;

        @Before
        public void openTidal() throws Exception {
            screens.logIn("demo@example.com", "demo1234");
            sources = screens.open(AudioSourcesActivity.class, new Intent());
            onSources();
            tap(sources, "TIDAL");
        }

        void onSources() {
        }
    }

    /** Logs in through the login screen. */
    void logIn(String user, String password) {
        Activity login = open(com.lordetro.captune.view.audiosource.tidal.TidalLoginActivity.class, new Intent());
        type(login, com.lordetro.captune.R.id.edt_tidal_user, user);
        type(login, com.lordetro.captune.R.id.edt_tidal_pwd, password);
        tap(login, "Log in");
    }

    void stop() {
        server.stop();
        System.clearProperty(BaseAsyncTask.API_BASE_PROPERTY);
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        idle();
        return activity;
    }

    /** Opens the activity that the given one started last. */
    Activity next(Activity from) throws Exception {
        started = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        return open(cls, started);
    }

    static void idle() {
        // A second passes between steps, as between a user's taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View root(Object screen) {
        return screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView()
                : ((Activity) screen).getWindow().getDecorView();
    }

    /**
     * Taps the view showing the text (or the row of a list holding it), as a finger would. Of a
     * pager only the open tab is on screen: a tab that is added opens by itself.
     */
    static void tap(Object screen, String text) {
        View view = find(root(screen), text);
        if (view == null && tapRow(root(screen), text)) {
            return;
        }
        if (view == null) {
            throw new AssertionError("no '" + text + "' on " + texts(screen));
        }
        View row = view;
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            row = parent;
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Taps a row of a list that is not on the screen yet, as scrolling to it would. */
    private static boolean tapRow(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text) != null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    idle();
                    return true;
                }
            }
        }
        if (view instanceof ViewPager && page((ViewPager) view) != null) {
            return tapRow(page((ViewPager) view), text);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the menu button of the list row that shows the text. */
    static void more(Object screen, String text) {
        View row = row(root(screen), text);
        if (row == null) {
            throw new AssertionError("no row '" + text + "' on " + texts(screen));
        }
        row.findViewById(com.lordetro.captune.R.id.img_audiosource_edit).performClick();
        idle();
    }

    /** The list row on screen that shows the text (not a tab of the same name). */
    private static View row(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewPager && page((ViewPager) view) != null) {
            return row(page((ViewPager) view), text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = view instanceof AdapterView ? find(child, text) != null ? child : null : row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Object screen, int id, String text) {
        ((EditText) root(screen).findViewById(id)).setText(text);
    }

    /** The texts on screen, with all rows of the lists. */
    static List<String> texts(Object screen) {
        List<String> out = new ArrayList<>();
        collect(root(screen), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // All rows, also those a user would scroll to.
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewPager && page((ViewPager) view) != null) {
            collect(page((ViewPager) view), out);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewPager && page((ViewPager) view) != null) {
            return find(page((ViewPager) view), text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page of the tab that is open. */
    private static View page(ViewPager pager) {
        if (!(pager.getAdapter() instanceof FragmentStatePagerAdapter) || pager.getAdapter().getCount() == 0) {
            return null;
        }
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }
}
