/*
 * Browses the Tidal tab, on which each test starts logged in with the tab open. Paths are walked
 * by tapping visible text, and tapping "TIDAL" returns to the tab's start between paths. texts()
 * collects every adapter row, including those off screen, so absence checks really mean a title
 * was not loaded yet.
 */
package com.lordetro.captune.tidal;

import com.lordetro.captune.R;

import java.util.Arrays;

import org.junit.Test;

import static com.lordetro.captune.tidal.TidalScreens.tap;
import static com.lordetro.captune.tidal.TidalScreens.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browse what's new, rising, moods, genres, albums and playlists; search; paging. */
public class TidalBrowseTest extends TidalScreens.OnTidal {

    @Test
    public void browseGenresAlbumsAndMoods() throws Exception {
        tap(sources, "Genres");
        tap(sources, "Pop");
        // The genre page shows two of each; "More" pages through all four albums.
        assertTrue(texts(sources).containsAll(Arrays.asList("Pop Party", "Weekend Mix", "Blue Hours", "Paper Lights EP")));
        // Absent until the list is paged further, although the tab holds it as a later album.
        assertFalse(texts(sources).contains("Night Drive"));
        tap(sources, "Blue Hours");
        assertTrue(texts(sources).toString(), texts(sources).containsAll(Arrays.asList("Morning Light", "Slow Rivers")));

        tap(sources, "TIDAL");
        tap(sources, "TIDAL playlists");
        tap(sources, "Relax");
        tap(sources, "Jazz Evening");
        assertTrue(texts(sources).toString(), texts(sources).containsAll(Arrays.asList("Blue In Green Room", "Midnight Walk")));
    }

    @Test
    public void whatsNewAndRising() throws Exception {
        tap(sources, "What's new");
        tap(sources, "Recommended");
        assertTrue(texts(sources).containsAll(Arrays.asList("Jazz Evening", "Weekend Mix")));
        tap(sources, "TIDAL");
        tap(sources, "Rising");
        assertTrue(texts(sources).containsAll(Arrays.asList("Night Drive", "Paper Lights EP", "Paper Lights")));
    }

    @Test
    public void searchAllThenMoreOfOne() throws Exception {
        // The search is started by calling the query listener directly. The idle then applies the
        // request's result before the texts are read.
        sources.onQueryTextChange("light");
        TidalScreens.idle();
        // Three of each kind, then all the tracks under "More".
        assertTrue(texts(sources).toString(), texts(sources).containsAll(Arrays.asList("Harbour Lights", "Paper Lights EP", "Morning Light")));
        // This track is only listed once "More" has loaded all tracks.
        assertFalse(texts(sources).contains("Static Hearts"));
        tap(sources, "More");
        assertTrue(texts(sources).toString(), texts(sources).containsAll(Arrays.asList("Static Hearts", "Glass Garden")));
    }
}
