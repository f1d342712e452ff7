package com.lordetro.captune.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The app's player. LocalPlayer gets its single instance through newPlayerInstance.
 */
public class SimpleCapTuneExoPlayer extends SimpleExoPlayer {

    protected SimpleCapTuneExoPlayer(Context context) {
        super(context);
    }

    /**
     * A new player, reporting to listeners on the calling thread.
     */
    public static SimpleExoPlayer newPlayerInstance(Context context) {
        return new SimpleCapTuneExoPlayer(context);
    }
}
