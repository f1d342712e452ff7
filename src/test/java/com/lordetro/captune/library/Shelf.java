package com.lordetro.captune.library;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.stubs.media.MediaProviderStandIn;
import com.lordetro.captune.stubs.media.MusicFolder;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.AudioSourcesActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app installed over a media store that the test fills (its files in a folder on the phone's
 * storage), and a user's hands on the audio sources screen: taps, row menus, the texts of the page
 * shown.
 */
final class Shelf {

    final StartApp app = new StartApp();
    MediaProviderStandIn media;
    private final File dir;

    Shelf(File dir) throws Exception {
        app.install();
        this.dir = MusicFolder.onPhone(dir);
        media = MediaProviderStandIn.install();
    }

    /**
     * The base of test classes whose each test starts on the audio sources screen over a media
     * store of three tracks (stock() adds them; a class that needs more adds them there).
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public abstract static class Stocked {

        @Rule
        public TemporaryFolder tmp = new TemporaryFolder();
        Shelf shelf;

        @Before
        public void library() throws Exception {
            shelf = new Shelf(tmp.getRoot());
            stock();
            shelf.open();
        }

        void stock() throws IOException {
            shelf.track("Morning Tone", "Alice Band", "Album One", "Rock");
            shelf.track("Evening Tone", "Alice Band", "Album One", "Rock");
            shelf.track("Quiet Hum", "Bob Singer", "Hums", "Jazz");
        }
    }

    /** Adds a track whose file exists, 10 minutes long, to the media store; returns its id. */
    long track(String title, String artist, String album, String genre) throws IOException {
        File file = new File(dir, title + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        long id = media.addTrack(file.getPath(), title, artist, album, 0, 600000, file.length());
        if (genre != null) {
            media.addToGenre(id, genre);
        }
        MusicFolder.playable(file.getPath(), 600000, title, artist, album, genre);
        return id;
    }

    AudioSourcesActivity open() throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), AudioSourcesActivity.class));
        Thread.setDefaultUncaughtExceptionHandler(null);
        return (AudioSourcesActivity) app.top();
    }

    PlayerControllerService player() {
        return ((BaseActivity) app.top()).getPlayerService();
    }

    /** Taps the row (scrolled to it when needed) or the view showing that text on the page shown. */
    void tap(String text) {
        tap(page(), text);
    }

    void tap(View root, String text) {
        ListView list = find(root, ListView.class);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                app.settle();
                return;
            }
        }
        View view = findText(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        app.settle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses the row showing one text and drags it onto the row showing the other. */
    void drag(View listView, String from, String to) {
        ListView list = find(listView, ListView.class);
        View a = row(findText(list, from)), b = row(findText(list, to));
        float x = a.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float y = b.getTop() + b.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    /** A finger down and up on the view, for views that take touches rather than clicks. */
    void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        app.settle();
    }

    /** The texts of the rows of the queue, scrolled out or not. */
    List<String> queue() {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) app.top().findViewById(R.id.dragList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static View row(View inRow) {
        assertNotNull(inRow);
        View row = inRow;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps a tab of the strip. */
    void tab(String title) {
        View view = findText(app.top().findViewById(R.id.tabs), title);
        assertNotNull("no tab " + title, view);
        view.performClick();
        app.settle();
    }

    /** Opens the "more" menu of the row showing that text on the page shown and taps the item. */
    void menu(String row, String item) {
        menu(page(), row, item);
    }

    void menu(View root, String row, String item) {
        ListView list = find(root, ListView.class);
        View text = null;
        for (int i = 0; text == null && list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View rowView = list.getAdapter().getView(i, null, list);
            if (findText(rowView, row) != null) {
                text = rowView;
            }
        }
        assertNotNull("no row " + row, text);
        text.findViewById(R.id.img_audiosource_edit).performClick();
        app.settle();
        pick(item);
    }

    /** Types into the text field of the dialog shown last and taps its button. */
    void answer(String text, String button) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_edt_txt)).setText(text);
        pick(button);
    }

    /** Taps a view of the activity on top by its id. */
    void press(int id) {
        app.top().findViewById(id).performClick();
        app.settle();
    }

    /** Taps the item of the menu or dialog shown last. */
    void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = findText(dialog.getWindow().getDecorView(), item);
        if (found == null) {
            List<String> items = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), items);
            throw new AssertionError("no menu item " + item + " in " + items);
        }
        found.performClick();
        app.settle();
    }

    /** Opens the search box and types the text into it. */
    void search(String text) {
        app.top().findViewById(R.id.img_actionbar_search).performClick();
        app.settle();
        ((SearchView) app.top().findViewById(R.id.edt_search)).setQuery(text, false);
        app.settle();
    }

    /** The titles of the tabs. */
    List<String> tabs() {
        List<String> out = new ArrayList<>();
        collect(app.top().findViewById(R.id.tabs), out);
        return out;
    }

    /** The texts of the page of the pager that is shown. */
    List<String> shown() {
        List<String> out = new ArrayList<>();
        collect(page(), out);
        return out;
    }

    View page() {
        ViewPager pager = (ViewPager) app.top().findViewById(R.id.pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ListView) {
            // every row, also those scrolled out of the window
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
