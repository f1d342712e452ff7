/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer: a small replacement written for
 * this project (no registry serves the YouTube player library). Only the members the app calls.
 * The stand-in player (YouTubePlayerFragment) keeps the video id it is given and plays nothing.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void release();

    boolean isPlaying();

    void setManageAudioFocus(boolean manageAudioFocus);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void cueVideo(String videoId);

    void play();

    void pause();

    void setFullscreen(boolean fullscreen);

    /** Something that can create a player, e.g. YouTubePlayerFragment. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    enum ErrorReason {
        EMPTY_PLAYLIST, NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN
    }
}
