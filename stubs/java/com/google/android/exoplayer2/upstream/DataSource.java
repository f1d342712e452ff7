/*
 * Stand-in for ExoPlayer (r2.2 API): a small replacement written for this project, holding only
 * the types and members the app uses. Playback runs through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

/**
 * A source of media data.
 */
public interface DataSource {

    /**
     * Makes data sources; a marker here, as the stand-in player reads the media itself.
     */
    interface Factory {
    }
}
