/*
 * Takes the app through a DlnaRun to the home screen with a DlnaStandIn running on loopback, then
 * opens the remote-music source from the player tile. The tests browse the server's folders, queue
 * whole folders, save a folder to a new playlist and play a server track on the phone. They also
 * check what happens when the server stops answering or leaves. Every wait goes through
 * DlnaRun.until, which advances the main looper and polls, because replies come from network
 * threads in real time. The h1200dp qualifier gives a tall screen, so more list rows are laid out
 * as children for row lookups by text.
 */
package com.lordetro.captune.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.stubs.dlna.DlnaStandIn;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.audiosource.PlayListSourcesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The network music source: media servers, their folders and their tracks played here. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1200dp")
public class DlnaBrowseTest {

    /**
     * The second argument turns volume control on, as chooseRenderer(true) does in the renderer
     * tests; the name gets a suffix of System.nanoTime() % 10000, a number from 0 to 9999.
     */
    private final DlnaStandIn standIn = new DlnaStandIn(0, true, "Test" + System.nanoTime() % 10000);
    private DlnaRun run;

    @Before
    public void openNetworkMusic() throws Exception {
        // The server starts before the DlnaRun, so it is already up when the app comes to the home
        // screen.
        standIn.start();
        run = new DlnaRun();
        ((HomeActivity) run.start.top()).onPlayerTileButtonClick();
        run.start.settle();
        run.start.act(run.start.top().getString(R.string.source_remote_music));
    }

    @After
    public void stopDevices() {
        // Stops the devices after each test so none stays up into the next one.
        standIn.stop();
    }

    @Test(timeout = 300000)
    public void browseServerAndFolderThenQueueTheFolder() throws Exception {
        run.tapRow(standIn.serverName());
        // Waits until both the Music folder and the Tone A track show at the server's root before
        // anything is tapped.
        run.until("the server's root", () -> run.row("Music") != null && run.row("Tone A") != null);

        // queued is taken before Play last; the folder holds two tracks, so the queue has to grow
        // by exactly 2.
        int queued = run.player().getCurrentPlaylistSize();
        run.row("Music").findViewById(R.id.img_folder_edit).performClick();
        clickMenu(R.string.play_last);
        run.until("the folder queued", () -> run.player().getCurrentPlaylistSize() == queued + 2);
        clickMenu(R.string.context_add_to_playlist);
        run.start.settle();
        // The top activity after Add to playlist is the playlist picker; its track list is filled
        // later and shown nowhere, so the test polls the private field until it is not null.
        Activity picker = run.start.top();
        run.until("the folder's tracks collected", () -> collected(picker) != null);
        run.start.act("@img_add_playlist");
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.alert_edt_txt)).setText("From the server");
        create.findViewById(R.id.positiveButton).performClick();
        // The new playlist, From the server, holds the folder's two tracks.
        assertEquals(2, PlaylistHelper.getTrackcountOfPlaylist(picker, "From the server", null));

        // a folder holding a sub-folder and a track: the tracks of both are queued
        int before = run.player().getCurrentPlaylistSize();
        run.row("More").findViewById(R.id.img_folder_edit).performClick();
        clickMenu(R.string.play_last);
        run.until("both folders' tracks queued", () -> run.player().getCurrentPlaylistSize() == before + 2);

        // Tapping into Music shows its tracks Tone B and Tone C.
        run.tapRow("Music");
        run.until("the folder's tracks", () -> run.row("Tone B") != null && run.row("Tone C") != null);
    }

    @Test(timeout = 300000)
    public void serverTrackPlaysOnThisDevice() throws Exception {
        run.tapRow(standIn.serverName());
        run.tapRow("Music");
        run.tapRow("Tone C");
        run.until("the track playing", () -> run.player().getPlayerState() == PlayerControllerService.State.PLAYING);
        // The track plays from the server's media URL for c, and its length of 30000 ms is carried
        // both on the Track and in the player's own duration.
        assertEquals(standIn.mediaUrl("c"), run.player().getPlayingTrack().getPath());
        assertEquals(30000, run.player().getPlayingTrack().getSongDuration());
        assertEquals(30000, run.player().getTrackDuration());
    }

    @Test(timeout = 300000)
    public void unreachableTrackIsNotPlayed() throws Exception {
        run.tapRow(standIn.serverName());
        run.until("the server's root", () -> run.row("Tone A") != null);
        // After stop(false) the server no longer answers, but its row is still there to tap; in
        // the last test, stop(true) is what is followed by the row leaving the list.
        standIn.stop(false);
        run.tapRow("Tone A");
        String notFound = run.start.top().getString(R.string.player_DLNA_song_not_found);
        run.until("the not-found message", () -> notFound.equals(ShadowToast.getTextOfLatestToast()));
        // Only playback is ruled out; no particular player state is required.
        assertTrue(run.player().getPlayerState() != PlayerControllerService.State.PLAYING);
    }

    @Test(timeout = 300000)
    public void serverThatGoesAwayLeavesTheList() throws Exception {
        run.until("the server listed", () -> run.row(standIn.serverName()) != null);
        // The row view is held before the server stops, because tapRow(View) taps it directly,
        // without waiting for a row by text.
        View server = run.row(standIn.serverName());
        standIn.stop(false);
        run.tapRow(server);
        String failed = run.start.top().getString(R.string.dlna_action_failed_msg);
        run.until("the failure message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // Started again and then stopped with true, after which the row has to leave the list
        // within until's 20-second limit.
        standIn.start();
        standIn.stop(true);
        run.until("the server gone", () -> run.row(standIn.serverName()) == null);
    }

    /** What the playlist picker collected from the folder (nothing on screen shows it). */
    private static Object collected(Activity picker) {
        // A missing or renamed mTrackList field surfaces as an AssertionError that wraps the
        // reflection failure.
        try {
            Field tracks = PlayListSourcesActivity.class.getDeclaredField("mTrackList");
            tracks.setAccessible(true);
            return tracks.get(picker);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the menu entry by its shown text in the latest AlertDialog's view tree and clicks it,
     * then waits for the dialog to close so the next step sees the menu's action done.
     */
    private void clickMenu(int text) throws InterruptedException {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // DlnaRun.find returns null when no view shows the text, and then performClick throws.
        View item = DlnaRun.find(menu.getWindow().getDecorView(), run.start.top().getString(text));
        item.performClick();
        run.until("the menu handled", () -> !menu.isShowing());
    }
}
