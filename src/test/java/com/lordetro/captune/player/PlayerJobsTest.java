/*
 * Robolectric tests of the player service, each starting from PlayerHost's installed app with
 * PlayerControllerService bound and the queue emptied after the test. host.idle advances the main
 * looper in 100 ms steps and hands each service intent started meanwhile to onStartCommand.
 * Commands sent as intents therefore only take effect after an idle, while direct service calls
 * act at once. LocalPlayer's progress and FFT timers run on their own threads, so checks of their
 * output wait with Thread.sleep in real time. Each test passes a different first id so that rows
 * in the shared database stay apart.
 */
package com.lordetro.captune.player;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList.RepeatMode;
import com.lordetro.captune.controller.audioplayer.FFTDataObserver;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService.State;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.audiosource.SDCardPreviewActivity;
import com.lordetro.captune.view.device.TrackProgressObserver;
import com.lordetro.captune.view.eq.VisualizerView;
import com.lordetro.captune.view.player.MediaControlReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's jobs through PlayerControllerService and LocalPlayer, as the app joins them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest extends PlayerHost.Hosted {

    @Test
    public void playPauseSeekSkipShuffleRepeatVolumeShowProgress() throws Exception {
        PlayerControllerService service = host.service;
        // Three 180 s tracks with ids 11, 12 and 13; the first starts playing after 300 ms of
        // idling.
        host.playAlbum(10);
        assertEquals(State.PLAYING, service.getPlayerState());
        assertEquals("Song 1", host.playing());

        long begin = service.getTrackCurrentTime();
        host.idle(30000);
        long at = service.getTrackCurrentTime();
        // The 150 ms tolerance covers the 100 ms steps of idle.
        assertEquals(30000, at - begin, 150);
        Thread.sleep(2000); // LocalPlayer's progress timer (800 ms) reports on its own thread; two periods on a loaded machine
        // Progress is on a 0 to 1000 scale. At 30300 ms into a 180000 ms track it is
        // 30300*1000/180000 = 168.
        assertEquals(at * 1000 / 180000, TrackProgressObserver.getInstance().getTrackProgress(), 1);

        // The player buttons send these commands.
        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_TOGGLE_PLAY, true, 0);
        // The toggle is only an intent until idle delivers it to onStartCommand.
        host.idle(300);
        assertEquals(State.PAUSED, service.getPlayerState());
        long paused = service.getTrackCurrentTime();
        host.idle(5000);
        // Five seconds of looper time must not move a paused track.
        assertEquals(paused, service.getTrackCurrentTime());
        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_TOGGLE_PLAY, true, 0);
        host.idle(300);
        assertEquals(State.PLAYING, service.getPlayerState());

        service.seekTo(90000);
        // idle(0) makes one pass with a 0 ms step, enough to deliver pending intents.
        host.idle(0);
        assertEquals(90000, service.getTrackCurrentTime(), 200);
        // 90000 of 180000 ms is half the track, 500 on the 0 to 1000 scale.
        assertEquals(500, service.getTrackProgress(), 2);

        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_NEXT, true, 0);
        host.idle(300);
        assertEquals("Song 2", host.playing());
        assertEquals(State.PLAYING, service.getPlayerState());
        // Song 2 is now about 10.3 s in, past the 4 s threshold of Previous.
        host.idle(10000);
        // Previous after more than 4 s restarts the track, within 4 s goes back.
        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_PREV, true, 0);
        host.idle(300);
        assertEquals("Song 2", host.playing());
        // The restart puts the track at 0, and the 300 ms of idling that follows shows as about
        // 300.
        assertEquals(300, service.getTrackCurrentTime(), 200);
        // At about 300 ms, within 4 s, so this Previous goes back to Song 1.
        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_PREV, true, 0);
        host.idle(300);
        assertEquals("Song 1", host.playing());

        // Turning shuffle on or off must not change the track that is playing.
        service.toggleShuffleMode();
        assertTrue(service.isShuffled());
        assertEquals("Song 1", host.playing());
        service.toggleShuffleMode();
        service.setRepeatMode(RepeatMode.REPEAT_ONE);
        // 181 s passes the end of the 180 s track. With REPEAT_ONE the same track plays again
        // instead of Song 2.
        host.idle(181000);
        assertEquals("Song 1", host.playing());
        assertEquals(State.PLAYING, service.getPlayerState());

        // setVolume takes a percentage of the stream maximum, with integer division. A maximum of
        // 15 would give 15*60/100 = 9.
        service.setVolume(60);
        AudioManager audio = (AudioManager) host.app.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void notificationButtonsSessionCallbackAndMediaKeysControlPlayback() throws Exception {
        PlayerControllerService service = host.service;
        // Ids 21 to 23, apart from the other tests.
        host.playAlbum(20);

        // In the background the service shows its notification; its buttons drive the player.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Applying the notification's RemoteViews builds real views whose button clicks send the
        // service's intents, which idle then delivers.
        View shown = notification.contentView.apply(host.app, new FrameLayout(host.app));
        shown.findViewById(R.id.img_view_notification_play).performClick();
        host.idle(300);
        assertEquals(State.PAUSED, service.getPlayerState());
        shown.findViewById(R.id.img_view_notification_play).performClick();
        host.idle(300);
        assertEquals(State.PLAYING, service.getPlayerState());
        shown.findViewById(R.id.img_view_notification_forward).performClick();
        host.idle(300);
        assertEquals("Song 2", host.playing());

        // The media session's callback, as the system hands it media buttons.
        MediaSessionCompat.Callback callback = sessionCallback(service);
        callback.onMediaButtonEvent(key(KeyEvent.KEYCODE_MEDIA_NEXT));
        host.idle(300);
        assertEquals("Song 3", host.playing());
        callback.onMediaButtonEvent(key(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        host.idle(300);
        assertEquals("Song 2", host.playing());
        callback.onMediaButtonEvent(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        host.idle(300);
        assertEquals(State.PAUSED, service.getPlayerState());
        callback.onMediaButtonEvent(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        host.idle(300);
        callback.onMediaButtonEvent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // No idle comes before this check, so the noisy intent must pause playback within the
        // callback call.
        assertEquals(State.PAUSED, service.getPlayerState());

        // The manifest receiver: headset hook (single toggles, double skips), pause, next,
        // previous, stop, and audio becoming noisy.
        MediaControlReceiver receiver = new MediaControlReceiver();
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_HEADSETHOOK));
        // One hook press followed by 400 ms is taken as a single press and toggles from paused to
        // playing.
        host.idle(400);
        assertEquals(State.PLAYING, service.getPlayerState());
        // Two presses 100 ms apart count as a double press, which skips from Song 2 to Song 3.
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_HEADSETHOOK));
        host.idle(100);
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_HEADSETHOOK));
        host.idle(600);
        assertEquals("Song 3", host.playing());
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        host.idle(300);
        assertEquals("Song 2", host.playing());
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_MEDIA_NEXT));
        host.idle(300);
        assertEquals("Song 3", host.playing());
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_MEDIA_PAUSE));
        host.idle(300);
        assertEquals(State.PAUSED, service.getPlayerState());
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_MEDIA_PLAY));
        host.idle(300);
        assertEquals(State.PLAYING, service.getPlayerState());
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_MEDIA_STOP));
        host.idle(300);
        assertEquals(State.STOPPED, service.getPlayerState());
        // PLAY after STOP must start playback again, not stay stopped.
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_MEDIA_PLAY));
        host.idle(300);
        assertEquals(State.PLAYING, service.getPlayerState());
        receiver.onReceive(host.app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.idle(300);
        assertEquals(State.PAUSED, service.getPlayerState());

        // The notification's close button ends playback and the notification.
        receiver.onReceive(host.app, key(KeyEvent.KEYCODE_MEDIA_PLAY));
        host.idle(300);
        notification = shadowOf(service).getLastForegroundNotification();
        notification.contentView.apply(host.app, new FrameLayout(host.app))
                .findViewById(R.id.img_view_notification_close).performClick();
        host.idle(300);
        assertEquals(State.STOPPED, service.getPlayerState());
        // Close both stops the player and takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void audioFileFromAnotherAppPlaysThenTheQueueComesBack() throws Exception {
        PlayerControllerService service = host.service;
        // Ids 31 to 33. Skipping to Song 2 makes the restored position something other than the
        // first track.
        host.playAlbum(30);
        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_NEXT, true, 0);
        host.idle(300);
        assertEquals("Song 2", host.playing());

        Uri shared = Uri.parse("content://com.example.files/voice/memo.m4a");
        // The shared content URI is registered as a 60 s file so that ShadowMediaPlayer can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, shared), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "audio/*");
        // setup() runs the preview activity through create, start and resume, which starts the
        // shared file through the same service.
        ActivityController<SDCardPreviewActivity> preview = Robolectric.buildActivity(SDCardPreviewActivity.class, view).setup();
        host.idle(300);
        Track previewed = service.getPlayingTrack();
        assertEquals(shared.toString(), previewed.getPath());
        assertEquals(State.PLAYING, service.getPlayerState());
        host.idle(10000);
        // The 300 ms tolerance allows for the idle step that started the preview.
        assertEquals(10000, service.getTrackCurrentTime(), 300);

        // Pausing the preview brings back the queue of three with Song 2 playing again.
        preview.pause();
        host.idle(1000);
        assertEquals(3, service.getCurrentPlaylistSize());
        assertEquals("Song 2", host.playing());
        assertEquals(State.PLAYING, service.getPlayerState());
    }

    @Test
    public void visualizerDrawsTheFftDataOfThePlayingTrack() throws Exception {
        // As the EQ tile does: a visualizer fed by the FFT observer.
        final VisualizerView visualizer = new VisualizerView(host.app, 0, 700, 200, false);
        // Only "fft_data_changed" notifications carry new FFT data for the view.
        Observer tile = (o, data) -> {
            if ("fft_data_changed".equals(data)) {
                visualizer.updateVisualizerFftData(FFTDataObserver.getInstance().getFFTData());
            }
        };
        FFTDataObserver.getInstance().addObserver(tile);
        host.playAlbum(40);
        Thread.sleep(1500); // LocalPlayer's FFT timer runs every 100 ms on its own thread, from 350 ms
        assertTrue(bars(visualizer) > 0);

        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_TOGGLE_PLAY, true, 0);
        host.idle(300);
        // Real time lets the FFT timer thread see the pause before the view is drawn again.
        Thread.sleep(1000);
        assertEquals(0, bars(visualizer));
    }

    @Test
    public void audiobookResumesWhereItStopped() throws Exception {
        PlayerControllerService service = host.service;
        // A 30 minute track tagged with the Audiobook genre; the song that follows is an ordinary
        // track.
        Track book = PlayerHost.track(41, "Chapter 1", 1800000);
        book.setGenre("Audiobook"); // from the file's tags, as the folder view reads them
        Track song = PlayerHost.track(42, "Song", 180000);
        service.addTracksToCurrentPlaylist(java.util.Arrays.asList(book, song), 0, true);
        host.idle(300);
        // The chapter plays for about 120 s before the skip.
        host.idle(120000);
        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_NEXT, true, 0);
        host.idle(300);
        assertEquals("Song", host.playing());
        host.idle(30000);

        // Going back must resume the chapter. The expected 115300 lies about 5 s before the
        // roughly 120 s played, with a 300 ms tolerance.
        service.changePlayingTrack(0);
        host.idle(300);
        assertEquals("Chapter 1", host.playing());
        assertEquals(115300, service.getTrackCurrentTime(), 300);
        // A song starts from the beginning.
        service.changePlayingTrack(1);
        host.idle(300);
        assertEquals(0, service.getTrackCurrentTime(), 300);
    }

    /**
     * Builds a media-button intent carrying only a key-down event, the form both the session
     * callback and the receiver are given here.
     */
    private static Intent key(int code) {
        long now = SystemClock.uptimeMillis();
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
    }

    /**
     * The test depends on this private field name; renaming the field makes the lookup throw
     * NoSuchFieldException.
     */
    private static MediaSessionCompat.Callback sessionCallback(PlayerControllerService service) throws Exception {
        Field field = PlayerControllerService.class.getDeclaredField("mMediaSessionCallback");
        field.setAccessible(true);
        return (MediaSessionCompat.Callback) field.get(service);
    }

    /** The number of bar columns drawn. */
    private static int bars(VisualizerView view) {
        // The size matches the VisualizerView built in the visualizer test.
        Bitmap bitmap = Bitmap.createBitmap(700, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        // Samples the bottom row every 10 px from x = 5, which gives 70 samples. Any pixel that is
        // not fully transparent counts as a drawn bar, so the result runs from 0 to 70.
        for (int x = 5; x < 700; x += 10) {
            if (bitmap.getPixel(x, 199) != 0) {
                drawn++;
            }
        }
        return drawn;
    }
}
