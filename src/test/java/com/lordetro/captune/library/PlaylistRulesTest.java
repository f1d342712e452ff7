/*
 * Checks rules held below the screens by calling the player service, PlaylistHelper and the
 * playlist table directly, with a Shelf stocked with 27 tracks, Tone 00 to Tone 26, by one artist
 * on one album. It covers refusing a new playlist once 999 are stored and how a drag in the queue
 * reorders it while the playing track keeps playing. It also covers how recorded plays fill
 * Recently played, newest first and capped at 25, and Most played.
 */
package com.lordetro.captune.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.DBHelper;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the playlists and the queue: the playlist limit, the order after a drop, recently played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaylistRulesTest {

    /**
     * Gives each test a fresh root folder, which the Shelf is built on.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Shelf shelf;
    private Context context;

    @Before
    public void library() throws Exception {
        shelf = new Shelf(tmp.getRoot());
        for (int i = 0; i < 27; i++) {
            // Zero-padded so the titles sort as their numbers do, which the later subList and
            // index checks rely on.
            shelf.track(String.format("Tone %02d", i), "Alice Band", "Album One", null);
        }
        shelf.open();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aThousandthPlaylistIsRefused() {
        // below the limit the same button asks for a name (ownPlaylistCreate... in PlaylistsTest)
        addPlaylists(1, 999);
        // Clearing ShadowDialog first means a dialog left over from setup cannot be taken for one
        // shown by this press.
        ShadowDialog.reset();
        shelf.press(R.id.img_actionbar_addplaylist);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(context.getString(R.string.playlists_max_reached_msg), ShadowToast.getTextOfLatestToast());
    }

    private void addPlaylists(int first, int last) {
        // Rows go straight into table_playlist in one transaction, first and last both included,
        // so 1 to 999 adds 999 rows; without setTransactionSuccessful, endTransaction would roll
        // them back.
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();
        db.beginTransaction();
        for (int i = first; i <= last; i++) {
            ContentValues row = new ContentValues();
            row.put("title", "List " + i);
            row.put("type", MusicCategoryType.TYPE_USER_GENERATED.name());
            db.insert("table_playlist", null, row);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Test
    public void aDropMovesOneTrackAndThePlayingTrackStaysPlaying() {
        PlayerControllerService player = shelf.player();
        player.addTracksToCurrentPlaylist(songs().subList(0, 4), 1, true);
        shelf.app.settle();
        // the queue list reports drop(from, to) to the service as the activity does
        player.sortTrack(0, 3);
        // sortTrack(from, to) takes the track out at from and puts it in at to: [00, 01, 02, 03]
        // with (0, 3) gives [01, 02, 03, 00]. The asserts show Tone 01 as the playing track, and
        // its position follows it: 0 here, still 0 after (3, 1), and 2 after (0, 2) moves Tone 01
        // itself.
        assertEquals(Arrays.asList("Tone 01", "Tone 02", "Tone 03", "Tone 00"), queue());
        assertEquals(0, CurrentPlayList.getInstance().getPlayingTrackPosition());
        player.sortTrack(3, 1);
        assertEquals(Arrays.asList("Tone 01", "Tone 00", "Tone 02", "Tone 03"), queue());
        assertEquals(0, CurrentPlayList.getInstance().getPlayingTrackPosition());
        player.sortTrack(0, 2);
        assertEquals(Arrays.asList("Tone 00", "Tone 02", "Tone 01", "Tone 03"), queue());
        assertEquals(2, CurrentPlayList.getInstance().getPlayingTrackPosition());
        assertEquals("Tone 01", player.getPlayingTrack().getTitle());
    }

    @Test
    public void recentlyPlayedIsNewestFirstAndKeeps25() throws Exception {
        List<Track> songs = songs();
        for (Track song : songs) {
            // Each of the 27 songs is recorded once in list order, with a 2 ms pause so each play
            // gets a later clock reading than the one before.
            PlaylistHelper.updateStatsTable(context, song, null);
            Thread.sleep(2);
        }
        // Tone 05 is recorded again, so it is both the newest play and the only song with two.
        PlaylistHelper.updateStatsTable(context, songs.get(5), null);
        List<String> recent = titles(PlaylistHelper.getTracksFromPlaylist(context, "Recently Played", false, null));
        List<String> expected = new ArrayList<>();
        expected.add("Tone 05");
        // Expected order: Tone 05, then Tone 26 down to Tone 06 (21 titles) and Tone 04, 03, 02,
        // which makes 25; Tone 01 and Tone 00, the oldest, fall off.
        for (int i = 26; expected.size() < 25; i--) {
            if (i != 5) {
                expected.add(String.format("Tone %02d", i));
            }
        }
        assertEquals(expected, recent);
        List<String> most = titles(PlaylistHelper.getTracksFromPlaylist(context, "Most Played", false, null));
        assertEquals("Tone 05", most.get(0));
    }

    @Test
    public void mostPlayedKeepsATrackPlayedAgainWhenFull() {
        // The first 25 songs, Tone 00 to Tone 24, played twice over fill Most played, and the last
        // one replayed, Tone 24, must still be in the list.
        List<Track> songs = songs().subList(0, 25);
        for (int pass = 0; pass < 2; pass++) {
            for (Track song : songs) {
                PlaylistHelper.updateStatsTable(context, song, null);
            }
        }
        List<String> most = titles(PlaylistHelper.getTracksFromPlaylist(context, "Most Played", false, null));
        assertEquals(25, most.size());
        assertTrue(most.contains("Tone 24"));
    }

    private List<Track> songs() {
        // All songs as the music library source returns them; the count of 27 confirms the setup
        // before any test uses the list.
        List<Track> songs = new MusicLibraryAudioSource().getAllTrackByType(context, MusicCategoryType.TYPE_ALL_SONG, 0);
        assertTrue(songs.size() == 27);
        return songs;
    }

    private static List<String> queue() {
        // Titles of the now-playing list in queue order.
        return titles(CurrentPlayList.getInstance().getAllTracksFromNowPlayList());
    }

    private static List<String> titles(List<Track> tracks) {
        List<String> out = new ArrayList<>();
        for (Track track : tracks) {
            out.add(track.getTitle());
        }
        return out;
    }
}
