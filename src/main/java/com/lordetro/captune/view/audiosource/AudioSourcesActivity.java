/*
 * Hosts the tabbed audio-source browser (a ViewPager with a tab strip) together with a sticky
 * mini-player and a full-screen player that animates between the two layouts. Fragment callbacks
 * for categories, details, DLNA servers, folders and Tidal add pager tabs and record a
 * BackStackData entry, keyed by a numeric listener type, in mBackStackArray. onPause saves that
 * list plus the visible track state into the static sSessionCacheBundle, and onCreate and onStart
 * replay it to rebuild the same tabs after recreation. Player events arrive through the
 * DeviceObserver and TrackProgressObserver observables, which are registered in onStart and
 * removed in onStop. update() sends each event either to the sticky views or to
 * PlayerDetailFragment, depending on isStickyPlayer(), while displayRightNavActionItem switches
 * the action-bar items from the title tag of the current tab.
 */
package com.lordetro.captune.view.audiosource;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.dlna.upnp.MediaItem;
import com.lordetro.captune.controller.dlna.util.CommonUtil;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalSubCategoryModel;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.model.AudioSourceModel;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.RightsOptionsPlaylist;
import com.lordetro.captune.model.bo.playlist.AlbumPlaylists;
import com.lordetro.captune.model.bo.playlist.LastAddedPlaylist;
import com.lordetro.captune.model.bo.playlist.MostPlayedPlaylist;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.playlist.RecentlyPlayedPlaylist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CircularProgressBar;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.utilities.dslv.DragSortController;
import com.lordetro.captune.utilities.dslv.DragSortListView;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.audiosource.dlna.DLNADirectoryItemFragment;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;
import com.lordetro.captune.view.audiosource.tidal.IOnTidalPlaylistTrackChanged;
import com.lordetro.captune.view.audiosource.tidal.ITidalSearchInterface;
import com.lordetro.captune.view.audiosource.tidal.TidalBaseFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalMyMusicPlaylistFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.device.TrackProgressObserver;
import com.lordetro.captune.view.help.HelperActionBarActivity;
import com.lordetro.captune.view.player.PlayerDetailFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity showing the audio sources tabs together with the sticky and full screen player.
 */
