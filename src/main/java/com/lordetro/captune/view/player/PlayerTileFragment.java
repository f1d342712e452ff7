/*
 * Drives a compact player tile that shows the playing track's title, album, artist, cover art and
 * source icon, with progress and volume sliders and transport buttons. onCreateView binds the
 * views to this class's fields and to fields it inherits, and registers this fragment as the
 * click, touch and seek-bar listener for most of them, so the base class does most of the input
 * handling. Between onResume and onPause it observes DeviceObserver and TrackProgressObserver, and
 * update() sends each event string to the matching refresh method. The host activity must
 * implement PlayerTileListener, which receives taps when there is no track or the playlist is
 * empty. The PlayerControllerService is fetched again from BaseActivity on each use and may be
 * null.
 */
package com.lordetro.captune.view.player;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.OnSwipeTouchListener;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.device.TrackProgressObserver;

import java.util.Observable;
import java.util.Observer;

public class PlayerTileFragment extends BasePlayerFragment implements Observer {
	private static final String TAG = "PlayerTileFragment";
	
	/** TextView object for Song Title */
	private TextView mTextSongTitle;
	
	/** TextView object for Album Name */
	private TextView mTextAlbum;
	
	/** TextView object for Artist Name */
	private TextView mTextArtist;
	
	/** Image view for Album Cover*/
	private ImageView mImgAlbumCover;
	
	/**
	 * Shows which source the playing track comes from; updateTrackInfo sets it and clears it with
	 * resource 0 when no track is playing.
	 */
	private ImageView mImgCurrentAudioSource;
	
	/**
	 * Set in onAttach from the host activity; gets swipe-left and tap events, plus clicks made
	 * while there is no track or the playlist is empty.
	 */
	private PlayerTileListener mPlayerTileListener;
	
	/** Name of the track being played */
	private String mTrackTitle = "";
		
	/**
	 * Title text sizes in pixels, chosen in onCreateView by screen density; the large size is
	 * tried first and the medium one is used once the title wraps to three or more lines, and for
	 * the no-songs message.
	 */
	private float mFontSizeLarge, mFontSizeMedium;
	
	/**
	 * Created lazily by updateAlbumCover for the first DLNA or TIDAL track, then reused for later
	 * covers.
	 */
	private ImageHttpLoader mImageHttpLoader;
	
