// Host part written for this project: the display, which draws the window of the activity on top as a frame.
package com.lordetro.captune.stubs.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

/**
 * On a device the window is drawn frame by frame, and the drawing moves on what scrolls
 * (DrawerLayout and ViewPager settle in computeScroll, called from draw). Robolectric draws no
 * frames by itself, so the start draws the top window after time has passed, then runs what the
 * frame posted.
 */
public final class Screen {

    private Screen() {
    }

    public static void frame(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        frame.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
