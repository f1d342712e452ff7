package com.lordetro.captune.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lordetro.captune.StartApp;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The player service as the installed app has it (StartApp's host), with audio files registered
 * with ShadowMediaPlayer and tracks built as the music library builds them.
 */
public final class PlayerHost {

    final StartApp start = new StartApp();
    public final Application app;
    public final PlayerControllerService service;

    public PlayerHost() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = start.install();
        service = (PlayerControllerService) start.service(new ComponentName(app, PlayerControllerService.class));
    }

    /** The base of test classes whose each test starts with the app installed and its player service bound. */
    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public abstract static class Hosted {

        PlayerHost host;

        @Before
        public void startService() throws Exception {
            host = new PlayerHost();
        }

        @After
        public void endService() {
            if (host != null) {
                host.close();
            }
        }
    }

    /** A library track of a registered audio file of that length. */
    static Track track(long id, String title, long durationMs) {
        String path = "/storage/emulated/0/Music/" + title + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        Track track = new LocalTrack();
        track.setTitle(title);
        track.setId(id);
        track.setArtist("Artist");
        track.setAlbum("Album");
        track.setAlbumID(7);
        track.setPath(path);
        track.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
        track.setTrackNumber(String.valueOf(id));
        track.setSongDuration(durationMs);
        track.setCategoryType(MusicCategoryType.TYPE_ALL_SONG);
        return track;
    }

    /**
     * Three library tracks of three minutes, played from the first (a row tap in the library).
     * Ids start at firstId, so that tests sharing the process keep apart in the database.
     */
    public List<Track> playAlbum(int firstId) {
        List<Track> tracks = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            tracks.add(track(firstId + i, "Song " + i, 180000));
        }
        service.addTracksToCurrentPlaylist(tracks, 0, true);
        idle(300);
        return tracks;
    }

    /** Lets that much time pass and runs the commands sent to the service meanwhile. */
    public void idle(long ms) {
        for (long left = ms; left >= 0; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(left, 0))));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    /**
     * Ends the service as the system does, and empties the process-wide queue, which outlives a
     * test in this process.
     */
    public void close() {
        service.onDestroy();
        // onDestroy saves the queue on a background thread: it must read it before it is emptied.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && pool.getActiveCount() + pool.getQueue().size() > 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        CurrentPlayList queue = CurrentPlayList.getInstance();
        queue.clearCurrentPlaylist();
        queue.setCurrentTrackPosition(0);
        queue.setRepeatMode(CurrentPlayList.RepeatMode.REPEAT_OFF);
        if (queue.isShuffled()) {
            queue.toggleShuffleMode();
        }
    }

    String playing() {
        Track t = service.getPlayingTrack();
        return t == null ? null : t.getTitle();
    }
}
