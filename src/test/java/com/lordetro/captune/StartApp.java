package com.lordetro.captune;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.stubs.display.Screen;
import com.lordetro.captune.stubs.dlna.DlnaHost;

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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * the text), "swipe" (next pager page), "scroll" (next page of a list) or "back".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();
    private final Map<String, Service> mServices = new HashMap<>();
    /** Activities started for a result: their caller and request code, until they finish. */
    private final Map<Activity, Object[]> mResultTo = new HashMap<>();
    private int mShot;
    private int mStartId;

    @Test
    public void start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        launch();
        show();
        String steps = System.getProperty("captune.steps", "");
        for (String step : steps.split(",")) {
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
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        if ("back".equals(step)) {
            Dialog dialog = topDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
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
            // An icon without text: "@name" taps the view with that id, "text@name" the one in
            // the list row showing the text (a row's menu button).
            int at = step.indexOf('@');
            View scope = at == 0 ? root : findText(root, step.substring(0, at).trim());
            while (scope != null && scope != root && !(scope.getParent() instanceof AdapterView)) {
                scope = (View) scope.getParent();
            }
            int id = activity.getResources().getIdentifier(step.substring(at + 1).trim(), "id", activity.getPackageName());
            View view = scope == null || id == 0 ? null : scope.findViewById(id);
            if (view == null) {
                return false;
            }
            view.performClick();
        } else {
            View view = findText(root, step);
            if (view == null) {
                return false;
            }
            if (!view.performClick() && !clickRow(view)) {
                // A view below the fold is scrolled into sight first, as a user would.
                view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
                tap(root, view);
            }
        }
        settle();
        return true;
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
        return out;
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
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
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
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // A singleTask activity that is open comes back with the new intent; those above it close.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        for (int i = mStarted.size() - 1; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i >= 0; i--) {
            Activity open = mStarted.get(i).get();
            if (open.getClass() == cls && !open.isFinishing() && !open.isDestroyed()) {
                for (int above = mStarted.size() - 1; above > i; above--) {
                    if (!mStarted.get(above).get().isDestroyed()) {
                        mStarted.get(above).get().finish();
                        mStarted.get(above).pause().stop().destroy();
                    }
                }
                mStarted.get(i).newIntent(intent);
                settle();
                return;
            }
        }
        mStarted.add(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    /** Lets time pass for animations and delayed posts, and opens the activities that were started. */
    public void settle() {
        for (int round = 0; round < 10; round++) {
            // Six seconds pass for the app; its background threads (requests, links) get real
            // time in between, as on a device.
            for (int tick = 0; tick < 20; tick++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            deliverResults();
            Screen.frame(top());
            try {
                runServices();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            Activity caller = top();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && caller != null) {
                next = shadowOf(caller).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                return;
            }
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
            try {
                start(next);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(caller).getNextStartedActivityForResult();
                mResultTo.put(top(), new Object[] {caller, forResult.requestCode});
            }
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
        if (a == null) {
            return;
        }
        // Drawn first: scrolling views settle their positions while drawing.
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> windows = windows();
        for (View dialog : windows.subList(1, windows.size())) {
            canvas.save();
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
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

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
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

    /** The view showing the text: one on the screen first (not on a pager's page beside it). */
    private static View findText(View view, String text) {
        View onScreen = findText(view, text, true);
        return onScreen != null ? onScreen : findText(view, text, false);
    }

    private static View findText(View view, String text, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        // An icon answers to its content description, as a screen reader reads it.
        if (view.getContentDescription() != null && text.equalsIgnoreCase(view.getContentDescription().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findField(View view, String hint) {
        // An empty hint ("=value") stands for a field that shows none.
        CharSequence shown = view instanceof EditText ? ((EditText) view).getHint() : null;
        if (view instanceof EditText && view.isShown()
                && hint.equalsIgnoreCase(shown == null ? "" : shown.toString().trim())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findField(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
