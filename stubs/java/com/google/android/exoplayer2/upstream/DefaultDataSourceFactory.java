/*
 * Stand-in for ExoPlayer (r2.2 API): a small replacement written for this project, holding only
 * the types and members the app uses. Playback runs through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * The default data source factory; a marker here, as the stand-in player reads the media itself.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
