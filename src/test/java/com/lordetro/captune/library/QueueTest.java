package com.lordetro.captune.library;

import android.view.View;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The queue: play a list, play next and last, reorder, remove, tap to play. */
public class QueueTest extends Shelf.Stocked {

    @Override
    void stock() throws IOException {
        super.stock();
        shelf.track("Last Note", "Carol", "Notes", "Jazz");
    }

    @Test
    public void queuePlayNextLastReorderRemoveTap() {
        shelf.tap("Music library");
        shelf.tap("Albums");
        shelf.tap("Album One");
        shelf.tap("Morning Tone");
        assertEquals(Arrays.asList("Morning Tone", "Evening Tone"), titles());
        assertEquals("Morning Tone", shelf.player().getPlayingTrack().getTitle());

        shelf.tab("Music library");
        shelf.tap("Genres");
        shelf.tap("Jazz");
        shelf.menu("Quiet Hum", "Play next");
        shelf.menu("Last Note", "Play last");
        assertEquals(Arrays.asList("Morning Tone", "Quiet Hum", "Evening Tone", "Last Note"), titles());

        shelf.touch(shelf.app.top().findViewById(R.id.flyt_player_control));
        View queue = shelf.app.top().findViewById(R.id.dragList);
        // The first full player shows the queue for a moment and flips back to the cover on a
        // timer of real time: a user waits for the cover before tapping the queue icon.
        for (int i = 0; i < 10 && queue.getVisibility() == View.VISIBLE; i++) {
            shelf.app.settle();
        }
        shelf.press(R.id.img_player_queue);
        shelf.drag(queue, "Last Note", "Quiet Hum");
        assertEquals(Arrays.asList("Morning Tone", "Last Note", "Quiet Hum", "Evening Tone"), titles());
        assertEquals("Morning Tone", shelf.player().getPlayingTrack().getTitle());

        shelf.menu(queue, "Quiet Hum", "Remove from queue");
        assertEquals(Arrays.asList("Morning Tone", "Last Note", "Evening Tone"), titles());

        shelf.tap(queue, "Evening Tone");
        assertEquals("Evening Tone", shelf.player().getPlayingTrack().getTitle());
        assertEquals(2, CurrentPlayList.getInstance().getPlayingTrackPosition());
    }

    /** The titles in the queue as shown (rows of duration, title, artist). */
    private List<String> titles() {
        List<String> texts = shelf.queue(), out = new ArrayList<>();
        for (int i = 1; i < texts.size(); i += 3) {
            out.add(texts.get(i));
        }
        return out;
    }
}
