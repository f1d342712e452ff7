/*
 * Covers favourites, the user's Tidal playlists and queuing from a row's menu, with each test
 * starting logged in on the Tidal tab. more() taps a row's menu button and tap(dialog(), ...)
 * picks an option. A change is then checked after walking TIDAL, My music and a category again, so
 * it must show in the list built after that navigation.
 */
package com.lordetro.captune.tidal;

import android.app.Activity;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;

import java.util.Arrays;

import org.junit.Test;

import static com.lordetro.captune.tidal.TidalScreens.dialog;
import static com.lordetro.captune.tidal.TidalScreens.more;
import static com.lordetro.captune.tidal.TidalScreens.tap;
import static com.lordetro.captune.tidal.TidalScreens.texts;
import static com.lordetro.captune.tidal.TidalScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My music and favourites, the user's Tidal playlists, and queuing an album from its menu. */
public class TidalMyMusicTest extends TidalScreens.OnTidal {

    @Test
    public void aFavouriteTrackShowsInMyMusicAndLeavesIt() throws Exception {
        tap(sources, "Genres");
        tap(sources, "Jazz");
        tap(sources, "Late Set");
        // Adds the track from the album page so that it appears under My music.
        more(sources, "Midnight Walk");
        tap(dialog(), "Add to TIDAL favorites");

        tap(sources, "TIDAL");
        tap(sources, "My music");
        tap(sources, "Tracks");
        assertTrue(texts(sources).toString(), texts(sources).contains("Midnight Walk"));
        more(sources, "Midnight Walk");
        // The check looks for the artist text rather than the title.
        tap(dialog(), "Remove from TIDAL favorites");
        // The row's artist line is gone (the mini player may still show the title).
        assertFalse(texts(sources).toString(), texts(sources).contains("Milo Quartet"));
    }

    @Test
    public void myMusicListsFavouriteAlbumsArtistsAndPlaylists() throws Exception {
        tap(sources, "TIDAL playlists");
        tap(sources, "Relax");
        more(sources, "Jazz Evening");
        // A favourite playlist from the catalogue must then be listed next to the user's own
        // playlist.
        tap(dialog(), "Add to TIDAL favorites");

        tap(sources, "TIDAL");
        tap(sources, "My music");
        tap(sources, "TIDAL playlists");
        // Own and favourite playlists, merged.
        assertTrue(texts(sources).toString(), texts(sources).containsAll(Arrays.asList("Demo Road Trip", "Jazz Evening")));

        tap(sources, "TIDAL");
        tap(sources, "My music");
        tap(sources, "Artists");
        assertTrue(texts(sources).toString(), texts(sources).contains("Milo Quartet"));

        tap(sources, "TIDAL");
        tap(sources, "My music");
        tap(sources, "Albums");
        assertTrue(texts(sources).toString(), texts(sources).contains("Late Set"));
        more(sources, "Late Set");
        // Removing the album favourite must drop its row from the open list without navigating
        // again.
        tap(dialog(), "Remove from TIDAL favorites");
        assertFalse(texts(sources).toString(), texts(sources).contains("Late Set"));
    }

    @Test
    public void queueAnAlbumNextAndAPlaylistLast() throws Exception {
        tap(sources, "My music");
        tap(sources, "Albums");
        more(sources, "Late Set");
        tap(dialog(), "Play next");
        // After "Play next" the queue size read from CurrentPlayList must be 3.
        assertEquals(3, CurrentPlayList.getInstance().getCurrentPlayListSize());

        tap(sources, "TIDAL");
        tap(sources, "My music");
        tap(sources, "TIDAL playlists");
        more(sources, "Demo Road Trip");
        tap(dialog(), "Play last");
        // "Play last" grows the queue to 5, and the last entry, at index 4, must be the playlist's
        // track, so the playlist went to the end.
        assertEquals(5, CurrentPlayList.getInstance().getCurrentPlayListSize());
        assertEquals("Harbour Lights", CurrentPlayList.getInstance().getAllTracksFromNowPlayList().get(4).getTitle());
    }

    @Test
    public void createAPlaylistAddTracksRemoveOneAndDeleteIt() throws Exception {
        tap(sources, "Genres");
        tap(sources, "Jazz");
        tap(sources, "Late Set");
        more(sources, "Blue In Green Room");
        tap(dialog(), "Add to TIDAL playlist");
        // "Add to TIDAL playlist" starts a picker activity, which next() builds. The add button
        // opens a name dialog, and "Create" must finish the picker.
        Activity picker = screens.next(sources);
        picker.findViewById(R.id.img_add_playlist).performClick();
        type(dialog(), R.id.alert_edt_txt, "Night Set");
        tap(dialog(), "Create");
        assertTrue(picker.isFinishing());
        more(sources, "Midnight Walk");
        tap(dialog(), "Add to TIDAL playlist");
        // The second track goes into the existing "Night Set" by tapping it in a new picker, which
        // also finishes.
        picker = screens.next(sources);
        tap(picker, "Night Set");
        assertTrue(picker.isFinishing());

        tap(sources, "TIDAL");
        tap(sources, "My music");
        tap(sources, "TIDAL playlists");
        tap(sources, "Night Set");
        assertTrue(texts(sources).toString(), texts(sources).containsAll(Arrays.asList("Blue In Green Room", "Midnight Walk")));
        more(sources, "Blue In Green Room");
        // Removing one track must leave the other in the playlist.
        tap(dialog(), "Remove from playlist");
        assertFalse(texts(sources).toString(), texts(sources).contains("Blue In Green Room"));
        assertTrue(texts(sources).toString(), texts(sources).contains("Midnight Walk"));

        tap(sources, "TIDAL");
        tap(sources, "My music");
        tap(sources, "TIDAL playlists");
        more(sources, "Night Set");
        // Deleting "Night Set" must remove only it, with the user's other playlist still listed.
        tap(dialog(), "Delete TIDAL playlist");
        assertFalse(texts(sources).toString(), texts(sources).contains("Night Set"));
        assertTrue(texts(sources).toString(), texts(sources).contains("Demo Road Trip"));
    }
}
