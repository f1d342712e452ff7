package com.lordetro.captune.dlna;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;
import com.lordetro.captune.stubs.dlna.DlnaHost;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.device.DeviceObserver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A user's run of the app with Wi-Fi on and the stand-in devices on loopback, up to the home screen. */
final class DlnaRun {

    final StartApp start = new StartApp();

    DlnaRun() throws Exception {
        // These singletons outlive an app; each run starts with a new app.
        DeviceObserver.getInstance().deleteObservers();
        forget(AllShareProxy.class, "instance");
        forget(DeviceObserver.class, "instance");
        forget(Class.forName("com.lordetro.captune.controller.audioplayer.RemotePlayer"), "sRemotePlayer");
        DlnaHost.wifi(start.install());
        Activity intro = start.launch();
        Thread.setDefaultUncaughtExceptionHandler(null);
        String done = intro.getString(R.string.intro_done);
        for (int page = 0; page < 10 && !start.texts().contains(done); page++) {
            start.act("swipe");
        }
        start.act(done);
    }

    private static void forget(Class<?> type, String singleton) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Lets time pass for the main looper at half the pace of the network threads' real time (a
     * loaded machine stays within the app's own time limits), until done.
     */
    void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen: " + start.texts());
            }
            Thread.sleep(20);
        }
    }

    /** The list row showing that text on the top screen, or null. */
    View row(String text) {
        return row(start.top().getWindow().getDecorView(), text);
    }

    private static View row(View view, String text) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a list row as a user does, without letting the clock run on. */
    void tapRow(View row) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a list row showing that text and taps it. */
    void tapRow(String text) throws InterruptedException {
        until("a row '" + text + "'", () -> row(text) != null);
        tapRow(row(text));
    }

    /** The view showing that text in a view or below it, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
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

    /** The texts shown in a view and below it. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    PlayerControllerService player() {
        return ((BaseActivity) start.top()).getPlayerService();
    }
}
