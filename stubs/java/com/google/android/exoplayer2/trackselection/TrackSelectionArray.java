/*
 * Stand-in for ExoPlayer (r2.2 API): a small replacement written for this project, holding only
 * the types and members the app uses. Playback runs through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * The selected tracks; only passed to listeners, which ignore it.
 */
public final class TrackSelectionArray {
}
