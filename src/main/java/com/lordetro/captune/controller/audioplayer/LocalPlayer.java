/*
 * Plays a Track through one shared ExoPlayer instance and passes playback events on to listeners
 * that callers register. setMusicDataSource chooses the track, and playTrack then either builds a
 * new media source or resumes the one already loaded. The player's state callback starts two
 * timers once playback is wanted and ready. It stops them, and sends an all-zero spectrum array,
 * when playback is paused, ended, idle or stopped. java.util.Timer runs those ticks on background
 * threads, so spectrum and progress listeners are called off the thread that registered them.
 */
package com.lordetro.captune.controller.audioplayer;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lordetro.captune.R;
import com.lordetro.captune.awe.AudioWeaverLibrary;
import com.lordetro.captune.exoplayer.CapTuneExtractorsFactory;
import com.lordetro.captune.exoplayer.SimpleCapTuneExoPlayer;
import com.lordetro.captune.model.bo.track.Track;

import java.util.Timer;
import java.util.TimerTask;

public class LocalPlayer implements ExoPlayer.EventListener, IPlayer {
    private static final String TAG = "LocalPlayer";
    /**
     * Static but filled from a resource in the constructor; it is the top of the scale that
     * getProgress maps positions onto.
     */
    private static int sProgressBarUpperRange;
    /**
     * The one instance handed out by getLocalPlayerInstance; relaseResources sets it back to null.
     */
    private static LocalPlayer sLocalPlayer;
    /**
     * Never written, so it stays zero-filled; clearFFTData sends it to blank the listener's
     * spectrum display.
     */
    private static float[] fftEmptyData = new float[70];

    private Track currentTrack;
    private SimpleExoPlayer player;
    /**
     * One-shot flag: set when setMusicDataSource receives the track already loaded, it tells
     * playTrack to skip stop and prepare, and playTrack clears it.
     */
    private boolean mDoResume;
    private Timer mFftTimer;
    private Timer mProgressTimer;
    private DataSource.Factory dataSourceFactory;
    /**
     * Reused buffer filled in place on each spectrum tick, so listeners get the same array object
     * each time and its contents change under them on the next tick.
     */
    private float[] fftData = new float[70];
    private TimerTask mFFTTimerTask;
    private IOnTrackProgressListener mOnTrackProgressListener;
    private IOnTrackCompletionListener mOnTrackCompletionListener;
    private IOnPlayerErrorListener mOnErrorListener;
    private IOnFftDataReceivedListener mOnFftDataReceivedListener;

