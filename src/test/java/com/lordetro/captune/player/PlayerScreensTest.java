/*
 * Drives the player through its three screens with touches and clicks, then checks both the
 * widgets and the shared PlayerControllerService behind them. home() takes a new user through the
 * introduction to HomeActivity, and sources() continues from there to AudioSourcesActivity with an
 * album playing; each test starts from one of the two. The helpers turn a fraction or a pixel
 * distance into MotionEvents, and each helper ends with host.idle(400) so the work a touch posts
 * has run before the next assertion. Progress widgets are read only after progress(), because the
 * player's timer posts its updates from another thread in real time.
 */
package com.lordetro.captune.player;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList.RepeatMode;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService.State;
import com.lordetro.captune.utilities.CircularProgressBar;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.audiosource.AudioSourcesActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screens as a user drives them: the home tile, the sticky player and the full player. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreensTest extends PlayerHost.Hosted {

    @Test
    public void playerTileOnTheHomeScreenDrivesThePlayerAndShowsItsProgress() throws Exception {
        PlayerControllerService service = host.service;
        // The home screen is opened before the album starts, so the tile must pick up the title of
        // a track that begins after it is shown.
        Activity home = home();
        host.playAlbum(50);
        assertEquals("Song 1", text(home, R.id.txt_song_title));

        host.idle(30000);
        progress();
        SeekBar bar = (SeekBar) home.findViewById(R.id.seek_bar_song_progress);
        assertEquals(service.getTrackProgress(), bar.getProgress());
        // Progress runs from 0 to 1000 over a track: 30 s of 180 s gives 1000 * 30 / 180 = 166,
        // with 2 allowed either way.
        assertEquals(166, bar.getProgress(), 2);
        assertEquals("00:30", text(home, R.id.txt_song_progress));

        click(home, R.id.img_play);
        assertEquals(State.PAUSED, service.getPlayerState());
        // The button's description follows the state: while paused it holds the play text.
        assertEquals(home.getString(R.string.img_play), home.findViewById(R.id.img_play).getContentDescription());
        click(home, R.id.img_play);
        assertEquals(State.PLAYING, service.getPlayerState());
        // Forward and backward move one track each and update both the service and the tile's
        // title.
        click(home, R.id.img_forward);
        assertEquals("Song 2", host.playing());
        assertEquals("Song 2", text(home, R.id.txt_song_title));
        click(home, R.id.img_backward);
        assertEquals("Song 1", host.playing());
        // Holding backward rewinds to the start and stops; letting go plays again, a later tap doesn't toggle.
        View backward = home.findViewById(R.id.img_backward);
        backward.performLongClick();
        host.idle(400);
        // This first touch after the long click acts as the release that resumes playback; the
        // second shows that a plain tap leaves the state alone.
        tap(backward);
        assertEquals(State.PLAYING, service.getPlayerState());
        tap(backward);
        assertEquals(State.PLAYING, service.getPlayerState());

        drag(bar, 0.5f);
        // Half of a 180 s track is 90000 ms; the 2000 ms slack covers where the finger lands in
        // whole pixels.
        assertEquals(90000, service.getTrackCurrentTime(), 2000);

        // Each click moves the mode one step through the cycle OFF, ALL, ONE and back to OFF.
        click(home, R.id.img_repeat_all);
        assertEquals(RepeatMode.REPEAT_ALL, service.getRepeatMode());
        click(home, R.id.img_repeat_all);
        assertEquals(RepeatMode.REPEAT_ONE, service.getRepeatMode());
        assertEquals(home.getString(R.string.img_repeatcurrent), home.findViewById(R.id.img_repeat_all).getContentDescription());
        click(home, R.id.img_repeat_all);
        assertEquals(RepeatMode.REPEAT_OFF, service.getRepeatMode());
        click(home, R.id.img_shffle);
        assertTrue(service.isShuffled());

        // The volume icon swaps the progress bar for the volume bar.
        click(home, R.id.img_volume_change);
        SeekBar volume = (SeekBar) home.findViewById(R.id.seekbar_volume_control_slider);
        assertEquals(View.VISIBLE, volume.getVisibility());
        drag(volume, 0.6f);
        AudioManager audio = (AudioManager) home.getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream volume is the bar's 0 to 100 value scaled to the stream maximum with integer
        // division; for example, a maximum of 15 and progress 60 give 15 * 60 / 100 = 9.
        assertEquals(max * volume.getProgress() / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The drag at 0.6 of the bar's width lands near 60, with 3 allowed for pixel rounding.
        assertEquals(60, volume.getProgress(), 3);

        // A tap on the tile opens the audio sources with the sticky player.
        host.start.act(host.playing());
        assertTrue(host.start.top() instanceof AudioSourcesActivity);
    }

    @Test
    public void stickyPlayerPlaysPausesSkipsAndShowsProgressInItsCircle() throws Exception {
        PlayerControllerService service = host.service;
        Activity sources = sources(60);
        assertEquals("Song 1", text(sources, R.id.txt_song_name));

        progress();
        // The circle is read before and after 45 s of playback, and 45 s of 180 s adds 1000 * 45 /
        // 180 = 250.
        int shown = circle(sources);
        host.idle(45000);
        progress();
        assertEquals(service.getTrackProgress(), circle(sources));
        assertEquals(shown + 250, circle(sources), 2);

        click(sources, R.id.img_playpause);
        assertEquals(State.PAUSED, service.getPlayerState());
        click(sources, R.id.img_playpause);
        assertEquals(State.PLAYING, service.getPlayerState());

        View sticky = sources.findViewById(R.id.flyt_player_control);
        // A 200-pixel swipe to the left moves forward one track, and the same swipe to the right
        // moves back one.
        swipe(sticky, -200);
        assertEquals("Song 2", host.playing());
        assertEquals("Song 2", text(sources, R.id.txt_song_name));
        swipe(sticky, 200);
        assertEquals("Song 1", host.playing());
        // Ten seconds into Song 1, a back swipe restarts it instead of moving back, so the time
        // returns to between 0 and 600 ms.
        host.idle(10000);
        swipe(sticky, 200);
        assertEquals("Song 1", host.playing());
        assertEquals(300, service.getTrackCurrentTime(), 300);
    }

    @Test
    public void fullPlayerOpensShufflesRepeatsSeeksAndShowsTheQueue() throws Exception {
        PlayerControllerService service = host.service;
        Activity sources = sources(70);

        // A tap on the sticky player opens the full player.
        host.start.act("Song 1");
        View full = sources.findViewById(R.id.rlyt_player_control_full);
        assertEquals(View.VISIBLE, full.getVisibility());
        // Opening the full player enlarges the cover, and the back action at the end shrinks it to
        // scale 1 again.
        assertTrue(sources.findViewById(R.id.flyt_album_cover).getScaleX() > 1);
        assertEquals("Song 1", text(full, R.id.txt_song_title));

        click(full, R.id.img_shffle);
        assertTrue(service.isShuffled());
        // The shuffle icon shows its state by opacity: 1 when on and about 0.3 when off.
        assertEquals(1f, full.findViewById(R.id.img_shffle).getAlpha(), 0);
        click(full, R.id.img_shffle);
        assertEquals(0.3f, full.findViewById(R.id.img_shffle).getAlpha(), 0.01);
        click(full, R.id.img_repeat_all);
        assertEquals(RepeatMode.REPEAT_ALL, service.getRepeatMode());
        click(full, R.id.img_repeat_all);
        assertEquals(RepeatMode.REPEAT_ONE, service.getRepeatMode());
        assertEquals(sources.getString(R.string.img_repeatcurrent), full.findViewById(R.id.img_repeat_all).getContentDescription());
        click(full, R.id.img_repeat_all);
        assertEquals(RepeatMode.REPEAT_OFF, service.getRepeatMode());

        SeekBar bar = (SeekBar) full.findViewById(R.id.seek_bar_song_progress);
        drag(bar, 0.25f);
        // A quarter of 180 s is 45000 ms, and 10 s more makes 55 s, the "00:55" shown below; a
        // tolerance of 5 thousandths is 0.9 s.
        assertEquals(45000, service.getTrackCurrentTime(), 2000);
        host.idle(10000);
        progress();
        // The bar follows playback to within a second (of 180): it is set from the timer's reading.
        assertEquals(service.getTrackProgress(), bar.getProgress(), 5);
        assertEquals("00:55", text(full, R.id.txt_song_progress));

        // The queue icon swaps the cover for the queue, the cover icon swaps it back.
        click(full, R.id.img_player_queue);
        ListView queue = (ListView) sources.findViewById(R.id.dragList);
        assertEquals(View.VISIBLE, queue.getVisibility());
        // One row for each track of the three-track album in the queue.
        assertEquals(3, queue.getAdapter().getCount());
        click(full, R.id.img_player_cover_art);
        assertEquals(View.VISIBLE, sources.findViewById(R.id.flyt_album_cover).getVisibility());

        host.start.act("back");
        assertEquals(1f, sources.findViewById(R.id.flyt_album_cover).getScaleX(), 0.01);
    }

    /** The home screen, reached as a new user reaches it: through the introduction. */
    private Activity home() throws Exception {
        host.start.launch();
        // Four swipes move through the introduction, and Done leaves it for the home screen.
        for (String step : new String[] {"swipe", "swipe", "swipe", "swipe", "Done"}) {
            host.start.act(step);
        }
        // Screens install a crash handler as they start; clearing it leaves an exception on
        // another thread to the JVM's default handling rather than to the handler that calls
        // System.exit.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(host.start.top() instanceof HomeActivity);
        return host.start.top();
    }

    /** The audio sources with the sticky player, opened with a tap on the home screen's tile while an album plays. */
    private Activity sources(int firstId) throws Exception {
        home();
        host.playAlbum(firstId);
        // The album must be playing for the tile to show its title, which is the text acted on to
        // open the audio sources.
        host.start.act(host.playing());
        Activity top = host.start.top();
        assertTrue(top instanceof AudioSourcesActivity);
        return top;
    }

    private void click(Activity activity, int id) {
        // The search starts at the window's decor view, the root of every view the activity shows.
        click(activity.getWindow().getDecorView(), id);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // Gives the work the click posts time to run before the caller's assertions.
        host.idle(400);
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (1, 1), inside the view and well short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle(400);
    }

    /** A finger put down on the bar at that fraction of its track and lifted. */
    private void drag(SeekBar bar, float fraction) {
        // The touch point is measured along the track between the paddings; for example, a
        // 1000-pixel bar with 20 pixels of padding each side puts 0.5 at 20 + 0.5 * 960 = 500.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, move and up all happen at the same x, so the bar ends on the value under that
        // point.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        host.idle(400);
    }

    /** A horizontal swipe from the middle of the view by that many pixels. */
    private void swipe(View view, float dx) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves each cover a quarter of dx, 20 ms apart; with dx = -200 the finger passes
            // x - 50, x - 100, x - 150 and x - 200 before lifting at 80 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x + dx, y, 0));
        host.idle(400);
    }

    /** Waits for LocalPlayer's progress timer (800 ms, its own thread) and shows what it posted. */
    /** Waits for LocalPlayer's progress timer (every 800 ms of real time) to post, twice over on a loaded machine. */
    private static void progress() throws InterruptedException {
        // Real time has to pass because the timer runs on its own thread and cannot be advanced
        // through the looper.
        Thread.sleep(2000);
        // What the timer posted to the main looper runs only when that looper is idled, so the
        // widgets change here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The progress that the sticky player's circle draws. */
    private static int circle(Activity activity) throws Exception {
        // The value is read through reflection on the private mProgress field, so renaming that
        // field makes this fail with NoSuchFieldException.
        Field progress = CircularProgressBar.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        return progress.getInt(activity.findViewById(R.id.progressbar_song_time));
    }
}
