/*
 * Runs the player detail screen: track title and album-artist text, a progress seek bar and a
 * volume seek bar, the transport buttons, a queue/cover-art icon pair and an edit button that
 * opens a context menu for the playing track. All player state is read from the
 * PlayerControllerService returned by the host BaseActivity's getPlayerService, and clicks go back
 * to the host through two listener interfaces that onAttach casts the activity to. Observer
 * notifications arrive through updateUI, which picks a refresh based on the data string. Most
 * widgets are fields inherited from BasePlayerFragment and are assigned in onCreateView, so the
 * inherited handlers rely on that method having run.
 */
package com.lordetro.captune.view.player;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.model.bo.playlist.PlayerViewPlaylist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.AlertMenu;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;

import java.util.Observable;

/**
 * The seek bars, transport buttons, progress toggle, toast and handler used here are not declared
 * in this class, so they come from BasePlayerFragment; this subclass binds them to its own layout
 * and adds the title, album-artist, queue and cover-art views.
 */
public class PlayerDetailFragment extends BasePlayerFragment {

    /**
     * Static, so every instance shares one empty-queue toast and a new one can cancel whichever is
     * still showing; onPause sets it back to null.
     */
    private static Toast sEmptyQueueToast;
    private PlayerDetailListener mPlayerDetailListener;
    private QueueCoverIconListener mQueueCoverIconListener;
    private ImageView mImgPlayerQueue;
    private TextView mTextSongTitle;
    private TextView mTextAlbumArtist;
    /**
     * Set in onCreateView before initializeViewsPositions, which splits it into five button
     * columns, and before the title width is taken as three quarters of it.
     */
    private int mScreenWidth;
    private static final String TAG = "PlayerDetailFragment";
    private AlertMenu mMenu;
    private ImageView mImgPlayerCoverArt;
    private CustomAlertDialog mCustomAlertDialog;


    /**
     * Casts the same activity to both listener interfaces, so the host must implement both; if
     * either cast fails, a ClassCastException is thrown and attaching fails. The click handlers
     * and the menu callback use these listeners without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPlayerDetailListener = (PlayerDetailListener) activity;
            mQueueCoverIconListener = (QueueCoverIconListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException("PlayerDetailFragment must implement PlayerDetailListener");
        }
    }

    /**
     * onPlayerDetailButtonClick receives 0 when the root view is tapped;
     * onTrackRemovalFromPlaylist is called after any item of the player context menu is handled,
     * not only removals.
     */
    public interface PlayerDetailListener {
        void onPlayerDetailButtonClick(int buttonId);

        void onTrackRemovalFromPlaylist();
    }

    /**
     * Each callback is followed by an animation that swaps which of the two icons is visible.
     */
    public interface QueueCoverIconListener {
        void onClickQueueIcon();

        void onClickCoverArtIcon();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(TAG, "onCreateView()");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_player_detail, container, false);

        mSeekBarVolume = (SeekBar) rootView.findViewById(R.id.seekbar_volume_control_slider);
        // The volume slider runs from 0 to 100 and starts disabled.
        mSeekBarVolume.setMax(100);
        mSeekBarVolume.setEnabled(false);
        mSeekBarProgress = (SeekBar) rootView.findViewById(R.id.seek_bar_song_progress);
        mImgPlayerQueue = (ImageView) rootView.findViewById(R.id.img_player_queue);
        mImgPlayerCoverArt = (ImageView) rootView.findViewById(R.id.img_player_cover_art);

        // Tints the progress thumb with the theme colour string; Color.parseColor throws
        // IllegalArgumentException if that string is not a valid colour.
        mSeekBarProgress.getThumb().setColorFilter(Color.parseColor(
                AppThemeUtils.smThemeImgColor), PorterDuff.Mode.MULTIPLY);

