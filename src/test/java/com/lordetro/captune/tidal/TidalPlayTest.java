package com.lordetro.captune.tidal;

import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import org.junit.Before;
import org.junit.Test;

import static com.lordetro.captune.tidal.TidalScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Playing a Tidal track: the stream URL is fetched and played; a track that can't be streamed is skipped. */
public class TidalPlayTest extends TidalScreens.OnTidal {

    @Override
    void onSources() {
        // Robolectric's network is mobile: the user allows streaming over it.
        TidalUserPreference.setTidalUseCellularData(sources, true);
    }

    @Before
    public void openAlbum() {
        tap(sources, "Genres");
        tap(sources, "Jazz");
        tap(sources, "Late Set");
    }

    private static Track now() {
        return CurrentPlayList.getInstance().getTrack(CurrentPlayList.TrackAction.TRACK_NOW, false);
    }

    @Test
    public void playATrackStreamsItsUrl() throws Exception {
        tap(sources, "Blue In Green Room");
        assertEquals("Blue In Green Room", now().getTitle());
        assertEquals(PlayerControllerService.State.PLAYING, sources.getPlayerService().getPlayerState());
        assertTrue(now().getPath(), now().getPath().matches("http://127\\.0\\.0\\.1:\\d+/media/4011\\.wav"));
        assertEquals(3, CurrentPlayList.getInstance().getCurrentPlayListSize());
    }

    @Test
    public void aTrackThatCannotBeStreamedIsSkipped() throws Exception {
        // Tapped, it is refused; reached in the queue, the player goes past it.
        tap(sources, "Unreleased Take");
        assertEquals(0, CurrentPlayList.getInstance().getCurrentPlayListSize());
        tap(sources, "Blue In Green Room");
        sources.getPlayerService().playNextTrack(true);
        TidalScreens.idle();
        assertEquals("Midnight Walk", now().getTitle());
        assertTrue(now().getPath(), now().getPath().endsWith("/media/4013.wav"));
    }
}
