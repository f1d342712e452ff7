/*
 * Hosts the music source browser as a row of tabs in a ViewPager. It starts with a root
 * audio-sources tab and then adds one tab per drill-down step, through the fragment listener
 * callbacks this activity implements. A callback usually trims the tabs after the current one with
 * removeExtraTabs, appends a new fragment through addTabs, and records a BackStackData entry
 * holding a numeric listener type and the arguments of the call. mBackStackArray, mTabHeaderTag
 * and mPagerCurrentIndex are shared state that must stay in step with the pager adapter, which is
 * created in initializeTabs. A MediaStore observer, registered only when storage read permission
 * is granted, schedules a debounced cleanup of missing local tracks and a refresh of every open
 * tab.
 */
package com.lordetro.captune.view.audiosource;

import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalCallBacksHandler;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalSubCategoryModel;
import com.lordetro.captune.model.AudioSourceModel;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.dlna.DLNADeviceFragment;
import com.lordetro.captune.view.audiosource.dlna.DLNADirectoryItemFragment;
import com.lordetro.captune.view.audiosource.tidal.ITidalCategoryClickListener;
import com.lordetro.captune.view.audiosource.tidal.ITidalSearchInterface;
import com.lordetro.captune.view.audiosource.tidal.ITidalTracklistListener;
import com.lordetro.captune.view.audiosource.tidal.TidalAlbumFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalArtistFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalBaseSubcategoryFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalBaseTrackFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalCategoryDetailFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalHomeFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalOptionDialog;
import com.lordetro.captune.view.audiosource.tidal.TidalPlayListFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalTrackFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base activity of the player screens. It has a ViewPager which holds all
 * the fragments related to the player. This class is responsible for handling
 * all the fragment actions in the player.
 * 
 */
