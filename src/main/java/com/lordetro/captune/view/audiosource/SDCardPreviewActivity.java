/*
 * Plays an audio file handed over by another app in a small window and then hands the player back
 * to what it was doing. onCreate sizes the window and calls previewTrack, which builds
 * mTrackToBePlayed from the media store or from the file's own tags and keeps the intent's uri in
 * mUri. When onPlayerServiceReady runs, it records the current playlist position and state,
 * appends the track, plays it, and clears mUri so this happens only once. While resumed, the
 * activity observes player-state and progress events that drive the play/pause icon and seek bar.
 * onPause removes the preview track, restores the earlier position and finishes the activity.
 */
package com.lordetro.captune.view.audiosource;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.DBHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.device.TrackProgressObserver;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Small preview window that plays an audio file opened from the SD card.
 *
 */
public class SDCardPreviewActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, Observer {

	private static final String TAG = "SDCardPreviewPlayList";
	/**
	 * This member holds the seek bar current song position indicator
	 */
	private SeekBar mSongProgress;
	/**
	 * Player state before the preview track was started
	 */
	public PlayerControllerService.State mState = PlayerControllerService.State.STOPPED;
	private ImageView mPlayPuase;
	private TextView mTextAlbumArtist;
	private TextView mTextSongTitle;
	private TextView mTextSongDuration;
	private Track mTrackToBePlayed;
	/**
	 * Playlist position that was current before the preview track was appended;
	 * destroyAudioPreviewWindow returns the player to it.
	 */
	private int mCurrentTrackPos;
	/**
	 * Set from the intent in previewTrack and cleared once the track is handed to the service, so
	 * a later service-ready callback does not append it again.
	 */
	private Uri mUri;
	/**
	 * Handler() binds to the looper of the thread that runs the static initializer; update() posts
	 * progress changes through it to change the views on that thread.
	 */
	private static final Handler sHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null, so no saved state reaches the base class and the preview is always rebuilt
		// from the intent.
		super.onCreate(null);
        // Without read access to external storage, the activity closes before any layout is set;
        // the return skips all view setup.
        if (ContextCompat.checkSelfPermission(this,"android.permission.READ_EXTERNAL_STORAGE")
				    != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_audio_preview);
	    mTextSongTitle = (TextView) findViewById(R.id.txt_song_title);
		int marginLeftPadding = (int) getResources().getDimension(R.dimen.padding_left_margin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mTextSongTitle
				.getLayoutParams());
		params.leftMargin = marginLeftPadding;
		WindowManager.LayoutParams paramsWindow = getWindow().getAttributes();
		// In portrait the window is a fifth of the screen height and the full width, and the title
		// gets half the width; for example, a 1080x1920 screen gives a 1080x384 window and a
		// 540-wide title. The landscape branch reads the same getters the other way round.
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			paramsWindow.height = AppUtils.getScreenHeight(this) / 5;
			paramsWindow.width = AppUtils.getScreenWidth(this);
			params.width = AppUtils.getScreenWidth(this)/2;
			
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			paramsWindow.height = AppUtils.getScreenWidth(this) / 5;
			paramsWindow.width = AppUtils.getScreenHeight(this);
			params.width = AppUtils.getScreenHeight(this)/2;
		}
		getWindow().setAttributes(paramsWindow);		
		mTextSongTitle.setLayoutParams(params);	
		
		mTextAlbumArtist = (TextView) findViewById(R.id.txt_album_artist_name);
		mTextSongDuration = (TextView) findViewById(R.id.txt_song_duration);
		mTextSongDuration.setText(R.string.player_fallback_track_duration);
		mSongProgress = (SeekBar) findViewById(R.id.seek_bar_song_progress);		
		// Tints the seek bar thumb with the theme colour by multiplying it over the drawable.
		mSongProgress.getThumb().setColorFilter(Color.parseColor(AppThemeUtils.smThemeImgColor), PorterDuff.Mode.MULTIPLY);
		mSongProgress.setOnSeekBarChangeListener(this);
		mSongProgress.setProgress(0);
		// when user clicks on image in SD card provider and when user selects
		// Captune audio player
		mPlayPuase = (ImageView) findViewById(R.id.img_play);
		// The track is built here, but it is only queued once the player service is ready.
		previewTrack(getIntent());
		
		mPlayPuase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service may not be bound yet; a click in that case does nothing.
				PlayerControllerService service = getPlayerService();
				if(service != null){
					service.playPause();
					updatePlayPauseBts();
				}
				
			}
		});
	}

	/**
	 * This method is used for updating the play pause button based on a player.
	 *
	 */
	private void updatePlayPauseBts() {
		Logger.d(TAG, "updatePlayPauseBts()");
		// Callers must check that the service is not null, because this dereferences it directly.
		PlayerControllerService service = getPlayerService();
		PlayerControllerService.State state = service.getPlayerState();
		if (state == PlayerControllerService.State.PLAYING) {
			mPlayPuase.setImageResource(R.drawable.player_pause);
			mPlayPuase.setContentDescription(this.getResources().getString(R.string.img_pause));
		} else {
			mPlayPuase.setImageResource(R.drawable.player_play);
			mPlayPuase.setContentDescription(this.getResources().getString(R.string.img_play));
		}
	}

	/**
	 * Reads the track to preview from the data uri of the intent.
	 */
	private void previewTrack(final Intent intent) {
		String trackPath;
		String trackTitle;
		String artistValue;
		String albumValue;
		long trackId;
		String trackNo;
		long durationValue;
		long size;
		long albumId;
		
		if(intent != null){
			// Placeholders stay visible when neither the media store nor the file tags give a
			// title or album.
			mTextSongTitle.setText(getResources().getString(R.string.track_unknown));
			mTextAlbumArtist.setText(getResources().getString(R.string.track_unknown));
			
			mUri = intent.getData();
			if(mUri != null){
				ContentResolver resolver;				
				// A fresh track is built for each intent, and its fields are filled by one of the
				// two branches below.
				mTrackToBePlayed = new LocalTrack();
				String[] projection = AppUtils.getTrackColumnArray();
				Cursor cursor =null;
				resolver = this.getBaseContext().getContentResolver();
				// Media-store content uris are queried directly; file uris are looked up by their
				// path in the external audio table. Other apps' content uris are read as they are.
				if (mUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
	            	// Only media-store content uris are queried; content uris from other
	            	// authorities leave the cursor null and fall through to reading the tags.
	            	if(mUri.getAuthority().equals("media")){
	            		cursor = resolver.query(mUri, projection, null, null, null, null);
	            	}
	            } else if (mUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
	            	// Matches the media-store DATA column against the file path, so a file already
	            	// indexed is read from the store.
	            	String selection = MediaStore.Audio.Media.DATA+"=?";
		            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,selection,new String[]{mUri.getPath()},null,null);
	            }
				
				// Only the first matching row is used.
				if (cursor != null && cursor.moveToFirst() ) {
					trackTitle=DBHelper.getStringFromCursor(this,cursor, MediaStore.Audio.AudioColumns.TITLE);
					artistValue=DBHelper.getStringFromCursor(this,cursor, MediaStore.Audio.AudioColumns.ARTIST);
					albumValue=DBHelper.getStringFromCursor(this,cursor, MediaStore.Audio.AudioColumns.ALBUM);
					trackPath = DBHelper.getStringFromCursor(this,cursor, MediaStore.Audio.AudioColumns.DATA);
					trackNo = DBHelper.getStringFromCursor(this,cursor, MediaStore.Audio.AudioColumns.TRACK);
					trackId = DBHelper.getLongFromCursor(cursor,MediaStore.Audio.AudioColumns._ID);
					albumId = DBHelper.getLongFromCursor(cursor,MediaStore.Audio.AudioColumns.ALBUM_ID);
					durationValue = DBHelper.getLongFromCursor(cursor,MediaStore.Audio.AudioColumns.DURATION);
					size = DBHelper.getLongFromCursor(cursor,MediaStore.Audio.AudioColumns.SIZE);
					new StringBuilder().append("trackPath:")
							.append(trackPath).append("\t trackTitle:")
							.append(trackTitle).append("\t trackID:")
							.append(String.valueOf(trackId));
					mTrackToBePlayed.setTitle(trackTitle);
					mTrackToBePlayed.setId(trackId);
					mTrackToBePlayed.setArtist(artistValue);
					mTrackToBePlayed.setAlbum(albumValue);
					mTrackToBePlayed.setAlbumID(albumId);
					mTrackToBePlayed.setPath(trackPath);
					mTrackToBePlayed.setTrackNumber(trackNo);
					mTrackToBePlayed.setSongDuration(durationValue);
					mTrackToBePlayed.setSize(size);
				}else{
					// not in the media store, read the tags from the file itself; a content uri is
					// played as it is
					mTrackToBePlayed.setPath(mUri.getScheme().equals(ContentResolver.SCHEME_FILE) ? mUri.getPath() : mUri.toString());
					if(mTrackToBePlayed.getPath() != null){
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						try{
							// Any failure in reading the tags is swallowed, and the track keeps
							// only its path.
							retriever.setDataSource(this, mUri);
							String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							mTrackToBePlayed.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
							mTrackToBePlayed.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
							mTrackToBePlayed.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
							long duration = 0;
							try{
								// A missing duration tag yields null, which makes the parse throw,
								// so the duration becomes 0.
								duration = Long.parseLong(durationString); 
							}catch (Exception e) {
								duration = 0;
							}
							mTrackToBePlayed.setSongDuration(duration);
							mTrackToBePlayed.setTrackNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
							mTrackToBePlayed.setPublishDate(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
							mTrackToBePlayed.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
						}catch (Exception ex) {
						}finally{
							try{
								// Release runs in finally so the retriever is freed even after a
								// failed read, and its own errors are ignored.
								retriever.release();
							}catch (Exception e) {}
						}
					}
				}
				// Runs after both branches, so the cursor is closed whether or not a row was
				// found.
				if (cursor != null) {
					cursor.close();
				}
				
				// Empty or null values keep the placeholder text set at the start of the method.
				if(mTrackToBePlayed.getTitle() != null && !mTrackToBePlayed.getTitle().isEmpty()){
					mTextSongTitle.setText(mTrackToBePlayed.getTitle());
				}
				if(mTrackToBePlayed.getAlbum() != null && !mTrackToBePlayed.getAlbum().isEmpty()){
					mTextAlbumArtist.setText(mTrackToBePlayed.getAlbum());
				}
				// Marks the track as local music in the all-songs category before it is appended
				// to the playlist.
				mTrackToBePlayed.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
				mTrackToBePlayed.setCategoryType(MusicCategoryType.TYPE_ALL_SONG);
			}
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The preview only lives while in the foreground, so leaving it undoes the playlist change
		// and closes the window.
		destroyAudioPreviewWindow();
		// Unregisters the observers added in onResume so events stop reaching a paused activity.
		DeviceObserver.getInstance().deleteObserver(this);
		TrackProgressObserver.getInstance().deleteObserver(this);
	}

	/**
	 * Removes the preview track from the service's playlist. If any tracks remain, it plays the
	 * recorded track again when the player was playing before the preview; otherwise it only
	 * stores that position as the preview's previous position. The activity always finishes.
	 */
	private void destroyAudioPreviewWindow() {
		PlayerControllerService service = getPlayerService();
		ArrayList<Track> trackList = new ArrayList<Track>();
		trackList.add(mTrackToBePlayed);
		if(service != null){
			if(trackList.size()>0){
				service.removeTracksbyId(trackList);
			}
			if(service.getCurrentPlaylistSize() > 0){
				if (mState == PlayerControllerService.State.PLAYING) {
					service.changePlayingTrack(mCurrentTrackPos);
				} else {
					service.setPreviewTrackPrevPos(mCurrentTrackPos);
				}
			}
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for state and progress events; onPause removes both registrations again.
		DeviceObserver.getInstance().addObserver(this);
		TrackProgressObserver.getInstance().addObserver(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek, so progress values set from progress updates do not loop
		// back into seekTo.
		if (fromUser) {
			PlayerControllerService service = getPlayerService();
			if (service != null) {
				// Scales the bar position to track time, multiplying first to keep precision; for
				// example, with an upper range of 1000 and a 200000 ms track, progress 250 seeks
				// to 50000.
				service.seekTo((progress * service.getTrackDuration())
						/ getResources().getInteger(R.integer.song_progress_bar_upper_range));
				mTextSongDuration.setText(AppUtils.convertTimeToString(service.getTrackCurrentTime()));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onPlayerServiceReady() {
		// A null mUri means that there was no data uri or that the track was already queued, so
		// the setup runs at most once.
		if(mUri != null){
			final PlayerControllerService service = getPlayerService();
			service.setTrackLaunchState(PlayerControllerService.TrackLaunchState.SDCARD);
			// Position and state are captured before appending, because the append and the track
			// change alter both.
			mCurrentTrackPos = service.getCurrentTrackPosition();
			mState = service.getPlayerState();
			service.appendTrackToCurrentPlaylist(mTrackToBePlayed);
			// The appended track is last, so its index is the playlist size minus one.
			service.changePlayingTrack(service.getCurrentPlaylistSize()-1);
			mUri = null;
			updatePlayPauseBts();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		new StringBuilder().append("update() ").append(data);
		// On any state change the button is refreshed, and a stop also resets the bar and the time
		// text to their fallback values.
		if ("player_state_changed".equalsIgnoreCase(data
				.toString())) {
			PlayerControllerService service = getPlayerService();
			if(service != null && service.getPlayerState() == PlayerControllerService.State.STOPPED){
				mSongProgress.setProgress(0);
				mTextSongDuration.setText(R.string.player_fallback_track_duration);
			}
			if(service != null){
				updatePlayPauseBts();
			}
			return;
		}

		if (data.equals("track_progress_changed")) {
			// Progress events are posted to the handler rather than changing the views directly
			// from the notifying call.
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					// The bar value comes from the progress observer singleton, not from the event
					// data.
					mSongProgress.setProgress(TrackProgressObserver.getInstance().getTrackProgress());
					PlayerControllerService service = getPlayerService();
					if (service != null) {
						mTextSongDuration.setText(AppUtils.convertTimeToString(service.getTrackCurrentTime()));
					}
				}
			});
		}
	}

}