public class AudioSourcesActivity extends BaseAudioSourcesActivity implements AdapterView.OnItemClickListener,
		FullPlayerAnimation.IOnPlayerAnimation, PlayerDetailFragment.PlayerDetailListener,
		PlayerDetailFragment.QueueCoverIconListener, Observer {

	// action bar item states
	private static final int ACTION_ADD = 1;
	/**
	 * Passing this flag hides every right-side action-bar item, the search field and the Edit
	 * text, whatever the status argument is.
	 */
	private static final int ACTION_NONE = -1;
	private static final int ACTION_PLAYER_SOURCE = 5;
	private static final int ACTION_PLAYLIST_EDIT = 4;
	private static final int ACTION_SEARCH = 2;
	private static final int ACTION_SEARCH_EDIT = 3;
	private static final int ACTION_URL_STREAM = 6;

	private static final String TAG = "AudioSourcesActivity";
	/**
	 * This static field outlives any single activity instance. It is rewritten on every onPause
	 * and read back in onCreate, and it replaces the framework's saved state, because onCreate
	 * passes null to super.onCreate.
	 */
	private static Bundle sSessionCacheBundle;
	private ProgressDialog mProgressDialog;
	private Context mContext;

	private FrameLayout mAlbumCoverContainer;
	private ImageHttpLoader mImageHttpLoader;

	private TextView mTextAlbumArtist;
	private TextView mTextSongTitle;

	private DragSortListView mSongList;

	private FullPlayerAnimation mShowPlayerFullScreen;
	private ImageView mImgAlbumCover;
	private ImageView mImgSrcLib;
	private ImageView mImgPlayPause;
	private ImageView mImgBack;
	private ImageView mImgSearch;
	private ImageView mImgAddPlaylist;
	private ImageView mImgHelpInfo;
	private FrameLayout mFlPlayerControl;
	private CircularProgressBar mProgressBarSong;

	private int mAlbumArtWidth;
	private GestureDetector mGestureDetector;

	private float mScreenHeight;

	// Minimum distance of swipe
	private int mSwipeMinDistanceXaxis = 20;
	/**
	 * These 20 px defaults apply only on tablets. On phones onCreate replaces them with a tenth of
	 * the screen width and a twentieth of the screen height, for example 108 px and 96 px on a
	 * 1080 x 1920 screen.
	 */
	private int mSwipeMinDistanceYaxis = 20;

	/**
	 * Each field holds the search keyword last applied to one kind of fragment.
	 * updateCurrentFragment compares it with the matching pending mTemp* keyword and re-filters
	 * the fragment only when the two differ.
	 */
	private String mDlnaSrchKeyWrd = "";
	private String mMusicLibSrchKeyWrd = "";
	private String mMusicCatSrchKeyWrd = "";
	private String mAudioSongsSrchKeyWrd = "";

	private PlayerDetailFragment mPlayerDetailFragment;
	/**
	 * Set when a maximize or minimize animation starts, and cleared by onPlayerMaximized,
	 * onPlayerMinimized and onPause. While it is true, both maximizePlayer and
	 * minimizePlayerFullScreen return at once, so two animations cannot overlap.
	 */
	private boolean mIsAnimationInProgress;
	private CustomAlertDialog mCustomAlertDialog;
	/**
	 * Holds whether the player was sticky when the activity was created or when it last received a
	 * new intent. onBackPressed compares this baseline with the current state to decide between
	 * leaving and toggling the player.
	 */
	private boolean mLastStateOfPlayer;
	private BroadcastReceiver mPlayerControllerWIFIReceiver;
	/**
	 * Raised by setSearchEntry only while it clears the search field, so that onQueryTextChange
	 * ignores the empty-text callback caused by that clearing.
	 */
	private boolean mIsQueried;
	/**
	 * A copy of the static cache taken in onCreate. onStart sets it to null before replaying it,
	 * so the tabs are rebuilt only once per created instance.
	 */
	private Bundle mRestoredSession;
	/**
	 * Makes the first onPlayerServiceReady after a restore ask every rebuilt fragment to highlight
	 * the playing track, then resets itself to false.
	 */
	private boolean mIsActivityrestored;

	/**
	 * Called when a drag on the queue list ends. A drop onto the starting row does nothing.
	 * Otherwise the service reorders the queue, and mIsOrderChanged is set so that
	 * syncPlaylistAndUpdateTabs writes the new order into a managed playlist.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				PlayerControllerService service = getPlayerService();
				if (service != null) {
					service.sortTrack(from, to);
					if (CurrentPlayList.getInstance().getCurrentPlayListSize() > 0) {
						mIsOrderChanged = true;
						updateRowHighlighter();
						syncPlaylistAndUpdateTabs();
					}
				}
			}
		}
	};

	/**
	 * Flings on the queue list go to the same handler as flings on the album cover, so a
	 * horizontal swipe over the queue can flip back to the cover.
	 */
	private DragSortListView.FlingListener onFling = new DragSortListView.FlingListener() {
		@Override
		public void fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			onFlingCalled(e1, e2, velocityX, velocityY);
		}
	};
	private TextView mTxtPlaylistEdit;

	private View mVerticalDivider;

	/**
	 * Set by setSearchEntry when a click adds a tab, and cleared by onPageScrolled. While it is
	 * set, onPageSelected does not call updateCurrentFragment, so the tab just added is not
	 * re-filtered with an older stored keyword.
	 */
	private boolean mIsButtonClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// enable the action bar
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// Passing null discards the framework's saved instance state, so pager fragments are not
		// restored automatically; the tabs are rebuilt from sSessionCacheBundle instead.
		super.onCreate(null);
		Logger.i(TAG, "onCreate()");
		mContext = this;

		setContentView(R.layout.activity_audiosources);

		mProgressDialog = new ProgressDialog(mContext);

		mAlbumCoverContainer = (FrameLayout) findViewById(R.id.flyt_album_cover);

		// When the app broadcasts its connectivity-changed action, the queue adapter redraws its
		// rows against the new connectivity state. The receiver is registered locally here and
		// unregistered in onDestroy.
		mPlayerControllerWIFIReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.lordetro.captune.action.CONNECTIVITY_CHANGED".equalsIgnoreCase(intent.getAction())) {
					if (mCurrentPlayListAdapter != null) {
						mCurrentPlayListAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter("com.lordetro.captune.action.CONNECTIVITY_CHANGED");
		LocalBroadcastManager.getInstance(this).registerReceiver(mPlayerControllerWIFIReceiver, intentFilter);

		mActionbarCustomView = setActionBar(R.layout.actionbar_audiosources);
		mImgBack = (ImageView) mActionbarCustomView.findViewById(R.id.img_actionbar_back);
		mImgBack.setOnClickListener(this);
		AppUtils.increaseHitArea(mImgBack);
		AppUtils.setActiveFilter(mImgBack);

		mTxtPlaylistName = (TextView) mActionbarCustomView.findViewById(R.id.txt_actionbar_title);
		mImgSearch = (ImageView) mActionbarCustomView.findViewById(R.id.img_actionbar_search);
		mImgSearch.setEnabled(true);
		// onClick parses this tag as an int. The search id means "toggle the search field", and
		// R.drawable.player_sources, set by ACTION_PLAYER_SOURCE, means "collapse the full
		// player".
		mImgSearch.setTag(R.id.img_actionbar_search);
		mImgSearch.setOnClickListener(this);
		AppUtils.setActiveFilter(mImgSearch);

		mImgAddPlaylist = (ImageView) mActionbarCustomView.findViewById(R.id.img_actionbar_addplaylist);
		mImgAddPlaylist.setOnClickListener(this);
		AppUtils.setActiveFilter(mImgAddPlaylist);

		mImgSrcLib = (ImageView) findViewById(R.id.img_source_lib);
		AppUtils.setActiveFilter(mImgSrcLib);

		mImgHelpInfo = (ImageView) mActionbarCustomView.findViewById(R.id.img_help_info);
		mImgHelpInfo.setOnClickListener(this);

		mTxtPlaylistEdit = (TextView) mActionbarCustomView.findViewById(R.id.txt_actionbar_edit);
		mTxtPlaylistEdit.setOnClickListener(this);

		try {
			AppUtils.setInactiveFilter(mImgHelpInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mVerticalDivider = (View) mActionbarCustomView.findViewById(R.id.vertical_divider);

		float mScreenWidth = AppUtils.getScreenWidth(this);
		mScreenHeight = AppUtils.getScreenHeight(this);

		// The player detail fragment uses the platform FragmentManager, while the pager tabs are
		// support-library fragments.
		FragmentManager fragmentMgr = getFragmentManager();
		FragmentTransaction fragmentTrasaction = fragmentMgr.beginTransaction();
		mPlayerDetailFragment = new PlayerDetailFragment();
		fragmentTrasaction.add(R.id.fragment_player_detail, mPlayerDetailFragment);
		fragmentTrasaction.commit();

		mImgAlbumCover = (ImageView) findViewById(R.id.img_cover_sticky);
		mRootView = findViewById(R.id.rlyt_root_view_audiosource);
		mAlbumCoverContainer.setOnClickListener(this);

		// adjust drag list layout params to make it square
		mSongList = (DragSortListView) findViewById(R.id.dragList);
		mSongList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils
				.getScreenWidth(this)));

		// The adapter starts with the current play-queue list; updateSongList later hands it a
		// fresh list through setTrackArray.
		mCurrentPlayListAdapter = new TempQueueAdapter(this, R.layout.list_row_track, CurrentPlayList.getInstance()
				.getAllTracksFromNowPlayList(), null);
		mSongList.setAdapter(mCurrentPlayListAdapter);

		DragSortController controller = buildController(mSongList);
		mSongList.setFloatViewManager(controller);
		mSongList.setOnTouchListener(controller);
		mSongList.setDragEnabled(true);

		mSongList.setDropListener(onDrop);
		mSongList.setFlingListener(onFling);

		// Dragging is turned off when the current playlist is one of the three generated
		// playlists. updateCurrentPlaylist, called next, runs updateSongList, which sets the drag
		// state again through AppUtils.isGeneratedPlaylistName.
		String playListName = ContextMenuHelper.getCurrentPlaylist(this);
		if (playListName.equals(getString(R.string.playlists_recently_played_name))
				|| playListName.equals(getString(R.string.playlists_most_played_name))
				|| playListName.equals(getString(R.string.playlists_last_added_name))) {
			mSongList.setDragEnabled(false);
		}
		updateCurrentPlaylist();

		// Gesture detection
		mGestureDetector = new GestureDetector(getApplicationContext(), new FragmentGestureDetector());

		mAlbumArtWidth = AppUtils.getScreenWidth(this);

		mAlbumCoverContainer.setClickable(true);
		// Taps and flings on the album cover go to the gesture detector. maximizePlayer and
		// minimizePlayerFullScreen remove this listener while they animate, and
		// enableAlbumCoverTouchListener installs it again.
		mAlbumCoverContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		mImgPlayPause = (ImageView) findViewById(R.id.img_playpause);
		mImgPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounces the button. Every pending runnable on the shared handler is cleared
				// and play/pause is posted 150 ms later, so a second tap within 150 ms replaces
				// the first.
				sHandler.removeCallbacksAndMessages(null);
				sHandler.postDelayed(mPlayPauseRunnable, 150L);
			}
		});
		AppUtils.setActiveFilter(mImgPlayPause);

		// Get SongProgressBar object
		mProgressBarSong = (CircularProgressBar) findViewById(R.id.progressbar_song_time);

		mFlPlayerControl = (FrameLayout) findViewById(R.id.flyt_player_control);

		mEdtSearchAudio = (SearchView) findViewById(R.id.edt_search);
		mEdtSearchAudio.setFocusable(false);

		mTextSongTitle = (TextView) findViewById(R.id.txt_song_name);
		mTextAlbumArtist = (TextView) findViewById(R.id.txt_artist_name);

		// The title, artist line and cover bitmap saved on the last pause are shown at once,
		// before the player service is bound and can supply them.
		mRestoredSession = sSessionCacheBundle;
		if (mRestoredSession != null) {
			mTextSongTitle.setText(mRestoredSession.getString("song_title"));
			mTextAlbumArtist.setText(mRestoredSession.getString("album_artist_title"));
			byte[] bitmapByteArray = mRestoredSession.getByteArray("album_cover");
			if (bitmapByteArray != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);
				mImgAlbumCover.setImageBitmap(bitmap);
			}
			final boolean isFullPlayer = mRestoredSession.getBoolean("is_full_player", false);
			final boolean isSongListVisibleOnRecreate = mRestoredSession.getBoolean("is_song_list_view_visible", false);
			if (isFullPlayer) {
				// The expansion waits for the first layout because maximizePlayer reads the
				// cover's width and height. A duration of 0 jumps straight to the full player, and
				// the listener removes itself so the expansion runs once.
				mImgAlbumCover.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						maximizePlayer(0, isSongListVisibleOnRecreate);
						mImgAlbumCover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
			mIsActivityrestored = true;
			// mIsRecreate makes the next onResume skip refreshPlayLists while the tabs are being
			// rebuilt from the cache.
			mIsRecreate = true;
		}

		initSwipeGestureListener(mFlPlayerControl);

		updateTrackInfo();

		mAudioSourceTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mAudioSourcePager = (ViewPager) findViewById(R.id.pager);
		initializeTabs();

		mShowPlayerFullScreen = new FullPlayerAnimation(this);

		// All action items start hidden. onPageSelected and onPageScrollStateChanged choose the
		// items for each tab as the user moves through the pager.
		displayRightNavActionItem(ACTION_NONE, false);

		AppUtils.increaseHitArea(mImgPlayPause);

		// On tablets the 20 px defaults stay. On phones the distances scale with the screen, so
		// the same finger travel is needed on any size.
		if (!AppUtils.isTabletDevice(this)) {
			mSwipeMinDistanceXaxis = (int) (mScreenWidth / 10);
			mSwipeMinDistanceYaxis = (int) (mScreenHeight / 20);
		}
		// The current state becomes the baseline for onBackPressed.
		mLastStateOfPlayer = isStickyPlayer();
		setSearchViewProperties();
	}

	/**
	 * called to remove pending task.
	 */
	private void removePendingTask() {
		// Removes every pending callback on the shared static handler, including any debounced
		// play/pause, next or previous runnable.
		Logger.d(TAG, "removePendingTask()");
		sHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * called to initialize swipe gesture listener on sticky player.
	 * 
	 * @param view
	 *            <code>View</code> reference.
	 */
	private void initSwipeGestureListener(View view) {

		// On the sticky player, a right swipe restarts or goes back, a left swipe goes to the next
		// track, and an upward swipe or a tap expands the player.
		view.setOnTouchListener(new OnSwipeTouchListener(this) {
			@Override
			public void onSwipeRight() {
				PlayerControllerService playerService = getPlayerService();
				if (playerService != null) {
					int progressValue = playerService.getTrackProgress();
					// Position within the track minus 4 s (4000 ms). For example, a progress of 500
					// out of an upper range of 1000 on a duration of 10,000 ms gives 5000 - 4000 = 1000.
					long seconds = (progressValue * playerService.getTrackDuration())
							/ getResources().getInteger(R.integer.song_progress_bar_upper_range) - (4 * 1000);
					// When more than 4 s have played, a right swipe restarts the track at 0. At 4
					// s or less it posts the previous-track runnable with the same 150 ms debounce
					// as the other buttons.
					if (seconds > 0) {
						playerService.seekTo(0);
					} else {
						removePendingTask();
						sHandler.postDelayed(mPlayPrevRunnable, 150L);
					}
				}
			}

			@Override
			public void onSwipeTop() {
				if (isStickyPlayer()) {
					maximizePlayer(300, false);
				}
			}

			@Override
			public void onSwipeLeft() {
				// Pending play/pause or previous runnables are dropped, so only the latest swipe
				// takes effect.
				removePendingTask();
				sHandler.postDelayed(mPlayNextRunnable, 150L);
			}

			@Override
			public void onClick() {
				if (isStickyPlayer()) {
					maximizePlayer(300, false);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Logger.i(TAG, "onBackPressed()");
		hideSoftKeyWindow();
		boolean stickyPlayerStatus = isStickyPlayer();

		// If the player is in the same state as its baseline, back returns to HomeActivity. If it
		// was sticky and is now full, back collapses it, but only while the search icon is enabled
		// (minimizePlayerFullScreen disables it, and onPlayerMaximized and
		// enableAlbumCoverTouchListener enable it again). If it started full and is now sticky,
		// back expands it again.
		if ((mLastStateOfPlayer && stickyPlayerStatus) || (!mLastStateOfPlayer && !stickyPlayerStatus)) {
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		} else if (mLastStateOfPlayer && !isStickyPlayer() && mImgSearch.isEnabled()) {
			minimizePlayerFullScreen();
		} else if (!mLastStateOfPlayer && isStickyPlayer()) {
			maximizePlayer(300, false);
		}
	}

	@Override
	public void onClick(View view) {
		Logger.i(TAG, "onClick()");
		// The sticky views are refreshed first, so the mini-player shows current data whichever
		// branch follows.
		if (view.getId() == R.id.img_actionbar_search) {
			updatStickyPlayer();

			// Tags are always integers here: a resource id, a drawable id or 0. A tag of 0 falls
			// into the search-toggle branch.
			int tag = Integer.parseInt(view.getTag().toString());
			if (tag == R.drawable.player_sources) {
				// When the queue list covers the cover, it slides back to the cover first. The
				// collapse waits 500 ms for that slide and is posted to the UI thread, because
				// Timer tasks run on a background thread.
				if (mSongList.getVisibility() == View.VISIBLE) {
					AppUtils.slideToRight(mContext, mSongList, mAlbumCoverContainer);
					mPlayerDetailFragment.animateSongList();
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									minimizePlayerFullScreen();
								}
							});
						}
					}, 500);
				} else {
					minimizePlayerFullScreen();
				}
			} else {

				// Tapping the icon shows the search field and forces the keyboard open, or hides
				// the field, clears its query and closes the keyboard.
				if (mEdtSearchAudio.getVisibility() == View.GONE) {
					displayRightNavActionItem(ACTION_SEARCH_EDIT, true);
					// Set the keyboard state to visible
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				} else {
					displayRightNavActionItem(ACTION_SEARCH_EDIT, false);
					hideSoftKeyWindow();
				}

				if (mEdtSearchAudio.getVisibility() == View.VISIBLE) {
					mEdtSearchAudio.setIconified(false);
				}
			}

		} else if (view.getId() == R.id.img_actionbar_addplaylist) {

			List<Playlist> playlistDetails = PlaylistHelper.queryPlaylist(this, true, null);

			// Creating a playlist is blocked when exactly 999 playlists exist, and a toast is
			// shown instead of the name dialog.
			if (playlistDetails != null && playlistDetails.size() == 999) {
				cancelToastMessage();
				mToastMessage = Toast.makeText(this, getResources()
						.getString(R.string.playlists_max_reached_msg), Toast.LENGTH_SHORT);
				mToastMessage.show();
			} else {
				// Any dialog still showing is dismissed first, so only one dialog is tracked in
				// mCustomAlertDialog.
				if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
					mCustomAlertDialog.dismiss();
				}
				// pop up add playlist name.
				mCustomAlertDialog = new CustomAlertDialog(R.string.playlists_create_title,
						R.string.playlists_create_msg, this, R.string.popup_create, R.string.popup_cancel, true,
						null, null) {
					@Override
					public boolean alertPositiveBtnClickListener() {
						// The trimmed name is checked against existing playlists. A duplicate
						// shows a toast and returns false; a new name opens
						// PlaylistEditModeActivity in add mode and returns true.
						String playlistName = getDialogEdtTxt().getText().toString().trim();
						boolean isPlaylistExists = PlaylistHelper.isPlaylistExists(AudioSourcesActivity.this,
								playlistName, null);
						if (isPlaylistExists) {
							cancelToastMessage();
							mToastMessage = AppUtils.showToastMessage(AudioSourcesActivity.this,
									R.string.playlists_exists_msg);
							return false;
						} else {
							launchPlaylistEditMode(playlistName, true);
							return true;
						}
					}

					@Override
					public void alertNegativeBtnClickListener() {
						// do nothing
					}
				};
				mCustomAlertDialog.show();
			}
		} else if (view.getId() == R.id.img_actionbar_back) {
			hideSoftKeyWindow();
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
		else if (view.getId() == R.id.img_help_info) {
			displayHelpScreen();
		} else if (view.getId() == R.id.txt_actionbar_edit) {
			int currentItem = mAudioSourcePager.getCurrentItem();
			// Edit applies only to a user-generated playlist tab or the favorites tab. The tab
			// title is the playlist name, and editing is refused when that playlist already holds
			// exactly 999 tracks.
			if (mTabHeaderTag.get(currentItem).equals(MusicCategoryType.TYPE_USER_GENERATED.toString())
					|| mTabHeaderTag.get(currentItem).equals(getResources()
							.getString(R.string.playlists_favorites_name))) {
				// Edit Mode
				String playlistName = mAudioSourcePagerAdapter.getPageTitle(currentItem).toString();
				List<Track> trackList = PlaylistHelper.getTracksFromPlaylist(this, playlistName, true, null);
				if (trackList != null && trackList.size() == 999) {
					cancelToastMessage();
					mToastMessage = Toast.makeText(this, getResources().getString(R.string.playlists_max_tracks_msg),
							Toast.LENGTH_SHORT);
					mToastMessage.show();
				} else {
					launchPlaylistEditMode(playlistName, false);
				}
			}
		}
	}

	/**
	 * Opens the help screen with the playlist headings and texts passed as intent extras.
	 */
	private void displayHelpScreen() {
		Logger.i(TAG, "displayHelpScreen()");
		Intent intent = new Intent(this, HelperActionBarActivity.class);
		intent.putExtra("Heading", getResources().getString(R.string.playlist_help_heading));
		intent.putExtra("Content1", getResources().getString(R.string.playlist_help_content1));
		intent.putExtra("Desc", getResources().getString(R.string.playlist_helpdesc));
		intent.putExtra("Content2", getResources().getString(R.string.playlist_help_content2));
		intent.putExtra("category", "playlist");

		startActivity(intent);
	}

	/**
	 * Request code 1 comes back in onActivityResult, which refreshes the playlists tab or the open
	 * playlist tab when the result is RESULT_OK.
	 */
	public void launchPlaylistEditMode(String addedPlaylist, boolean isAddPlaylist) {
		Logger.i(TAG, "launchPlaylistEditMode()");
		Intent intent = new Intent();
		// pass the playlist name to the edit activity
		intent.putExtra("playlist", addedPlaylist);
		intent.putExtra("isAddPlaylist", isAddPlaylist);
		intent.setClass(getApplicationContext(), PlaylistEditModeActivity.class);

		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_fadeout);
	}

	/**
	 * Refreshes the title, cover, play/pause icon and, once the service is bound, the progress
	 * ring of the mini-player.
	 */
	private void updatStickyPlayer() {
		Logger.i(TAG, "updatStickyPlayer()");
		updateTrackInfo();
		updateAlbumCover();
		updatePlayPauseBts();
		if (null != getPlayerService()) {
			updateSongProgressBar(getPlayerService().getTrackProgress());
		}
	}

	private void minimizePlayerFullScreen() {
		Logger.i(TAG, "minimizePlayerFullScreen()");
		if (mIsAnimationInProgress) {
			return;
		}
		// The search icon stays disabled until onPlayerMinimized runs
		// enableAlbumCoverTouchListener, which also blocks onBackPressed and the fling handler
		// from starting another collapse.
		mImgSearch.setEnabled(false);

		// Whenever the queue list was showing, the cover is made visible again, so the collapsed
		// player always shows art.
		if (mSongList.getVisibility() == View.VISIBLE) {
			mAlbumCoverContainer.setVisibility(View.VISIBLE);
			mSongList.setVisibility(View.GONE);
		}
		// Cover gestures are detached during the animation and are attached again when it
		// finishes.
		mAlbumCoverContainer.setOnTouchListener(null);
		mShowPlayerFullScreen.minimizePlayerFullScreen(300);
		updatStickyPlayer();
		mImgSrcLib.setVisibility(View.GONE);
		mIsAnimationInProgress = true;
		// Refreshes the playlists tab counts in case tracks changed while the full player was
		// open.
		updateTrackCountInPlayLists();
		analyticsWrapper.sendEventMusicPlayerViewItem(false, false, false);
	}

	/**
	 * The duration is in milliseconds, with 0 used on restore. isSongListVisible reopens the queue
	 * list instead of the cover, as saved in the session bundle.
	 */
	private void maximizePlayer(int animationDuration, boolean isSongListVisible) {
		Logger.i(TAG, "maximizePlayer()");
		if (mIsAnimationInProgress) {
			return;
		}
		// Gestures are detached until onPlayerMaximized runs enableAlbumCoverTouchListener.
		mAlbumCoverContainer.setOnTouchListener(null);
		mPlayerDetailFragment.updateUI(null, null);
		if (mImgAddPlaylist.getVisibility() == View.VISIBLE) {
			mImgAddPlaylist.setEnabled(false);
		}
		// The sticky cover's current size is the animation's starting size.
		mShowPlayerFullScreen.startFullPlayerAnimation(animationDuration, mImgAlbumCover.getWidth(),
				mImgAlbumCover.getHeight());
		mIsAnimationInProgress = true;
		mImgSrcLib.setVisibility(View.VISIBLE);
		mPlayerDetailFragment.switchToPlayerQueueIcon();
		mEdtSearchAudio.clearFocus();

		// The cover is kept INVISIBLE rather than GONE, which keeps its layout space while the
		// queue list is shown.
		if (isSongListVisible) {
			mAlbumCoverContainer.setVisibility(View.INVISIBLE);
			mSongList.setVisibility(View.VISIBLE);
		}
		analyticsWrapper.sendEventMusicPlayerViewItem(false, true, !isSongListVisible);
	}

	@Override
	public void onPlayerServiceReady() {
		Logger.i(TAG, "onPlayerServiceReady()");
		updateRowHighlighter();
		updateTrackInfo();
		updateAlbumCover();
		updatePlayPauseBts();
		int trackProgress = getPlayerService().getTrackProgress();
		updateSongProgressBar(trackProgress);
		mPlayerDetailFragment.onPlayerServiceReady();
		// Only after a restore: fragments rebuilt from the back stack mark the playing row now
		// that the service can report it.
		if (mIsActivityrestored) {
			highlightCurrentPlayingTrack();
			mIsActivityrestored = false;
		}
	}

	private void updateSongProgressBar(int seekSongTime) {
		mProgressBarSong.setProgress(seekSongTime);
	}

	@Override
	public void onAudioSourceCategoryClick(IAudioSource audioSrcType, MusicCategoryType id, long selectedItem,
			String tabTitle, boolean isSearch) {
		Logger.i(TAG, "onAudioSourceCategoryClick()");

		// Extra tabs are cleared before the new tab is added.
		removeExtraTabs(true);
		// capture the listener event.
		HashMap<String, Object> listenerData = new HashMap<String, Object>();
		listenerData.put("music_cat", id);
		listenerData.put("src_type", audioSrcType);
		listenerData.put("is_search", isSearch);
		listenerData.put("title", tabTitle);
		// Listener type 101 is what restoreSessionInstance replays through this method, with
		// tabTitle null and selectedItem 0.
		mBackStackArray.add(new BackStackData(101, listenerData));

		// With exactly two tabs and no search, a category from the library root opens a new tab,
		// and all pending search keywords are reset. Albums, artists and genres get
		// MusicCategoryFragment; all songs, audiobooks and podcasts get AudioSongsFragment.
		if (mAudioSourcePagerAdapter.getCount() == 2 && !isSearch) {
			mTempAudioSongsSrchKeyWrd = "";
			mTempMusicCatSrchKeyWrd = "";
			mTempMusicLibSrchKeyWrd = "";

			SupportedBaseFragment fragment = null;
			String title = null;
			if (id == MusicCategoryType.TYPE_ALBUM) {
				title = getResources().getString(R.string.local_lib_albums);
				fragment = new MusicCategoryFragment(id, audioSrcType, null);
			} else if (id == MusicCategoryType.TYPE_ARTIST) {
				title = getResources().getString(R.string.local_lib_artists);
				fragment = new MusicCategoryFragment(id, audioSrcType, null);
			} else if (id == MusicCategoryType.TYPE_GENRE) {
				title = getResources().getString(R.string.local_lib_genres);
				fragment = new MusicCategoryFragment(id, audioSrcType, null);
			} else if (id == MusicCategoryType.TYPE_ALL_SONG) {
				title = getResources().getString(R.string.local_lib_songs);
				fragment = new AudioSongsFragment(audioSrcType, id, 0, null);
			} else if (id == MusicCategoryType.TYPE_AUDIOBOOKS) {
				title = getResources().getString(R.string.local_lib_audiobooks);
				fragment = new AudioSongsFragment(audioSrcType, id, 0, null);
			} else if (id == MusicCategoryType.TYPE_PODCASTS) {
				title = getResources().getString(R.string.local_lib_podcasts);
				fragment = new AudioSongsFragment(audioSrcType, id, 0, null);
				cancelToastMessage();
			}
			addTabs(fragment, title, null, mPagerCurrentIndex + 1);
		} else {
			// A non-null title means a specific item was chosen, so its songs open in a new tab.
			// For albums and audiobooks the fragment also receives an AlbumPlaylists holding the
			// item key and title under "album_cover".
			if (tabTitle != null) {
				setSearchEntry(false);
				Fragment fragment = null;
				fragment = new AudioSongsFragment(audioSrcType, id, selectedItem, null);
				if (id == MusicCategoryType.TYPE_ALBUM || id == MusicCategoryType.TYPE_AUDIOBOOKS) {
					Playlist playlistInfo = new AlbumPlaylists();
					playlistInfo.setKey((int) selectedItem);
					playlistInfo.setName(tabTitle);
					Bundle args = new Bundle();
					args.putSerializable("album_cover", playlistInfo);
					fragment.setArguments(args);
				}
				// The pending song keyword becomes the applied one, so updateCurrentFragment does
				// not re-filter the new tab straight away.
				mAudioSongsSrchKeyWrd = mTempAudioSongsSrchKeyWrd;
				addTabs(fragment, tabTitle, getResources().getString(R.string.local_lib_songs),
						mAudioSourcePager.getCurrentItem() + 1);
			} else {
				// A null title comes from search results or a replay. Each fragment is built with
				// the current query text as its filter, and playlists are allowed here as well.
				setSearchEntry(true);
				String title = null;
				Fragment fragment = null;
				if (id == MusicCategoryType.TYPE_ALBUM) {
					title = getResources().getString(R.string.local_lib_albums);
					fragment = new MusicCategoryFragment(id, audioSrcType, mEdtSearchAudio.getQuery().toString());
				} else if (id == MusicCategoryType.TYPE_ARTIST) {
					title = getResources().getString(R.string.local_lib_artists);
					fragment = new MusicCategoryFragment(id, audioSrcType, mEdtSearchAudio.getQuery().toString());
				} else if (id == MusicCategoryType.TYPE_GENRE) {
					title = getResources().getString(R.string.local_lib_genres);
					fragment = new MusicCategoryFragment(id, audioSrcType, mEdtSearchAudio.getQuery().toString());
				} else if (id == MusicCategoryType.TYPE_USER_GENERATED) {
					title = getResources().getString(R.string.playlists);
					fragment = new MusicCategoryFragment(id, audioSrcType, mEdtSearchAudio.getQuery().toString());
				} else if (id == MusicCategoryType.TYPE_ALL_SONG) {
					title = getResources().getString(R.string.local_lib_songs);
					fragment = new AudioSongsFragment(audioSrcType, id, 0, mEdtSearchAudio.getQuery().toString());
				} else if (id == MusicCategoryType.TYPE_AUDIOBOOKS) {
					title = getResources().getString(R.string.local_lib_audiobooks);
					fragment = new AudioSongsFragment(audioSrcType, id, 0, mEdtSearchAudio.getQuery().toString());
				} else if (id == MusicCategoryType.TYPE_PODCASTS) {
					title = getResources().getString(R.string.local_lib_podcasts);
					fragment = new AudioSongsFragment(audioSrcType, id, 0, mEdtSearchAudio.getQuery().toString());
				}

				if (fragment != null) {
					addTabs(fragment, title, null, mAudioSourcePager.getCurrentItem() + 1);
				}
			}
		}
	}

	/**
	 * Records listener type 111, sets the static FolderManager path before the fragment is
	 * created, and adds a copy of the integer path so later changes to the caller's list do not
	 * affect it.
	 */
	public void onFolderFragmentClick(IAudioSource audioSrcType, String path, String tabTitle,
			List<Integer> folderPathIntegers) {
		Logger.i(TAG, "onFolderFragmentClick()");
		removeExtraTabs(true);
		// capture the listener event.
		HashMap<String, Object> listenerData = new HashMap<String, Object>();
		listenerData.put("src_type", audioSrcType);
		listenerData.put("folder_path", path);
		listenerData.put("folder_path_integers", folderPathIntegers);
		listenerData.put("title", tabTitle);
		mBackStackArray.add(new BackStackData(111, listenerData));

		mTempAudioSongsSrchKeyWrd = "";
		mTempMusicCatSrchKeyWrd = "";
		mTempMusicLibSrchKeyWrd = "";

		MusicFolderFragment fragment = new MusicFolderFragment(audioSrcType, MusicCategoryType.TYPE_FOLDER, 0, "");
		FolderManager.setCurrentPath(path);
		FolderManager.setCurrentPathAsIntegers(new ArrayList<Integer>(folderPathIntegers));
		addTabs(fragment, tabTitle, "Folder-" + tabTitle, mPagerCurrentIndex + 1);
	}

	/**
	 * Opens the detail tab for a playlist, album, artist or similar item, and records listener
	 * type 102 for replay.
	 */
	@Override
	public void onAudioSourceDetailsClick(IAudioSource audioSrcType, MusicCategoryType id, Playlist audioData) {
		Logger.i(TAG, "onAudioSourceDetailsClick()");
		int selectedItem = audioData.getKey();
		String selectedItemText = audioData.getName();
		String playlistType = audioData.getPlaylistType();
		// getting the category type
		MusicCategoryType musicCategoryType;
		// The exact class marks the three generated playlists, the playlist-type string marks user
		// and imported playlists, and otherwise the caller's category is kept.
		if (audioData.getClass().equals(MostPlayedPlaylist.class)) {
			musicCategoryType = MusicCategoryType.TYPE_MOST_PLAYED;
		} else if (audioData.getClass().equals(RecentlyPlayedPlaylist.class)) {
			musicCategoryType = MusicCategoryType.TYPE_RECENTLY_PLAYED;
		} else if (audioData.getClass().equals(LastAddedPlaylist.class)) {
			musicCategoryType = MusicCategoryType.TYPE_LAST_ADDED;
		} else if (null != playlistType && playlistType.equals(getResources().getString(R.string.playlists_user))) {

			musicCategoryType = MusicCategoryType.TYPE_USER_GENERATED;
		} else if (null != playlistType && playlistType.equals(getResources().getString(R.string.playlists_imported))) {
			musicCategoryType = MusicCategoryType.TYPE_IMPORTED_PLAYLIST;
		} else {
			musicCategoryType = id;
		}

		// capture the listener event.
		HashMap<String, Object> listenerData = new HashMap<String, Object>();
		listenerData.put("music_cat", musicCategoryType);
		listenerData.put("src_type", audioSrcType);
		listenerData.put("audio_data", audioData);

		// This is the tab count required before the new tab is added, read after removeExtraTabs:
		// 3 by default, 2 on the playlists tab, 4 on the artist tab. For example, a playlist
		// tapped on the playlists tab with 2 tabs open adds a third tab; with any other count
		// nothing is added, but the back-stack entry is still recorded.
		int startMinValue = 3;
		String tabTitle = mTabHeaderTag.get(mAudioSourcePager.getCurrentItem());

		if (tabTitle.equals(getResources().getString(R.string.playlists))) {
			startMinValue = 2;
		} else if (tabTitle.equals(MusicCategoryType.TYPE_ARTIST.toString())) {
			startMinValue = 4;
		}
		removeExtraTabs(true);
		mBackStackArray.add(new BackStackData(102, listenerData));
		if (mAudioSourcePagerAdapter.getCount() == startMinValue) {

			// A key of -1 marks an item looked up by name, which opens PlayListSongsFragment. Edit
			// is shown only when the item's rights include EDIT_PLAYLIST.
			if (selectedItem == -1) {
				addTabs(new PlayListSongsFragment(audioSrcType, musicCategoryType, selectedItem, selectedItemText),
						selectedItemText, musicCategoryType.toString(), mPagerCurrentIndex + 1);
				analyticsWrapper.sendEventViewAudioSources("sources_playlist_songs");
				if (audioData.getRights().contains(RightsOptionsPlaylist.EDIT_PLAYLIST)) {
					displayRightNavActionItem(ACTION_PLAYLIST_EDIT, true);
				} else {
					displayRightNavActionItem(ACTION_NONE, true);
				}
			} else {
				setSearchEntry(false);
				Fragment fragment;
				// Audiobooks open a PlayListSongsFragment that carries the same artist-album
				// arguments as the artist branch, with the item's name and key as artist name and
				// id.
				if (musicCategoryType == MusicCategoryType.TYPE_AUDIOBOOKS) {
					fragment = new PlayListSongsFragment(audioSrcType, musicCategoryType, selectedItem, selectedItemText);
					Bundle args = new Bundle();
					args.putBoolean("AddToPlaylist", false);
					args.putBoolean("show_generated_playlists", false);
					args.putSerializable("request_type", MusicCategoryType.TYPE_ALBUM);
					args.putString("artist_name", audioData.getName());
					args.putInt("artist_id", audioData.getKey());
					args.putSerializable("category_name", new MusicLibraryAudioSource());
					args.putBoolean("is_artist_album_view", true);
					args.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
					fragment.setArguments(args);
				} else if (musicCategoryType == MusicCategoryType.TYPE_ALBUM) {
					fragment = new AudioSongsFragment(audioSrcType, musicCategoryType, selectedItem, selectedItemText);
					Bundle args = new Bundle();
					args.putSerializable("album_cover", audioData);
					fragment.setArguments(args);
				} else if (musicCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
					fragment = new AudioSongsFragment(audioSrcType, musicCategoryType, selectedItem, null);
					Bundle args = new Bundle();
					args.putSerializable("album_cover", audioData);
					fragment.setArguments(args);
				}

				else if (musicCategoryType == MusicCategoryType.TYPE_ARTIST) {
					mMusicCatSrchKeyWrd = mTempMusicCatSrchKeyWrd;
					fragment = new MusicCategoryFragment();
					Bundle args = new Bundle();
					args.putBoolean("AddToPlaylist", false);
					args.putBoolean("show_generated_playlists", false);
					args.putSerializable("request_type", MusicCategoryType.TYPE_ALBUM);
					args.putString("artist_name", audioData.getName());
					args.putInt("artist_id", audioData.getKey());
					args.putSerializable("category_name", new MusicLibraryAudioSource());
					args.putBoolean("is_artist_album_view", true);
					args.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
					fragment.setArguments(args);
				} else {
					fragment = new PlayListSongsFragment(audioSrcType, musicCategoryType, selectedItem, selectedItemText);
				}
				addTabs(fragment, selectedItemText, musicCategoryType.toString(), mPagerCurrentIndex + 1);
				// Edit rights take priority. Otherwise artist and album tabs get the search icon,
				// and other categories keep whatever items removeExtraTabs and addTabs left.
				if (audioData.getRights().contains(RightsOptionsPlaylist.EDIT_PLAYLIST)) {
					displayRightNavActionItem(ACTION_PLAYLIST_EDIT, true);
				} else if (musicCategoryType == MusicCategoryType.TYPE_ARTIST
						|| musicCategoryType == MusicCategoryType.TYPE_ALBUM
						|| musicCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
					displayRightNavActionItem(ACTION_SEARCH, true);
				}
			}
		}
	}

	private void updateTrackInfo() {
		// Can be called before the service is bound or before it has loaded the playing track.
		Logger.i(TAG, "updateTrackInfo()");
		PlayerControllerService service = getPlayerService();
		if (service != null) {
			Track track = service.getPlayingTrack();
			// With no playing track, updateStickyPlayerView hides the mini-player when the queue
			// is empty and shows it otherwise.
			if (track == null) {
				updateStickyPlayerView();
			} else {
				String unKnownTrack = getResources().getString(R.string.track_unknown);
				// A missing album or artist is shown as the "unknown" string, for example "Unknown
				// - Artist" formatted through the separator resource.
				String album = track.getAlbum() == null ? unKnownTrack : track.getAlbum();
				String artist = track.getArtist() == null ? unKnownTrack : track.getArtist();
				mTextSongTitle.setText(track.getTitle());
				mTextAlbumArtist.setText(String.format(getString(R.string.player_album_artist_separator), album,
						artist));

				AppUtils.setActiveDrawable(mImgPlayPause);

				updateAudioSourceIcon(track);

			}
		}
	}

	/**
	 * Local and DLNA tracks use the standard active filter, and Tidal tracks use the theme colour
	 * in MULTIPLY mode. Any other source clears the icon with resource 0.
	 */
	private void updateAudioSourceIcon(Track trackInfo) {
		if (AudioSourceType.LOCAL_MUSIC == trackInfo.getAudioSourceType()) {
			mImgSrcLib.setImageResource(R.drawable.source_library);
			AppUtils.setActiveFilter(mImgSrcLib);
		} else if (AudioSourceType.DLNA == trackInfo.getAudioSourceType()) {
			mImgSrcLib.setImageResource(R.drawable.source_mediaserver);
			AppUtils.setActiveFilter(mImgSrcLib);
		} else if (AudioSourceType.TIDAL == trackInfo.getAudioSourceType()) {
			mImgSrcLib.setImageResource(R.drawable.source_tidal);
			mImgSrcLib.setColorFilter(Color.parseColor(AppThemeUtils.smImgSrcLibColor), PorterDuff.Mode.MULTIPLY);
		} else {
			mImgSrcLib.setImageResource(0);
		}
	}

	private void updatePlayPauseBts() {
		Logger.i(TAG, "updatePlayPauseBts()");
		PlayerControllerService service = getPlayerService();
		if (service != null) {
			// Only PLAYING shows the pause icon; every other state shows play. The content
			// description follows the icon for accessibility.
			if (service.getPlayerState() == PlayerControllerService.State.PLAYING) {
				mImgPlayPause.setImageResource(R.drawable.player_pause);
				mImgPlayPause.setContentDescription(getResources().getString(R.string.img_pause));
			} else {
				mImgPlayPause.setImageResource(R.drawable.player_play);
				mImgPlayPause.setContentDescription(getResources().getString(R.string.img_play));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.e(TAG, "onResume()");
		mIsActivityVisible = true;
		// When stored tracks were changed elsewhere, every fragment is refreshed and the storage
		// flag is cleared, so the refresh happens once.
		if (PlaylistHelper.isTracksRefreshNeeded(this)) {
			refreshFragments();
			PlaylistHelper.setTracksModifiedInStorage(this, false);
		}
		// On the first resume after a recreate, the tabs are still being rebuilt from the cache,
		// so the playlist refresh is skipped and the flag is then cleared.
		if (!mIsRecreate) {
			refreshPlayLists();
		}
		updateRowHighlighter();
		mIsRecreate = false;
		updateRowHighlighter();

		// Tidal tabs are dropped when the user has hidden Tidal as a source or holds no session.
		if (isTidalSessionInActive()) {
			removeTidalTabs();
		}
		
		analyticsWrapper.sendEventViewAudioSources("sources");
	}

	/**
	 * True when Tidal is hidden as an audio source or the stored session id equals "NA", which the
	 * restore code treats as having no session.
	 */
	private boolean isTidalSessionInActive() {
		return !TidalUserPreference.getShowInAsAudioSourceValue(this)
				|| "NA".equalsIgnoreCase(TidalUserPreference.getTidalSessionID(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.e(TAG, "onPause()");
		hideSoftKeyWindow();
		// Cleared so that an animation interrupted by leaving the screen cannot keep blocking
		// maximize and minimize on return.
		mIsAnimationInProgress = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		// A fresh bundle is written on every pause, so the next onCreate rebuilds the tabs as they
		// were at the latest pause.
		sSessionCacheBundle = new Bundle();
		saveSessionInstance(sSessionCacheBundle);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.e(TAG, "onStop()");
		if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
			mCustomAlertDialog.dismiss();
		}
		Logger.d(TAG, "Removing Album Cover");
		// The cover bitmap is released here; onPause has already stored it as PNG bytes for the
		// next creation.
		mImgAlbumCover.setImageBitmap(null);
		if (mCurrentPlayListAdapter != null) {
			mCurrentPlayListAdapter.dismissDialog();
		}
		// Observers are removed while stopped, so update() receives no player events until onStart
		// registers them again.
		DeviceObserver.getInstance().deleteObserver(this);
		TrackProgressObserver.getInstance().deleteObserver(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Observers are registered before the tabs are replayed, so rebuilt views receive player
		// events from the start.
		DeviceObserver.getInstance().addObserver(this);
		TrackProgressObserver.getInstance().addObserver(this);
		Logger.e(TAG, "onStart()");
		// The cached session is cleared before it is replayed, so later onStart calls do not
		// rebuild the tabs again.
		if (mRestoredSession != null) {
			Bundle savedInstanceState = mRestoredSession;
			mRestoredSession = null;
			restoreSessionInstance(savedInstanceState);
		}
	}

	private void updateAlbumCover() {
		// Can be called before the service is bound or before it has loaded the playing track.
		Logger.e(TAG, "updateAlbumCover()");
		PlayerControllerService service = getPlayerService();
		if (service != null) {
			Track track = service.getPlayingTrack();
			if (track == null) {
				// With no playing track, the cover is decoded with album id 0 at the square screen
				// width, and the source icon is cleared.
				mImgAlbumCover.setImageBitmap(AppUtils.decodeAlbumBitmapNew(this, 0, mAlbumArtWidth, mAlbumArtWidth));
				mImgSrcLib.setImageResource(0);
			} else {
				AudioSourceType audioSourceType = track.getAudioSourceType();
				// DLNA and Tidal covers load over HTTP from the track's preview path through a
				// loader created on first use. Local covers are decoded from the album id at the
				// screen width.
				if (audioSourceType != null && (AudioSourceType.DLNA.equals(audioSourceType)
						|| AudioSourceType.TIDAL.equals(audioSourceType))) {
					if (mImageHttpLoader == null) {
						mImageHttpLoader = new ImageHttpLoader(this);
					}
					mImageHttpLoader.displayImage(track.getPreviewPath(), mImgAlbumCover, true);
				} else {
					int screenWidth = mAlbumArtWidth;
					mImgAlbumCover.setImageBitmap(AppUtils.decodeAlbumBitmapNew(this, track.getAlbumID(), screenWidth,
							screenWidth));
				}
				updateAudioSourceIcon(track);
			}
		}
	}

	/**
	 * A static handler shared by every instance. It carries the debounced play/pause, next and
	 * previous runnables, and update() uses it to move UI work off observer threads.
	 */
	private static final Handler sHandler = new Handler();
	private Runnable mPlayPauseRunnable = new Runnable() {
		@Override
		public void run() {
			PlayerControllerService service = getPlayerService();
			if (service != null) {
				service.playPause();
			}
		}
	};

	private Runnable mPlayNextRunnable = new Runnable() {
		@Override
		public void run() {
			PlayerControllerService service = getPlayerService();
			if (service != null) {
				service.playNextTrack(true);
			}
		}
	};
	private Runnable mPlayPrevRunnable = new Runnable() {
		@Override
		public void run() {
			PlayerControllerService service = getPlayerService();
			if (service != null) {
				service.playPrevTrack(true);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.i(TAG, "onItemClick()");
		// The tapped position indexes straight into the now-playing list, so adapter rows and
		// queue positions must stay in the same order.
		Track selectedTrack = CurrentPlayList.getInstance().getAllTracksFromNowPlayList().get(position);
		AudioSourceType audioSourceType = selectedTrack.getAudioSourceType();
		// Tidal tracks need Wi-Fi or mobile data, and DLNA tracks need Wi-Fi. Without it, a
		// network dialog replaces any dialog on screen and the tap is ignored.
		if (selectedTrack.getAudioSourceType() == AudioSourceType.TIDAL) {
			if (!(AppUtils.IsWifiEnabled(mContext) || AppUtils.isConnectedMobile(mContext))) {
				if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
					mCustomAlertDialog.dismiss();
				}
				mCustomAlertDialog = TidalUtils.createTidalNetworkAlertDialog(mContext);
				mCustomAlertDialog.show();
				return;
			}
		} else {
			if (selectedTrack.getAudioSourceType() == AudioSourceType.DLNA) {
				if (!(AppUtils.IsWifiEnabled(mContext))) {
					if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
						mCustomAlertDialog.dismiss();
					}
					mCustomAlertDialog = AppUtils.createDLNANetworkAlertDialog(mContext);
					mCustomAlertDialog.show();
					return;
				}
			}
		}

		// A non-streamable track only shows a toast; otherwise the service switches to the tapped
		// position whatever the source.
		if (!selectedTrack.isStreamable()) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.tidal_error_non_streamable),
					Toast.LENGTH_LONG).show();
		} else {
			if (audioSourceType.equals(AudioSourceType.DLNA)
					|| audioSourceType.equals(AudioSourceType.TIDAL)) {
				PlayerControllerService service = getPlayerService();
				if (null != service) {
					service.changePlayingTrack(position);
				}
			} else {
				PlayerControllerService service = getPlayerService();
				if (service != null) {
					service.changePlayingTrack(position);
				}
			}
		}

	}

	/**
	 * Reloads the queue list, restores the highlight and makes this activity the row click
	 * handler.
	 */
	private void updateCurrentPlaylist() {
		Logger.i(TAG, "updateCurrentPlaylist()");
		updateSongList();
		updateRowHighlighter();
		mSongList.setOnItemClickListener(this);
	}

	private void updateRowHighlighter() {
		Logger.i(TAG, "updateRowHighlighter()");
		if (getPlayerService() != null) {
			// The playing row is scrolled to a third of the list height from the top, for example
			// 300 px in a 900 px list. The scroll is done only on Lollipop and later, while the
			// highlight is set on every version.
			int offset = mSongList.getHeight() / 3;
			if (CurrentPlayList.getInstance().getCurrentPlayListSize() > 0) {
				int playingTrackPosition = CurrentPlayList.getInstance().getPlayingTrackPosition();
				mCurrentPlayListAdapter.setItemSelected(playingTrackPosition);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mSongList.setSelectionFromTop(playingTrackPosition, offset);
				}
			}
			// In sticky mode the mini-player's visibility follows whether the queue is empty.
			if (isStickyPlayer()) {
				updateStickyPlayerView();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		Logger.i(TAG, "onPageScrollStateChanged(" + state + ")");
		// Only the idle state acts, once a swipe between tabs has settled. The action-bar items
		// are then chosen from the current tab's title tag.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			int currentItem = mAudioSourcePager.getCurrentItem();
			Logger.i(TAG, "Current index: " + currentItem);
			String tabTitle = mTabHeaderTag.get(currentItem);
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentItem);
			if (tabTitle != null) {
				if (tabTitle.equals(getResources().getString(R.string.audio_sources))) {
					displayRightNavActionItem(ACTION_NONE, false);
				}

				else if (tabTitle.equals(getResources().getString(R.string.playlists))) {
					displayRightNavActionItem(ACTION_ADD, true);
					if (fragment != null && fragment instanceof MusicCategoryFragment) {
						((MusicCategoryFragment) fragment).showPlaylists();
					}
				}
				else if (tabTitle.equals(MusicCategoryType.TYPE_USER_GENERATED.toString())) {
					if (null != fragment && fragment instanceof PlayListSongsFragment) { 
						String playlistName = ((PlayListSongsFragment) fragment).getmPlaylistName(); 
						if(playlistName==null) {  
							displayRightNavActionItem(ACTION_PLAYLIST_EDIT, true); 
							}else if (playlistName.equals(getString(R.string.playlists_recently_played_name))
								|| playlistName.equals(getString(R.string.playlists_last_added_name))
								|| playlistName.equals(getString(R.string.playlists_most_played_name))) { 
								displayRightNavActionItem(ACTION_NONE, true); 
								} else { 
									displayRightNavActionItem(ACTION_PLAYLIST_EDIT, true); 
									} } }

				else if (tabTitle.equals(MusicCategoryType.TYPE_LAST_ADDED.toString())
						|| tabTitle.equals(MusicCategoryType.TYPE_MOST_PLAYED.toString())
						|| tabTitle.equals(MusicCategoryType.TYPE_RECENTLY_PLAYED.toString())) {
					displayRightNavActionItem(ACTION_NONE, true);
				}
				else if (tabTitle.equals(getResources().getString(R.string.playlists_favorites_name))) { 
					// ACTION_NONE first hides all items, then ACTION_PLAYLIST_EDIT shows only
					// Edit, and the favorites tracks are reloaded.
					displayRightNavActionItem(ACTION_NONE, true); 
					displayRightNavActionItem(ACTION_PLAYLIST_EDIT, true); updateTracksInFavorites();
					}else if (tabTitle.equals(getResources().getString(R.string.source_stream_url))) {

					displayRightNavActionItem(ACTION_URL_STREAM, false);
				} else if (tabTitle.equals(MusicCategoryType.TYPE_IMPORTED_PLAYLIST.toString())) {

					displayRightNavActionItem(ACTION_SEARCH, true);

				}
				else if (null != fragment && fragment instanceof MusicFolderFragment) {
					// The folder depth is one less than the tab index, for example tab 3 sets
					// level 2.
					FolderManager.setLevelTo(currentItem - 1);
					((MusicFolderFragment) fragment).showAudioSourceSongList();
					displayRightNavActionItem(ACTION_NONE, true);
				}
				else {
					displayRightNavActionItem(ACTION_SEARCH, true);
					displaySearchHint();
				}
			}
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Any scroll movement clears the click flag, so a page reached by swiping runs
		// updateCurrentFragment in onPageSelected.
		mIsButtonClicked = false;
	}

	@Override
	public void onPageSelected(int position) {
		Logger.i(TAG, "onPageSelected() int currentPosition check:---" + position);
		// The selected index is saved for later addTabs calls, which insert at mPagerCurrentIndex
		// + 1.
		mPagerCurrentIndex = position;
		hideSoftKeyWindow();

		int currentItem = mAudioSourcePager.getCurrentItem();
		String tabTitle = mTabHeaderTag.get(currentItem);
		Fragment fragment = mAudioSourcePagerAdapter.getItem(currentItem);
		Logger.d(TAG, "Search updateCurrentFragment outside" + currentItem + mIsButtonClicked
				+ mTabHeaderTag.get(currentItem));
		if (tabTitle != null) {
			// The stored keyword is re-applied except on the playlists tab or right after a click
			// added this tab.
			if (!tabTitle.equals(getString(R.string.playlists)) && mIsButtonClicked == false) {
				updateCurrentFragment();
			}
			if (tabTitle.equals(getResources().getString(R.string.audio_sources))) {

				displayRightNavActionItem(ACTION_NONE, false);
				// Returning to the sources tab refreshes its playlist and favorites entries.
				if (fragment != null && fragment instanceof AudioSourcesFragment) {
					AudioSourcesFragment audioSourcePlaylistFragment = (AudioSourcesFragment) fragment;
					audioSourcePlaylistFragment.onUpdatePlaylists();
					audioSourcePlaylistFragment.onUpdateFavorites();
				}
			} else if (tabTitle.equals(getResources().getString(R.string.playlists))) {
				displayRightNavActionItem(ACTION_ADD, true);
			} else if (tabTitle.equals(MusicCategoryType.TYPE_USER_GENERATED.toString())
					|| tabTitle.equals(getString(R.string.playlists_favorites_name))) {
				if (fragment != null && fragment instanceof PlayListSongsFragment) {
					String playlistName = ((PlayListSongsFragment) fragment).getmPlaylistName();
					if (playlistName != null
							&& (playlistName.equals(getString(R.string.playlists_recently_played_name))
									|| playlistName.equals(getString(R.string.playlists_last_added_name)) || playlistName
									.equals(getString(R.string.playlists_most_played_name)))) {
						displayRightNavActionItem(ACTION_NONE, true);
					} else {
						displayRightNavActionItem(ACTION_PLAYLIST_EDIT, true);
					}
				}
			} else if (tabTitle.equals(MusicCategoryType.TYPE_LAST_ADDED.toString())
					|| tabTitle.equals(MusicCategoryType.TYPE_MOST_PLAYED.toString())
					|| tabTitle.equals(MusicCategoryType.TYPE_RECENTLY_PLAYED.toString())) {
				displayRightNavActionItem(ACTION_NONE, true);
			} else if (tabTitle.equals(getResources().getString(R.string.source_stream_url))) {
				displayRightNavActionItem(ACTION_URL_STREAM, false);
			} else if (tabTitle.equals(MusicCategoryType.TYPE_IMPORTED_PLAYLIST.toString())) {
				displayRightNavActionItem(ACTION_SEARCH, true);
				displaySearchHint();
			}

			else if (fragment instanceof MusicFolderFragment || fragment == null) {
				displayRightNavActionItem(ACTION_NONE, true);
				displaySearchHint();
			}

			else {
				displayRightNavActionItem(ACTION_SEARCH, true);
				displaySearchHint();
			}
		}
		// Tidal fragments keep their own search state. An active non-empty search is put back into
		// the field without submitting, and otherwise the field is cleared and hidden.
		if (fragment instanceof ITidalSearchInterface) {
			ITidalSearchInterface iTidalSearch = (ITidalSearchInterface) fragment;
			boolean isInSearchMode = iTidalSearch.isInSearchMode();
			String searchText = iTidalSearch.getSearchString();
			if (isInSearchMode && !TextUtils.isEmpty(searchText)) {
				mEdtSearchAudio.setQuery(searchText, false);
				displayRightNavActionItem(ACTION_SEARCH_EDIT, true);
			} else {
				displayRightNavActionItem(ACTION_SEARCH_EDIT, false);
			}
		}

	}

	private void hideSoftKeyWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from the search view because that is where the keyboard is opened.
		imm.hideSoftInputFromWindow(mEdtSearchAudio.getApplicationWindowToken(), 0);
	}

	private void updateCurrentFragment() {
		Logger.i(TAG, "updateCurrentFragment()");
		int currentItem = mAudioSourcePager.getCurrentItem();
		Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentItem);
		// The listener is detached so the setQuery calls below do not trigger onQueryTextChange.
		// ACTION_SEARCH_EDIT with status true attaches it again.
		mEdtSearchAudio.setOnQueryTextListener(null);
		if (fragment != null) {
			if (fragment instanceof DLNADirectoryItemFragment) {

				DLNADirectoryItemFragment dlnaFragment = (DLNADirectoryItemFragment) fragment;
				// DLNA keywords are stored per tab in mSearchTag because each directory level has
				// its own filter. Only directory tabs from index 2 on have one.
				if (currentItem >= 2) {

					mTempDlnaSrchKeyWrd = mSearchTag.get(currentItem);
					if (mTempDlnaSrchKeyWrd == null || mTempDlnaSrchKeyWrd.equals("")) {

						displayRightNavActionItem(ACTION_SEARCH_EDIT, false);
					} else {

						mEdtSearchAudio.setQuery(mTempDlnaSrchKeyWrd, false);
						displayRightNavActionItem(ACTION_SEARCH_EDIT, true);
					}
					// A fragment is re-filtered only after the user has typed in this session
					// (mIsSearchEnabled) and when the tab's keyword differs, ignoring case, from
					// the last one applied.
					if (mIsSearchEnabled && mTempDlnaSrchKeyWrd != null && mDlnaSrchKeyWrd != null
							&& !mTempDlnaSrchKeyWrd.equalsIgnoreCase(mDlnaSrchKeyWrd)) {

						mDlnaSrchKeyWrd = mTempDlnaSrchKeyWrd;
						dlnaFragment.updateFragment(mTempDlnaSrchKeyWrd);
					}
				}
			} else if (fragment instanceof MusicLibraryFragment) {

				MusicLibraryFragment musicLibFragment = (MusicLibraryFragment) fragment;
				if (mTempMusicLibSrchKeyWrd == null || mTempMusicLibSrchKeyWrd.equals("")) {

					displayRightNavActionItem(ACTION_SEARCH_EDIT, false);
				} else {

					mEdtSearchAudio.setQuery(mTempMusicLibSrchKeyWrd, false);
					displayRightNavActionItem(ACTION_SEARCH_EDIT, true);
				}
				if (mIsSearchEnabled && mMusicLibSrchKeyWrd != null
						&& !mMusicLibSrchKeyWrd.equalsIgnoreCase(mTempMusicLibSrchKeyWrd)) {

					mMusicLibSrchKeyWrd = mTempMusicLibSrchKeyWrd;
					musicLibFragment.updateFragment(mTempMusicLibSrchKeyWrd);
				}
			} else if (fragment instanceof MusicCategoryFragment) {

				MusicCategoryFragment musicCatFragment = (MusicCategoryFragment) fragment;
				if (mTempMusicCatSrchKeyWrd == null || mTempMusicCatSrchKeyWrd.equals("")) {

					displayRightNavActionItem(ACTION_SEARCH_EDIT, false);
				} else {

					mEdtSearchAudio.setQuery(mTempMusicCatSrchKeyWrd, false);
					displayRightNavActionItem(ACTION_SEARCH_EDIT, true);
				}
				if (mIsSearchEnabled && mMusicCatSrchKeyWrd != null && mTempMusicCatSrchKeyWrd != null
						&& !mMusicCatSrchKeyWrd.equalsIgnoreCase(mTempMusicCatSrchKeyWrd)) {

					mMusicCatSrchKeyWrd = mTempMusicCatSrchKeyWrd;
					musicCatFragment.updateFragment(mTempMusicCatSrchKeyWrd);
				}
			} else if (fragment instanceof AudioSongsFragment) {

				AudioSongsFragment audioSongsFragment = (AudioSongsFragment) fragment;
				if (mTempAudioSongsSrchKeyWrd == null || mTempAudioSongsSrchKeyWrd.equals("")) {

					displayRightNavActionItem(ACTION_SEARCH_EDIT, false);
				} else {

					mEdtSearchAudio.setQuery(mTempAudioSongsSrchKeyWrd, false);
					displayRightNavActionItem(ACTION_SEARCH_EDIT, true);
				}
				if (mIsSearchEnabled && mAudioSongsSrchKeyWrd != null && mTempAudioSongsSrchKeyWrd != null
						&& !mAudioSongsSrchKeyWrd.equalsIgnoreCase(mTempAudioSongsSrchKeyWrd)) {

					mAudioSongsSrchKeyWrd = mTempAudioSongsSrchKeyWrd;
					audioSongsFragment.updateFragment(mTempAudioSongsSrchKeyWrd);
				}
			} else if (fragment instanceof PlayListSongsFragment) {

				PlayListSongsFragment playListSongs = (PlayListSongsFragment) fragment;
				// Generated playlists show no action items. Every playlist tab then reloads its
				// tracks using its page title as the playlist name.
				if (playListSongs.getmPlaylistName().equals(getString(R.string.playlists_last_added_name))
						|| playListSongs.getmPlaylistName().equals(getString(R.string.playlists_most_played_name))
						|| playListSongs.getmPlaylistName().equals(getString(R.string.playlists_recently_played_name))) {
					displayRightNavActionItem(ACTION_NONE, true);
				}
				playListSongs.updatePlaylistTracks((String) mAudioSourcePagerAdapter.getPageTitle(currentItem));
			} else if (fragment instanceof MusicFolderFragment) {
				// The folder depth is set from the tab index before the folder list is refreshed,
				// as in onPageScrollStateChanged.
				FolderManager.setLevelTo(currentItem - 1);
				((MusicFolderFragment) fragment).showAudioSourceSongList();
			}
		}
	}

	/**
	 * Sets the right-side action bar for one mode. For ACTION_ADD and ACTION_PLAYLIST_EDIT a false
	 * status does nothing; ACTION_NONE and ACTION_URL_STREAM ignore the status.
	 */
	private void displayRightNavActionItem(int flag, boolean status) {
		Logger.i(TAG, "DisplayRightNavActionItem()");
		switch (flag) {
		case ACTION_NONE:
			mImgSearch.setVisibility(View.GONE);
			mImgAddPlaylist.setVisibility(View.GONE);
			mImgHelpInfo.setVisibility(View.GONE);
			mVerticalDivider.setVisibility(View.GONE);
			mEdtSearchAudio.setVisibility(View.GONE);
			mTxtPlaylistEdit.setVisibility(View.GONE);
			break;

		case ACTION_SEARCH:
			if (status) {
				mImgSearch.setImageResource(R.drawable.general_search);
				mImgSearch.setContentDescription(getResources().getString(R.string.img_search));
				mImgSearch.setTag(R.id.img_actionbar_search);
				mImgSearch.setVisibility(View.VISIBLE);
				mImgSearch.setEnabled(true);
				mImgAddPlaylist.setVisibility(View.GONE);
				mImgHelpInfo.setVisibility(View.GONE);
				mVerticalDivider.setVisibility(View.GONE);
			} else {
				mImgSearch.setEnabled(false);
				mImgSearch.setImageResource(0);
				// A tag of 0 makes onClick's parse yield a value that is not player_sources, so a
				// later tap would toggle search.
				mImgSearch.setTag(0);
				mImgSearch.setVisibility(View.GONE);
			}
			break;

		case ACTION_SEARCH_EDIT:
			if (status) {
				mEdtSearchAudio.setVisibility(View.VISIBLE);
				// Attaching the listener again pairs with the detach in updateCurrentFragment;
				// typing in the search field has no effect until this runs.
				mEdtSearchAudio.setOnQueryTextListener(this);
				mEdtSearchAudio.setIconifiedByDefault(false);
				mEdtSearchAudio.requestFocus();
			} else {
				mEdtSearchAudio.clearFocus();
				mEdtSearchAudio.setQuery("", false);
				mEdtSearchAudio.setVisibility(View.GONE);
				hideSoftKeyWindow();
			}
			break;

		case ACTION_ADD:
			if (status) {
				mImgAddPlaylist.setVisibility(View.VISIBLE);
				mImgHelpInfo.setVisibility(View.VISIBLE);
				mVerticalDivider.setVisibility(View.VISIBLE);
				mTxtPlaylistEdit.setVisibility(View.GONE);
				mImgSearch.setEnabled(false);
				mImgSearch.setImageResource(0);
				mImgSearch.setTag(0);
				mImgSearch.setVisibility(View.GONE);
				mEdtSearchAudio.setVisibility(View.GONE);
			}
			break;

		case ACTION_PLAYLIST_EDIT:
			if (status) {
				mTxtPlaylistEdit.setVisibility(View.VISIBLE);
				mImgAddPlaylist.setVisibility(View.GONE);
				mImgHelpInfo.setVisibility(View.GONE);
				mVerticalDivider.setVisibility(View.GONE);
			}
			break;
		case ACTION_PLAYER_SOURCE:
			// The tab title is read up front because the collapse branch picks icons for the
			// current tab.
			int currentItem = mAudioSourcePager.getCurrentItem();
			String tabTitle = mTabHeaderTag.get(currentItem);
			if (status) {

				// When the full player is shown, a managed playlist's name appears as the centred
				// title, and the left icon turns into the collapse control.
				if (ContextMenuHelper.getPlaylistMode(this) == PlaylistMode.MANAGED_PLAYLIST) {
					mTxtPlaylistName.setText(ContextMenuHelper.getCurrentPlaylist(this));
					mTxtPlaylistName.setGravity(Gravity.CENTER);
					mTxtPlaylistName.setVisibility(View.VISIBLE);

				}
				mImgSearch.setImageResource(R.drawable.player_sources);
				mImgSearch.setContentDescription(getResources().getString(R.string.img_player_sources));
				mImgSearch.setTag(R.drawable.player_sources);
				mImgSearch.setVisibility(View.VISIBLE);
				mImgAddPlaylist.setVisibility(View.GONE);
				mImgHelpInfo.setVisibility(View.GONE);
				mVerticalDivider.setVisibility(View.GONE);
				mTxtPlaylistEdit.setVisibility(View.GONE);
			} else {

				mTxtPlaylistName.setVisibility(View.GONE);
				mImgSearch.setImageResource(0);
				mImgSearch.setTag(0);
				mImgSearch.setVisibility(View.GONE);

				// On collapse, the playlists and user-playlist tabs show add and help, the sources
				// tab shows nothing, the stream-URL tab shows only add, and every other tab shows
				// search.
				if (tabTitle.equals(getResources().getString(R.string.playlists))) {

					mImgAddPlaylist.setVisibility(View.VISIBLE);
					mImgHelpInfo.setVisibility(View.VISIBLE);
					mVerticalDivider.setVisibility(View.VISIBLE);
				} else if (tabTitle.equals(MusicCategoryType.TYPE_USER_GENERATED.toString())) {

					mImgAddPlaylist.setVisibility(View.VISIBLE);
					mImgHelpInfo.setVisibility(View.VISIBLE);
					mVerticalDivider.setVisibility(View.VISIBLE);
				} else if (tabTitle.equals(getResources().getString(R.string.audio_sources))) {

					mImgSearch.setVisibility(View.GONE);
					mImgAddPlaylist.setVisibility(View.GONE);
					mImgHelpInfo.setVisibility(View.GONE);
					mVerticalDivider.setVisibility(View.GONE);
					mEdtSearchAudio.setVisibility(View.GONE);
				} else if (tabTitle.equals(getResources().getString(R.string.source_stream_url))) {

					mImgAddPlaylist.setVisibility(View.VISIBLE);
					mImgHelpInfo.setVisibility(View.GONE);
					mVerticalDivider.setVisibility(View.GONE);
				} else {

					mImgSearch.setImageResource(R.drawable.general_search);
					mImgSearch.setTag(R.id.img_actionbar_search);
					mImgSearch.setContentDescription(getResources().getString(R.string.img_search));
					mImgSearch.setVisibility(View.VISIBLE);
					mImgAddPlaylist.setVisibility(View.GONE);
					mImgHelpInfo.setVisibility(View.GONE);
					mVerticalDivider.setVisibility(View.GONE);
				}
			}
			break;
		case ACTION_URL_STREAM:
			mImgAddPlaylist.setVisibility(View.VISIBLE);
			mImgSearch.setVisibility(View.GONE);
			mImgHelpInfo.setVisibility(View.GONE);
			mVerticalDivider.setVisibility(View.GONE);
			mEdtSearchAudio.setVisibility(View.GONE);
			mTxtPlaylistEdit.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG, "onActivityResult()");
		// Request 1 comes from playlist edit mode. Only the visible playlists tab or open playlist
		// tab is reloaded, and a cancelled edit changes nothing.
		if (1 == requestCode && resultCode == RESULT_OK) {
			int currentItem = mAudioSourcePager.getCurrentItem();

			String tabTitle = mTabHeaderTag.get(currentItem);
			// check if we are on playlists tab.
			if (tabTitle.equals(getResources().getString(R.string.playlists))) {
				MusicCategoryFragment fragment = (MusicCategoryFragment) mAudioSourcePagerAdapter
						.getRegisteredFragment(currentItem);
				if (fragment != null) {
					fragment.showPlaylists();
				}
			} else if (tabTitle.equals(MusicCategoryType.TYPE_USER_GENERATED.toString())) {
				PlayListSongsFragment playlistSongsFragment = (PlayListSongsFragment) mAudioSourcePagerAdapter
						.getRegisteredFragment(currentItem);
				String playlistName = (String) mAudioSourcePagerAdapter.getPageTitle(currentItem);
				if (playlistSongsFragment != null) {
					playlistSongsFragment.updatePlaylistTracks(playlistName);
				}
			}
		}

		// Request 11 loads the Tidal tab, as the block comment says. A type 100 back-stack entry
		// with a Tidal source model is recorded so a restore reopens it through
		// onPlayerAudioSourceButtonClick.
		if (requestCode == 11
				&& resultCode == RESULT_OK) {
			/*
			 * load the tidal tab.
			 */
			addTidalFragment(getResources().getString(R.string.brandname_tidal));
			analyticsWrapper.sendEventViewAudioSources("sources_tidal");
			AudioSourceModel tidalAudioSourceModel = new AudioSourceModel(getResources().getString(
					R.string.brandname_tidal));
			tidalAudioSourceModel.setAudioSourceType(AudioSourceType.TIDAL);

			HashMap<String, Object> listenerData = new HashMap<String, Object>();
			listenerData.put("curr_src", tidalAudioSourceModel);
			mBackStackArray.add(new BackStackData(100, listenerData));
		}
		// Request 5 reloads the visible Tidal "my playlists" tab when the result is RESULT_OK or
		// RESULT_FIRST_USER.
		if (requestCode == 5) {
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(mPagerCurrentIndex);
			if (fragment instanceof TidalMyMusicPlaylistFragment
					&& (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER)) {
				((TidalMyMusicPlaylistFragment) fragment).onMyPlaylistTrackChanged();
			}
		}
	}

	public void updateHeaderTitle(String heading) {
		mTxtPlaylistName.setText(heading);
	}

	/**
	 * called when playlists are deleted, renamed, favorites removed.
	 */
	public void updateTabsOnPlaylistChange(IAudioSource identifier, TextView id, Playlist selectedObject,
			String edittedName) {
		Logger.i(TAG, "updateTabsOnPlaylistChange()");
		int currentItem = mAudioSourcePager.getCurrentItem();
		if (mAudioSourcePagerAdapter.getCount() > 2) {
			String selectedItemText = selectedObject.getName();
			if (selectedItemText.equals(mAudioSourcePagerAdapter.getPageTitle(currentItem + 1))) {
				if (id.getId() == R.id.delete) {
					int pos = mAudioSourcePagerAdapter.getCount() - 1;
					removeFragment(pos);
					// The back-stack index is read after the tab is removed, so with 4 tabs, tab 3
					// is removed and then back-stack entry 2.
					mBackStackArray.remove(mAudioSourcePagerAdapter.getCount() - 1);
				} else if (id.getId() == R.id.rename) {
					PlayListSongsFragment fragment = (PlayListSongsFragment) mAudioSourcePagerAdapter
							.getRegisteredFragment(mAudioSourcePagerAdapter.getCount() - 1);
					if (null != fragment) {
						// The current order is saved under the new name before the old tab is
						// discarded.
						fragment.saveOrderChangeOnRenamingPlaylist(edittedName);
					}
					removeFragment(mAudioSourcePagerAdapter.getCount() - 1);
					addTabs(new PlayListSongsFragment(identifier, MusicCategoryType.TYPE_USER_GENERATED, -1,
							edittedName), edittedName, MusicCategoryType.TYPE_USER_GENERATED.toString(),
							mPagerCurrentIndex + 1);
				}
				else if (id.getId() == R.id.remove_from_favorites) {
					removeFragment(mAudioSourcePagerAdapter.getCount() - 1);
					addTabs(new AudioSongsFragment(identifier, MusicCategoryType.TYPE_FAVORITES, 0, null), getResources()
							.getString(R.string.playlists_favorites_name),null, mPagerCurrentIndex + 1);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy()");
		if (mPlayerControllerWIFIReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayerControllerWIFIReceiver);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Logger.i(TAG, "Search onQueryTextChange");
		// Marks that the user has searched, which lets updateCurrentFragment re-filter on later
		// tab changes.
		mIsSearchEnabled = true;
		int currentItem = mAudioSourcePager.getCurrentItem();
		String searchText = newText.trim();

		Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentItem);
		String dlnaServerText = getString(R.string.source_remote_music);
		// The DLNA server list tab itself is not filtered.
		if (null != mTabHeaderTag && dlnaServerText.equals(mTabHeaderTag.get(currentItem))) {
			return false;
		}
		// Text changes caused by setSearchEntry clearing the field are ignored. Otherwise the
		// trimmed text is stored as the pending keyword for the fragment's kind and applied to it
		// at once.
		if (fragment != null && !mIsQueried) {
			if (fragment instanceof DLNADirectoryItemFragment) {
				// DLNA filtering applies only to directory tabs from index 2 on, when tab 1 is the
				// remote-music tab. The keyword is also stored per tab for updateCurrentFragment.
				if (currentItem >= 2 && null != mTabHeaderTag && mTabHeaderTag.size() > 1
						&& mTabHeaderTag.get(1).equals(dlnaServerText)) {
					mTempDlnaSrchKeyWrd = searchText;
					mSearchTag.put(mAudioSourcePager.getCurrentItem(), mTempDlnaSrchKeyWrd);
					DLNADirectoryItemFragment dlnaFragment = (DLNADirectoryItemFragment) fragment;
					dlnaFragment.updateFragment(searchText);
				}
			}

			else if (fragment instanceof MusicLibraryFragment) {
				mTempMusicLibSrchKeyWrd = searchText;
				MusicLibraryFragment musicLibFragment = (MusicLibraryFragment) fragment;
				musicLibFragment.updateFragment(searchText);
			} else if (fragment instanceof MusicCategoryFragment) {
				mTempMusicCatSrchKeyWrd = searchText;

				MusicCategoryFragment musicCatFragment = (MusicCategoryFragment) fragment;
				musicCatFragment.updateFragment(searchText);
			} else if (fragment instanceof AudioSongsFragment) {
				mTempAudioSongsSrchKeyWrd = searchText;
				AudioSongsFragment audioSongsFragment = (AudioSongsFragment) fragment;
				audioSongsFragment.updateFragment(searchText);
			} else if (fragment instanceof MusicFolderFragment) {
				// Folder and playlist-song tabs share the song keyword slot with
				// AudioSongsFragment.
				mTempAudioSongsSrchKeyWrd = searchText;
				MusicFolderFragment folderFragment = (MusicFolderFragment) fragment;
				folderFragment.updateFragment(searchText);
			} else if (fragment instanceof ITidalSearchInterface) {
				Logger.i(TAG, "Search onQueryTextChange-instanceof ITidalSearchInterface");
				searchTidal(fragment, searchText);
			} else if (fragment instanceof PlayListSongsFragment) {
				mTempAudioSongsSrchKeyWrd = searchText;
				PlayListSongsFragment playListSongs = (PlayListSongsFragment) fragment;

				playListSongs.updateFragment(searchText);
			}
		}
		// Returning false lets the SearchView perform its default handling; filtering already
		// happened above.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Nothing happens on submit, because every keystroke already filters.
		return false;
	}

	private void displaySearchHint() {
		Logger.i(TAG, "Search displaySearchHint()");
		int currentItem = mAudioSourcePager.getCurrentItem();
		String pageTitle = mAudioSourcePagerAdapter.getPageTitle(currentItem).toString();
		// The music library tab and any tab past index 2 get the generic search hint; other tabs
		// use their own title as the hint.
		if (pageTitle.equals(getResources().getString(R.string.source_music_library))) {
			mEdtSearchAudio.setQueryHint(getResources().getString(R.string.source_search));
		} else if (currentItem > 2) {
			mEdtSearchAudio.setQueryHint(getResources().getString(R.string.source_search));
		} else {
			mEdtSearchAudio.setQueryHint(pageTitle);
		}
	}

	private boolean isStickyPlayer() {
		// The player counts as sticky only when the cover container's horizontal scale is exactly
		// 1. Any other scale, including mid-animation, counts as full screen.
		return (mAlbumCoverContainer != null && mAlbumCoverContainer.getScaleX() == 1);
	}

	private DragSortController buildController(DragSortListView dslv) {

		DragSortController controller = new DragSortController(dslv);
		// Drag-to-sort is on and swipe-to-remove is off; the mode values are DragSortController's
		// own settings.
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(2);
		controller.setRemoveMode(2);
		return controller;
	}

	/**
	 * Gesture listener for taps and flings on the album cover.
	 * 
	 */
	class FragmentGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap on the sticky cover expands the player with a 300 ms
			// animation.
			if (isStickyPlayer()) {
				maximizePlayer(300, false);
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Scale the event positions to the album cover before checking the fling distance
			if (mAlbumCoverContainer != null && e1 != null && e2 != null) {
				e1.setLocation(e1.getX() * mAlbumCoverContainer.getScaleX(),
						e1.getY() * mAlbumCoverContainer.getScaleY());
				e2.setLocation(e2.getX() * mAlbumCoverContainer.getScaleX(),
						e2.getY() * mAlbumCoverContainer.getScaleY());
				onFlingCalled(e1, e2, velocityX, velocityY);
			}
			// Returning false leaves the fling unconsumed after it has been handled.
			return false;
		}
	}

	/**
	 * Flings work only in the full player. A leftward fling slides from cover to queue, and a
	 * rightward fling returns from the queue or, on the cover, goes to HomeActivity. A downward
	 * fling on the cover collapses the player. Horizontal flings need travel beyond the X
	 * threshold, speed above 100 px/s and vertical drift under a tenth of the screen height; for
	 * example, 600 to 400 px on a phone with a 108 px threshold is a leftward fling.
	 */
	public void onFlingCalled(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Check if sticky player or not.
			if ((e1.getX() - e2.getX()) > mSwipeMinDistanceXaxis && Math.abs(velocityX) > 100.0F
					&& !isStickyPlayer() && (Math.abs(e1.getY() - e2.getY()) < mScreenHeight / 10)) {

				mSongList.setEnabled(true); // enable swipe on drag list

				if (mAlbumCoverContainer.getVisibility() == View.VISIBLE) {
					AppUtils.slideToLeft(mContext, mAlbumCoverContainer, mSongList);
					mPlayerDetailFragment.animateAlbumCover();
					analyticsWrapper.sendEventMusicPlayerViewItem(false, true, false);
				}
			} else if ((e2.getX() - e1.getX()) > mSwipeMinDistanceXaxis && Math.abs(velocityX) > 100.0F
					&& !isStickyPlayer() && (Math.abs(e1.getY() - e2.getY()) < mScreenHeight / 10)) {
				if (mAlbumCoverContainer.getVisibility() == View.VISIBLE) {
					hideSoftKeyWindow();
					Intent intent = new Intent();
					intent.setClass(this, HomeActivity.class);
					startActivity(intent);
					this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				} else {
					mSongList.setEnabled(false); // disable swipe on drag list
					AppUtils.slideToRight(mContext, mSongList, mAlbumCoverContainer);
					mPlayerDetailFragment.animateSongList();
					analyticsWrapper.sendEventMusicPlayerViewItem(false, true, true);
				}
			} else if (mAlbumCoverContainer.getVisibility() == View.VISIBLE
					&& (e2.getY() - e1.getY()) > mSwipeMinDistanceYaxis && Math.abs(velocityY) > 100.0F
					&& !isStickyPlayer() && mImgSearch.isEnabled()) {
				minimizePlayerFullScreen();
			}
		} catch (Exception e) {
		}
	}

	private void updateSongList() {
		Logger.i(TAG, "updateSongList()");
		// The adapter gets the current now-playing list. Drag is then allowed unless the current
		// playlist name is a generated one.
		mCurrentPlayListAdapter.setTrackArray(CurrentPlayList.getInstance().getAllTracksFromNowPlayList());
		if (AppUtils.isGeneratedPlaylistName(this, ContextMenuHelper.getCurrentPlaylist(this))) {
			mSongList.setDragEnabled(false);
		} else {
			mSongList.setDragEnabled(true);
		}
	}

	public void removeTrack(int position) {
		PlayerControllerService service = getPlayerService();
		if (service != null) {
			// The track and the playing position are read before removal, because removal shifts
			// the later positions.
			Track track = CurrentPlayList.getInstance().getTrackByPos(position);
			int currentPlayingPosition = service.getCurrentTrackPosition();
			service.removeTrackByPos(position);
			// Removing any track other than the playing one re-highlights the playing row;
			// removing the playing one only redraws the list.
			if (currentPlayingPosition != position) {
				updateRowHighlighter();
			} else {
				mCurrentPlayListAdapter.notifyDataSetChanged();
			}
			PlaylistMode mode = ContextMenuHelper.getPlaylistMode(this);
			// In managed mode the track is also deleted from the stored playlist on the thread
			// pool.
			if (mode == PlaylistMode.MANAGED_PLAYLIST) {
				new DeleteTrackFromPlaylisAsyncTask(this, track).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			Fragment fragment = mAudioSourcePagerAdapter
					.getRegisteredFragment(mAudioSourcePager.getCurrentItem());
			if (fragment instanceof PlayListSongsFragment) {
				// When the favorites tab is showing, its tracks are reloaded, the playlist mode is
				// set again with its current values, and the header title is cleared.
				if (((PlayListSongsFragment) fragment).getmPlaylistName().equals(
						getString(R.string.playlists_favorites_name))) {
					updateTracksInFavorites();
					ContextMenuHelper.setPlaylistMode(this, ContextMenuHelper.getPlaylistMode(this),
							ContextMenuHelper.getCurrentPlaylist(this));
					updateHeaderTitle("");
				}
			}
		}
	}

	/**
	 * Deletes one track from the current stored playlist in the background, showing a progress
	 * dialog meanwhile, and re-syncs the playlist tabs one second after it finishes.
	 */
	private class DeleteTrackFromPlaylisAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Context mContext;
		private ProgressDialog mProgressDialog;
		private Track mTrack;
		private Handler mHandler;

		DeleteTrackFromPlaylisAsyncTask(Context context, Track audioTrackEntry) {
			mContext = context;
			mTrack = audioTrackEntry;
			mProgressDialog = new ProgressDialog(mContext, AppThemeUtils.getStyleForProgressDialog());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute, which runs on the UI thread, so the delayed sync also runs
			// there.
			mHandler = new Handler();
			AppUtils.showProgressDialog(mProgressDialog, "");
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// The playlist name is read when the task runs, so the row is deleted from whatever
			// playlist is current at that moment, using the track's database id.
			String playListName = ContextMenuHelper.getCurrentPlaylist(AudioSourcesActivity.this);
			return PlaylistHelper.deleteTrackFromPlaylistByIndex(AudioSourcesActivity.this, playListName,
					mTrack.getDbID(), null);
		}

		@Override
		protected void onPostExecute(Boolean results) {
			super.onPostExecute(results);
			// Clears any earlier delayed sync, so several deletions in quick succession lead to
			// one sync.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(mSyncRunnable, 1000);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
	}

	/**
	 * Writes the current queue order into the named playlist off the UI thread, then reloads every
	 * playlist tab on the UI thread.
	 */
	private class syncPlaylistsTask extends AsyncTask<Void, Void, Void> {
		Context mContext;
		String mPlaylistName;

		syncPlaylistsTask(Context context, String playlistName) {
			mPlaylistName = playlistName;
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Change the order of playlist
			PlaylistHelper.changePlaylistOrder(mContext, mPlaylistName, CurrentPlayList.getInstance()
					.getAllTracksFromNowPlayList(), null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateTracksInPlayList(mPlaylistName);
		}
	}

	/**
	 * Only managed playlists are synced, and the most-played and recently-played playlists are
	 * skipped entirely. A reordered queue starts a new order-writing task after cancelling the
	 * previous one; otherwise the playlist tabs are just reloaded, with a null name outside
	 * managed mode.
	 */
	public void syncPlaylistAndUpdateTabs() {
		Logger.i(TAG, "syncPlaylistAndUpdateTabs()");
		PlaylistMode mode = ContextMenuHelper.getPlaylistMode(this);
		String playlistName = null;
		boolean isPlayListOrdered = false;
		if (mode == PlaylistMode.MANAGED_PLAYLIST) {
			playlistName = ContextMenuHelper.getCurrentPlaylist(this);
			if (playlistName.equals(getString(R.string.playlists_most_played_name))
					|| playlistName.equals(getString(R.string.playlists_recently_played_name))) {
				return;
			}
			isPlayListOrdered = true;
		}
		// Update the order in playlist
		if (isPlayListOrdered && mIsOrderChanged) {
			if (syncPlaylist != null && !syncPlaylist.isCancelled()) {
				syncPlaylist.cancel(true);
			}
			syncPlaylist = new syncPlaylistsTask(this, playlistName);
			// The serial executor runs order writes one at a time, in the order they were started.
			syncPlaylist.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			updateTracksInPlayList(playlistName);
		}

		if (isPlayListOrdered) {
			int size = CurrentPlayList.getInstance().getAllTracksFromNowPlayList().size();
			// A managed playlist whose queue became empty switches the mode to NONE.
			if (size <= 0) {
				ContextMenuHelper.setPlaylistMode(this, PlaylistMode.NONE, null);
			}
		}
	}

	/**
	 * The most recently started order-sync task, kept so a newer reorder can cancel it.
	 */
	private syncPlaylistsTask syncPlaylist;
	private boolean mIsOrderChanged;
	private Runnable mSyncRunnable = new Runnable() {
		@Override
		public void run() {
			syncPlaylistAndUpdateTabs();
		}
	};
	/**
	 * Set only when a DLNA server tab is replayed from the saved session, so a server that has
	 * gone away removes the rebuilt tabs and shows one toast.
	 */
	private boolean mRemoveTabsOnTimeout;

	@Override
	public void onDLNAServerClick(IAudioSource audioSrcType, String selectedItem, long mDevice,
			String dlnaServerName, boolean isSearch) {
		Logger.i(TAG, "onDLNAServerClick()");
		removeExtraTabs(true);
		HashMap<String, Object> listenerData = new HashMap<String, Object>();
		listenerData.put("device_name", selectedItem);
		listenerData.put("src_type", audioSrcType);
		mBackStackArray.add(new BackStackData(103, listenerData));
		// A new server starts with no per-tab keywords. Tabs are removed from the last one down to
		// index 2, so with 5 tabs, indexes 4, 3 and 2 go, and the server's root directory opens at
		// depth 2.
		mSearchTag.clear();
		if (mAudioSourcePagerAdapter.getCount() > 2) {
			int size = mAudioSourcePagerAdapter.getCount() - 1;
			for (int i = size; i > 1; i--) {
				removeFragment(i);
			}
		}

		DLNADirectoryItemFragment fragment = new DLNADirectoryItemFragment(audioSrcType, null, 2);
		addTabs(fragment, selectedItem, "Remote Music-" + selectedItem, mAudioSourcePager.getCurrentItem() + 1);
		displaySearchHint();

	}

	@Override
	public void onDLNAItemClick(IAudioSource audioSrcType, MediaItem mediaItem, int fragmentSize, String selectedItem,
			boolean isSearch) {
		Logger.i(TAG, "onDLNAItemClick()");
		removeExtraTabs(true);
		HashMap<String, Object> listenerData = new HashMap<String, Object>();
		listenerData.put("media_item", mediaItem);
		listenerData.put("src_type", audioSrcType);
		listenerData.put("fragment_size", fragmentSize);
		mBackStackArray.add(new BackStackData(104, listenerData));
		// fragmentSize is the depth of the folder just opened. Tabs from the last one down to that
		// index are removed along with their keywords, so with 6 tabs and fragmentSize 3, tabs 5,
		// 4 and 3 go before the new directory tab is added.
		if (mAudioSourcePagerAdapter.getCount() > fragmentSize) {
			int size = mAudioSourcePagerAdapter.getCount() - 1;
			for (int i = size; i > fragmentSize - 1; i--) {
				removeFragment(i);
				mSearchTag.remove(i);
			}
		}
		setSearchEntry(false);
		DLNADirectoryItemFragment fragment = new DLNADirectoryItemFragment(audioSrcType, mediaItem, fragmentSize);
		addTabs(fragment, mediaItem.getTitle(), "Remote Music-" + mediaItem.getTitle(),
				mAudioSourcePager.getCurrentItem() + 1);
		displaySearchHint();
	}

	/**
	 * Records a type 111 entry like onFolderFragmentClick, but adds a caller-built fragment and
	 * leaves FolderManager unchanged.
	 */
	protected void addFolderFragment(Fragment fragment, IAudioSource audioSrcType, String path,String tabTitle,List<Integer> folderPathIntegers) {
		Logger.i(TAG, "onDLNAItemClick()");
		removeExtraTabs(true);
		HashMap<String, Object> listenerData = new HashMap<String, Object>();
		listenerData.put("src_type", audioSrcType);
		listenerData.put("folder_path", path);
		listenerData.put("title", tabTitle);
		listenerData.put("folder_path_integers", folderPathIntegers);
		mBackStackArray.add(new BackStackData(111, listenerData));

		setSearchEntry(false);
		addTabs(fragment, tabTitle, "Folder-" + tabTitle, mAudioSourcePager.getCurrentItem() + 1);
		displaySearchHint();
	}

	@Override
	public void onDLNADeviceNotAvailable() {
		// The flag is cleared before acting, so one unavailable-device report after a restore
		// closes the tabs and shows the toast once.
		if (mRemoveTabsOnTimeout) {
			mRemoveTabsOnTimeout = false;
			removeExtraTabs(false);
			displayRightNavActionItem(ACTION_NONE, false);
			CommonUtil.showToast(this, getString(R.string.player_DLNA_song_not_found));
		}
	}

	private void setSearchEntry(boolean searchStatus) {
		Logger.i(TAG, "setSearchEntry()");
		// Marks a click-driven tab change and copies the current query into the pending category
		// and song keywords. With false, the field is cleared while mIsQueried is raised, so the
		// clearing does not re-filter the current tab.
		mIsButtonClicked = true;
		mTempMusicCatSrchKeyWrd = mEdtSearchAudio.getQuery().toString();
		mTempAudioSongsSrchKeyWrd = mEdtSearchAudio.getQuery().toString();
		if (!searchStatus) {
			mIsQueried = true;
			displayRightNavActionItem(ACTION_SEARCH_EDIT, false);

			mIsQueried = false;
		}
	}

	@Override
	public void onPlayerMaximized() {
		Logger.i(TAG, "onPlayerMaximized()");
		// The animation is finished. The pager is hidden behind the full player and the source
		// icon switches to collapse mode. The one-time flip hint runs, cover gestures are attached
		// again and the queue list is rebuilt.
		mIsAnimationInProgress = false;
		mImgSearch.setEnabled(true);
		if (mImgAddPlaylist.getVisibility() == View.VISIBLE) {
			mImgAddPlaylist.setEnabled(true);
		}
		mAudioSourceTabs.setVisibility(View.INVISIBLE);
		mAudioSourcePager.setVisibility(View.INVISIBLE);
		displayRightNavActionItem(ACTION_PLAYER_SOURCE, true);
		advertizeFlip();
		enableAlbumCoverTouchListener();
		updateCurrentPlaylist();
	}

	@Override
	public void onPlayerMinimized() {
		Logger.i(TAG, "onPlayerMinimized()");
		// The animation is finished. Action items are restored for the current tab, and playlist,
		// generated-playlist and folder tabs are then adjusted as in the page callbacks.
		mIsAnimationInProgress = false;
		displayRightNavActionItem(ACTION_PLAYER_SOURCE, false);
		int currentItem = mAudioSourcePager.getCurrentItem();
		Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentItem);
		if (mTabHeaderTag.get(currentItem).equals(MusicCategoryType.TYPE_USER_GENERATED.toString())
				|| mTabHeaderTag.get(currentItem).equals(getResources().getString(R.string.playlists_favorites_name))) {
			if (fragment instanceof PlayListSongsFragment) {
				displayRightNavActionItem(ACTION_NONE, true);
				displayRightNavActionItem(ACTION_PLAYLIST_EDIT, true);
			}
		} else if (mTabHeaderTag.get(currentItem).equals(MusicCategoryType.TYPE_MOST_PLAYED.toString())
				|| mTabHeaderTag.get(currentItem).equals(MusicCategoryType.TYPE_RECENTLY_PLAYED.toString())
				|| mTabHeaderTag.get(currentItem).equals(MusicCategoryType.TYPE_LAST_ADDED.toString())) {
			displayRightNavActionItem(ACTION_NONE, true);
		}else if (fragment instanceof MusicFolderFragment) {
			displayRightNavActionItem(ACTION_NONE, true);
		}
		enableAlbumCoverTouchListener();
		updateStickyPlayerView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i(TAG, "onNewIntent()");
		// Re-enables the search icon, then takes a new baseline of the player state for
		// onBackPressed.
		mImgSearch.setEnabled(true);
		super.onNewIntent(intent);
		mLastStateOfPlayer = isStickyPlayer();

		// Coming back with the full player open over an empty queue collapses it at once.
		if (!mLastStateOfPlayer) {
			if (CurrentPlayList.getInstance().getCurrentPlayListSize() <= 0) {
				minimizePlayerOnEmptyQueue();
			}
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void minimizePlayerOnEmptyQueue() {
		Logger.i(TAG, "minimizePlayerOnEmptyQueue()");
		if (mSongList.getVisibility() == View.VISIBLE) {
			mAlbumCoverContainer.setVisibility(View.VISIBLE);
			mSongList.setVisibility(View.GONE);
			// Near-instant collapses of 1 ms or 0 ms; the queue-list case also switches the cover
			// back into view first.
			mShowPlayerFullScreen.minimizePlayerFullScreen(1);
		} else {
			mShowPlayerFullScreen.minimizePlayerFullScreen(0);
		}
		mAlbumCoverContainer.setOnTouchListener(null);
		// The player is now sticky, so the baseline is flipped to match it.
		mLastStateOfPlayer = !mLastStateOfPlayer;

	}

	private void enableAlbumCoverTouchListener() {
		Logger.i(TAG, "enableAlbumCoverTouchListener()");
		mImgSearch.setEnabled(true);
		mAlbumCoverContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	private void advertizeFlip() {
		// Shown only once, tracked by a preference flag. The cover slides to the queue list and
		// back after 750 ms, with the return posted to the UI thread.
		if (!AppUtils.getBooleanFromPref(this, "IS_INITIAL_FLIP_DONE", false)) {
			AppUtils.putBooleanToPref(this, "IS_INITIAL_FLIP_DONE", true);
			if (mAlbumCoverContainer.getVisibility() == View.VISIBLE) {
				AppUtils.slideToLeft(mContext, mAlbumCoverContainer, mSongList);
				TimerTask flipTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AppUtils.slideToRight(mContext, mSongList, mAlbumCoverContainer);
							}
						});
					}
				};
				new Timer().schedule(flipTask, 750);
			}
		}
	}

	private void refreshPlayLists() {
		Logger.i(TAG, "refreshPlayLists()");
		// Tab 1 is expected to be the playlists tab. Its list is reloaded, and when tab 2 is an
		// imported playlist that is missing from that list, or the list is null or empty, tab 2 is
		// removed.
		if (null == mAudioSourcePagerAdapter || mAudioSourcePagerAdapter.getCount() < 2) {
			return;
		}
		List<Playlist> playlistArray = null;
		Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(1);
		if (null != fragment && fragment instanceof MusicCategoryFragment) {
			MusicCategoryFragment playlistFragment = (MusicCategoryFragment) fragment;
			playlistArray = playlistFragment.showPlaylists();
		}
		if (mAudioSourcePagerAdapter.getCount() == 2) {
			return;
		}
		if (mTabHeaderTag.get(2).equals(MusicCategoryType.TYPE_IMPORTED_PLAYLIST.toString())) {
			String playlistName = mAudioSourcePagerAdapter.getPageTitle(2).toString();
			if (null == playlistArray || 0 >= playlistArray.size()) {
				removeFragment(2);
			} else {
				boolean playlistExists = false;
				for (int index = 0; index < playlistArray.size(); index++) {
					if (playlistArray.get(index).getName().equals(playlistName)) {
						playlistExists = true;
					}
				}
				if (!playlistExists) {
					removeFragment(2);
				}
			}
		}
	}

	@Override
	public void onPlayerDetailButtonClick(int reqID) {

	}

	@Override
	public void onAlbumCoverMovedDown() {
		Logger.i(TAG, "onAlbumCoverMovedDown()");
		mAudioSourceTabs.setVisibility(View.VISIBLE);
		mAudioSourcePager.setVisibility(View.VISIBLE);
	}

	private void highlightCurrentPlayingTrack() {
		// Asks every rebuilt song or directory fragment to mark the playing track now that the
		// service is ready.
		for (int index = 0; index < mAudioSourcePagerAdapter.getCount(); index++) {
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(index);
			if (fragment != null) {
				if (fragment instanceof DLNADirectoryItemFragment) {
					((DLNADirectoryItemFragment) fragment).onPlayerServiceReady();
				} else if (fragment instanceof AudioSongsFragment) {
					((AudioSongsFragment) fragment).onPlayerServiceReady();
				} else if (fragment instanceof PlayListSongsFragment) {
					((PlayListSongsFragment) fragment).onPlayerServiceReady();
				}
			}
		}
	}

	@Override
	public void update(Observable observ, Object data) {
		// The payload string names the event. In sticky mode the mini-player views are updated;
		// otherwise PlayerDetailFragment receives the event, and media-info changes also refresh
		// the cover in both modes.
		if (data.equals("media_info")) {
			updateRowHighlighter();
			if (isStickyPlayer()) {
				updateTrackInfo();
				updatePlayPauseBts();
				updateAlbumCover();
				if (getPlayerService() != null) {
					updateSongProgressBar(getPlayerService().getTrackProgress());
				}
			} else {
				updateAlbumCover();
				mPlayerDetailFragment.updateUI(observ, data);
			}
		}

		else if ("player_state_changed".equalsIgnoreCase(data.toString())) {
			if (isStickyPlayer()) {
				updatePlayPauseBts();
			} else {
				mPlayerDetailFragment.updateUI(observ, data);
			}
		}

		else if ("shuffle_state_changed".equalsIgnoreCase(data.toString())) {
			if (!isStickyPlayer()) {
				if (getPlayerService() != null) {
					mPlayerDetailFragment.updateUI(observ, data);
				}
			}
		}

		else if ("repeat_state_changed".equalsIgnoreCase(data.toString())) {
			if (!isStickyPlayer()) {
				mPlayerDetailFragment.updateUI(observ, data);
			}
		} else if (data.equals("track_progress_changed")) {
			// FYI: this runs on a non-UI thread.
			if (isStickyPlayer()) {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressBarSong.setProgress(TrackProgressObserver.getInstance().getTrackProgress());
					}
				});
			} else
				mPlayerDetailFragment.updateUI(observ, data);
		} else if (data.equals("volume_changed") || data.equals("dlna_renderer_volume_changed")) {
			if (!isStickyPlayer()) {
				mPlayerDetailFragment.updateUI(observ, data);
			}
		} else if (data.equals("loading_status_changed")) {
			// The play progress dialog follows DeviceObserver's loading flag.
			if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
				AppUtils.showProgressForPlay(mProgressDialog);
			} else if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} else if ("vol_actions_supported".equalsIgnoreCase(data.toString())) {
			if (!isStickyPlayer()) {
				mPlayerDetailFragment.updateUI(observ, data);
			}
		}
		// After any event, an empty queue hides the playlist title. The change is posted to the UI
		// thread because events can arrive on other threads.
		if (CurrentPlayList.getInstance().getCurrentPlayListSize() <= 0) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					mTxtPlaylistName.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onClickQueueIcon() {
		// The queue and cover icons in PlayerDetailFragment switch the full player between cover
		// and queue list.
		AppUtils.slideToLeft(mContext, mAlbumCoverContainer, mSongList);
	}

	@Override
	public void onClickCoverArtIcon() {
		AppUtils.slideToRight(mContext, mSongList, mAlbumCoverContainer);
	}

	private void updateStickyPlayerView() {
		// An empty queue hides the mini-player and removes the pager's bottom margin. Otherwise
		// the pager keeps a bottom margin of the sticky-player height so the mini-player does not
		// cover its last rows.
		if (CurrentPlayList.getInstance().getAllTracksFromNowPlayList().size() == 0) {
			AppUtils.setBottomMargin(mAudioSourcePager, 0);
			mFlPlayerControl.setVisibility(View.INVISIBLE);
			mAlbumCoverContainer.setVisibility(View.INVISIBLE);
		} else {
			AppUtils.setBottomMargin(mAudioSourcePager,
					(int) (getResources().getDimensionPixelSize(R.dimen.stick_player_height)));
			mFlPlayerControl.setVisibility(View.VISIBLE);
			mAlbumCoverContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTrackRemovalFromPlaylist() {
		updateTracksInPlayList(ContextMenuHelper.getCurrentPlaylist(this));
		updateCurrentFragment();
		updateRowHighlighter();
	}

	public void updateFragmentOnTidalTrackRemoved() {
		// Tells every open tab that implements IOnTidalPlaylistTrackChanged to reload its playlist
		// tracks.
		for (int index = 0; index < mAudioSourcePagerAdapter.getCount(); index++) {
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(index);
			if (fragment instanceof IOnTidalPlaylistTrackChanged) {
				((IOnTidalPlaylistTrackChanged) fragment).onMyPlaylistTrackChanged();
			}
		}
	}

	private void removeTidalTabs() {
		// Stops at the first Tidal fragment found and removes extra tabs once, which also hides
		// the action items.
		for (int index = 0; index < mAudioSourcePagerAdapter.getCount(); index++) {
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(index);
			if (fragment instanceof TidalBaseFragment) {
				removeExtraTabs(false);
				displayRightNavActionItem(ACTION_NONE, false);
				break;
			}
		}
	}

	private void updateTrackCountInPlayLists() {
		int currentItem = mAudioSourcePager.getCurrentItem();
		String tabTitle = mTabHeaderTag.get(currentItem);
		// Only the playlists tab reloads its list, so its track counts are current.
		if (tabTitle.equals(getResources().getString(R.string.playlists))) {
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentItem);
			if (fragment instanceof MusicCategoryFragment) {
				MusicCategoryFragment musicCategoryFragment = (MusicCategoryFragment) fragment;
				musicCategoryFragment.showPlaylists();
			}
		}

	}

	private void updateTracksInPlayList(String playListName) {
		// Every open playlist-songs tab reloads its tracks using the given name.
		for (int index = 0; index < mAudioSourcePagerAdapter.getCount(); index++) {
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(index);
			if (fragment instanceof PlayListSongsFragment) {
				((PlayListSongsFragment) fragment).updatePlaylistTracks(playListName);
			}
		}
	}

	/**
	 * With exactly two tabs, an AudioSongsFragment reloads its list. Otherwise, every tab that is
	 * not such a fragment triggers a reload of the favorites playlist tabs.
	 */
	public void updateTracksInFavorites() {
		int fragmentCount = mAudioSourcePagerAdapter.getCount();
		for (int index = 0; index < mAudioSourcePagerAdapter.getCount(); index++) {
			Fragment fragment = mAudioSourcePagerAdapter.getRegisteredFragment(index);
			if (fragment instanceof AudioSongsFragment && fragmentCount == 2) {
				AudioSongsFragment audioSongsFragment = (AudioSongsFragment) fragment;
				audioSongsFragment.showAudioSourceSongList();
			} else {
				updateTracksInPlayList(getString(R.string.playlists_favorites_name));
			}
		}
	}

	public void updateTabOnTidalPlaylistDelete(String playlistName) {
		int currentItem = mAudioSourcePager.getCurrentItem();
		// Acts only when a tab exists to the right of the current one and its title matches the
		// deleted Tidal playlist.
		if (mAudioSourcePagerAdapter.getCount() - currentItem > 1) {
			if (playlistName.equals(mAudioSourcePagerAdapter.getPageTitle(currentItem + 1))) {
				removeFragment(currentItem + 1);
			}
		}
	}

	private void saveSessionInstance(Bundle bundle) {
		// Stores the back stack, focused tab, search state and pending keywords, the visible track
		// texts, the cover as PNG bytes, and whether the full player and queue list were showing.
		bundle.putSerializable("savedinstance", mBackStackArray);
		bundle.putInt("focused_tab", mAudioSourcePager.getCurrentItem());
		bundle.putBoolean("search_enabled", mEdtSearchAudio.isShown());
		bundle.putString("search_cat", mTempMusicCatSrchKeyWrd);
		bundle.putString("search_musiclib", mTempMusicLibSrchKeyWrd);
		bundle.putString("search_song", mTempAudioSongsSrchKeyWrd);
		bundle.putString("song_title", mTextSongTitle.getText().toString());
		bundle.putString("album_artist_title", mTextAlbumArtist.getText().toString());
		// The cover is captured from the view's drawing cache. PNG is lossless, so the quality
		// value of 100 does not change the output.
		mImgAlbumCover.buildDrawingCache();
		Bitmap sJobSaveBitmap = mImgAlbumCover.getDrawingCache();
		ByteArrayOutputStream bitmapBytes = null;
		if (sJobSaveBitmap != null) {
			bitmapBytes = new ByteArrayOutputStream();
			sJobSaveBitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapBytes);
		}
		if (bitmapBytes != null && bitmapBytes.toByteArray() != null) {
			bundle.putByteArray("album_cover", bitmapBytes.toByteArray());
		}
		bundle.putBoolean("is_full_player", !isStickyPlayer());
		bundle.putBoolean("is_song_list_view_visible", mSongList.getVisibility() == View.VISIBLE);
	}

	// method to restore all tabs
	private void restoreSessionInstance(Bundle bundle) {
		// The back-stack list was stored with putSerializable in saveSessionInstance, so the
		// unchecked cast is expected.
		@SuppressWarnings("unchecked")
		ArrayList<BackStackData> queryArray = (ArrayList<BackStackData>) bundle.get("savedinstance");
		// With no back stack, nothing is replayed and the focused tab is left unchanged.
		if (queryArray == null) {
			return;
		}
		BackStackData data = null;
		// Entries are replayed in their original order through the same handlers a click would
		// use, so each rebuilt tab opens on top of the previous ones. Category entries replay with
		// a null title and item 0.
		for (int pos = 0; pos < queryArray.size(); pos++) {
			data = queryArray.get(pos);
			if (data != null) {
				switch (data.getListenerType()) {
				case 101:
					onAudioSourceCategoryClick(
							(IAudioSource) data.getListenerData().get("src_type"),
							(MusicCategoryType) data.getListenerData().get("music_cat"), 0L, null,
							(Boolean) data.getListenerData().get("is_search"));
					break;
				case 102:
					onAudioSourceDetailsClick(
							(IAudioSource) data.getListenerData().get("src_type"),
							(MusicCategoryType) data.getListenerData().get("music_cat"),
							(Playlist) data.getListenerData().get("audio_data"));
					break;
				case 103:
					// Set before the DLNA server is reopened, so a server that has disappeared
					// removes the rebuilt tabs.
					mRemoveTabsOnTimeout = true;
					onDLNAServerClick(
							(IAudioSource) data.getListenerData().get("src_type"),
							(String) data.getListenerData().get("device_name"), 0L, null, false);
					break;
				case 104:
					onDLNAItemClick((IAudioSource) data.getListenerData().get("src_type"),
							(MediaItem) data.getListenerData().get("media_item"), (Integer) data.getListenerData()
									.get("fragment_size"), null, false);
					break;
				case 105:
					onTidalCategoryClick((String) data.getListenerData().get("category_name"),
							(TidalRequestType) data.getListenerData().get("request_type"),
							(Integer) data.getListenerData().get("tidal_view_type"));
					break;
				case 106:
					onWhatsNewListClick((TidalRequestType) data.getListenerData().get("request_type"),
							(TidalCategoryDetailModel) data.getListenerData().get("tidal_model"));
					break;
				case 107:
					onMoodsListClick((TidalSubCategoryModel) data.getListenerData().get("tidal_model"),
							(TidalRequestType) data.getListenerData().get("request_type"));
					break;
				case 108:
					onTidalDetailCategoryClick((TidalCategoryDetailModel) data.getListenerData().get("tidal_model"));
					break;
				case 109:
					onTidalDetailCategoryClick((MusicCategoryType) data.getListenerData().get("music_cat"),
							(Boolean) data.getListenerData().get("is_header"),
							(TidalCategoryDetailModel) data.getListenerData().get("tidal_model"),
							(Boolean) data.getListenerData().get("is_search"));
					break;
				case 110:
					onTidalPlayListClick((TidalCategoryDetailModel) data.getListenerData().get("tidal_model"));
					break;
				case 100:
					AudioSourceModel audioSrcModel = (AudioSourceModel) data.getListenerData().get("curr_src");
					if (audioSrcModel.getAudioSourceType() == AudioSourceType.TIDAL) {
						// With Tidal hidden or signed out, the replay stops here and the rest of
						// the back stack and the focused tab are not restored.
						if (isTidalSessionInActive()) {
							/*
							 * there is no session or show in as disabled, hence stop restoring the backstack data.
							 */
							return;
						}

					}
					// The library keyword is restored just before the source tab is reopened.
					mTempMusicLibSrchKeyWrd = bundle.getString("search_musiclib");
					onPlayerAudioSourceButtonClick(audioSrcModel);
					break;
				case 111:
					onFolderFragmentClick(
							(IAudioSource) data.getListenerData().get("src_type"),
							(String) data.getListenerData().get("folder_path"),
							(String) data.getListenerData().get("title"),
							(List<Integer>) data.getListenerData().get("folder_path_integers"));
					break;

				}
			}
		}
		// Refocuses the tab that was visible at the last pause, once every tab has been rebuilt.
		mAudioSourcePager.setCurrentItem(bundle.getInt("focused_tab"));
	}
}