        mPlayPause = (ImageButton) rootView.findViewById(R.id.img_play);
        mImgViewForward = (ImageButton) rootView.findViewById(R.id.img_forward);
        mImgViewBackward = (ImageButton) rootView.findViewById(R.id.img_backward);
        ImageView imgPlayerEdit = (ImageView) rootView.findViewById(R.id.img_player_edit);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.linear_slider_layout);
        mImgViewShuffle = (ImageButton) rootView.findViewById(R.id.img_shffle);
        mImgViewRepeat = (ImageButton) rootView.findViewById(R.id.img_repeat_all);
        mVolumeIcon = (ImageButton) rootView.findViewById(R.id.img_volume_change);
        // Touches on the slider area go to this fragment's inherited onTouch.
        parentLayout.setOnTouchListener(this);

        AppUtils.setActiveFilter(mPlayPause);
        AppUtils.setActiveFilter(mImgViewForward);
        AppUtils.setActiveFilter(mImgViewBackward);
        AppUtils.setActiveFilter(mImgPlayerQueue);
        AppUtils.setActiveFilter(mImgPlayerCoverArt);
        // The edit icon alone gets the inactive filter; every other control gets the active one.
        AppUtils.setInactiveFilter(imgPlayerEdit);
        AppUtils.setActiveFilter(mImgViewShuffle);
        AppUtils.setActiveFilter(mImgViewRepeat);
        AppUtils.setActiveFilter(mVolumeIcon);


        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mSeekBarVolume.setOnSeekBarChangeListener(this);

        mPlayPause.setOnClickListener(this);
        mImgViewForward.setOnClickListener(this);
        mImgViewBackward.setOnClickListener(this);
        // Forward and backward register click, touch and long-click listeners, all routed to this
        // fragment; the other buttons register only clicks.
        mImgViewForward.setOnTouchListener(this);
        mImgViewBackward.setOnTouchListener(this);
        mImgViewForward.setOnLongClickListener(this);
        mImgViewBackward.setOnLongClickListener(this);
        imgPlayerEdit.setOnClickListener(this);
        mImgViewShuffle.setOnClickListener(this);
        mImgViewRepeat.setOnClickListener(this);

        // Initialize shuffle and repeat buttons state
        updateShuffleBtn();
        updateRepeatBtn();

        mLayoutProgressSlider = (RelativeLayout) rootView.findViewById(R.id.rlyt_progress_slider);
        mLayoutVolumeSlider = (RelativeLayout) rootView.findViewById(R.id.rlyt_volume_slider);
        mTextSongTitle = (TextView) rootView.findViewById(R.id.txt_song_title);
        // The TextView must be selected for the marquee to scroll without focus. Its width is
        // three quarters of the screen, e.g. 1080 px gives 810 px.
        mTextSongTitle.setSelected(true);
        mScreenWidth = AppUtils.getScreenWidth(mActivityContext);
        int maxWidth = (mScreenWidth * 3) / 4;
        mTextSongTitle.setWidth(maxWidth);
        mTextSongTitle.setSelected(true);
        mTextSongTitle.setSingleLine(true);
        mTextSongTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTextSongTitle.setSelectAllOnFocus(true);

        mTextAlbumArtist = (TextView) rootView.findViewById(R.id.txt_album_artist_name);

        AppUtils.setInactiveDrawable(mVolumeIcon);

        mProgressText = (ToggleButton) rootView.findViewById(R.id.txt_song_progress);
        mProgressText.setClickable(true);
        // While checked, the label shows current time minus total duration, a negative value for
        // the time left: current 30000 and total 200000 pass -170000 to convertTimeToString. While
        // unchecked, it shows the elapsed time. With no playing track, it shows the current time
        // and raises the empty-queue toast.
        mProgressText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaseActivity baseActivity = (BaseActivity) mActivityContext;
                PlayerControllerService playerControllerService = baseActivity.getPlayerService();
                if (playerControllerService.getPlayingTrack() != null) {
                    if (isChecked) {
                        mProgressText.setTextOn(AppUtils.convertTimeToString(playerControllerService
                                .getTrackCurrentTime() - mPlayingTrackTotalDuration));
                    } else {
                        mProgressText.setTextOff(AppUtils.convertTimeToString(playerControllerService
                                .getTrackCurrentTime()
                        ));
                    }
                } else {
                    mProgressText.setTextOff(AppUtils.convertTimeToString(playerControllerService
                            .getTrackCurrentTime()));
                    showEmptyQueueToast();
                }
            }
        });

        // Android does not call an OnTouchListener on a disabled view, so this listener only runs
        // once the view is enabled elsewhere; it then consumes every touch and brings back the
        // progress slider.
        mDummyProgressText = rootView.findViewById(R.id.dummy);
        mDummyProgressText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showProgressSlider();
                return true;
            }
        });
        mDummyProgressText.setEnabled(false);

        // Converts 16 dp to pixels for this display, e.g. 48 px at density 3.0.
        mPaddingInDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        mVolumeIcon.setOnClickListener(this);
        // A tap on any part of the root that no child handles reports button id 0 to the host.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPlayerDetailListener.onPlayerDetailButtonClick(0);

            }
        });

        AppUtils.increaseHitArea(mPlayPause);
        AppUtils.increaseHitArea(mImgViewBackward);
        AppUtils.increaseHitArea(mImgViewForward);

        // Must come after mScreenWidth and mTextSongTitle are set above, because the layout math
        // uses both.
        initializeViewsPositions();

        // Notifies the host first, then slides the queue icon away and shows the cover-art icon;
        // the cover-art handler below does the reverse.
        mImgPlayerQueue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQueueCoverIconListener.onClickQueueIcon();
                animateAlbumCover();
            }
        });
        mImgPlayerCoverArt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQueueCoverIconListener.onClickCoverArtIcon();
                animateSongList();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the volume setup is redone each time the
        // fragment returns.
        configVolumeHandling();
    }

    /**
     * Cancelling the previous toast first means repeated taps replace the message instead of
     * stacking toasts one after another.
     */
    @Override
    protected void showEmptyQueueToast() {
        if (sEmptyQueueToast != null) {
            sEmptyQueueToast.cancel();
        }
        sEmptyQueueToast =
                Toast.makeText(mActivityContext, getString(R.string.player_empty_queue_msg),
                        Toast.LENGTH_SHORT);
        sEmptyQueueToast.show();
    }

    @Override
    public void onClick(View view) {
        Logger.d(TAG, "onClick()");
        // The edit icon opens a context menu for the playing track. Every other clicked view is
        // passed to the inherited handler only when the playlist is not empty.
        switch (view.getId()) {
            case R.id.img_player_edit:
                PlayerControllerService playerControllerService = ((BaseActivity) mActivityContext).getPlayerService();
                // An empty playlist shows a long toast through the inherited mToastMessage, after
                // any earlier one is cancelled.
                if (playerControllerService.getCurrentPlaylistSize() <= 0) {
                    cancelToastMessage();
                    mToastMessage = Toast.makeText(mActivityContext,
                            getResources().getString(R.string.player_empty_queue_msg), Toast.LENGTH_LONG);
                    mToastMessage.show();
                } else {
                    // Dismisses a menu that is still open, so only one menu shows at a time.
                    if (mMenu != null && mMenu.isShowing()) {
                        mMenu.dismiss();
                    }
                    // TIDAL tracks need Wi-Fi or mobile data and DLNA tracks need Wi-Fi. Without
                    // them, an earlier dialog is dismissed, a network alert is shown instead, and
                    // the method returns before any menu is built.
                    if (playerControllerService.getPlayingTrack().getAudioSourceType() == AudioSourceType.TIDAL) {
                        if (!AppUtils.IsWifiEnabled(mActivityContext) && !AppUtils.isConnectedMobile(mActivityContext)) {
                            if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
                                mCustomAlertDialog.dismiss();
                            }
                            mCustomAlertDialog = TidalUtils.createTidalNetworkAlertDialog(mActivityContext);
                            mCustomAlertDialog.show();
                            return;
                        }
                    } else if (playerControllerService.getPlayingTrack().getAudioSourceType() == AudioSourceType.DLNA) {
                        if (!AppUtils.IsWifiEnabled(mActivityContext)) {
                            if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
                                mCustomAlertDialog.dismiss();
                            }
                            mCustomAlertDialog = AppUtils
                                    .createDLNANetworkAlertDialog(mActivityContext);
                            mCustomAlertDialog.show();
                            return;
                        }
                    }
                    // The menu is anchored to the clicked view. The playing track gets a new
                    // PlayerViewPlaylist before the menu items are created from its rights.
                    mMenu = new AlertMenu(mActivityContext, view);
                    playerControllerService.getPlayingTrack().setInPlaylist(
                            new PlayerViewPlaylist());

                    ContextMenuHelper.createContextMenu(mActivityContext, mMenu,
                            playerControllerService.getPlayingTrack().getRights(), true);
                    mMenu.show();
                    mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {

                        // The menu is dismissed before the item is handled and checked again
                        // afterwards; the host is then told of a removal whatever item was chosen,
                        // and every click returns true.
                        @Override
                        public boolean OnMenuClick(TextView view) {
                            if (mMenu != null && mMenu.isShowing()) {
                                mMenu.dismiss();
                            }
                            ContextMenuHelper.handlePlayerContextMenu(mActivityContext, view);
                            mPlayerDetailListener.onTrackRemovalFromPlaylist();
                            if (mMenu != null && mMenu.isShowing()) {
                                mMenu.dismiss();
                            }
                            return true;
                        }
                    });
                }
                break;

            default: {
                // This branch covers play/pause, forward, backward, shuffle, repeat and the volume
                // icon; with zero tracks, each of them only shows the empty-queue toast.
                PlayerControllerService playerController = ((BaseActivity) mActivityContext).getPlayerService();
                if (playerController.getCurrentPlaylistSize() != 0)
                    super.onClick(view);
                else
                    showEmptyQueueToast();
                break;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e(TAG, "onPause()");
        // Cancels the shared toast and clears the static reference, so a later instance does not
        // cancel a toast that is already gone.
        if (sEmptyQueueToast != null) {
            sEmptyQueueToast.cancel();
            sEmptyQueueToast = null;
        }
        AppUtils.clearToastMessage();
    }

    @Override
    protected void updateTrackInfo() {
        Logger.d(TAG, "updateTrackInfo()");
        BaseActivity baseActivity = (BaseActivity) mActivityContext;
        PlayerControllerService playerService = baseActivity.getPlayerService();
        if (playerService != null) {
            Track track = playerService.getPlayingTrack();
            if (track != null) {
                String unknownStr = getResources().getString(R.string.track_unknown);
                String album = track.getAlbum() == null ? unknownStr : track.getAlbum();
                String artist = track.getArtist() == null ? unknownStr : track.getArtist();

                mTextSongTitle.setText(track.getTitle());
                mTextAlbumArtist.setText(String
                        .format(getString(R.string.player_album_artist_separator),
                                album, artist));
                // A duration of 0 means it is not known yet; the progress-update path below
                // fetches it again later.
                mPlayingTrackTotalDuration = playerService.getTrackDuration();
                if (mPlayingTrackTotalDuration == 0) {
                    // Duration not known yet: reset the progress display.
                    mSeekBarProgress.setProgress(0);
                    mProgressText.setText(getString(R.string.player_fallback_track_duration));
                }
                enablePlayerControls();
                // When the player is not playing, the bar and time text are refreshed here,
                // because the periodic track_progress_changed updates are what keep them current
                // during playback.
                if (playerService.getPlayerState() != PlayerControllerService.State.PLAYING) {
                    updateSongProgressBar(playerService.getTrackProgress());
                    // As long as the toggle button is not checked, display the current track time
                    // on the progress text.
                    if (!mProgressText.isChecked()) {
                        String timeString = AppUtils.convertTimeToString(playerService.getTrackCurrentTime());
                        mProgressText.setText(timeString);
                    } else {
                        // Show the remaining time if the toggle button is checked.
                        String timeString = AppUtils.convertTimeToString(playerService.getTrackCurrentTime() - mPlayingTrackTotalDuration);
                        mProgressText.setText(timeString);
                    }
                }
            } else {
                mPlayingTrackTotalDuration = 0;
                mTextSongTitle.setText(getString(R.string.player_song_name));
                mTextAlbumArtist.setText(String
                        .format(getString(R.string.player_album_artist_separator),
                                getString(R.string.player_artist_name),
                                getString(R.string.player_album_name)));
                mSeekBarProgress.setProgress(0);
                // Progress Text - Display a fallback duration
                mProgressText.setText(getString(R.string.player_fallback_track_duration));
                disablePlayerControls();
            }
        }
    }

    /**
     * Ignored while the fragment is not added. A null payload or an unrecognised string gives a
     * full refresh. Two keys are compared with equals, which is case-sensitive, and the rest with
     * equalsIgnoreCase on toString.
     */
    public void updateUI(Observable notifier, Object data) {

        if (!isAdded()) {
            return;
        }

        if (data == null) {
            updateTrackInfo();
            updatePlayPauseBtn();
            updateShuffleBtn();
            updateRepeatBtn();
            updateProgressText();
        } else if (data.equals("track_progress_changed")) {
            // Posted to the inherited handler instead of run inline; the runnable checks isAdded
            // again because the fragment may detach before it runs.
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (isAdded()) {
                        PlayerControllerService playerService = ((BaseActivity) mActivityContext)
                                .getPlayerService();
                        if (playerService != null) {
                            // Fetches the duration again when it is still 0 or less, so the
                            // remaining-time text has a total once it is known.
                            if (mPlayingTrackTotalDuration <= 0) {
                                mPlayingTrackTotalDuration = playerService.getTrackDuration();
                            }
                            // Skips moving the bar while the user drags or presses it, so the
                            // thumb does not jump away from the finger; the text is updated either
                            // way.
                            if (!isDraggingProgressBar && !mSeekBarProgress.isPressed()) {
                                int progress = playerService.getTrackProgress();
                                mSeekBarProgress.setProgress(progress);
                            }
                            updateProgressText();
                        }
                    }
                }
            });
        } else if ("volume_changed".equalsIgnoreCase(data.toString())) {
            new StringBuilder("updateUI() data :").append(data);
            // A volume change switches from the progress slider to the volume slider if the
            // progress slider is showing; the DLNA renderer case below only updates the value.
            if (mIsProgressSliderVisible) {
                showVolumeSlider();
            }
            setCurrentVolume();
        } else if ("dlna_renderer_volume_changed".equalsIgnoreCase(data.toString())) {
            new StringBuilder("updateUI() data :").append(data);
            setCurrentVolume();
        } else if (data.equals("media_info")) {
            new StringBuilder("updateUI() data :").append(data);
            updateTrackInfo();
            updateRepeatBtn();
            updatePlayPauseBtn();
        } else if ("player_state_changed".equalsIgnoreCase(data.toString())) {
            new StringBuilder("updateUI() data :").append(data);
            updatePlayPauseBtn();
        } else if ("vol_actions_supported".equalsIgnoreCase(data.toString())) {
            new StringBuilder("updateUI() data :").append(data);
            // Passed straight to the inherited update with the original notifier.
            super.update(notifier, data);
        } else {
            new StringBuilder("updateUI() data :").append(data);
            updateTrackInfo();
            updatePlayPauseBtn();
            updateShuffleBtn();
            updateRepeatBtn();
            updateProgressText();
        }
    }

    /**
     * Splits the screen into five equal columns: width 1080 gives 216 px each, with offsets 0,
     * 216, 432, 648 and 864. Repeat gets margin 0, the first column; backward, play and forward
     * get the next three; shuffle gets 864, the last column.
     */
    private void initializeViewsPositions() {
        // Measured here so getMeasuredWidth returns a value before the first layout pass.
        mImgViewShuffle.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mImgViewRepeat.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int shuffleImageWidth = mImgViewShuffle.getMeasuredWidth();
        int imageWidth = mScreenWidth / 5;
        int imageCenter = imageWidth / 2;
        // Left margin for the text so it starts where the first-column icon starts, e.g. column
        // centre 108 minus half of a 72 px icon gives 72.
        int centerSongText = imageCenter - (shuffleImageWidth / 2);
        int seek_padding = 0;
        int shuffle_offset = seek_padding;
        int backward_offset = shuffle_offset + imageWidth;
        int play_offset = backward_offset + imageWidth;
        int forward_offset = play_offset + imageWidth;
        int repeat_offset = forward_offset + imageWidth;


        // One LayoutParams object is shared by the title and the album-artist line, so both take
        // the same left margin.
        LinearLayout.LayoutParams texView = new LinearLayout.LayoutParams(mTextSongTitle.getLayoutParams());
        texView.setMargins(centerSongText, 0, 0, 0);
        mTextSongTitle.setLayoutParams(texView);
        mTextAlbumArtist.setLayoutParams(texView);

        RelativeLayout.LayoutParams repeatImageLayout = new RelativeLayout.LayoutParams(mImgViewRepeat.getLayoutParams());
        repeatImageLayout.setMargins(0, 0, 0, 0);
        repeatImageLayout.width = imageWidth;
        repeatImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgViewRepeat.setLayoutParams(repeatImageLayout);

        RelativeLayout.LayoutParams backIamgeLayout = new RelativeLayout.LayoutParams(mImgViewBackward.getLayoutParams());
        backIamgeLayout.width = imageWidth;
        backIamgeLayout.setMargins(backward_offset, 0, 0, 0);
        backIamgeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgViewBackward.setLayoutParams(backIamgeLayout);

        RelativeLayout.LayoutParams playPauseImageLayout = new RelativeLayout.LayoutParams(mPlayPause.getLayoutParams());
        playPauseImageLayout.setMargins(play_offset, 0, 0, 0);
        playPauseImageLayout.width = imageWidth;
        playPauseImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        mPlayPause.setLayoutParams(playPauseImageLayout);

        RelativeLayout.LayoutParams forwardImageLayout = new RelativeLayout.LayoutParams(mImgViewForward.getLayoutParams());
        forwardImageLayout.setMargins(forward_offset, 0, 0, 0);
        forwardImageLayout.width = imageWidth;
        forwardImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgViewForward.setLayoutParams(forwardImageLayout);


        RelativeLayout.LayoutParams shuffleImageLayoutParam = new RelativeLayout.LayoutParams(
                mImgViewShuffle.getLayoutParams());
        shuffleImageLayoutParam.setMargins(repeat_offset, 0, 0, 0);

        shuffleImageLayoutParam.width = imageWidth;
        shuffleImageLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgViewShuffle.setLayoutParams(shuffleImageLayoutParam);


    }

    /**
     * Slides the queue icon left from its pivot X to minus its width over 300 ms. Visibility is
     * swapped right after the animation starts: the cover-art icon is shown and the queue icon
     * hidden.
     */
    public void animateAlbumCover() {
        TranslateAnimation animation = new TranslateAnimation(mImgPlayerQueue.getPivotX(),
                -mImgPlayerQueue.getWidth(), 0, 0);

        animation.setDuration(300);

        mImgPlayerQueue.startAnimation(animation);
        mImgPlayerCoverArt.setVisibility(View.VISIBLE);
        mImgPlayerQueue.setVisibility(View.INVISIBLE);

    }

    /**
     * Mirror of animateAlbumCover: the cover-art icon slides right by its width and the queue icon
     * becomes visible again.
     */
    public void animateSongList() {
        TranslateAnimation animation = new TranslateAnimation(mImgPlayerCoverArt.getPivotX(),
                mImgPlayerCoverArt.getWidth(), 0, 0);

        animation.setDuration(300);

        mImgPlayerCoverArt.startAnimation(animation);
        mImgPlayerQueue.setVisibility(View.VISIBLE);
        mImgPlayerCoverArt.setVisibility(View.INVISIBLE);

    }

    /**
     * Same end state as animateSongList, but with no animation.
     */
    public void switchToPlayerQueueIcon() {
        mImgPlayerQueue.setVisibility(View.VISIBLE);
        mImgPlayerCoverArt.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The menu and dialog are dismissed and cleared only when they are showing; references to
        // hidden ones are kept.
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
            mMenu = null;
        }
        if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
            mCustomAlertDialog.dismiss();
            mCustomAlertDialog = null;
        }
    }
}
