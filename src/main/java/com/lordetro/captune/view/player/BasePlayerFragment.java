/*
 * Routes play, skip, shuffle, repeat, seek and volume gestures to the activity's
 * PlayerControllerService, and mirrors the service's state back onto the player buttons. Each
 * handler gets the service from the hosting BaseActivity and either does nothing or shows a
 * fallback when it is null. One strip swaps between a progress slider and a volume slider through
 * paired 500 ms translate animations, and the volume slider reverts after 3 s without adjustment.
 * Holding forward or backward starts a seek loop that reposts itself on the static handler until a
 * finger lift or removePendingTask clears that handler. Observer notifications refresh the shuffle
 * and repeat buttons, and onPlayerServiceReady paints the full initial state.
 */
package com.lordetro.captune.view.player;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList.RepeatMode;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.Observable;
import java.util.Observer;

/**
 * One instance acts as the click, long-click, touch, animation, seek bar and observer listener, so
 * each callback branches on the view or seek bar id to find out which control fired.
 */
public abstract class BasePlayerFragment extends BaseFragment implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, Animation.AnimationListener,
        SeekBar.OnSeekBarChangeListener, Observer {

    private static final String TAG = "BasePlayerFragment";
    private static final int SHOW_VOLUME_BAR_TIMEOUT_MS = 3000;
    /**
     * Static, so every instance shares it. It runs the fast-seek loops and the observer-triggered
     * button refreshes, and removePendingTask clears everything queued on it.
     */
    protected static final Handler sHandler = new Handler();
    /**
     * Per-instance handler used only for the volume slider auto-revert, so clearing sHandler
     * leaves this timer in place.
     */
    private Handler revertVolumeAnimationHandler = new Handler();
    protected final int mSliderMargin = 16;
    protected LinearLayout parentLayout;
    protected RelativeLayout mLayoutVolumeSlider;
    protected RelativeLayout mLayoutProgressSlider;
    /**
     * Set when a drag on the song progress bar starts, and cleared inside the delayed seek in
     * onStopTrackingTouch.
     */
    protected boolean isDraggingProgressBar = false;
    protected View mDummyProgressText;
    /**
     * Set when a held backward seek reaches the start and stops the track. The next finger lift on
     * the backward button resumes playback and clears it.
     */
    protected boolean mIsSeekReachedToStart = false;
    /**
     * True while the progress slider is in front. The volume icon click, disablePlayerControls and
     * configVolumeHandling all branch on it.
     */
    protected boolean mIsProgressSliderVisible = true;
    protected boolean isUserAdjustingVolume = false;
    /**
     * True while the progress-layout animation runs, so volume icon taps during a swap are
     * ignored.
     */
    protected boolean isAnimatingSlider = false;
    protected ToggleButton mProgressText;
    protected ImageView mPlayPause;
    protected SeekBar mSeekBarProgress;
    protected SeekBar mSeekBarVolume;
    protected ImageView mImgViewForward;
    protected ImageView mImgViewBackward;
    /**
     * disablePlayerControls sets this to true and enablePlayerControls sets it back to false;
     * enablePlayerControls restores the controls only while it is true.
     */
    protected boolean mIsPlayerControlEnabled;
    /**
     * Window coordinates, refilled by getLocationInWindow on every slider swap.
     */
    protected int[] mOriginalPosOfLayout = new int[2];
    protected int[] mOriginalPosOfProgressTxtView = new int[2];
    /**
     * Captured when a volume drag starts, then overwritten by each user change. The value reported
     * to analytics on release is therefore the last level set.
     */
    protected int mVolInitialProgress;
    protected ImageView mImgViewShuffle;
    protected ImageView mImgViewRepeat;
    protected ImageView mVolumeIcon;
    protected float mPaddingInDp;
    /**
     * When the progress text toggle is checked, the shown time is the current time minus this
     * value, i.e. the remaining time as a negative number.
     */
    protected long mPlayingTrackTotalDuration;

    @Override
    public void onClick(View v) {

        // Null when no service is bound. In that case shuffle and repeat taps do nothing, while
        // play, next and previous still go out as startPlayerService intents that do not use this
        // reference.
        PlayerControllerService playerService = ((BaseActivity) mActivityContext).getPlayerService();

        switch (v.getId()) {
            case R.id.img_play:
                // toggle player play/pause state.
                PlayerControllerService.startPlayerService(mActivityContext, "com.lordetro.captune.action.TOGGLE_PLAY_PAUSE", true, 0);
                break;
            case R.id.img_forward:
                // Next and previous, like play/pause, are sent as service actions rather than
                // direct calls.
                PlayerControllerService.startPlayerService(mActivityContext, "com.lordetro.captune.action.NEXT", true, 0);
                break;
            case R.id.img_backward:
                PlayerControllerService.startPlayerService(mActivityContext, "com.lordetro.captune.action.PREV", true, 0);
                break;
            case R.id.img_shffle:
                if (playerService != null) {
                    // Shuffle and repeat change only when the queue is non-empty; otherwise the
                    // overridable empty-queue hook runs.
                    if (playerService.getCurrentPlaylistSize() != 0) {
                        playerService.toggleShuffleMode();
                    } else {
                        showEmptyQueueToast();
                    }
                }
                break;
            case R.id.img_repeat_all: {
                if (playerService != null) {
                    if (playerService.getCurrentPlaylistSize() != 0) {
                        RepeatMode mode = playerService.getRepeatMode();
                        // Each tap advances the cycle off → all → one → off.
                        if (mode == RepeatMode.REPEAT_OFF) {
                            // if repeat all is off set it to on
                            playerService.setRepeatMode(RepeatMode.REPEAT_ALL);
                        } else if (mode == RepeatMode.REPEAT_ALL) {
                            // if repeat all is on set it to repeat current
                            playerService.setRepeatMode(RepeatMode.REPEAT_ONE);
                        } else if (mode == RepeatMode.REPEAT_ONE) {
                            // if repeat current is on set it to repeat all off
                            playerService.setRepeatMode(RepeatMode.REPEAT_OFF);
                        }
                    } else {
                        showEmptyQueueToast();
                    }
                }
            }
            break;
            case R.id.img_volume_change: {
                // Taps are ignored while a swap animation runs, but the analytics event below
                // still fires with whether the volume slider is currently showing.
                if (!isAnimatingSlider) {
                    if (mIsProgressSliderVisible) {
                        showVolumeSlider();
                    } else {
                        showProgressSlider();
                    }
                }
                analyticsWrapper.sendEventVolumePlayerIconClick(!mIsProgressSliderVisible);
            }
            default:
                break;
        }
    }

    /**
     * Brings the volume slider to the front. The volume layout slides in from the progress bar's
     * right edge, and the progress layout shifts by the gap between the bar and the time text.
     * Example: with the bar at window x 200, width 600, and the text at x 40, the volume layout
     * starts offset by 800 and moves to 0, and the progress layout moves 160 px right.
     */
    protected void showVolumeSlider() {
        Logger.d(TAG, "showVolumeSlider()");
        mIsProgressSliderVisible = false;
        mSeekBarProgress.setEnabled(false);
        mSeekBarVolume.setEnabled(true);
        mDummyProgressText.setEnabled(true);
        mSeekBarVolume.setVisibility(View.VISIBLE);
        // Refreshes the time text before it moves, so it is current while it is partly visible.
        updateProgressText();
        mSeekBarProgress.getLocationInWindow(mOriginalPosOfLayout);
        mProgressText.getLocationInWindow(mOriginalPosOfProgressTxtView);
        float x = mOriginalPosOfLayout[0] + mSeekBarProgress.getWidth();
        Animation anim = new TranslateAnimation(x, 0, 0, 0);
        anim.setDuration(500);
        // Without fill-after, a TranslateAnimation snaps the view back to its laid-out position
        // when it ends, which would undo the swap.
        anim.setFillAfter(true);
        mLayoutVolumeSlider.startAnimation(anim);
        // calculate relative space in between progress text and pogress seekbar.
        x = mOriginalPosOfLayout[0] - mOriginalPosOfProgressTxtView[0];
        anim = new TranslateAnimation(0, x, 0, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        // Only this animation carries the listener. Both animations last 500 ms, so
        // isAnimatingSlider covers the whole swap.
        anim.setAnimationListener(this);
        mLayoutProgressSlider.startAnimation(anim);
        PlayerControllerService service = ((BaseActivity) mActivityContext).getPlayerService();
        // With a bound service but no playing track, the volume bar is disabled, so
        // setShowProgressSliderDelayed below schedules no auto-revert. With no service bound, the
        // bar is enabled.
        if (service != null && service.getPlayingTrack() == null) {
            AppUtils.setInactiveDrawable(mVolumeIcon);
            mSeekBarVolume.setEnabled(false);
        } else {
            AppUtils.setActiveDrawable(mVolumeIcon);
            mSeekBarVolume.setEnabled(true);
        }
        setShowProgressSliderDelayed();
    }

    /**
     * Restarts the 3 s timer that brings back the progress slider. Removing the pending runnable
     * first means each call pushes the revert later, so continued volume changes keep the slider
     * up. Does nothing while the volume bar is disabled.
     */
    protected void setShowProgressSliderDelayed() {
        if (mSeekBarVolume.isEnabled()) {
            revertVolumeAnimationHandler.removeCallbacks(showProgressSlider);
            revertVolumeAnimationHandler.postDelayed(showProgressSlider, SHOW_VOLUME_BAR_TIMEOUT_MS);
        }
    }

    /**
     * Kept in a field so the same instance can be removed from the handler before it is re-posted.
     */
    private Runnable showProgressSlider = new Runnable() {
        public void run() {
            showProgressSlider();
        }
    };

    /**
     * Reverse of showVolumeSlider. The volume layout slides from its place out past the progress
     * bar's right edge, and the progress layout returns from the text offset to 0.
     */
    protected void showProgressSlider() {
        Logger.d(TAG, "showProgressSlider()");
        // Cancels any pending auto-revert, so a manual or forced switch is not followed by a
        // second run of this method.
        revertVolumeAnimationHandler.removeCallbacks(showProgressSlider);
        mIsProgressSliderVisible = true;
        mSeekBarProgress.setEnabled(true);
        mSeekBarVolume.setEnabled(false);
        mDummyProgressText.setEnabled(false);
        mSeekBarProgress.getLocationInWindow(mOriginalPosOfLayout);
        mProgressText.getLocationInWindow(mOriginalPosOfProgressTxtView);
        float x = mOriginalPosOfLayout[0] + mSeekBarProgress.getWidth();
        Animation anim = new TranslateAnimation(0, x, 0, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        mLayoutVolumeSlider.startAnimation(anim);
        x = mOriginalPosOfLayout[0] - mOriginalPosOfProgressTxtView[0];
        anim = new TranslateAnimation(x, 0, 0, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(this);
        mLayoutProgressSlider.startAnimation(anim);
        // The volume icon is grayed out whenever the progress slider is in front.
        AppUtils.setInactiveDrawable(mVolumeIcon);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimatingSlider = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isAnimatingSlider = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Does nothing when the fragment is detached, and shows the fallback string when no service is
     * bound. With the toggle checked, at 30 000 ms into a 180 000 ms track the text is formatted
     * from -150 000.
     */
    protected void updateProgressText() {
        if (isAdded()) {
            PlayerControllerService control = ((BaseActivity) mActivityContext).getPlayerService();
            if (control != null) {
                long currentTime = control.getTrackCurrentTime();
                if (mProgressText.isChecked()) {
                    mProgressText.setText(AppUtils.convertTimeToString(currentTime - mPlayingTrackTotalDuration));
                } else {
                    mProgressText.setText(AppUtils.convertTimeToString(currentTime));
                }
            } else {
                mProgressText.setText(R.string.player_fallback_track_duration);
            }
        }
    }

    /**
     * Reads the service volume, using 0 when none is bound. It moves the thumb only if volume
     * actions are supported and no drag is in progress, so service updates don't fight the user's
     * finger. The icon shows mute exactly when the level is 0.
     */
    protected void setCurrentVolume() {
        Logger.d(TAG, "setCurrentVolume()");
        PlayerControllerService service = ((BaseActivity) mActivityContext).getPlayerService();
        int curVolume = 0;
        if (service != null) {
            curVolume = service.getVolume();
        }
        // Updating slider only when volume actions are supported and the user is not dragging it.
        if (DeviceObserver.getInstance().isVolActionSupported() && !isUserAdjustingVolume) {
            mSeekBarVolume.setProgress(curVolume);
        }
        // update the icon based on the current volume
        if (curVolume == 0) {
            mVolumeIcon.setImageResource(R.drawable.player_mute);
        } else {
            mVolumeIcon.setImageResource(R.drawable.player_volume);
        }
    }

    /**
     * Grays the shuffle button when no service is bound or shuffle is off, and makes it active
     * when shuffle is on.
     */
    protected void updateShuffleBtn() {
        Logger.d(TAG, "updateShuffleBtn()");
        PlayerControllerService service = ((BaseActivity) mActivityContext).getPlayerService();
        if (service != null) {
            boolean shuffleState = service.isShuffled();
            if (!shuffleState) {
                AppUtils.setInactiveDrawable(mImgViewShuffle);
            } else {
                AppUtils.setActiveDrawable(mImgViewShuffle);
            }
        } else {
            AppUtils.setInactiveDrawable(mImgViewShuffle);
        }
    }

    /**
     * Shows the repeat-all image for off and all, and the repeat-one image for one. Only off, or
     * no service, is grayed out. It reads resources, so the fragment must be attached.
     */
    protected void updateRepeatBtn() {
        Logger.d(TAG, "updateRepeatBtn()");
        PlayerControllerService service = ((BaseActivity) mActivityContext).getPlayerService();
        if (service != null) {
            RepeatMode mode = service.getRepeatMode();
            if (mode == RepeatMode.REPEAT_ALL) {
                mImgViewRepeat.setImageResource(R.drawable.player_repeat_all);
                mImgViewRepeat.setContentDescription(getResources().getString(R.string.img_repeatfull));
                AppUtils.setActiveDrawable(mImgViewRepeat);
            } else if (mode == RepeatMode.REPEAT_ONE) {
                mImgViewRepeat.setImageResource(R.drawable.player_repeat_one);
                mImgViewRepeat.setContentDescription(getResources().getString(R.string.img_repeatcurrent));
                AppUtils.setActiveDrawable(mImgViewRepeat);
            } else {
                mImgViewRepeat.setImageResource(R.drawable.player_repeat_all);
                mImgViewRepeat.setContentDescription(getResources().getString(R.string.img_repeatfull));
                AppUtils.setInactiveDrawable(mImgViewRepeat);
            }
        } else {
            mImgViewRepeat.setImageResource(R.drawable.player_repeat_all);
            mImgViewRepeat.setContentDescription(getResources().getString(R.string.img_repeatfull));
            AppUtils.setInactiveDrawable(mImgViewRepeat);
        }
    }

    /**
     * Update internal UI with changes.
     */
    protected abstract void updateTrackInfo();

    /**
     * For the volume bar, any change, user or programmatic, restarts the revert timer, but only
     * user changes with a non-empty queue reach the service. For the progress bar, a user drag
     * with an empty queue snaps back to 0 and shows a toast after cancelling the previous one.
     * With a queue and playback not running, the time text is refreshed at once.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isAdded()) {
            PlayerControllerService playerService = ((BaseActivity) mActivityContext)
                    .getPlayerService();
            if (playerService != null) {
                if (seekBar.getId() == R.id.seekbar_volume_control_slider) {
                    setShowProgressSliderDelayed();
                    if (playerService.getCurrentPlaylistSize() != 0) {
                        if (fromUser) {
                            playerService.setVolume(progress);
                            mVolInitialProgress = progress;
                        }
                    }
                } else {
                    if (seekBar.getId() == R.id.seek_bar_song_progress) {
                        if (fromUser) {
                            if (playerService.getCurrentPlaylistSize() != 0) {
                                if (playerService.getPlayerState() != PlayerControllerService.State.PLAYING) {
                                    updateProgressText();
                                }
                            } else {
                                seekBar.setProgress(0);
                                cancelToastMessage();
                                mToastMessage = Toast.makeText(mActivityContext,
                                        getString(R.string.player_empty_queue_msg),
                                        Toast.LENGTH_SHORT);
                                mToastMessage.show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only after a prior disablePlayerControls. The volume icon and the shuffle and repeat
     * buttons are not touched here.
     */
    protected void enablePlayerControls() {
        if (mIsPlayerControlEnabled) {
            mIsPlayerControlEnabled = false;
            AppUtils.setActiveDrawable(mPlayPause);
            AppUtils.setActiveDrawable(mImgViewForward);
            AppUtils.setActiveDrawable(mImgViewBackward);
            AppUtils.setActiveDrawable(mProgressText);
            AppUtils.setActiveDrawable(mSeekBarProgress);
            AppUtils.setActiveDrawable(mSeekBarVolume);
            mSeekBarVolume.setEnabled(true);
        }
    }

    /**
     * Forces the progress slider back to the front before graying everything, so the disabled
     * state never leaves the volume slider showing. The repeat and shuffle views are null-checked,
     * unlike the other controls.
     */
    protected void disablePlayerControls() {
        mIsPlayerControlEnabled = true;
        if (!mIsProgressSliderVisible) {
            showProgressSlider();
        }
        AppUtils.setInactiveDrawable(mPlayPause);
        AppUtils.setInactiveDrawable(mImgViewForward);
        AppUtils.setInactiveDrawable(mImgViewBackward);
        AppUtils.setInactiveDrawable(mProgressText);
        AppUtils.setInactiveDrawable(mSeekBarProgress);
        AppUtils.setInactiveDrawable(mVolumeIcon);
        mSeekBarVolume.setEnabled(false);
        AppUtils.setInactiveDrawable(mSeekBarVolume);
        if (mImgViewRepeat != null) {
            mImgViewRepeat.setImageResource(R.drawable.player_repeat_all);
            AppUtils.setInactiveDrawable(mImgViewRepeat);
        }
        if (mImgViewShuffle != null) {
            AppUtils.setInactiveDrawable(mImgViewShuffle);
        }
    }

    /**
     * For volume, this stops setCurrentVolume from moving the thumb and stores the starting level.
     * For the progress bar, it marks the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (isAdded()) {
            if (seekBar.getId() == R.id.seekbar_volume_control_slider) {
                isUserAdjustingVolume = true;
                mVolInitialProgress = seekBar.getProgress();
            } else {
                if (seekBar.getId() == R.id.seek_bar_song_progress) {
                    isDraggingProgressBar = true;
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        if (isAdded()) {
            if (seekBar.getId() == R.id.seek_bar_song_progress) {
                // Seek a short moment after the thumb is released.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerControllerService control = ((BaseActivity) mActivityContext)
                                .getPlayerService();
                        if (control != null) {
                            int progress = seekBar.getProgress();
                            long trackDuration = control.getTrackDuration();
                            // int progress is promoted to long before multiplying. With an upper
                            // range of 1000, progress 250 on a 200 000 ms track gives 250 × 200
                            // 000 / 1000 = 50 000 ms.
                            long new_pos = progress * trackDuration
                                    / getResources().getInteger(R.integer.song_progress_bar_upper_range);
                            Logger.e(TAG, "progress:" + progress);
                            Logger.e(TAG, "songDuration:" + trackDuration);
                            Logger.e(TAG, "seekValue:" + new_pos);
                            control.seekTo(new_pos);
                            isDraggingProgressBar = false;
                        }
                    }
                }, 200);
            } else {
                if (seekBar.getId() == R.id.seekbar_volume_control_slider) {
                    // Releasing the volume bar lets service updates move the thumb again and sets
                    // an accessibility description holding the final level, e.g. "Volume Slider
                    // (7)".
                    isUserAdjustingVolume = false;
                    // update the slider content description when user stops adjusting slider.
                    String desc = "Volume Slider" + " (" + seekBar.getProgress() + ")";
                    seekBar.setContentDescription(desc);
                    analyticsWrapper.sendEventVolumeAdjustment(mVolInitialProgress);
                }
            }
        }
    }

    @Override
    public void update(Observable arg0, Object data) {
        // data is dereferenced, so the notifying observable must pass a non-null argument. A
        // volume-support change is handled at once on the calling thread, a shuffle or repeat
        // change refreshes only its own button, and any other value refreshes both.
        if ("vol_actions_supported".equalsIgnoreCase(data.toString())) {
            configVolumeHandling();
        } else {
            if ("shuffle_state_changed".equalsIgnoreCase(data.toString())) {

                StringBuilder msg = new StringBuilder("updateUI() data :");
                msg.append(data);

                // Posted to the shared handler, so any refresh still queued when removePendingTask
                // runs is dropped.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateShuffleBtn();
                    }
                });
            } else {
                if ("repeat_state_changed".equalsIgnoreCase(data.toString())) {
                    StringBuilder msg = new StringBuilder("updateUI() data :");
                    msg.append(data);

                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateRepeatBtn();
                        }
                    });
                } else {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateShuffleBtn();
                            updateRepeatBtn();
                        }
                    });
                }
            }
        }
    }

    protected void showEmptyQueueToast() {
        // override this method when empty queue toast message is need to display in view (dialog/fragment)
    }

    /**
     * When volume actions are unsupported, this grays the icon, returns to the progress slider and
     * disables the icon so its click cannot bring the volume slider up.
     */
    protected void configVolumeHandling() {
        if (!DeviceObserver.getInstance().isVolActionSupported()) {
            AppUtils.setInactiveDrawable(mVolumeIcon);
            if (!mIsProgressSliderVisible) {
                showProgressSlider();
            }
            mVolumeIcon.setEnabled(false);
        } else {
            mVolumeIcon.setEnabled(true);
        }
    }

    /**
     * Returning true for forward and backward keeps the normal click (next or previous) from also
     * firing after a hold. Other views are left unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        Logger.d(TAG, "onLongClick()");
        boolean consumed = false;

        // if either forward or backward button LongClicked then call fast forward/backward task and consume it.
        if (v.getId() == R.id.img_forward) {
            Logger.e(TAG, "forward btn onLongClick");
            callFastForwardTask();
            consumed = true;
        } else if (v.getId() == R.id.img_backward) {
            Logger.e(TAG, " backward onLongClick");
            callFastBackwardTask();
            consumed = true;
        }
        return consumed;
    }

    /**
     * The loop starts after 100 ms and reposts itself with no delay after each seek. Each pass
     * converts progress-bar units to milliseconds and jumps 3000 ms ahead. It sets lastSeektime
     * 100 ms past the target, and later passes wait in 33 ms steps until the reported position
     * reaches it. Example: at 10 000 ms it seeks to 13 000, then waits until the position is at
     * least 13 100.
     */
    private void callFastForwardTask() {
        Logger.d(TAG, "callFastForwardTask()");
        Runnable mOperation = new Runnable() {

            // Each long press creates a new runnable, so this starts at 0 for every hold.
            private long lastSeektime = 0;

            @Override
            public void run() {
                try {
                    final long FAST_FORWARD_SHIFT_MS = 3000;
                    final long UPDATE_INTERVAL_MS = 100;
                    long currentPos;
                    PlayerControllerService control = ((BaseActivity) mActivityContext)
                            .getPlayerService();
                    if (control != null) {
                        long currentProgress = control.getTrackProgress();
                        long trackDuration = control.getTrackDuration();
                        long curTrackPos = currentProgress * trackDuration
                                / getResources().getInteger(R.integer.song_progress_bar_upper_range);
                        currentPos =  curTrackPos;
                        if (currentPos < lastSeektime) {
                            // ignore since previous seek yet not ready
                            sHandler.postDelayed(this, 33);
                            return;
                        }
                        // increment the value to seek forward with every
                        // execution of the loop
                        currentPos = currentPos + FAST_FORWARD_SHIFT_MS;
                        lastSeektime = currentPos + UPDATE_INTERVAL_MS;
                        // seek position reached the end of the track
                        if (currentPos >= trackDuration) {
                            control.setFastForward(true);
                        } else {
                            control.seekTo(currentPos);
                            sHandler.post(this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sHandler.postDelayed(mOperation, 100);
    }

    /**
     * Mirror of the forward loop, stepping back 3000 ms. From 10 000 ms it seeks to 7 000 and then
     * waits until the position is at least 7 100.
     */
    private void callFastBackwardTask() {
        Logger.d(TAG, "callFastBackwardTask()");
        Runnable mOperation = new Runnable() {

            private long lastSeektime = 0;

            @Override
            public void run() {
                try {

                    final long FAST_BACKWARD_SHIFT_MS = 3000;
                    final long UPDATE_INTERVAL_MS = 100;
                    long currentPos;
                    PlayerControllerService control = ((BaseActivity) mActivityContext)
                            .getPlayerService();
                    if (control != null) {
                        long currentProgress = control.getTrackProgress();
                        long trackDuration = control.getTrackDuration();
                        long curTrackPos = currentProgress * trackDuration
                                / getResources().getInteger(R.integer.song_progress_bar_upper_range);
                        currentPos = curTrackPos;
                        if (currentPos < lastSeektime) {
                            // ignore since previous seek yet not ready
                            sHandler.postDelayed(this, 33);
                            return;
                        }
                        // decrement the value to seek backward with every
                        // execution of the loop
                        currentPos = currentPos - FAST_BACKWARD_SHIFT_MS;
                        lastSeektime = currentPos + UPDATE_INTERVAL_MS;
                        // At 3000 ms or less, instead of seeking below zero, it seeks to 0, resets
                        // the bar and text, stops the track, sets the start flag and clears
                        // sHandler to end the loop. The next lift on the backward button resumes
                        // playback.
                        if (currentPos <= 0) {
                            // stop playing at the start of a track.
                            control.seekTo(0);
                            updateSongProgressBar(0);
                            mProgressText.setText(R.string.player_fallback_track_duration);
                            control.stopTrack(false);
                            updatePlayPauseBtn();
                            mIsSeekReachedToStart = true;
                            removePendingTask();
                        } else {
                            control.seekTo(currentPos);
                            sHandler.post(this);
                            mIsSeekReachedToStart = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sHandler.postDelayed(mOperation, 100);
    }

    protected void updateSongProgressBar(int progress) {
        mSeekBarProgress.setProgress(progress);
    }

    /**
     * Only ACTION_UP on forward or backward does anything. It clears sHandler, which ends any seek
     * loop, and a backward lift after the loop hit the start calls playPause. Always returns
     * false, so the button still gets its click and long-click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.img_forward) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                removePendingTask();
            }
            return false;
        } else {
            if (v.getId() == R.id.img_backward) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    removePendingTask();
                    if (mIsSeekReachedToStart) {
                        mIsSeekReachedToStart = false;
                        PlayerControllerService control = ((BaseActivity) mActivityContext)
                                .getPlayerService();
                        if (control != null) {
                            control.playPause();
                            updatePlayPauseBtn();
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /*
     * This will remove all pending methods, tasks and objects
     */
    protected void removePendingTask() {
        Logger.d(TAG, "removePendingTask()");
        // A null token removes every callback and message on the static handler. That includes
        // seek loops started by any instance and pending shuffle and repeat refreshes, but not the
        // volume revert timer.
        sHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows pause while playing and play otherwise, and leaves the button unchanged when no
     * service is bound.
     */
    protected void updatePlayPauseBtn() {
        Logger.d(TAG, "updatePlayPauseBts()");
        if (((BaseActivity) mActivityContext).getPlayerService() != null) {
            if (((BaseActivity) mActivityContext).getPlayerService().getPlayerState() == PlayerControllerService.State.PLAYING) {
                mPlayPause.setImageResource(R.drawable.player_pause);
                mPlayPause.setContentDescription(getResources().getString(R.string.img_pause));
            } else {
                mPlayPause.setImageResource(R.drawable.player_play);
                mPlayPause.setContentDescription(getResources().getString(R.string.img_play));
            }
        }
    }

    /**
     * Reads the service for the progress without a null check, so a bound service is required.
     * Track progress is in progress-bar units and is cast to int. Shuffle and repeat are skipped
     * when the fragment is detached, because updateRepeatBtn reads resources.
     */
    public void onPlayerServiceReady() {
        updatePlayPauseBtn();
        updateTrackInfo();
        long trackProgress = ((BaseActivity) mActivityContext).getPlayerService()
                .getTrackProgress();
        updateSongProgressBar((int) trackProgress);
        updateProgressText();
        setCurrentVolume();
        if (isAdded()) {
            updateShuffleBtn();
            updateRepeatBtn();
        }
    }

}
