/*
 * Checks the player service's rules without its screens: how repeat and shuffle pick what follows
 * a finished track, when the queue stops, which finished tracks reach the generated most-played
 * and recently-played playlists, and how a file that cannot play is handled. Each test takes the
 * service from the shared host and queues an album with playAlbum. It then alternates host.idle,
 * whose argument the tests use as milliseconds of playback, with assertions on the playing title
 * and the service state.
 */
package com.lordetro.captune.player;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList.RepeatMode;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService.State;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.DatabaseConstants;
import com.lordetro.captune.persistence.PlaylistHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the player's jobs rest on: what plays next, the end of the queue, statistics, errors. */
public class PlayerRulesTest extends PlayerHost.Hosted {

    @Test
    public void repeatModesDecideWhatFollowsATrackAndTheQueueEnds() throws Exception {
        PlayerControllerService service = host.service;
        host.playAlbum(100);
        // Index 2 is the third entry, Song 3, the last of the three-track album, so the next track
        // end tests what happens at the end of the queue.
        service.changePlayingTrack(2);
        host.idle(300);

        // Repeat one: the finished track plays again; a skip by the user turns it off.
        service.setRepeatMode(RepeatMode.REPEAT_ONE);
        // 180500 ms is the 180-second track plus half a second, enough for the playing track to
        // end and the next one to start.
        host.idle(180500);
        assertEquals("Song 3", host.playing());
        assertEquals(State.PLAYING, service.getPlayerState());
        // The skip reaches the service as a start command carrying ACTION_NEXT, not as a direct
        // method call.
        PlayerControllerService.startPlayerService(host.app, PlayerControllerService.ACTION_NEXT, true, 0);
        host.idle(300);
        // From the last track, next wraps to Song 1, and the assertion below shows that the skip
        // also reset the mode to REPEAT_OFF.
        assertEquals("Song 1", host.playing());
        assertEquals(RepeatMode.REPEAT_OFF, service.getRepeatMode());

        // Repeat all: after the last track comes the first.
        service.changePlayingTrack(2);
        host.idle(300);
        service.setRepeatMode(RepeatMode.REPEAT_ALL);
        host.idle(180500);
        assertEquals("Song 1", host.playing());
        assertEquals(State.PLAYING, service.getPlayerState());

        // Repeat off: the queue ends after the last track and goes back to its start.
        service.setRepeatMode(RepeatMode.REPEAT_OFF);
        // Index 1 starts Song 2. The first wait ends it and Song 3 follows; the second wait ends
        // Song 3 with nothing after it.
        service.changePlayingTrack(1);
        host.idle(300);
        host.idle(180500);
        assertEquals("Song 3", host.playing());
        host.idle(180500);
        assertEquals(State.STOPPED, service.getPlayerState());
        // After the stop, the queue's first track is loaded again but is not played.
        assertEquals("Song 1", host.playing());
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingWithThePlayingOne() throws Exception {
        PlayerControllerService service = host.service;
        host.playAlbum(200);
        // Shuffle is switched on while Song 1 already plays, so the playing track stays first in
        // the shuffled order.
        service.toggleShuffleMode();
        Set<String> heard = new HashSet<>();
        heard.add(host.playing());
        assertEquals("Song 1", host.playing());
        host.idle(180500);
        heard.add(host.playing());
        host.idle(180500);
        heard.add(host.playing());
        // Three distinct titles over three plays of a three-track album means no track came twice.
        assertEquals(3, heard.size());
        // Without repeat, shuffle also ends after its last track.
        host.idle(180500);
        assertEquals(State.STOPPED, service.getPlayerState());
    }

    @Test
    public void aFinishedTrackCountsInMostAndRecentlyPlayed() throws Exception {
        PlayerControllerService service = host.service;
        List<Track> album = host.playAlbum(300);
        // The plays add up to Song 1 finished twice, Song 2 once, and Song 3 started but never
        // finished.
        host.idle(180500); // Song 1 ends
        service.changePlayingTrack(0);
        host.idle(300);
        host.idle(180500); // Song 1 again
        host.idle(180500); // then Song 2

        List<String> most = titles(DatabaseConstants.PLAYLIST_NAME_MOST_PLAYED, album);
        // Song 1 with two finished plays comes before Song 2 with one.
        assertEquals(Arrays.asList("Song 1", "Song 2"), most);
        List<String> recent = titles(DatabaseConstants.PLAYLIST_NAME_RECENTLY_PLAYED, album);
        assertEquals("Song 2", recent.get(0));
        // Song 3 started after Song 2 but had not ended, so a track counts only once it finishes.
        assertFalse(recent.contains("Song 3"));
    }

    @Test
    public void aFileThatFailsStopsWhenChosenAndIsSkippedOtherwise() throws Exception {
        PlayerControllerService service = host.service;
        Track broken = PlayerHost.track(401, "Broken", 180000);
        broken.setPath("/storage/emulated/0/Music/missing.mp3"); // not playable
        Track good = PlayerHost.track(402, "Good", 180000);
        Track first = PlayerHost.track(403, "First", 180000);

        // Broken comes first and is the track chosen to play.
        service.addTracksToCurrentPlaylist(new ArrayList<>(Arrays.asList(broken, good)), 0, true);
        host.idle(300);
        assertEquals(State.STOPPED, service.getPlayerState());
        assertEquals("Broken", host.playing());
        // Besides stopping, the failure is reported to the user as a toast with the not-supported
        // message.
        assertEquals(host.app.getString(R.string.player_file_not_supported_msg), ShadowToast.getTextOfLatestToast());

        service.addTracksToCurrentPlaylist(new ArrayList<>(Arrays.asList(first, broken, good)), 0, true);
        host.idle(300);
        // First plays to its end, then Broken's failure is passed over, and the extra 500 ms lets
        // Good start.
        host.idle(180500);
        host.idle(500);
        assertEquals("Good", host.playing());
        assertEquals(State.PLAYING, service.getPlayerState());
    }

    /** The titles in that generated playlist, in its order, of the tracks of this album. */
    private List<String> titles(String playlist, List<Track> album) {
        List<String> out = new ArrayList<>();
        // Keeps only this album's tracks, in the playlist's own order, so tracks from other albums
        // in the database cannot change the expected lists; List.contains matches through
        // Track.equals.
        for (Track t : PlaylistHelper.getTracksFromPlaylist(host.app, playlist, false, null)) {
            if (album.contains(t)) {
                out.add(t.getTitle());
            }
        }
        return out;
    }
}
