/*
 * Stand-in for ExoPlayer (r2.2 API): a small replacement written for this project, holding only
 * the types and members the app uses. Playback runs through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player over one MediaPlayer. Events reach the listeners on the thread that created the
 * player: onPlayerStateChanged when playWhenReady or the state changes (READY once prepared,
 * ENDED at the end of the media, IDLE after stop or an error) and onPlayerError when the media
 * cannot be opened or played.
 */
public class SimpleExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final Context context;
    private final MediaPlayer mediaPlayer;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    /**
     * Read from timer threads through getDuration and getCurrentPosition.
     */
    private volatile boolean prepared;
    /**
     * A seek asked for before the media is prepared; applied once it is.
     */
    private volatile long pendingSeekMs = C.TIME_UNSET;

    protected SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the media and prepares it in the background. A Uri without a scheme is a file path.
     * A failure to open it is reported to onPlayerError after this returns.
     */
    public void prepare(MediaSource mediaSource) {
        eventHandler.removeCallbacksAndMessages(null);
        mediaPlayer.reset();
        prepared = false;
        Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        try {
            if (uri.getScheme() == null) {
                mediaPlayer.setDataSource(uri.toString());
            } else {
                mediaPlayer.setDataSource(context, uri);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            final IOException cause = e instanceof IOException ? (IOException) e : new IOException(e);
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(cause);
                }
            });
            return;
        }
        setState(STATE_BUFFERING);
    }

    /**
     * Plays when set and the media is prepared, otherwise pauses.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyStateChanged();
    }

    /**
     * Seeks in the prepared media, or remembers the position until it is prepared. Seeking after
     * the end makes the media ready again.
     */
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setState(STATE_READY);
        }
    }

    /**
     * The duration in ms, or C.TIME_UNSET until the media is prepared.
     */
    public long getDuration() {
        if (!prepared) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    /**
     * The position in ms; before the media is prepared, the pending seek or 0.
     */
    public long getCurrentPosition() {
        if (!prepared) {
            return pendingSeekMs == C.TIME_UNSET ? 0 : pendingSeekMs;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Stops playback and drops the media. playWhenReady is kept.
     */
    public void stop() {
        eventHandler.removeCallbacksAndMessages(null);
        mediaPlayer.reset();
        prepared = false;
        pendingSeekMs = C.TIME_UNSET;
        setState(STATE_IDLE);
    }

    /**
     * Frees the MediaPlayer; the player cannot be used afterwards.
     */
    public void release() {
        eventHandler.removeCallbacksAndMessages(null);
        prepared = false;
        mediaPlayer.release();
        listeners.clear();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingSeekMs != C.TIME_UNSET) {
            mediaPlayer.seekTo((int) pendingSeekMs);
            pendingSeekMs = C.TIME_UNSET;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        }
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(new IOException("MediaPlayer error " + what + ", " + extra));
        // Handled: MediaPlayer then does not also report a completion.
        return true;
    }

    private void reportError(IOException cause) {
        prepared = false;
        pendingSeekMs = C.TIME_UNSET;
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
