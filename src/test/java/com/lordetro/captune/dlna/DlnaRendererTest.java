package com.lordetro.captune.dlna;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.stubs.dlna.DlnaStandIn;
import com.lordetro.captune.utilities.TrackFactory;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.device.DeviceObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Renderers in the device list, the queue played on one, and local tracks streamed to it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1200dp")
public class DlnaRendererTest {

    private DlnaStandIn standIn;
    private DlnaRun run;

    /**
     * volume chooses whether the renderer offers volume control; the DlnaRun takes the app to the
     * home screen, and tapping the renderer's row makes it the output.
     */
    private void chooseRenderer(boolean volume) throws Exception {
        standIn = new DlnaStandIn(0, volume, "Test" + System.nanoTime() % 10000);
        standIn.start();
        run = new DlnaRun();
        run.tapRow(standIn.rendererName());
    }

    @After
    public void stopDevices() {
        standIn.stop();
    }

    /**
     * Builds a Track for the source through TrackFactory, sets its type, title and path, and hands
     * the one-item list to addTracksToPlayer; it returns once the renderer reports PLAYING.
     */
    private void play(AudioSourceType source, String path) throws InterruptedException {
        Track track = TrackFactory.getInstance().getTrack(source);
        track.setAudioSourceType(source);
        track.setTitle("Queued");
        track.setPath(path);
        ContextMenuHelper.addTracksToPlayer(run.start.top(), true, Collections.singletonList(track), 0, 0);
        run.until("the renderer playing", () -> "PLAYING".equals(standIn.rendererTransportState()));
    }

    @Test(timeout = 300000)
    public void chosenRendererPlaysPausesSeeksAndSetsVolume() throws Exception {
        chooseRenderer(true);
        play(AudioSourceType.DLNA, standIn.mediaUrl("c"));
        // For a DLNA track the renderer gets the server's URL as it is.
        assertEquals(standIn.mediaUrl("c"), standIn.rendererUri());
        PlayerControllerService player = run.player();
        // Tapping the chosen renderer again leaves playback in the PLAYING state.
        run.tapRow(standIn.rendererName());
        assertEquals(PlayerControllerService.State.PLAYING, player.getPlayerState());

        player.playPause();
        run.until("paused", () -> "PAUSED_PLAYBACK".equals(standIn.rendererTransportState()));
        player.playPause();
        run.until("resumed", () -> "PLAYING".equals(standIn.rendererTransportState()));
        // Seeks to 20000 ms; the renderer's position has to reach 20 s first, and then the time
        // the player reads back has to reach it too.
        player.seekTo(20000);
        run.until("the renderer's position", () -> standIn.rendererPositionMs() >= 20000);
        run.until("the position read back", () -> player.getTrackCurrentTime() >= 20000);
        player.setVolume(55);
        run.until("the volume", () -> standIn.rendererVolume() == 55);
        player.stopTrack(false);
        run.until("stopped", () -> "STOPPED".equals(standIn.rendererTransportState()));
    }

    @Test(timeout = 300000)
    public void localTrackIsStreamedToTheRendererByTheAppsServer() throws Exception {
        chooseRenderer(true);
        // The file holds 123456 zero bytes with a .wav suffix and is deleted when the JVM exits;
        // the renderer's fetched byte count must equal that size.
        File song = File.createTempFile("song", ".wav");
        song.deleteOnExit();
        Files.write(song.toPath(), new byte[123456]);
        play(AudioSourceType.LOCAL_MUSIC, song.getPath());
        String stream = standIn.rendererUri();
        assertTrue(stream, stream.startsWith("http://127.0.0.1:") && stream.endsWith("/stream"));
        assertEquals(123456, standIn.rendererFetchedBytes());
        // Another path on the same server, here /music, answers 400.
        HttpURLConnection other = (HttpURLConnection) new URL(stream.replace("/stream", "/music")).openConnection();
        assertEquals(400, other.getResponseCode());
    }

    @Test(timeout = 300000)
    public void rendererWithoutVolumeControlHasNoVolumeActions() throws Exception {
        chooseRenderer(false);
        // Waits until the app has found that the renderer lacks volume actions before anything is
        // played.
        run.until("volume actions checked", () -> !DeviceObserver.getInstance().isVolActionSupported());
        play(AudioSourceType.DLNA, standIn.mediaUrl("a"));
        // setVolume(80) does not reach the renderer: after the pause shows that commands still
        // arrive, its volume is still 30.
        run.player().setVolume(80);
        run.player().playPause();
        run.until("paused", () -> "PAUSED_PLAYBACK".equals(standIn.rendererTransportState()));
        assertFalse(DeviceObserver.getInstance().isVolActionSupported());
        assertEquals(30, standIn.rendererVolume());
    }
}