public abstract class BaseAudioSourcesActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, SearchView.OnQueryTextListener,
		AudioSourcesFragment.PlayerAudioSourceListener, MusicCategoryFragment.AudioSourceDetailsListener,
		MusicLibraryFragment.PlayerAudioSourceCategoryListener, DLNADeviceFragment.DLNAServerListener,
		DLNADirectoryItemFragment.DLNAItemListener, ITidalCategoryClickListener, ITidalTracklistListener,
		TidalBaseSubcategoryFragment.IMoodsPlaylistListener {
	protected ViewPager mAudioSourcePager;
	protected PagerSlidingTabStrip mAudioSourceTabs;
	protected View mRootView;
	protected AudioSourcePagerAdapter mAudioSourcePagerAdapter;
	protected RelativeLayout mActionbarCustomView;
	protected SearchView mEdtSearchAudio;
	/**
	 * Page index that new tabs are placed after and that removeExtraTabs trims from; read here but
	 * not written in this class.
	 */
	protected int mPagerCurrentIndex;
	protected TextView mTxtPlaylistName;
	/**
	 * mIsRecreate lets showTidalScreen skip the option dialog. mIsActivityVisible is cleared in
	 * onPause and gates tab removal in refreshFragments.
	 */
	protected boolean mIsSearchEnabled, mIsRecreate, mIsActivityVisible;
	/**
	 * Maps a tab position to its header tag; written by initializeTabs and addTabs, and falls back
	 * to the tab title when no tag is given.
	 */
	protected SparseArray<String> mTabHeaderTag = new SparseArray<String>();
	protected SparseArray<String> mSearchTag = new SparseArray<String>();
	/**
	 * Adapter of the now-playing queue; notified when refreshCurrentPlayList drops tracks and
	 * asked to dismiss its dialog in onStop.
	 */
	protected TempQueueAdapter mCurrentPlayListAdapter;
	/**
	 * Back stack of the listener calls which added tabs to the ViewPager.
	 */
	protected ArrayList<BackStackData> mBackStackArray = new ArrayList<BackStackData>();
	private ContentObserver mContentObserver;
	/**
	 * Per-source search keywords; all four are reset to empty whenever a new audio source is
	 * chosen.
	 */
	protected String mTempDlnaSrchKeyWrd = "", mTempMusicLibSrchKeyWrd = "",
			mTempMusicCatSrchKeyWrd = "", mTempAudioSongsSrchKeyWrd = "";
	/**
	 * Passed to nearly every fragment created here, under the "PlaylistEditMode" argument key or
	 * through a factory parameter.
	 */
	protected boolean mIsPlaylistEditMode = false;
	private static final String TAG = "BaseAudioSourcesAct";
	public Toast mToastMessage;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper; used to
	 * delay and cancel the scan-complete work.
	 */
	protected Handler mainTshreadHandler = new Handler();
	/**
	 * Runs after media changes settle: it prunes the queue first, then refreshes every tab, then
	 * flags in PlaylistHelper that stored tracks changed.
	 */
	private Runnable mScanCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			refreshCurrentPlayList();
			refreshFragments();
			PlaylistHelper.setTracksModifiedInStorage(
					BaseAudioSourcesActivity.this, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without read permission the activity finishes and no observer is registered, which is
		// why onDestroy checks mContentObserver for null.
		if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            finish();
		}else {
			mContentObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					// Debounce: each change cancels the pending run and reschedules it 2000 ms
					// later, so a burst of changes at 0, 500 and 1200 ms gives a single run at
					// about 3200 ms.
					BaseAudioSourcesActivity.this.mainTshreadHandler
							.removeCallbacks(mScanCompleteRunnable);
					BaseAudioSourcesActivity.this.mainTshreadHandler
							.postDelayed(mScanCompleteRunnable, 2000);
					super.onChange(selfChange);

				}
			};
			// The true flag also reports changes to descendant URIs, such as single media rows
			// under the external audio table.
			getContentResolver().registerContentObserver(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					true, mContentObserver);
		}
	}

	@Override
	protected void onDestroy() {
		if (mContentObserver != null) {
			getContentResolver().unregisterContentObserver(mContentObserver);
		}
		// Drops any pending debounced run so that it cannot touch views after the activity is
		// gone.
		mainTshreadHandler.removeCallbacks(mScanCompleteRunnable);
		mAudioSourcePager.removeOnPageChangeListener(this);
		super.onDestroy();
	}

	/**
	 * This method is responsible for initialization of ViewPager.
	 */
	protected void initializeTabs() {
		Logger.i(TAG, "initializeTabs()");
		mAudioSourceTabs.setDividerColor();
		// Keeps up to five pages on each side of the visible one alive, so fragments of a short
		// drill-down chain keep their state while the user swipes.
		mAudioSourcePager.setOffscreenPageLimit(5);
		mAudioSourcePagerAdapter = new AudioSourcePagerAdapter(
				getSupportFragmentManager());
		mAudioSourceTabs.setOnPageChangeListener(this);
		String mCurrentPageTag = getResources().getString(
				R.string.audio_sources);
		// The root tab at position 0 has no back stack entry, which removeExtraTabs relies on when
		// it maps tabs to entries.
		Fragment playerFragment = new AudioSourcesFragment(false);
		Bundle b = new Bundle();
		b.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
		playerFragment.setArguments(b);
		mAudioSourcePagerAdapter.addFragment(playerFragment, mCurrentPageTag);
		// The adapter already holds the root fragment when it is attached, and the tab strip is
		// bound to the pager only after that.
		mAudioSourcePager.setAdapter(mAudioSourcePagerAdapter);
		mAudioSourceTabs.setViewPager(mAudioSourcePager);
		mTabHeaderTag.put(mAudioSourcePager.getCurrentItem(), mCurrentPageTag);
	}

	protected void refreshCurrentPlayList() {
		Logger.i(TAG, "refreshCurrentPlayList()");
		// The service is needed to remove tracks; without it the queue and playlist mode are left
		// untouched.
		PlayerControllerService service = getPlayerService();
		if (service != null) {
			List<Track> tracksFromNowPlayList = CurrentPlayList
					.getInstance().getAllTracksFromNowPlayList();
			String trackPath;
			List<Track> removedTracks = new ArrayList<Track>();
			// Only LOCAL_MUSIC tracks are checked against the file system; tracks from other
			// sources are always kept. Removal waits until after the loop, so the loop never edits
			// the list it walks.
			for (Track track : tracksFromNowPlayList) {
				trackPath = track.getPath();
				if (track.getAudioSourceType() == AudioSourceType.LOCAL_MUSIC) {
					File trackfile = new File(trackPath);

					if (!trackfile.exists()) {
						removedTracks.add(track);
					}
				}
			}
			if (removedTracks.size() > 0) {
				service.removeTracksbyId(removedTracks);
				mCurrentPlayListAdapter.notifyDataSetChanged();
			}

			// A managed playlist that has become empty is dropped: the mode returns to NONE and
			// the shown playlist name is cleared.
			if (ContextMenuHelper.getPlaylistMode(this) == PlaylistMode.MANAGED_PLAYLIST
					&& CurrentPlayList.getInstance().getCurrentPlayListSize() <= 0) {
				ContextMenuHelper.setPlaylistMode(this, PlaylistMode.NONE, null);
				mTxtPlaylistName.setText("");
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mCurrentPlayListAdapter != null) {
			mCurrentPlayListAdapter.dismissDialog();
		}

	}

	/**
	 * With isExlcudeCurrentFragment true it keeps the tabs up to and including the current one;
	 * with false it keeps only the root tab.
	 */
	protected void removeExtraTabs(boolean isExlcudeCurrentFragment) {
		// Removing extra fragments added
		int endCnt = mAudioSourcePagerAdapter.getCount() - 1, startPos;
		if (isExlcudeCurrentFragment) {
			startPos = mPagerCurrentIndex + 1;
		} else {
			startPos = 1;
		}
		// The same bounds then drive the back stack cleanup below.
		mAudioSourcePagerAdapter.removeFragments(startPos, endCnt);

		// Remove the back stack entries belonging to the removed fragments.
		if (mBackStackArray != null) {
			for (int i = endCnt - 1; i >= startPos - 1; i--) {
				// Skips indices past the end, so a back stack shorter than the tab count does not
				// throw.
				if (mBackStackArray.size() > i) {
					mBackStackArray.remove(i);
				}
			}
		}

		mAudioSourceTabs.notifyDataSetChanged();
	}

	/**
	 * Removes the fragment at the given tab position.
	 */
	protected void removeFragment(int tabPos) {
		Logger.i(TAG, "removeFragment()");
		mAudioSourcePagerAdapter.removeFragment(tabPos);
		mAudioSourceTabs.notifyDataSetChanged();
	}

	/**
	 * This method is used to add dynamic tabs to ViewPager
	 */
	protected void addTabs(Fragment fragment, String fragmentName,
			String tabHeaderTag, int tabPosToAdd) {
		Logger.d(TAG, "addTabs Pager Index is :" + tabPosToAdd);
		Logger.d(TAG, "addTabs Tab name is :" + tabHeaderTag);
		Logger.d(TAG, "addTabs fragment name is :" + fragmentName);

		 // The adapter gets no position; tabPosToAdd is used only as the key of the header tag
		 // below.
		 mAudioSourcePagerAdapter.addFragment(fragment, fragmentName);

		// Without an explicit header tag, the tab title doubles as the tag.
		if (tabHeaderTag == null) {
			mTabHeaderTag.put(tabPosToAdd, fragmentName);
					} else {
			mTabHeaderTag.put(tabPosToAdd, tabHeaderTag);
		}
		mAudioSourceTabs.notifyDataSetChanged();
	}

	/**
	 * Overrides AudioSourcesFragment
	 * PlayerAudioSourceListener.onPlayerAudioSourceButtonClick()
	 * 
	 * @param audioSourceModel
	 *            the clicked audio source.
	 */
	@Override
	public void onPlayerAudioSourceButtonClick(AudioSourceModel audioSourceModel) {
		// Choosing a source starts a fresh browse, so search mode and every stored keyword are
		// reset before any tab changes.
		mIsSearchEnabled = false;
		mTempDlnaSrchKeyWrd = "";
		mTempMusicCatSrchKeyWrd = "";
		mTempMusicLibSrchKeyWrd = "";
		mTempAudioSongsSrchKeyWrd = "";

		// Branches that show a dialog or match no source clear this flag, so only a source that
		// opened a tab gets a back stack entry.
		boolean isStoreBackStack = true;
		// The source is identified by its display name compared with string resources, so the
		// names must match those resources exactly.
		if (audioSourceModel.getName().equals(
				getResources().getString(R.string.playlists_favorites_name))) {
			// removeExtraTabs(false) leaves only the root tab and clears the back stack entries of
			// the removed tabs before the new source tab is added.
			removeExtraTabs(false);
			String mCurrentPageTag = getResources().getString(
					R.string.playlists_favorites_name);
			PlayListSongsFragment musicCategory = new PlayListSongsFragment(
					new MusicLibraryAudioSource(),
					MusicCategoryType.TYPE_FAVORITES, 0L,
					getString(R.string.playlists_favorites_name));
			musicCategory.setmPlaylistEditMode(mIsPlaylistEditMode);
			addTabs(musicCategory, mCurrentPageTag, null,
					mAudioSourcePager.getCurrentItem() + 1);
			analyticsWrapper.sendEventViewAudioSources("sources_favorites");
		} else if (audioSourceModel.getName().equals(
				getResources().getString(R.string.playlists))) {
			removeExtraTabs(false);
			MusicCategoryFragment musicCategory = new MusicCategoryFragment(
					MusicCategoryType.TYPE_USER_GENERATED,
					new MusicLibraryAudioSource(), null);
			addTabs(musicCategory, getString(R.string.playlists), null,
					mAudioSourcePager.getCurrentItem() + 1);
			analyticsWrapper.sendEventViewAudioSources("sources_playlists");
		} else if (audioSourceModel.getName().equals(
				getResources().getString(R.string.source_music_library))) {
			removeExtraTabs(false);
			mEdtSearchAudio.setQuery("", false);
			Fragment musicLibraryFragment = new MusicLibraryFragment(
					new MusicLibraryAudioSource());
			Bundle bundle = new Bundle();
			bundle.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
			bundle.putString("playlist", mTxtPlaylistName.getText().toString());
			musicLibraryFragment.setArguments(bundle);
			addTabs(musicLibraryFragment, audioSourceModel.getName(), null,
					mPagerCurrentIndex + 1);
			analyticsWrapper.sendEventViewAudioSources("sources_local");
		} else if (audioSourceModel.getName().equals(
				getResources().getString(R.string.source_music_folders))) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
			bundle.putString("playlist", mTxtPlaylistName.getText().toString());
			removeExtraTabs(false);
			// The folder browser starts at level 0 each time this source is opened.
			FolderManager.resetLevelTo(0);
			MusicFolderFragment MusicFolderFragment = new MusicFolderFragment(
					new MusicLibraryAudioSource(),
					MusicCategoryType.TYPE_FOLDER, 0L, null);
			MusicFolderFragment.setArguments(bundle);
			addTabs(MusicFolderFragment, "storage", null,
					mAudioSourcePager.getCurrentItem() + 1);
			analyticsWrapper.sendEventViewAudioSources("sources_folders");
		} else if (audioSourceModel.getName().equals(
				getResources().getString(R.string.source_remote_music))) {
			// Remote servers need Wi-Fi; otherwise an alert is shown and nothing is added or
			// stored.
			if (AppUtils.IsWifiEnabled(this)) {
				removeExtraTabs(false);
				mEdtSearchAudio.setQuery("", false);
				Fragment audioFragment = new DLNADeviceFragment(
						new MusicLibraryAudioSource());
				addTabs(audioFragment, audioSourceModel.getName(), null,
						mPagerCurrentIndex + 1);
				analyticsWrapper.sendEventViewAudioSources("sources_remote");
			} else {
				isStoreBackStack = false;
				AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
						R.string.device_wifi_off_msg_other,
						R.string.fw_dialog_ok_btn, this);
			}
		} else if (audioSourceModel.getName().equals(
				getResources().getString(R.string.brandname_tidal))) {
			if (AppUtils.isNetworkConnected(this)) {
				removeExtraTabs(false);
				mEdtSearchAudio.setQuery("", false);
				// showTidalScreen decides whether a tab was really added and so whether this click
				// is stored.
				isStoreBackStack = showTidalScreen(audioSourceModel.getName());
			} else {
				isStoreBackStack = false;
				AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
						R.string.network_dialog_error_msg,
						R.string.fw_dialog_ok_btn, this);
			}
		} else {
			isStoreBackStack = false;
		}

		// Type 100 marks entries made by this method; the clicked model is kept under "curr_src".
		if (isStoreBackStack) {
			HashMap<String, Object> mListenerData = new HashMap<String, Object>();
			mListenerData.put("curr_src", audioSourceModel);
			mBackStackArray.add(new BackStackData(100, mListenerData));
		}
	}

	private boolean showTidalScreen(String audioSource) {
		// Opens the Tidal home tab unless the stored session ID is "NA" while the activity is not
		// being recreated; in that case the option dialog is shown and false tells the caller to
		// store nothing.
		if(!("NA".equalsIgnoreCase(TidalUserPreference.getTidalSessionID(this)) && !mIsRecreate)) {
			addTidalFragment(audioSource);
			analyticsWrapper.sendEventViewAudioSources("sources_tidal");
			return true;
		} else {
			new TidalOptionDialog(this).show();
			return false;
		}
	}

	protected void addTidalFragment(String audioSource){
		Fragment fragment = TidalHomeFragment.getInstance(mIsPlaylistEditMode);
		addTabs(fragment, audioSource, null, mPagerCurrentIndex + 1);
	}

	/**
	 * Handles a click on a tidal category.
	 * 
	 * @param categoryName
	 * @param requestType
	 *            Type of request eg. REQUEST_GENRE
	 * @param viewType
	 *            1 for the home view, otherwise the my music view
	 */
	@Override
	public void onTidalCategoryClick(String categoryName,
			TidalRequestType requestType, int viewType) {
		// Only my-music playlists and moods get the "tidal_playlists" header tag; other categories
		// use the category name.
		String headerTag = null;
		if (requestType == TidalRequestType.REQUEST_MY_MUSIC_PLAYLIST
				|| requestType == TidalRequestType.REQUEST_MOODS) {
			headerTag = "tidal_playlists";
		}

		Fragment fragment = null;
		// A null request type only shows a toast; no tab or back stack entry is created.
		if (requestType == null) {
			cancelToastMessage();
			mToastMessage = Toast.makeText(this, "Not implemented.",
					Toast.LENGTH_SHORT);
			mToastMessage.show();
		} else {

			// viewType 1 takes fragments from the home category set; any other value takes them
			// from the my-music set.
			if (viewType == 1) {
				fragment = TidalCallBacksHandler.getTidalHomeCategoryFragments(
						requestType, mIsPlaylistEditMode, getApplicationContext());
			} else {
				fragment = TidalCallBacksHandler.getTidalMyMusicFragments(
						requestType, this, mIsPlaylistEditMode);
			}
			
			    // When the handler returns no fragment, nothing is removed, added or stored.
			    if (fragment != null) {
    				removeExtraTabs(true);
    				addTabs(fragment, categoryName, headerTag,
    						mPagerCurrentIndex + 1);
    				// Type 105 entries keep the three arguments of this call, so the click can be
    				// replayed later.
    				HashMap<String, Object> mListenerData = new HashMap<String, Object>();
    				mListenerData.put("category_name", categoryName);
    				mListenerData.put("request_type", requestType);
    				mListenerData.put("tidal_view_type", viewType);
    				mBackStackArray.add(new BackStackData(
    						105, mListenerData));
    			}
		}
	}

	/**
	 * Using it for header click.
	 * 
	 * @param isHeader
	 *            Specifies if it is a header.
	 * 
	 */
	@Override
	public void onTidalDetailCategoryClick(MusicCategoryType catType,
			boolean isHeader, TidalCategoryDetailModel model,
			boolean isSearch) {
	    boolean isStoreBackStack = true;
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		// title starts as the model ID; for header clicks that ID becomes the "category_name"
		// argument and title is replaced by a section label.
		String title = model.getId();
		bundle.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
		String headerTag = null;
		switch (catType) {
		case TYPE_TIDAL_PLAYLIST: {
			if (isHeader) {
				bundle.putString("category_name", title);
				title = getResources().getString(R.string.playlists);
				headerTag = "tag_playlists";
				if (isSearch) {
					bundle.putSerializable("request_type",
							TidalRequestType.REQUEST_TIDAL_SEARCH);
				} else {
					bundle.putSerializable("request_type",
							TidalRequestType.REQUEST_GENRE_PLAYLIST);
				}
				fragment = new TidalPlayListFragment();
			} else {
				// Non-header playlist clicks open a track list through addTrackFragment, which
				// manages its own tabs, so fragment stays null and the shared block below is
				// skipped.
				addTrackFragment(model);
				isStoreBackStack = true;
				break;
			}
		}
			break;
		case TYPE_TIDAL_TRACK: {
			if (isHeader) {
				addTrackFragment(model);
				isStoreBackStack = true;
				break;
			}
			// A non-header track click adds no tab and stores no entry.
			isStoreBackStack = false;
		}
			break;
		// Example: a header album click in search gives "category_name" equal to the model ID,
		// request type REQUEST_TIDAL_SEARCH and the albums label as the tab title.
		case TYPE_TIDAL_ALBUM: {
			if (isHeader) {
				bundle.putString("category_name", title);
				if (isSearch) {
					bundle.putSerializable("request_type",
							TidalRequestType.REQUEST_TIDAL_SEARCH);
				} else {
					bundle.putSerializable("request_type",
							TidalRequestType.REQUEST_GENRE_ALBUM);
				}
				title = getResources().getString(R.string.local_lib_albums);
				fragment = new TidalAlbumFragment();
			} else {
				addTrackFragment(model);
				isStoreBackStack = true;
				break;
			}
		}
			break;
		case TYPE_TIDAL_ARTIST: {
			if (isHeader) {
				bundle.putString("category_name", title);
				title = getResources().getString(R.string.local_lib_artists);
				if (isSearch) {
					bundle.putSerializable("request_type",
							TidalRequestType.REQUEST_TIDAL_SEARCH);
				} else {
					bundle.putSerializable("request_type",
							TidalRequestType.REQUEST_MY_MUSIC_ARTISTS);
				}
				fragment = new TidalArtistFragment();
			} else {
				// A single artist opens its detail page, keyed by "ArtistId", with the artist name
				// as the tab title.
				bundle.putSerializable("request_type",
						TidalRequestType.REQUEST_MY_MUSIC_ARTISTS);
				bundle.putString("ArtistId", model.getId());
				title = model.getName();
				fragment = new TidalCategoryDetailFragment();
			}
		}
			break;
		default:
		    isStoreBackStack = false;
			break;
		}
		
        // removeExtraTabs(true) drops tabs past the current one, so the new tab always directly
        // follows the tab that was clicked.
        if(fragment != null){
            removeExtraTabs(true);
            fragment.setArguments(bundle);
            addTabs(fragment, title, headerTag, mPagerCurrentIndex + 1);
        }
		
		// Type 109 entries keep all four arguments, because this overload needs all of them to
		// rebuild the tab.
		if (isStoreBackStack) {
			HashMap<String, Object> mListenerData = new HashMap<String, Object>();
			mListenerData.put("music_cat", catType);
			mListenerData.put("is_header", isHeader);
			mListenerData.put("tidal_model", model);
			mListenerData.put("is_search", isSearch);
			mBackStackArray.add(new BackStackData(
					109, mListenerData));
		}
	}

	/**
	 * No MusicCategoryType param as will be get from TidalCategoryDetailModel.
	 * Needed TO used for nested middle header click.
	 * 
	 */
	@Override
	public void onTidalDetailCategoryClick(TidalCategoryDetailModel model) {
		Fragment fragment = null;
		boolean isStoreBackStack = true;
		Bundle bundle = new Bundle();
		String title = model.getId();
		bundle.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
		String headerTag = null;
		// The category comes from the model itself, unlike the four-argument overload.
		switch (model.getCategoryType()) {
		case TYPE_TIDAL_PLAYLIST_HEADER:
			bundle.putString("category_name", title);
			title = getResources().getString(R.string.playlists);
			headerTag = "tidal_playlists";
			bundle.putSerializable("request_type",
					TidalRequestType.REQUEST_GENRE_PLAYLIST);
			fragment = new TidalPlayListFragment();
			break;
		case TYPE_TIDAL_ALBUM_HEADER:
			bundle.putString("category_name", title);
			// When the model ID equals the rising-category label, rising albums are requested;
			// otherwise genre albums are.
			if(title.equals(getString(R.string.tidal_category_rising))){
				bundle.putSerializable("request_type",
						TidalRequestType.REQUEST_RISING_ALBUM);
			}
			else {
				bundle.putSerializable("request_type",
						TidalRequestType.REQUEST_GENRE_ALBUM);
			}
			title = getResources().getString(R.string.local_lib_albums);
			fragment = new TidalAlbumFragment();
			break;
		// Track, album and playlist items all open a track list through addTrackFragment, which
		// trims and adds tabs itself.
		case TYPE_TIDAL_TRACK:
		case TYPE_TIDAL_RISING_TRACK_HEADER:
		case TYPE_TIDAL_GENRE_TRACK_HEADER:
		case TYPE_TIDAL_ARTIST_TRACK_HEADER:
			addTrackFragment(model);
			isStoreBackStack = true;
			break;
		case TYPE_TIDAL_ALBUM:
			addTrackFragment(model);
			isStoreBackStack = true;
			break;
		case TYPE_TIDAL_PLAYLIST:
			addTrackFragment(model);
			isStoreBackStack = true;
			break;
		case TYPE_TIDAL_ARTIST_ALBUM_HEADER:
			bundle.putString("category_name", title);
			bundle.putSerializable("request_type",
					TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_ALBUM);
			title = getString(R.string.local_lib_albums);
			fragment = new TidalAlbumFragment();
			break;
		case TYPE_TIDAL_ARTIST_EPS_AND_SINGLES_HEADER:
			bundle.putString("category_name", title);
			bundle.putSerializable("request_type",
					TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_EPS_AND_SINGLES);
			title = getString(R.string.tidal_category_artist_eps_and_singles);
			fragment = new TidalAlbumFragment();
			break;
		case TYPE_TIDAL_ARTIST_APPEARS_ON_HEADER:
			bundle.putString("category_name", title);
			bundle.putSerializable("request_type",
					TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_APPEARS_ON);
			title = getString(R.string.tidal_category_artist_appears_on);
			fragment = new TidalAlbumFragment();
			break;
		default:
			isStoreBackStack = false;
			break;
		}
		
        if(fragment != null){
            removeExtraTabs(true);
            fragment.setArguments(bundle);
            addTabs(fragment, title, headerTag, mPagerCurrentIndex + 1);
        }
		
		// Type 108 entries need only the model, because the model carries its category type.
		if (isStoreBackStack) {
			HashMap<String, Object> mListenerData = new HashMap<String, Object>();
			mListenerData.put("tidal_model", model);
			mBackStackArray.add(new BackStackData(
					108, mListenerData));
		}
	}

	/**
	 * Adds a tidal track fragment into ViewPager.
	 * 
	 * @param model
	 */
	private void addTrackFragment(TidalCategoryDetailModel model) {
		Logger.d(TAG, "addTrackFragment()");
		// The tab title comes from the model title, not from its ID as in the category handlers.
		String title = model.getTitle();
		// Tabs after the current one are dropped first, so the track list replaces any deeper
		// tabs.
		removeExtraTabs(true);
		Fragment trackFragment = TidalTrackFragment.getInstance(model,
				mIsPlaylistEditMode);
		addTabs(trackFragment, title, null, mPagerCurrentIndex + 1);
	}

	@Override
	public void onWhatsNewListClick(TidalRequestType requestType,
			TidalCategoryDetailModel model) {
		Fragment fragment = null;
		// Example: a model titled with the "top" label and of album type gives "Top " plus the
		// albums label; any other title is used as given, followed by the section label.
		String title = "Top";
		String fragTitle = model.getTitle();

		if (!(fragTitle.equals(getResources().getString(
				R.string.tidal_whats_new_category_top)))) {
			title = fragTitle;
		}
		String id = model.getId();

		switch (model.getCategoryType()) {

		case TYPE_TIDAL_ALBUM: {
			fragment = TidalAlbumFragment.getInstance(requestType, id,
					mIsPlaylistEditMode);
			title += " "
					+ getResources().getString(R.string.local_lib_albums);
		}
			break;
		case TYPE_TIDAL_TRACK: {
			fragment = TidalBaseTrackFragment.getInstance(requestType, id,
					mIsPlaylistEditMode);
			title += " "
					+ getResources().getString(R.string.tidal_tracks_header);
		}
			break;
		case TYPE_TIDAL_PLAYLIST: {
			fragment = TidalPlayListFragment.getInstance(requestType, id,
					mIsPlaylistEditMode);
			title += " "
					+ getResources().getString(R.string.playlists);
		}
			break;
		}
		// Type 106 entries below keep the request type and model used to build this tab.
		removeExtraTabs(true);
		addTabs(fragment, title, null, mPagerCurrentIndex + 1);
		HashMap<String, Object> mListenerData = new HashMap<String, Object>();
		mListenerData.put("request_type", requestType);
		mListenerData.put("tidal_model", model);
		mBackStackArray.add(new BackStackData(
				106, mListenerData));
	}

	/**
	 * Opens the track list of the clicked tidal playlist.
	 */
	@Override
	public void onTidalPlayListClick(TidalCategoryDetailModel model) {
		// Type 110 entries mark playlist clicks, separate from the 108 and 109 entries that also
		// open track lists.
		addTrackFragment(model);

		HashMap<String, Object> mListenerData = new HashMap<String, Object>();
		mListenerData.put("tidal_model", model);
		mBackStackArray.add(new BackStackData(
				110, mListenerData));
	}

	@Override
	public void onTidalTrackListClick(boolean isSearch) {
		// Only search results close the current tab; the back stack is left as it is.
		if (isSearch) {
			removeFragment(mPagerCurrentIndex);
		}
	}

	/**
	 * Implemented for TidalBaseSubcategoryFragment's ListView items click.
	 */
	@Override
	public void onMoodsListClick(TidalSubCategoryModel model,
			TidalRequestType requestType) {
		Logger.d(TAG, "onMoodsListClick()");
		Logger.d(TAG, "Check Request Type:- " + requestType.name());
		Fragment fragment = null;
		String title = model.getName();
		Bundle bundle = new Bundle();
		bundle.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
		// Tabs past the current one are dropped before the new fragment is built, whatever the
		// request type.
		removeExtraTabs(true);
		// Moods open a playlist tab keyed by the model's path name. Genres open a detail tab keyed
		// by that path under "category_path". Any other type opens a detail tab keyed by the model
		// ID under "ArtistId".
		if (requestType == TidalRequestType.REQUEST_MOODS) {
			Logger.d(TAG, "Pager index is:-" + mPagerCurrentIndex);
			bundle.putString("category_name",
					model.getPathName());
			bundle.putSerializable("request_type",
					TidalRequestType.REQUEST_MOODS_PLAYLIST);
			fragment = new TidalPlayListFragment();
		} else if (requestType == TidalRequestType.REQUEST_GENRE) {
			bundle.putSerializable("request_type", requestType);
			bundle.putString("category_path",
					model.getPathName());
			fragment = new TidalCategoryDetailFragment();
		} else {
			bundle.putSerializable("request_type", requestType);
			bundle.putString("ArtistId", model.getId());
			fragment = new TidalCategoryDetailFragment();
		}
		fragment.setArguments(bundle);
		addTabs(fragment, title, null, mPagerCurrentIndex + 1);
		// Type 107 entries keep the original request type, not the derived playlist request type.
		HashMap<String, Object> listenerData = new HashMap<String, Object>();
		listenerData.put("request_type", requestType);
		listenerData.put("tidal_model", model);
		mBackStackArray.add(new BackStackData(
				107, listenerData));
	}

	/**
	 * Handles the Fragment of Tidal, after search is performed in Tidal.
	 * 
	 * @param tidalfragment
	 * @param query
	 *            entered in search text box.
	 */
	protected void searchTidal(Fragment tidalfragment, String query) {
		if (AppUtils.isNetworkConnected(this)) {
			// The fragment must implement ITidalSearchInterface, or this cast throws
			// ClassCastException.
			ITidalSearchInterface tidalSearchInterface = (ITidalSearchInterface) tidalfragment;
			tidalSearchInterface.updateFragmentOnSearch(query);
		} else {
			// Offline, the SearchView's internal text field is looked up by its framework ID name
			// so the typed query can be cleared.
			int id = mEdtSearchAudio.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			EditText search_plate = (EditText) mEdtSearchAudio
					.findViewById(id);
			Logger.e(TAG, "searchTidal n/w not present");
			// An empty query offline does nothing, so clearing the field does not raise another
			// alert.
			if (!TextUtils.isEmpty(query)) {
				AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
						R.string.network_dialog_error_msg,
						R.string.fw_dialog_ok_btn, this);
				search_plate.getText().clear();
			}
		}
	}

	/**
	 * The body is empty, so the superclass restore is not called and no saved state is restored
	 * here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Does nothing here; subclasses can override it to act once the player service is available.
	 */
	@Override
	public void onPlayerServiceReady() {
	}

	/**
	 * This class is used to store the data of a back stack entry
	 * 
	 */
	public static class BackStackData implements Serializable {
		/**
		 * BackStackData is Serializable, but it can only be written out if every value in its map
		 * is serializable too.
		 */
		private static final long serialVersionUID = 0l;
		/**
		 * Code of the callback that made the entry: 100 audio source, 105 category, 106 what's
		 * new, 107 moods, 108 one-argument detail, 109 four-argument detail, 110 playlist.
		 */
		private int mListenerType;
		/**
		 * Arguments of the recorded call under fixed keys such as "tidal_model" and
		 * "request_type"; the map is stored as given, not copied.
		 */
		private HashMap<String, Object> mListenerData;

		/**
		 * 
		 * @param listenerType
		 *            types of Listeners can be handled
		 * @param listenerData
		 *            data transfer
		 */
		BackStackData(int listenerType,
				HashMap<String, Object> listenerData) {
			this.mListenerType = listenerType;
			this.mListenerData = listenerData;
		}

		int getListenerType() {
			return mListenerType;
		}

		HashMap<String, Object> getListenerData() {
			return mListenerData;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both the shared AppUtils toast and this activity's own toast are dismissed when the
		// screen loses focus.
		AppUtils.clearToastMessage();

		cancelToastMessage();
		// While this is false, refreshFragments keeps empty song tabs instead of removing them.
		mIsActivityVisible = false;
	}

	@Override
	public void cancelToastMessage() {
		if (mToastMessage != null) {
			mToastMessage.cancel();
			// Setting the field to null after cancelling makes repeat calls harmless.
			mToastMessage = null;
		}
	}

	/**
	 * To avoid the duplicate code for setting search view properties.Can use
	 * this method.
	 */
	protected void setSearchViewProperties() {
		// The SearchView's text field and plate are found through platform resource IDs, because
		// they are internal child views.
		int id = mEdtSearchAudio.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		EditText search_plate = (EditText) mEdtSearchAudio.findViewById(id);

		int plateId = mEdtSearchAudio.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View plate = mEdtSearchAudio.findViewById(plateId);
		// Color.parseColor throws IllegalArgumentException if the theme color strings are not
		// valid color values.
		search_plate.setTextColor(Color
				.parseColor(AppThemeUtils.smContractColor));
		plate.setBackgroundColor(Color.parseColor(AppThemeUtils.smDarkColor));
	}

	protected void refreshFragments() {
		Logger.i(TAG, "refreshFragments()");
		// getCount() is read again on each pass, so the loop bound follows tab removals made
		// inside the loop.
		for (int i = 0; i < mAudioSourcePagerAdapter.getCount(); i++) {
			Fragment fragment = mAudioSourcePagerAdapter
					.getRegisteredFragment(i);
			String fragmentTag = (String) mAudioSourcePagerAdapter
					.getPageTitle(i);
			// Pages whose fragment is not registered with the adapter are skipped.
			if (fragment != null) {
				if (fragment instanceof DLNADirectoryItemFragment) {
					DLNADirectoryItemFragment dLNADirectoryItemFragment = (DLNADirectoryItemFragment) fragment;
					// An empty string reloads each list with no search filter.
					dLNADirectoryItemFragment.updateFragment("");
				} else if (fragment instanceof MusicLibraryFragment) {
					MusicLibraryFragment musicLibraryFragment = (MusicLibraryFragment) fragment;
					musicLibraryFragment.updateFragment("");
				} else if (fragment instanceof MusicCategoryFragment) {
					MusicCategoryFragment musicCategoryFragment = (MusicCategoryFragment) fragment;
					musicCategoryFragment.updateFragment("");
				} else if (fragment instanceof AudioSongsFragment) {
					AudioSongsFragment albumSongsFragment = (AudioSongsFragment) fragment;
					int count = albumSongsFragment.updateFragment("");
					// An emptied song tab is removed only while the activity is visible. The i--
					// together with the loop's i++ makes the same index be checked again after the
					// removal.
					if (count <= 0 && mIsActivityVisible) {
						removeFragment(i--);
					}

				} else if (fragment instanceof PlayListSongsFragment) {
					PlayListSongsFragment playlistsongs = (PlayListSongsFragment) fragment;

					// Playlist tabs reload their tracks using the page title as the playlist key.
					playlistsongs.updatePlaylistTracks(fragmentTag);
				}

			}
		}
	}

}
