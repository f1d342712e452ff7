/*
 * Stand-in for ExoPlayer (r2.2 API): a small replacement written for this project, holding only
 * the types and members the app uses. Playback runs through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Media read from a Uri: a file path, or a file, content or http Uri. The stand-in player opens
 * the Uri itself, so the factories, handler and listener are not used.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Told about load errors.
     */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    /**
     * Stand-in only: the Uri the player opens.
     */
    public Uri getUri() {
        return uri;
    }
}
