package com.lordetro.captune;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.stubs.display.Screen;
import com.lordetro.captune.stubs.dlna.DlnaHost;
import com.lordetro.captune.view.eq.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Robolectric creates the application from the
 * manifest; this starts the manifest's LAUNCHER activity, prints the texts on the screen and
 * writes a PNG of the window to target/start-N.png after each step.
 *
 * System properties (README): captune.steps, a comma-separated list of what a user does:
 * the text (or an icon's content description) of a view to tap (in the top dialog, else the
 * screen), "hint=value" to type into the field with that hint ("=value": the field without one),
 * "@id" or "text@id" to tap an icon (by its id name; with a text, the one in the list row showing
 * the text), "swipe" (next pager page), "scroll" (next page of a list), "back", "drag A to B"
 * (a finger's drag), "cell N" (a cell without text), "wait N" (seconds); and what the phone
 * does: "plug NAME" / "unplug", "key NAME", "notification ID", "open PATH", "headset off" /
 * "headset on".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /** A frame of a device's display (60 a second); a step lasts at least STEP_MS, longer while the app has work due within BUSY_MS, at most MAX_STEP_MS. */
    private static final long FRAME_MS = 16, STEP_MS = 500, BUSY_MS = 1000, MAX_STEP_MS = 6000;
    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();
    /** Activities no longer in front (paused), and those no longer visible (also stopped). */
    private final Set<Activity> mPaused = new HashSet<>(), mStopped = new HashSet<>();
    private final Map<String, Service> mServices = new HashMap<>();
    /** Activities started for a result: their caller and request code, until they finish. */
    private final Map<Activity, Object[]> mResultTo = new HashMap<>();
    private int mShot;
    private int mStartId;
    private int mToasts;

    @Test
    public void start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        launch();
        show();
        String steps = System.getProperty("captune.steps", "");
        // Steps are split at commas, but for those of a drag's points ("drag 100,200 to 100,120").
        for (String step : steps.split("(?<!(?:drag| to) [\\d.]{1,9}),|,(?![\\d.])")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("== step: " + step.trim());
            if (!act(step.trim())) {
                System.out.println("   (nothing on the screen answers to '" + step.trim() + "')");
            }
            show();
        }
    }

    /**
     * Installs the app as the system does: the normal permissions that the manifest asks for
     * are granted before the application is created. Test classes that create the app through
     * this run with {@code @LazyApplication(LazyApplication.LazyLoad.ON)}.
     */
    public Application install() throws Exception {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Method grant = instrumentation.getClass().getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        grant.invoke(instrumentation, (Object) new String[] {
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE});
        if (System.getProperty("captune.headset") != null) com.lordetro.captune.stubs.headset.HeadsetHost.install();
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, unbinding does not report a disconnection (only a dying service does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        if (System.getProperty("captune.music") != null) com.lordetro.captune.stubs.media.MusicFolder.install(System.getProperty("captune.music"));
        com.lordetro.captune.stubs.media.Streams.install();
        // Binding creates the player service (BIND_AUTO_CREATE); Robolectric needs its binder up front.
        ComponentName player = new ComponentName(app, PlayerControllerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(player, service(player).onBind(new Intent()));
        DlnaHost.install(app);
        return app;
    }

    /** The running service of that component, created on first use as the system does. */
    public Service service(ComponentName component) throws Exception {
        Service running = mServices.get(component.getClassName());
        if (running == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            running = Robolectric.buildService(cls).create().get();
            mServices.put(component.getClassName(), running);
        }
        return running;
    }

    /**
     * Stops the services that were stopped and runs those that were started (Robolectric only
     * records them); stops go first, as a stop followed by a new start leaves the service running.
     */
    private void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            Service running = mServices.remove(stopped.getComponent().getClassName());
            if (running != null) {
                running.onDestroy();
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service(started.getComponent()).onStartCommand(started, 0, ++mStartId);
        }
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER. */
    public Activity launch() throws Exception {
        Application app = install();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        Intent intent = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
        start(intent);
        return top();
    }

    /** Carries out one user step on the activity on top; false when nothing answers to it. */
    public boolean act(String step) {
        if (step.matches("wait \\d+")) {
            // The user waits that many seconds while the phone runs on: the step is that long.
            long ms = Long.parseLong(step.substring(5)) * 1000;
            settle(ms, ms);
            return true;
        }
        Boolean phone = phone(step);
        if (phone != null) {
            settle();
            return phone;
        }
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        if ("back".equals(step)) {
            Dialog dialog = topDialog();
            if (popup() != null) {
                popup().dismiss();
            } else if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.startsWith("drag ") && step.contains(" to ")) {
            return drag(root, step.substring(5, step.lastIndexOf(" to ")).trim(), step.substring(step.lastIndexOf(" to ") + 4).trim());
        } else if (step.matches("cell \\d+")) {
            // The N-th cell (from 1) of the grid or list on the screen, for cells that show no text.
            AbsListView grid = find(root, AbsListView.class);
            int n = Integer.parseInt(step.substring(5)) - 1;
            if (grid == null || n < 0 || n >= grid.getCount()) {
                return false;
            }
            View cell = grid.getChildAt(n - grid.getFirstVisiblePosition());
            if (cell == null) {
                return false;
            }
            grid.performItemClick(cell, n, grid.getItemIdAtPosition(n));
        } else if ("swipe".equals(step)) {
            ViewPager pager = find(root, ViewPager.class);
            if (pager == null) {
                return false;
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if ("scroll".equals(step)) {
            // The list on the screen moves on by a page, so that its last shown row comes to the top.
            ListView list = find(root, ListView.class);
            if (list == null || list.getLastVisiblePosition() >= list.getCount() - 1) {
                return false;
            }
            list.setSelection(list.getLastVisiblePosition());
        } else if (step.contains("=")) {
            // Typing: "hint=value" fills the text field that shows that hint.
            EditText field = findField(root, step.substring(0, step.indexOf('=')).trim());
            if (field == null) {
                return false;
            }
            field.setText(step.substring(step.indexOf('=') + 1).trim());
        } else if (step.contains("@")) {
            // An icon without text: "@name" taps the shown, enabled view with that id, "text@name"
            // the one in the list row showing the text (a row's menu button).
            int at = step.indexOf('@');
            View scope = at == 0 ? root : findRow(root, step.substring(0, at).trim());
            int id = id(step.substring(at + 1).trim());
            View view = scope == null || id == 0 ? null : findShown(scope, id);
            if (view == null) {
                return false;
            }
            view.performClick();
        } else {
            View view = findText(root, step);
            if (view == null) {
                return false;
            }
            // A clickable view is clicked (a Checkable flips, even where performClick returns
            // false), a text in a list row taps the row; else a finger's touch.
            if (view.isClickable() ? !view.performClick() && !(view instanceof Checkable) : !clickRow(view)) {
                // A view below the fold is scrolled into sight first, as a user would.
                view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
                tap(root, view);
            }
        }
        settle();
        return true;
    }

    /**
     * What the phone does rather than the screen: the stand-in headset switched off or on, a wired
     * headset plugged in (with its name) or out, a media key, a button of the app's notification,
     * a file opened from another app. Null for a step on the screen.
     */
    private Boolean phone(String step) {
        Application app = RuntimeEnvironment.getApplication();
        if ("headset off".equals(step) || "headset on".equals(step)) {
            // The user switches the stand-in headset (captune.headset) off or on.
            if (System.getProperty("captune.headset") == null) {
                return false;
            }
            if (step.endsWith("on")) {
                com.lordetro.captune.stubs.headset.HeadsetHost.switchOn();
            } else {
                com.lordetro.captune.stubs.headset.HeadsetHost.switchOff();
            }
        } else if (step.startsWith("plug ") || "unplug".equals(step)) {
            // The phone's sticky broadcast for a wired headset, as the audio service sends it; a
            // headset pulled out first makes the audio "noisy".
            boolean in = step.startsWith("plug ");
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            if (!in && audio.isWiredHeadsetOn()) {
                broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            }
            audio.setWiredHeadsetOn(in);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0)
                    .putExtra("name", in ? step.substring(5).trim() : "").putExtra("microphone", 1));
        } else if (step.startsWith("key ")) {
            // A media key, down and up, as the system hands it to the app's media button receiver
            // (made from the manifest).
            String name = step.substring(4).trim().toUpperCase();
            int code = KeyEvent.keyCodeFromString("KEYCODE_MEDIA_" + name);
            code = code != KeyEvent.KEYCODE_UNKNOWN ? code : KeyEvent.keyCodeFromString("KEYCODE_" + name);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                return false;
            }
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                if (!broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, 0)))) {
                    return false;
                }
            }
        } else if (step.startsWith("notification ")) {
            // A button of the app's notification, by its id name: the view sends its PendingIntent.
            View shown = notification();
            int id = app.getResources().getIdentifier(step.substring(13).trim(), "id", app.getPackageName());
            View button = shown == null || id == 0 ? null : shown.findViewById(id);
            if (button == null) {
                return false;
            }
            button.performClick();
        } else if (step.startsWith("open ")) {
            // Another app (a file manager) opens an audio file: VIEW, resolved through the manifest.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(step.substring(5).trim())), "audio/*");
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
            if (found.isEmpty()) {
                return false;
            }
            try {
                open(view.setClassName(app, found.get(0).activityInfo.name));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
        return true;
    }

    /**
     * Sends a broadcast as the system does: to the receivers that the app registered and to those
     * that its manifest gives, which Robolectric leaves out. False when no receiver of the manifest
     * takes it.
     */
    public static boolean broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(intent).setPackage(app.getPackageName()), 0);
        for (ResolveInfo receiver : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return !receivers.isEmpty();
    }

    /** The app's notification on show, its content view laid out, or null. */
    private static View notification() {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (shown.isEmpty() || shown.get(shown.size() - 1).contentView == null) {
            return null;
        }
        return shown.get(shown.size() - 1).contentView.apply(app, new android.widget.FrameLayout(app));
    }

    /**
     * A finger's drag: "drag TEXT to TEXT" long-presses the list row showing the first text and
     * drops it on the row showing the other; "drag @id to F" moves a seek bar's thumb to the
     * fraction F of its range; "drag X,Y to X,Y" goes from one point of the window to another
     * (pixels of the PNG).
     */
    private boolean drag(View root, String from, String to) {
        float[] a, b;
        boolean hold = false;
        if (from.startsWith("@")) {
            View bar = findShown(root, id(from.substring(1)));
            if (!(bar instanceof SeekBar)) {
                return false;
            }
            SeekBar seek = (SeekBar) bar;
            a = along(seek, (seek.getProgress() - seek.getMin()) / (float) (seek.getMax() - seek.getMin()));
            b = along(seek, Float.parseFloat(to));
        } else if (from.matches("[\\d.]+,[\\d.]+")) {
            a = point(from);
            b = point(to);
        } else {
            View row = findRow(root, from), onto = findRow(root, to);
            if (row == null || onto == null) {
                return false;
            }
            a = inWindow(row, row.getWidth() / 2f, row.getHeight() / 2f);
            b = inWindow(onto, onto.getWidth() / 2f, onto.getHeight() / 2f);
            hold = true;
        }
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : FRAME_MS));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, b[0], b[1], 0));
        settle();
        return true;
    }

    /** The window point of a seek bar's track at that fraction of its range (bottom to top for the EQ's vertical bars). */
    private static float[] along(SeekBar bar, float fraction) {
        int start = bar.getPaddingLeft(), end = bar.getPaddingRight();
        if (bar instanceof VerticalSeekBar) {
            return inWindow(bar, bar.getWidth() / 2f, bar.getHeight() - start - fraction * (bar.getHeight() - start - end));
        }
        return inWindow(bar, start + fraction * (bar.getWidth() - start - end), bar.getHeight() / 2f);
    }

    /** The window point of a point of the view. */
    private static float[] inWindow(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + x, at[1] + y};
    }

    private static float[] point(String xy) {
        return new float[] {Float.parseFloat(xy.split(",")[0]), Float.parseFloat(xy.split(",")[1])};
    }

    /** A view's id from its name, or its number (views whose ids the code sets). */
    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return name.matches("\\d+") ? Integer.parseInt(name) : app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** A text inside a list row is tapped as the row. */
    private static boolean clickRow(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (!(row.getParent() instanceof AdapterView)) {
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The windows on the screen, bottom first: the top activity's, then the dialogs it shows. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        out.add(top().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.add(dialog.getWindow().getDecorView());
            }
        }
        if (popup() != null) {
            out.add(popup().getContentView().getRootView());
        }
        return out;
    }

    /** The popup window on the screen (a Spinner's choices), or null. */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /** A finger down and up on the middle of the view, for views that react to touches rather than clicks (list rows, gestures). */
    private static void tap(View root, View view) {
        float[] at = inWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
        float x = at[0], y = at[1];
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The activity on top that is not finishing, or null. */
    public Activity top() {
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            Activity a = mStarted.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The texts of the views shown on the top activity, in tree order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) {
            for (View window : windows()) {
                collect(window, out);
            }
        }
        return out;
    }

    public void start(Intent intent) throws Exception {
        open(intent);
        settle();
    }

    /**
     * Opens the activity as the system does: the one in front is paused, the new one created and
     * resumed, then the one below stopped (unless the new one is translucent). A singleTask
     * activity that is open comes back with the new intent; those above it close.
     */
    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        ActivityController<? extends Activity> front = front();
        if (front != null) {
            front.pause();
            mPaused.add(front.get());
        }
        for (int i = mStarted.size() - 1; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i >= 0; i--) {
            ActivityController<? extends Activity> open = mStarted.get(i);
            if (open.get().getClass() == cls && !open.get().isFinishing()) {
                List<ActivityController<? extends Activity>> above = new ArrayList<>(mStarted.subList(i + 1, mStarted.size()));
                for (ActivityController<? extends Activity> c : above) {
                    c.get().finish();
                }
                if (mStopped.remove(open.get())) {
                    open.restart();
                }
                open.newIntent(intent).resume();
                mPaused.remove(open.get());
                for (ActivityController<? extends Activity> c : above) {
                    close(c);
                }
                return;
            }
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(opened);
        if (front != null && !translucent(opened.get())) {
            front.stop();
            mStopped.add(front.get());
        }
    }

    /** The activity in front (resumed), or null. */
    private ActivityController<? extends Activity> front() {
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            if (!mPaused.contains(mStarted.get(i).get())) {
                return mStarted.get(i);
            }
        }
        return null;
    }

    private static boolean translucent(Activity activity) {
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    /** A finished activity: paused if in front, the one below comes back, then it is stopped and destroyed. */
    private void close(ActivityController<? extends Activity> done) {
        Activity activity = done.get();
        if (mPaused.add(activity)) {
            done.pause();
            Activity back = top();
            ActivityController<? extends Activity> below = back == null ? null : mStarted.get(indexOf(back));
            if (below != null && mPaused.remove(back)) {
                if (mStopped.remove(back)) {
                    below.restart();
                }
                below.resume();
            }
        }
        if (mStopped.add(activity)) {
            done.stop();
        }
        done.destroy();
        mStarted.remove(done);
        mPaused.remove(activity);
        mStopped.remove(activity);
    }

    private int indexOf(Activity activity) {
        for (int i = 0; i < mStarted.size(); i++) {
            if (mStarted.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A step's time on a device: frame by frame, the app's clock and real time pass together (its
     * own timers and background threads run on real time), the services that were started run,
     * results are handed back, finished activities close and started ones open, so that a step's
     * effects have landed when it ends.
     */
    public void settle() {
        settle(STEP_MS, MAX_STEP_MS);
    }

    /** At least that long, then on while the app is busy, up to the most. */
    private void settle(long least, long most) {
        long begin = System.nanoTime();
        for (long at = FRAME_MS; ; at += FRAME_MS) {
            long ahead = at - (System.nanoTime() - begin) / 1000000;
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            try {
                runServices();
                deliverResults();
                openStarted();
                for (ActivityController<? extends Activity> c : new ArrayList<>(mStarted)) {
                    if (c.get().isFinishing()) {
                        close(c);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            Screen.frame(top());
            if (at >= most || at >= least && !busy()) {
                // The frame that the last one's changes ask for (a drawer that settled computes its
                // scrim in the next draw).
                Screen.frame(top());
                return;
            }
        }
    }

    /** Whether the app has work due on its main looper within BUSY_MS (the host parts' own pacing aside). */
    private static boolean busy() {
        MessageQueue queue = android.os.Looper.getMainLooper().getQueue();
        long soon = android.os.SystemClock.uptimeMillis() + BUSY_MS;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null && m.getWhen() < soon; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getCallback() == null || !m.getCallback().getClass().getName().startsWith("com.lordetro.captune.stubs.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the activity that was started, remembering a caller that waits for its result. */
    private void openStarted() throws Exception {
        Activity caller = front() == null ? null : front().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && caller != null) {
            next = shadowOf(caller).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return;
        }
        ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
        open(next);
        if (forResult != null && forResult.intent.filterEquals(next)) {
            shadowOf(caller).getNextStartedActivityForResult();
            mResultTo.put(top(), new Object[] {caller, forResult.requestCode});
        }
    }

    /** Hands the result of each finished activity to the one that started it for a result, as the system does. */
    private void deliverResults() {
        for (Activity done : new ArrayList<>(mResultTo.keySet())) {
            if (done.isFinishing()) {
                Object[] to = mResultTo.remove(done);
                shadowOf((Activity) to[0]).callOnActivityResult((Integer) to[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
        }
    }

    private void show() throws Exception {
        Activity a = top();
        System.out.println("== screen: " + (a == null ? "(none)" : a.getClass().getSimpleName()));
        View notification = notification();
        if (notification != null) {
            List<String> texts = new ArrayList<>();
            collect(notification, texts);
            System.out.println("   (notification) " + String.join(" | ", texts));
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
        }
        if (a == null) {
            return;
        }
        // Drawn first: scrolling views settle their positions while drawing.
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> windows = windows();
        for (View window : windows.subList(1, windows.size())) {
            canvas.save();
            if (popup() != null && window == windows.get(windows.size() - 1)) {
                // A popup at the place it was put, dialogs in the middle.
                WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
                canvas.translate(at.x, at.y);
            } else {
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            }
            window.draw(canvas);
            canvas.restore();
        }
        for (String t : texts()) {
            System.out.println("   " + t);
        }
        File png = new File("target", "start-" + (mShot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (window: " + png.getPath() + ")");
    }

    /** The texts shown in and below a view of a window (or, of a view of no window, those not hidden). */
    private static void collect(View view, List<String> out) {
        if (view.isAttachedToWindow() ? !view.isShown() || !onScreen(view)
                : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The view showing the text: one on the screen first (not on a pager's page beside it), and
     * of those a clickable one first (a dialog's button before its title of the same text).
     */
    private static View findText(View view, String text) {
        for (int pass = 0; pass < 4; pass++) {
            boolean onScreenOnly = pass < 2, clickable = pass % 2 == 0;
            // An icon answers to its content description, as a screen reader reads it; a disabled
            // control takes no tap.
            View found = first(view, v -> (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                    || v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString().trim()))
                    && (v.isClickable() ? v.isEnabled() : !clickable) && !underDrawer(v) && (!onScreenOnly || onScreen(v)));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view in or below the view, in tree order, that matches; or null. */
    private static View first(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether some of the view is on the screen (not on a pager's page beside it). */
    private static boolean onScreen(View view) {
        return view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** Whether a drawer lies open over the view: its scrim takes the taps meant for the content below. */
    private static boolean underDrawer(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                DrawerLayout drawers = (DrawerLayout) child.getParent();
                return drawers.isDrawerVisible(Gravity.START) || drawers.isDrawerVisible(Gravity.END);
            }
        }
        return false;
    }

    /** The shown list row that shows the text, or null. */
    private static View findRow(View view, String text) {
        if (view instanceof AdapterView && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text) != null) {
                    return ((ViewGroup) view).getChildAt(i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findRow(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown, enabled view with that id in or below the view, or null. */
    private static View findShown(View view, int id) {
        return first(view, v -> v.getId() == id && v.isEnabled() && !underDrawer(v));
    }

    /** The shown field with that hint ("": one that shows none), or null. */
    private static EditText findField(View view, String hint) {
        return (EditText) first(view, v -> v instanceof EditText
                && hint.equalsIgnoreCase(((EditText) v).getHint() == null ? "" : ((EditText) v).getHint().toString().trim()));
    }

    /** The first view of that type on the screen (not on a pager's page beside it), or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        return type.cast(first(view, v -> type.isInstance(v) && onScreen(v)));
    }
}
