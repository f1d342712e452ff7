/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerFragment: a small replacement
 * written for this project (no registry serves the YouTube player library). It shows a dark
 * placeholder box with the text "Video", reports a successful initialisation with a stand-in
 * player, and that player only keeps the video id it is cued with: it plays
 * nothing and fires no callbacks.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final StandInPlayer mPlayer = new StandInPlayer();

    public YouTubePlayerFragment() {
    }

    /**
     * Reports success to the listener on the main thread, after the current work, as the library
     * does once its service is bound.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, mPlayer, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout box = new FrameLayout(inflater.getContext());
        box.setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        TextView text = new TextView(inflater.getContext());
        text.setText("Video");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        box.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return box;
    }

    /** The id last given to cueVideo, or null (for tests and the placeholder). */
    public String getCuedVideoId() {
        return mPlayer.mVideoId;
    }

    private static final class StandInPlayer implements YouTubePlayer {
        private String mVideoId;

        @Override
        public void release() {
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void setManageAudioFocus(boolean manageAudioFocus) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        }

        @Override
        public void cueVideo(String videoId) {
            mVideoId = videoId;
        }

        @Override
        public void play() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }
    }
}
