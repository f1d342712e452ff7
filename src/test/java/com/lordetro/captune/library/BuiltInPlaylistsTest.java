/*
 * Checks the built-in lists through the shelf from Shelf.Stocked. A favourite added from a song's
 * menu shows up in Favorites and leaves it again when removed. Tracks played to their end fill
 * Recently played and Most played. Counts are read as the text shown right after a list's name,
 * and titles as the text right after each mm:ss duration.
 */
package com.lordetro.captune.library;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, most and recently played (kept up by playback), clearing. */
public class BuiltInPlaylistsTest extends Shelf.Stocked {

    @Test
    public void favouritesToggleFromTheTrackMenu() {
        shelf.tap("Music library");
        shelf.tap("Songs");
        shelf.menu("Quiet Hum", "Add to favorites");
        shelf.tab("Audio sources");
        assertEquals("1 tracks", after(shelf.shown(), "Favorites"));
        shelf.tap("Favorites");
        assertEquals(Arrays.asList("Quiet Hum"), titles(shelf.shown()));

        // Removing from inside the open Favorites list empties it at once, and the count on the
        // sources tab drops back to zero.
        shelf.menu("Quiet Hum", "Remove from favorites");
        assertEquals(Arrays.asList(), titles(shelf.shown()));
        shelf.tab("Audio sources");
        assertEquals("0 tracks", after(shelf.shown(), "Favorites"));
        shelf.tap("Music library");
        shelf.tap("Songs");
        shelf.menu("Quiet Hum", "Add to favorites");
    }

    @Test
    public void playedTracksFillRecentlyAndMostPlayedUntilCleared() {
        shelf.tap("Music library");
        shelf.tap("Albums");
        shelf.tap("Album One");
        shelf.tap("Morning Tone");
        // Letting Morning Tone run out moves playback on to the album's next track, which is then
        // played out too.
        listen();
        assertEquals("Evening Tone", shelf.player().getPlayingTrack().getTitle());
        listen();

        shelf.tab("Audio sources");
        shelf.tap("Playlists");
        assertEquals("2 tracks", after(shelf.shown(), "Recently played"));
        assertEquals("2 tracks", after(shelf.shown(), "Most played"));
        shelf.tap("Recently played");
        // Newest first: Evening Tone was played last.
        assertEquals(Arrays.asList("Evening Tone", "Morning Tone"), titles(shelf.shown()));

        shelf.tab("Playlists");
        // Clearing Recently played leaves the two Most played tracks in place.
        shelf.menu("Recently played", "Clear playlist");
        assertEquals("0 tracks", after(shelf.shown(), "Recently played"));
        assertEquals("2 tracks", after(shelf.shown(), "Most played"));
    }

    /** Lets the playing track run to its end. */
    private void listen() {
        shelf.app.settle();
        // Advances the main looper's clock by ten minutes, as long as the 10:00 durations the
        // library lists, with a settle call before and after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        shelf.app.settle();
    }

    /**
     * Asserts text is present, then returns the entry after its first occurrence; if text is the
     * last entry, get throws IndexOutOfBoundsException.
     */
    static String after(List<String> texts, String text) {
        assertTrue(texts + " lacks " + text, texts.contains(text));
        return texts.get(texts.indexOf(text) + 1);
    }

    /** The titles of track rows (duration, title, artist). */
    static List<String> titles(List<String> texts) {
        // An entry with two-digit minutes and seconds marks a row, and the next entry is taken as
        // its title: "1", "10:00", "Morning Tone", "Alice Band" gives just "Morning Tone", since a
        // track number like "1" does not match. The loop stops one short of the end, so a duration
        // in last place is dropped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i + 1 < texts.size(); i++) {
            if (texts.get(i).matches("\\d\\d:\\d\\d")) {
                out.add(texts.get(i + 1));
            }
        }
        return out;
    }
}
