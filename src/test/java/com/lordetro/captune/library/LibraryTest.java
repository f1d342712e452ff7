/*
 * Walks the audio sources screen through the shelf from Shelf.Stocked, comparing the texts shown
 * after each tap with the stocked tracks. These are Morning Tone and Evening Tone by Alice Band on
 * Album One, and Quiet Hum by Bob Singer on Hums under Jazz, each 10:00 long. Some tests first add
 * to the media store, either a playlist with members or four more tracks. They then check that
 * opening or searching shows the expected rows and that a tapped track plays.
 */
package com.lordetro.captune.library;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordetro.captune.view.audiosource.AudioSourcesActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The music library on the audio sources screen: sources, categories, items, folders, search. */
public class LibraryTest extends Shelf.Stocked {

    @Test
    public void chooseSourceOpensItsTab() {
        List<String> sources = shelf.shown();
        assertTrue(sources.toString(), sources.containsAll(Arrays.asList("Favorites", "Playlists", "Music library", "Music folders", "Network music")));
        shelf.tap("Music library");
        assertEquals(Arrays.asList("Artists", "Albums", "Songs", "Genres", "Audiobooks", "Podcasts"), shelf.shown());
        shelf.tab("Audio sources");
        shelf.tap("Playlists");
        assertTrue(shelf.shown().toString(), shelf.shown().containsAll(Arrays.asList("My playlists", "Last added", "Most played", "Recently played")));
    }

    @Test
    public void libraryByArtistAlbumSongGenreAndOpenOne() {
        shelf.tap("Music library");
        shelf.tap("Artists");
        assertEquals(Arrays.asList("Alice Band", "Bob Singer"), shelf.shown());
        shelf.tap("Alice Band");
        // An artist page shows an All songs entry and the track count, then each album with its
        // artist.
        assertEquals(Arrays.asList("All songs", "2 Tracks", "Album One", "Alice Band"), shelf.shown());
        shelf.tab("Music library");
        shelf.tap("Albums");
        assertEquals(Arrays.asList("Album One", "Alice Band", "Hums", "Bob Singer"), shelf.shown());
        shelf.tap("Album One");
        // An album page gives its name and count, then for each track its number, duration, title
        // and artist.
        assertEquals(Arrays.asList("Album One", "2 tracks", "1", "10:00", "Morning Tone", "Alice Band",
                "2", "10:00", "Evening Tone", "Alice Band"), shelf.shown());
        shelf.tab("Music library");
        shelf.tap("Songs");
        // Songs come sorted by title, Evening before Morning before Quiet, each row as duration,
        // title, artist.
        assertEquals(Arrays.asList("10:00", "Evening Tone", "Alice Band", "10:00", "Morning Tone", "Alice Band",
                "10:00", "Quiet Hum", "Bob Singer"), shelf.shown());
        shelf.tab("Music library");
        shelf.tap("Genres");
        assertEquals(Arrays.asList("Jazz", "Rock"), shelf.shown());
        shelf.tap("Jazz");
        assertEquals(Arrays.asList("10:00", "Quiet Hum", "Bob Singer"), shelf.shown());
    }

    @Test
    public void foldersOpenTheDeviceThenTheFolderAndPlayItsTracks() {
        shelf.tap("Music folders");
        // emulated/0 is the only storage entry shown, and the temporary folder sits inside it.
        assertEquals(Arrays.asList("emulated/0"), shelf.shown());
        shelf.tap("emulated/0");
        assertTrue(shelf.shown().contains(tmp.getRoot().getName()));
        shelf.tap(tmp.getRoot().getName());
        List<String> files = shelf.shown();
        // Sorted first so the check does not depend on the order the folder's files are listed in.
        Collections.sort(files);
        assertEquals(Arrays.asList("Evening Tone.wav", "Morning Tone.wav", "Quiet Hum.wav"), files);
        shelf.tap("Quiet Hum.wav");
        // the media store's track: the folder's path is the one it holds
        assertEquals("Bob Singer", shelf.player().getPlayingTrack().getArtist());
        assertTrue(shelf.player().getPlayingTrack().getId() > 0);
    }

    @Test
    public void importedPlaylistPlaysTheTrackTappedInASearch() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        // The new playlist's id is parsed from the URI its insert returns, and its members URI is
        // built from that id.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external",
                ContentUris.parseId(shelf.media.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values)));
        int order = 0;
        for (String title : new String[] {"Morning Tone", "Evening Tone", "Quiet Hum"}) {
            try (Cursor track = shelf.media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.TITLE + "=?", new String[] {title}, null)) {
                // The first row's _ID becomes the member's AUDIO_ID.
                track.moveToFirst();
                values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, track.getLong(0));
                // Pre-increment gives play orders 1, 2 and 3 in the array's order.
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
                shelf.media.insert(members, values);
            }
        }
        shelf.tap("Playlists");
        shelf.tap("Mix");
        shelf.search("r"); // Morning Tone, and Quiet Hum by its artist
        shelf.tap("Quiet Hum");
        assertEquals("Quiet Hum", shelf.player().getPlayingTrack().getTitle());
    }

    @Test
    public void searchShowsFivePerSectionAndShowAll() throws Exception {
        // Four more titles containing Tone make six matches with Morning and Evening Tone, one
        // more than a section shows.
        for (String title : new String[] {"Noon Tone", "Night Tone", "Dawn Tone", "Dusk Tone"}) {
            shelf.track(title, "Dora", "Day", null);
        }
        shelf.tap("Music library");
        shelf.search("tone");
        List<String> found = shelf.shown();
        assertEquals(found.toString(), "Songs", found.get(0));
        assertEquals(found.toString(), "Show all songs", found.get(found.size() - 1));
        // Five 10:00 durations mean five song rows, though "tone" was searched in lower case and
        // the titles use Tone.
        assertEquals(found.toString(), 5, Collections.frequency(found, "10:00"));
        shelf.tap("Show all songs");
        // Show all lists all six matches, including Dusk Tone, the last one added.
        assertEquals(6, Collections.frequency(shelf.shown(), "10:00"));
        assertTrue(shelf.shown().contains("Dusk Tone"));
    }
}
