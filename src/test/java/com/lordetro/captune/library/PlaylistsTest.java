/*
 * Robolectric UI test that drives the audio sources screen through Shelf over a media store seeded
 * with three tracks. It creates an own playlist and fills it in tap order, reorders it by
 * dragging, and renames it. It then copies a playlist written straight into the media store into
 * the own playlists, and deletes the renamed one while the copy stays.
 */
package com.lordetro.captune.library;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.lordetro.captune.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Built-in and own playlists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaylistsTest {

    /**
     * A fresh folder for each test holds the track files that Shelf writes and registers.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Shelf shelf;
    /**
     * Media store id of "Evening Tone", kept so that the test can later make it the one member of
     * a playlist inserted directly into the store.
     */
    private long evening;

    @Before
    public void library() throws Exception {
        shelf = new Shelf(tmp.getRoot());
        shelf.track("Morning Tone", "Alice Band", "Album One", "Rock");
        evening = shelf.track("Evening Tone", "Alice Band", "Album One", "Rock");
        shelf.track("Quiet Hum", "Bob Singer", "Hums", "Jazz");
        shelf.open();
    }

    @Test
    public void ownPlaylistCreateAddReorderRenameCopyDelete() throws Exception {
        // The tap order of songs in the library sets the playlist order: Quiet Hum first, then
        // Morning Tone, as the assertion below expects.
        shelf.tap("Playlists");
        shelf.press(R.id.img_actionbar_addplaylist);
        shelf.answer("Road", "Create");
        shelf.tap("Music library");
        shelf.tap("Songs");
        shelf.tap("Quiet Hum");
        shelf.tap("Morning Tone");
        shelf.press(R.id.txt_actionbar_playlist_done);
        // after() reads the text that follows the row titled "Road" on the page, which is its
        // track count.
        assertEquals("2 tracks", BuiltInPlaylistsTest.after(shelf.shown(), "Road"));

        shelf.tap("Road");
        assertEquals(Arrays.asList("Quiet Hum", "Morning Tone"), BuiltInPlaylistsTest.titles(shelf.shown()));
        // Long-pressing Morning Tone and dropping it on Quiet Hum, the first row, moves Morning
        // Tone to the front.
        shelf.drag(shelf.page(), "Morning Tone", "Quiet Hum");
        assertEquals(Arrays.asList("Morning Tone", "Quiet Hum"), BuiltInPlaylistsTest.titles(shelf.shown()));

        shelf.tab("Playlists");
        shelf.menu("Road", "Rename playlist");
        shelf.answer("Trip", "OK");
        shelf.tab("Playlists");
        assertFalse(shelf.shown().contains("Road"));
        shelf.tap("Trip");
        // The rename keeps both the members and their dragged order.
        assertEquals(Arrays.asList("Morning Tone", "Quiet Hum"), BuiltInPlaylistsTest.titles(shelf.shown()));

        // Mix is inserted into the media store directly, not through the app's create dialog, so
        // it is listed under Audio sources > Playlists, where the copy menu item applies.
        long mix = ContentUris.parseId(shelf.media.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name("Mix")));
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, evening);
        // PLAY_ORDER 1 makes Evening Tone the only member, so the copy must show a count of one.
        member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 1);
        shelf.media.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", mix), member);
        shelf.tab("Audio sources");
        shelf.tap("Playlists");
        shelf.menu("Mix", "Copy to my playlists");
        shelf.answer("Mix copy", "OK");
        // The count text reads "N tracks" for any N, so one track shows as "1 tracks".
        assertEquals("1 tracks", BuiltInPlaylistsTest.after(shelf.shown(), "Mix copy"));

        shelf.menu("Trip", "Delete playlist");
        // Deleting Trip must leave the copied playlist in place.
        assertFalse(shelf.shown().contains("Trip"));
        assertTrue(shelf.shown().contains("Mix copy"));
    }

    /**
     * Values holding only the playlist NAME column, which is all the playlist insert above needs.
     */
    private static ContentValues name(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        return values;
    }
}