	//====================================================================
	// PUBLIC METHODS
	//====================================================================
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the requirement.
			mPlayerTileListener = (PlayerTileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("PlayerTileFragment must implement PlayerTileListener");
		}

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_player_tile, container, false);
		
		RelativeLayout rlyt = (RelativeLayout) v.findViewById(R.id.rlyt_player);
		// Swipe left and a plain tap on the tile both go to the listener; top and right swipes are
		// ignored.
		rlyt.setOnTouchListener(new OnSwipeTouchListener(mActivityContext) {
			@Override
			public void onSwipeTop() {
			}
			
			@Override
			public void onSwipeRight() {
			}
			
			@Override
			public void onSwipeLeft() {				
				mPlayerTileListener.onPlayerTileButtonClick();
			}
			
			@Override
			public void onClick() {				
				mPlayerTileListener.onPlayerTileButtonClick();
			}
		});
		
		mImgAlbumCover = (ImageView) v.findViewById(R.id.img_cover);
		mVolumeIcon = (ImageView) v.findViewById(R.id.img_volume_change);
		mImgCurrentAudioSource = (ImageView) v.findViewById(R.id.img_audio_source_icon);
		
		// The volume icon starts inactive; onResume switches it to active whenever a track is
		// playing or no service is bound.
		AppUtils.setActiveFilter(mImgCurrentAudioSource);
		AppUtils.setInactiveDrawable(mVolumeIcon);
		
		mProgressText = (ToggleButton) v.findViewById(R.id.txt_song_progress);
		mProgressText.setClickable(true);
		// Toggles the progress text between elapsed and remaining time
		mProgressText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {		
				// Checked shows the remaining time as current time minus total duration, which is
				// a negative difference; unchecked shows elapsed time. With no playing track,
				// toggling goes to the listener instead.
				PlayerControllerService playerService = ((BaseActivity)mActivityContext).getPlayerService();
				if (playerService != null) {
					final Track playingTrack = playerService.getPlayingTrack();
					if (playingTrack != null) {
						if (isChecked) {
							 Logger.d(TAG, "ON");
							 mProgressText.setTextOn(AppUtils.convertTimeToString(playerService.getTrackCurrentTime() - mPlayingTrackTotalDuration));
						 } else {
							 Logger.d(TAG, "OFF");
							 mProgressText.setTextOff(AppUtils.convertTimeToString(playerService.getTrackCurrentTime()));
						 } 
					} else {
						mPlayerTileListener.onPlayerTileButtonClick();
					}
				}
			 }
		});
		
		// This overlay view opens the progress slider on touch, but Android delivers no touches to
		// its OnTouchListener while it is disabled, so it stays inert until it is enabled.
		mDummyProgressText = v.findViewById(R.id.dummy);
		mDummyProgressText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showProgressSlider();
				return true;
			}
		});
		mDummyProgressText.setEnabled(false);
		
		
		mLayoutProgressSlider = (RelativeLayout) v.findViewById(R.id.rlyt_progress_slider);
		mLayoutVolumeSlider = (RelativeLayout) v.findViewById(R.id.rlyt_volume_slider);
		mTextSongTitle = (TextView) v.findViewById(R.id.txt_song_title);
		mTextAlbum = (TextView) v.findViewById(R.id.txt_album_name);
		mTextArtist = (TextView) v.findViewById(R.id.txt_artist_name);
		mPlayPause = (ImageView) v.findViewById(R.id.img_play);
		mSeekBarProgress = (SeekBar) v.findViewById(R.id.seek_bar_song_progress);
		// The theme colour is multiplied into the thumb drawable so the slider matches the app
		// theme.
		mSeekBarProgress.getThumb().setColorFilter(Color.parseColor(AppThemeUtils.smThemeImgColor), PorterDuff.Mode.MULTIPLY);
		parentLayout = (LinearLayout) v.findViewById(R.id.linear_slider_layout);
        // Touches on the slider container go to this fragment's inherited touch handling.
        parentLayout.setOnTouchListener(this);		
		mImgViewForward = (ImageView) v.findViewById(R.id.img_forward);
		mImgViewBackward = (ImageView) v.findViewById(R.id.img_backward);
		
		mSeekBarProgress.getThumb().setColorFilter(Color.parseColor(AppThemeUtils.smThemeImgColor), PorterDuff.Mode.MULTIPLY);

		
		mImgViewShuffle = (ImageView) v.findViewById(R.id.img_shffle);
		mImgViewRepeat = (ImageView) v.findViewById(R.id.img_repeat_all);
		
		AppUtils.setActiveFilter(mPlayPause);
		AppUtils.setActiveFilter(mImgViewForward);
		AppUtils.setActiveFilter(mImgViewBackward);
		AppUtils.setActiveFilter(mImgViewShuffle);
		AppUtils.setActiveFilter(mImgViewRepeat);
		
		mSeekBarVolume = (SeekBar) v.findViewById(R.id.seekbar_volume_control_slider);
		
		mSeekBarVolume.setEnabled(false);
		
        // Volume positions run from 0 to 100.
        mSeekBarVolume.setMax(100);

        // The album cover is a square three fifths of the tile height, less the horizontal margin;
        // for a 500 px tile and a 32 px margin, the slider height is 100 and the cover is 300 - 32
        // = 268 px.
        int playerTileHeight = (int)AppUtils.getPlayerTileHeight(mActivityContext);
        int linearLayoutSliderHeight = playerTileHeight / 5;
        int floatWindowLayoutHorizontalPadding = (int) mActivityContext.getResources().getDimension(R.dimen.activity_horizontal_margin);
        
        // 16 dp becomes pixels for the current density; at density 2.0 that is 32 px.
        mPaddingInDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				                                 getResources().getDisplayMetrics());
        
        int thumbParams = linearLayoutSliderHeight * 3 - floatWindowLayoutHorizontalPadding;
        
        mImgAlbumCover.getLayoutParams().height = thumbParams;
        mImgAlbumCover.getLayoutParams().width = thumbParams;
			
		v.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mVolumeIcon.setOnClickListener(this);
		mImgViewShuffle.setOnClickListener(this);
		mImgViewRepeat.setOnClickListener(this);
		
		// Shuffle and repeat icons reflect the current modes as soon as the view exists.
		updateShuffleBtn();
		updateRepeatBtn();

		mSeekBarProgress.setOnSeekBarChangeListener(this);
		mSeekBarVolume.setOnSeekBarChangeListener(this);
		mImgViewForward.setOnClickListener(this);
		mImgViewBackward.setOnClickListener(this);
		mImgViewForward.setOnTouchListener(this);
		mImgViewBackward.setOnTouchListener(this);
		mImgViewForward.setOnLongClickListener(this);
		mImgViewBackward.setOnLongClickListener(this);
		
		rlyt.setOnClickListener(this);
		v.setOnClickListener(this);
		setCurrentVolume();
		AppUtils.increaseHitArea(mPlayPause);
		
		DisplayMetrics metrics = new DisplayMetrics();
		mActivityContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Smaller title fonts on low, medium and high density screens
		int screenDpi = metrics.densityDpi;
		// Only exact matches to low, medium or high density get the smaller 42/36 pair; every
		// other density, such as 213 or 320 dpi, gets 48/42.
		if (screenDpi == DisplayMetrics.DENSITY_LOW
			|| screenDpi == DisplayMetrics.DENSITY_MEDIUM
			|| screenDpi == DisplayMetrics.DENSITY_HIGH) {
			
			mFontSizeLarge = getResources().getDimension(R.dimen.font_42);
			mFontSizeMedium = getResources().getDimension(R.dimen.font_36);
		} else {
			mFontSizeLarge = getResources().getDimension(R.dimen.font_48);
			mFontSizeMedium = getResources().getDimension(R.dimen.font_42);
		}
		
		return v;
	}
	
	@Override
	public void onClick(View view) {
		Logger.d(TAG, "onClick()");
		
		PlayerControllerService playerService =  ((BaseActivity)mActivityContext).getPlayerService();
		// With an empty playlist, every click goes to the listener instead of the base handling.
		// Without a bound service, the base handling starts it.
		if (playerService == null || playerService.getCurrentPlaylistSize() != 0) {
			super.onClick(view);
		} else {
			mPlayerTileListener.onPlayerTileButtonClick();
		}
	}
	
	//====================================================================
	// METHODS OVERRIDDEN FROM BasePlayerFragment
	//====================================================================
	@Override
	protected void updateTrackInfo() {
		// Refreshes the text, source icon and, when not playing, the progress from the service;
		// does nothing while no service is bound.
		Logger.d(TAG, "updateTrackInfo()");

		PlayerControllerService playerService = ((BaseActivity)mActivityContext).getPlayerService();
		if (playerService != null) {
			Track playingTrack = playerService.getPlayingTrack();

			if (playingTrack != null) {
				Logger.v(TAG, "track.getTitle()= " + playingTrack.getTitle());
				Logger.v(TAG, "mTrackTitle = " + mTrackTitle);
				
				// The title is re-measured only when it differs from the last one shown, so
				// repeated media_info events do not make it resize or blink.
				if (mTrackTitle != null && !mTrackTitle.equals(playingTrack.getTitle())) {
						mTextSongTitle.setText(playingTrack.getTitle());
						mTextSongTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) mFontSizeLarge);
						// The title stays hidden at the large size until the posted check, which
						// runs after layout, has counted its lines and picked the final size, so
						// the wrong size never shows.
						mTextSongTitle.setVisibility(View.INVISIBLE);

						// Shrink the font once the title is laid out on three or more lines
						mTextSongTitle.post(new Runnable() {					
							@Override
							public void run() {
								if (mTextSongTitle.getLineCount() < 3) {
									 mTextSongTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) mFontSizeLarge);
								} else {
									mTextSongTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) mFontSizeMedium);
								}
								mTextSongTitle.setVisibility(View.VISIBLE);
						
							}
						});
				}
				
				// A missing album or artist is shown as the track-unknown string.
				String unknownText = getResources().getString(R.string.track_unknown);
				String albumName = playingTrack.getAlbum() == null ? unknownText : playingTrack.getAlbum();
				String artistName = playingTrack.getArtist() == null ? unknownText : playingTrack.getArtist();
				mTrackTitle = playingTrack.getTitle();
				
				mTextAlbum.setText(albumName);
				mTextArtist.setText(artistName);
				// The total duration is cached for the remaining-time display and for the toggle
				// listener.
				mPlayingTrackTotalDuration = playerService.getTrackDuration();
				
				// Any source type other than these three leaves the previous icon in place.
				if (AudioSourceType.LOCAL_MUSIC == playingTrack.getAudioSourceType()) {
					mImgCurrentAudioSource.setImageResource(R.drawable.source_library);
					AppUtils.setActiveFilter(mImgCurrentAudioSource);
				} else if (AudioSourceType.DLNA == playingTrack.getAudioSourceType()) {
					mImgCurrentAudioSource.setImageResource(R.drawable.source_mediaserver);
					AppUtils.setActiveFilter(mImgCurrentAudioSource);
				} else if (AudioSourceType.TIDAL == playingTrack.getAudioSourceType()) {
					mImgCurrentAudioSource.setImageResource(R.drawable.source_tidal);
					mImgCurrentAudioSource.setColorFilter(Color.parseColor(AppThemeUtils.smImgSrcLibColor), PorterDuff.Mode.MULTIPLY);
				}
				
				enablePlayerControls();
				// Progress and time text are set here only when not playing; during playback they
				// come from the track_progress_changed path in update().
				if (playerService.getPlayerState() != PlayerControllerService.State.PLAYING) {
					updateSongProgressBar(playerService.getTrackProgress());
					if (mProgressText.isChecked() == false) {
						String totalProgress = AppUtils.convertTimeToString(playerService.getTrackCurrentTime());
						mProgressText.setText(totalProgress);
					} else {
						String totalProgress = AppUtils.convertTimeToString(playerService.getTrackCurrentTime() - mPlayingTrackTotalDuration);
						mProgressText.setText(totalProgress);
					}

				}
						
			} else {
				// Resetting the duration to 0 makes the next progress event read it from the
				// service again.
				mTrackTitle = "";
				mPlayingTrackTotalDuration = 0;
				mTextSongTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) mFontSizeMedium);
				mTextSongTitle.setText(getResources().getString(R.string.player_nosongs_msg));
				mTextAlbum.setText("");
				mTextArtist.setText("");
				mSeekBarProgress.setProgress(0);
				mProgressText.setText(R.string.player_fallback_track_duration);
				mImgCurrentAudioSource.setImageResource(0);
				
				disablePlayerControls();
			}
		}
				
	}

		@Override
	public void onPlayerServiceReady() {
		Logger.d(TAG, "onPlayerServiceReady()");
		
		// The service can become ready while the fragment is not added, when resources and views
		// may be unavailable, so the refresh is skipped then.
		if (isAdded()) {
			super.onPlayerServiceReady();			
			updateAlbumCover();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop()");
		Logger.d(TAG, "Removing Album Cover");
		// The cover bitmap is dropped while stopped; updateAlbumCover sets it again on service
		// ready or a media_info event.
		mImgAlbumCover.setImageBitmap(null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart()");		
	}
	
    @Override
	public void onResume() {
		super.onResume();
		// Observers are registered here and removed in onPause, so events reach only a resumed
		// fragment.
		DeviceObserver.getInstance().addObserver(this);
		TrackProgressObserver.getInstance().addObserver(this);
		
		PlayerControllerService playerService =  ((BaseActivity)mActivityContext).getPlayerService();
		// With the progress slider visible and either no service or a playing track, volume setup
		// is skipped. In every other case volume is disabled only when a service is bound with no
		// track, otherwise it is enabled, and then volume handling is configured.
		if ((playerService == null || playerService.getPlayingTrack() != null)
			&& mIsProgressSliderVisible) {
			
		} else {
			if (playerService != null && playerService.getPlayingTrack() == null) {
				AppUtils.setInactiveDrawable(mVolumeIcon);
				mSeekBarVolume.setEnabled(false);
			} else {
				AppUtils.setActiveDrawable(mVolumeIcon);
				mSeekBarVolume.setEnabled(true);
			}
			configVolumeHandling();
		}
	}
    
    @Override
	public void onPause() {
		super.onPause();
		// Any pending toast is cleared, and both observers are detached before the fragment leaves
		// the foreground.
		AppUtils.clearToastMessage();
		DeviceObserver.getInstance().deleteObserver(this);
		TrackProgressObserver.getInstance().deleteObserver(this);
	}
    
    //====================================================================
	// Non-Public METHODS
	//====================================================================
    
    // update Album Art
	private void updateAlbumCover() {
		Logger.d(TAG, "updateAlbumCover()");
		
		// DLNA and TIDAL covers are loaded from the track's preview path by ImageHttpLoader. Other
		// tracks decode album art by album ID at the cover's layout size, and with no track album
		// ID 0 is passed.
		PlayerControllerService playerService = ((BaseActivity)mActivityContext).getPlayerService();
		
		if (playerService != null) {
			Track playingTrack = playerService.getPlayingTrack();
			if (playingTrack != null) {
				AudioSourceType audioSourceType = playingTrack.getAudioSourceType();
				if ((audioSourceType != null) && (audioSourceType.equals(AudioSourceType.DLNA) || audioSourceType.equals(AudioSourceType.TIDAL))) {
					if (mImageHttpLoader == null) {
						mImageHttpLoader = new ImageHttpLoader(mActivityContext);
					}
					mImageHttpLoader.displayImage(playingTrack.getPreviewPath(), mImgAlbumCover, true);
				} else {
					mImgAlbumCover.setImageBitmap(AppUtils.decodeAlbumBitmapNew(mActivityContext,
							playingTrack.getAlbumID(),
							mImgAlbumCover.getLayoutParams().width, mImgAlbumCover.getLayoutParams().height));
				}
			} else {
				mImgAlbumCover.setImageBitmap(AppUtils.decodeAlbumBitmapNew(mActivityContext, 0, mImgAlbumCover.getLayoutParams().width, mImgAlbumCover.getLayoutParams().height));
			}
		}
	}
	
	//====================================================================
	// Observable - Observer Methods
	//====================================================================
	@Override
	public void update(Observable observable, Object data) {
		if (isAdded()) {
			if (data.equals("track_progress_changed")) {
				// Progress updates run through sHandler, and isAdded is checked again inside
				// because the fragment may detach before the runnable runs.
				sHandler.post(new Runnable() {			
					@Override
					public void run() {
						if (isAdded()) {
							PlayerControllerService playerService =  ((BaseActivity)mActivityContext).getPlayerService();           
							if (playerService != null) {
								// A duration of 0, after a reset or before track info arrives, is
								// read again from the service.
								if (mPlayingTrackTotalDuration == 0) {
									mPlayingTrackTotalDuration = playerService.getTrackDuration();
								}
								// The bar is not moved while the user drags or presses it, but the
								// time text still updates.
								if (!isDraggingProgressBar) {
									if (!mSeekBarProgress.isPressed()) {
										int trackProgress = playerService.getTrackProgress();
										mSeekBarProgress.setProgress(trackProgress);
									}
								}
								updateProgressText();
							} 
						}
					}
				});
			} else if ("volume_changed".equalsIgnoreCase(data.toString())) {
				Logger.v(TAG, "update() : " + data);
				// A volume change while the progress slider is showing switches the tile to the
				// volume slider.
				if (mIsProgressSliderVisible) {
					showVolumeSlider();
				}
				setCurrentVolume();
			} else if ("dlna_renderer_volume_changed".equalsIgnoreCase(data.toString())) {
				Logger.v(TAG, "update() : " + data);
				// A renderer-side volume change only refreshes the level and does not switch
				// sliders.
				setCurrentVolume();
			} else if (data.equals("media_info")) {
				Logger.v(TAG, "update() : " + data);
				// Track info runs first so the cached title and duration are current before the
				// buttons and the cover are refreshed.
				updateTrackInfo();
				updatePlayPauseBtn();
				updateRepeatBtn();
				updateAlbumCover();
			} else if ("player_state_changed".equalsIgnoreCase(data.toString())) {
				Logger.v(TAG, "update() : " + data);
				updatePlayPauseBtn();
			} else {
				// Any other event string is left to the base class.
				super.update(observable, data);
			}
		}
	}
	
	/**
	 * Implemented by the host activity; called for swipe-left, tap and empty-state interactions on
	 * the tile.
	 */
	public interface PlayerTileListener {
		public void onPlayerTileButtonClick();
	}
}