    /**
     * Builds the player, registers this object for its events, and reads the progress-bar range
     * once.
     */
    private LocalPlayer(Context context) {
        player = SimpleCapTuneExoPlayer.newPlayerInstance(context);
        player.addListener(this);
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "CapTune"));
        Resources resource = context.getResources();
        sProgressBarUpperRange = resource.getInteger(R.integer.song_progress_bar_upper_range);

    }

    /**
     * Creates the instance on first use only, so the context passed on later calls is ignored.
     */
    public static LocalPlayer getLocalPlayerInstance(Context context) {
        if (sLocalPlayer == null) {
            sLocalPlayer = new LocalPlayer(context);
        }
        return sLocalPlayer;
    }

    @Override
    public void setOnTrackCompletionListener(IOnTrackCompletionListener trackCompletionListener) {

        this.mOnTrackCompletionListener = trackCompletionListener;

    }

    @Override
    public void removeOnTrackCompletionListener() {

        this.mOnTrackCompletionListener = null;

    }

    @Override
    public void setOnErrorListener(IOnPlayerErrorListener errorListener) {

        this.mOnErrorListener = errorListener;

    }

    @Override
    public void removeOnErrorListener() {

        this.mOnErrorListener = null;

    }

    @Override
    public void setOnProgressListener(IOnTrackProgressListener progressListener) {

        this.mOnTrackProgressListener = progressListener;

    }

    @Override
    public void removeOnProgressListener() {

        this.mOnTrackProgressListener = null;

    }

    @Override
    public void setOnFftDataReceivedListener(IOnFftDataReceivedListener fftDataReceivedListener) {

        this.mOnFftDataReceivedListener = fftDataReceivedListener;

    }

    @Override
    public void removeFftDataReceivedListener() {

        this.mOnFftDataReceivedListener = null;

    }

    /**
     * The track path is parsed as a Uri and read through the app's extractor factory; no event
     * handler or listener is attached to the source itself.
     */
    private void preparePlayback(Track track) {
        Uri uri = Uri.parse(track.getPath());
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new CapTuneExtractorsFactory(), null, null);
        player.prepare(mediaSource);

    }

    @Override
    public void setMusicDataSource(Track audioTrack) {

        // For the same track, currentTrack is kept and resume is flagged. For example, calling
        // setMusicDataSource(t) twice and then playTrack(0) only sets play-when-ready, so playback
        // continues from the current position.
        if (currentTrack != null && currentTrack.equals(audioTrack)) {
            mDoResume = true;
            return;
        }
        currentTrack = audioTrack;
        mDoResume = false;
    }

    @Override
    public synchronized void playTrack(long trackTime) {
        if (currentTrack != null) {
            if (!mDoResume) {
                player.stop();
                preparePlayback(currentTrack);
            }
            mDoResume = false;
            player.setPlayWhenReady(true);
            if (trackTime > 0) {
                player.seekTo(trackTime);
            }
        }

    }

    @Override
    public void pauseTrack() {
        player.setPlayWhenReady(false);
    }

    /**
     * Clearing currentTrack means the next setMusicDataSource always loads a fresh source, even
     * for the same track.
     */
    @Override
    public void stopTrack() {
        player.stop();
        currentTrack = null;
        mDoResume = false;
        clearFFTData();
        clearTimers();
    }

    @Override
    public Track getTrack() {
        return currentTrack;
    }

    /**
     * Clamps to the known duration. With a duration of 200000 ms, seekTo(-5) becomes 0 and
     * seekTo(250000) becomes 200000; while the duration is unset, any request seeks to 0.
     */
    @Override
    public void seekTo(long seekTo) {
        long progress;
        if (player.getDuration() != C.TIME_UNSET) {
            progress = Math.min(Math.max(0, seekTo), (int) player.getDuration());
        } else {
            progress = 0;
        }
        player.seekTo(progress);
    }


    /**
     * Returns 0 when no track is set or the duration is still unknown; the cast narrows the long
     * to int.
     */
    private int getDuration() {
        if (currentTrack != null && player.getDuration() != C.TIME_UNSET) {
            return (int) player.getDuration();
        }
        return 0;
    }

    /**
     * Also gated on a known duration, so the position reads 0 until the player knows the length.
     */
    private int getCurrentPosition() {
        if (currentTrack != null && player.getDuration() != C.TIME_UNSET) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }


    @Override
    public long getTrackDuration() {
        long trackDuration = getDuration();
        return trackDuration;
    }

    @Override
    public long getTrackCurrentTime() {
        return getCurrentPosition();
    }

    @Override
    public int getProgress() {
        // The zero check prevents division by zero before the duration is known. For example,
        // position 30000 of 120000 with an upper range of 1000 gives 250.
        if(getDuration()==0){
            return 0;
        }
        return (int) (((double) getTrackCurrentTime() / (double) getDuration()) * sProgressBarUpperRange);
    }

    @Override
    public void relaseResources(boolean isExited) {

        stopTrack();
        player.release();
        sLocalPlayer = null;
    }

    private float[] getFFTData() {
        // AudioWeaverLibrary fills the shared fftData buffer, which is then returned.
        AudioWeaverLibrary.getFFTdata(fftData);
        return fftData;
    }

    private void clearFFTData() {

        if (mOnFftDataReceivedListener != null) {

            mOnFftDataReceivedListener.onFftDataReceived(fftEmptyData);
        }

    }


    /**
     * The null checks keep at most one timer of each kind, although STATE_READY can arrive again,
     * for example after a seek. Spectrum ticks every 100 ms after a 350 ms delay, and progress
     * ticks every 800 ms.
     */
    private void createTimers() {

        if (mFftTimer == null) {
            mFftTimer = new Timer();

            mFFTTimerTask = new TimerTask() {

                @Override
                public void run() {

                    if (mOnFftDataReceivedListener != null) {

                        mOnFftDataReceivedListener.onFftDataReceived(getFFTData());

                    }

                }
            };

            mFftTimer.scheduleAtFixedRate(mFFTTimerTask, 350L, 100L);
        }

        if (mProgressTimer == null) {
            mProgressTimer = new Timer();
            TimerTask mProgressTimerTask = new TimerTask() {

                @Override
                public void run() {

                    // Copying the field first means that a listener removed between the check and
                    // the call cannot cause a null call.
                    IOnTrackProgressListener progressListener = mOnTrackProgressListener;
                    if (progressListener != null) {
                        progressListener.onTrackProgress(getProgress());
                    }

                }
            };
            mProgressTimer.scheduleAtFixedRate(mProgressTimerTask, 800L, 800L);
        }

    }

    /**
     * A cancelled Timer cannot be rescheduled, so the fields are nulled to let createTimers build
     * new ones.
     */
    private void clearTimers() {

        if (mFFTTimerTask != null) {
            mFFTTimerTask.cancel();
        }


        if (mFftTimer != null) {
            mFftTimer.cancel();
            mFftTimer = null;
        }

        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * STATE_BUFFERING is not handled, so timers keep running while buffering. On end, progress 0
     * is reported before the completion listener runs.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady) {
            switch (playbackState) {
                case ExoPlayer.STATE_READY:
                    createTimers();
                    break;
                case ExoPlayer.STATE_ENDED:
                    if (mOnTrackProgressListener != null) {
                        mOnTrackProgressListener.onTrackProgress(0);
                    }
                    if (mOnTrackCompletionListener != null) {
                        mOnTrackCompletionListener.onTrackCompletion(this);
                    }
                    clearTimers();
                    clearFFTData();
                    break;
                case ExoPlayer.STATE_IDLE:
                    clearTimers();
                    clearFFTData();
                    break;

            }
        } else {
            clearTimers();
            clearFFTData();
        }
    }

    /**
     * Every playback error is reported as the same unsupported-file message, with code 0.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onPlayerError(this, 0, R.string.player_file_not_supported_msg);
        }
    }

    @Override
    public void onPositionDiscontinuity() {
    }
 }
