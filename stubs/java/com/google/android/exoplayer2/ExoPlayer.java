/*
 * Stand-in for ExoPlayer (r2.2 API): a small replacement written for this project, holding only
 * the types and members the app uses. Playback runs through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Playback states and the listener a player reports to.
 */
public interface ExoPlayer {

    /**
     * Stopped, or failed; nothing is prepared.
     */
    int STATE_IDLE = 1;
    /**
     * Preparing; not yet able to play.
     */
    int STATE_BUFFERING = 2;
    /**
     * Prepared; plays at once when playWhenReady is set.
     */
    int STATE_READY = 3;
    /**
     * The media has played to its end.
     */
    int STATE_ENDED = 4;

    /**
     * Receives player events on the thread that created the player.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
