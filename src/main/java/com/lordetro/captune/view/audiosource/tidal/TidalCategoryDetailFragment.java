/*
 * Shows the contents of one Tidal genre, the rising category or an artist as a single list of
 * section headers and item rows, and starts playback or playlist editing from it. onCreate reads
 * the fragment arguments and sends several TidalsAsyncTask requests at once. Each request has its
 * own callback, which stores a list and a total count in fields and may then rebuild the list.
 * updateListView picks the genre/rising layout or the artist layout from mRequestType, flattens
 * the stored lists into mCategoriesList and sets a new TidalCategoryDetailAdapter. A row click
 * either hands a playlist or album to the hosting activity, fetches a longer track list for the
 * player, or toggles a track in the playlist being edited, while resume and observer updates keep
 * the playing-track mark current.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalAlbumModel;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.PlaylistEditModeActivity;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Fragment showing the details of a Tidal category (genre, rising or artist):
 * the first few Playlists, Albums and Tracks (and for artists also EPs and
 * Singles and Appears On), each under a header that can offer a "More" option.
 *
 * Current operations:-
 * onCreate() -> get the first items for each section
 * updateListView() -> Update Tracks, Albums and Playlists on List
 * onItemClick -> open a Playlist or Album, or fetch the tracks and update the current playlist of the player service
 */

public class TidalCategoryDetailFragment extends TidalBaseSearchFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "TidalCategoryDetailFragment";
	private TidalCategoryDetailAdapter mCategoryAdapter;

	/**
	 * These lists stay null until their response succeeds, and a failed response leaves them
	 * unchanged, so the section a list feeds is simply not drawn.
	 */
	private List<TidalPlaylistModel> mListPlaylist;
	private List<TidalAlbumModel> mListTidalAlbum;
	/**
	 * Row models for the track section, kept apart from mListTracks, which holds the matching
	 * Track objects given to the player and used for playlist edits.
	 */
	private List<TidalCategoryDetailModel> mListTidalTrackUI;
	private List<TidalAlbumModel> mListTidalEPSAndSingles;
	private List<TidalAlbumModel> mListTidalAppearsOn;
	private List<Track> mListTracks;

	/**
	 * Flattened rows, headers included, exactly as given to the adapter, so a clicked list
	 * position indexes straight into it; every rebuild replaces it with a new list.
	 */
	private ArrayList<TidalCategoryDetailModel> mCategoriesList;
	/**
	 * Root view, inflated once and returned again when the fragment's view is recreated, so the
	 * list and its adapter are kept.
	 */
	private View mViewTidalHome;

	/**
	 * Decides both which requests onCreate sends and which layout updateListView builds; any other
	 * type sends no request and never sets an adapter.
	 */
	private TidalRequestType mRequestType;
	private String mCategoryName;
	private String mArtistId;

	// CallBack classes
	private TidalsAsyncTask.IOnTidalAsyncComplete mPlaylistCallBack;
	private TidalsAsyncTask.IOnTidalAsyncComplete mAlbumCallBack;
	private TidalsAsyncTask.IOnTidalAsyncComplete mTrackCallBack;
	private TidalsAsyncTask.IOnTidalAsyncComplete mEPSAndSinglesCallBack;
	private TidalsAsyncTask.IOnTidalAsyncComplete mAppearsOnCallBack;
	
	/**
	 * Totals reported by the server for each section, not the number of rows fetched; comparing
	 * them with the fetch limit decides whether a header keeps its More option.
	 */
	private int mPlayListSize;
	private int mAlbumListSize;
	private int mTrackListSize;
	private int mEPSandSinglesListSize;
	private int mAppearsOnCallbackListSize;

	/**
	 * Track row the user tapped, kept until mGenreTrackCallBack runs so the selected track can be
	 * located in the longer list that arrives.
	 */
	private TidalCategoryDetailModel mSelectedRowItem;

	// Plays the full track list, starting at the selected track
	TidalsAsyncTask.IOnTidalAsyncComplete mGenreTrackCallBack = new TidalsAsyncTask.IOnTidalAsyncComplete() {

		@Override
		public void onTaskCompletion(TidalResponse response) {
			Logger.d(TAG, "Track CallBack recieved ");
			if (response != null && response.isSuccess()) {
				mListTracks = response.getTidalTrackList();

				// The tapped row is turned back into a Track and located with indexOf, so the
				// start position depends on Track equality and is -1 when the track is not among
				// those returned.
				Track selectedTrack = TidalUtils.getTrackFromCategoryModel(mSelectedRowItem);
				int index = mListTracks.indexOf(selectedTrack);

				// Without a bound player service the fetched tracks are stored but nothing is
				// queued.
				PlayerControllerService player = ((BaseActivity) mActivityContext).getPlayerService();
				if (player != null) {
					// push full track list to player
					player.addTracksToCurrentPlaylist((ArrayList<Track>) mListTracks, index, true);
					ContextMenuHelper.setPlaylistMode(mActivityContext, PlaylistMode.CONTENT_MODE, null);
					SoundProfilesHelper.checkForActiveProfile(mActivityContext);
				}
			} else {
				// A null response is reported as a network error; any other failure is turned into
				// a message from its sub-status.
				AppUtils.showAlert(R.string.tidal_nw_error_title, response == null ? R.string.network_dialog_error_msg
						: TidalUtils.getErrorMesssage(response.getSubStatus()),
						R.string.fw_dialog_ok_btn, mActivityContext);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and list are built only on the first call; later calls return the cached view
		// unchanged.
		if (mViewTidalHome == null) {
			mViewTidalHome = inflater.inflate(R.layout.fragment_audio_source, container, false);
			mLstTidalCategory = (ListView) mViewTidalHome.findViewById(R.id.lst_audiosource);
			mLstTidalCategory.setOnItemClickListener(this);
			// Draws whatever responses have already arrived, since the requests were started in
			// onCreate before the view existed.
			updateListView();
		}

		return mViewTidalHome;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate()-- called");
		super.onCreate(savedInstanceState);
		// Without arguments every field stays null, so neither request branch below runs and no
		// data is fetched.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mCategoryName = bundle.getString("category_path");
			mRequestType = (TidalRequestType) bundle.getSerializable("request_type");
			mArtistId = bundle.getString("ArtistId");
			mIsPlaylistEditMode = bundle.getBoolean("PlaylistEditMode");
			// When arguments are present, request_type must be set, because its name is read here.
			Logger.d(TAG, "onCreate()-> requestType: " + mRequestType.name());

		}

		// Anonymous class for callback for tracks,playlists and albums
		mPlaylistCallBack = new TidalsAsyncTask.IOnTidalAsyncComplete() {
			@Override
			public void onTaskCompletion(TidalResponse response) {
				if (response != null && response.isSuccess())
				{
					mListPlaylist = response.getTidalPlayList();
					// The server total, not the two fetched rows, is kept so the header can decide
					// on More.
					mPlayListSize = response.getTotalNumberOfItems();
					// The list view is null until onCreateView, so an early response only stores
					// its data and is drawn when the view is created.
					if (mLstTidalCategory != null) {
						updateListView();
					}
				}
			}
		};

		mAlbumCallBack = new TidalsAsyncTask.IOnTidalAsyncComplete() {
			@Override
			public void onTaskCompletion(TidalResponse response) {
				if (response != null && response.isSuccess())
				{
					mListTidalAlbum = response.getListTidalAlbum();
					mAlbumListSize = response.getTotalNumberOfItems();
					if (mLstTidalCategory != null) {
						updateListView();
					}
				}
			}
		};

		mTrackCallBack = new TidalsAsyncTask.IOnTidalAsyncComplete() {

			@Override
			public void onTaskCompletion(TidalResponse response) {
				Logger.d(TAG, "Track CallBack recieved ");
				if (response != null && response.isSuccess())
				{
					// One response fills both the player-side Track list and the row models of the
					// track section.
					mListTracks = response.getTidalTrackList();
					mListTidalTrackUI = response.getListTidalTrack();
					mTrackListSize  = response.getTotalNumberOfItems();
					// Genre and rising screens are redrawn from here and, once the view exists,
					// from the playlist and album callbacks.
					updateListView(); // This is designed so that UI gets updated
										// after the response
				} 
				else{
					AppUtils.showAlert(R.string.tidal_nw_error_title, response == null ? R.string.network_dialog_error_msg
							: TidalUtils.getErrorMesssage(response.getSubStatus()),
							R.string.fw_dialog_ok_btn, mActivityContext);
				}

			}
		};

		mEPSAndSinglesCallBack = new TidalsAsyncTask.IOnTidalAsyncComplete() {
			@Override
			public void onTaskCompletion(TidalResponse response) {
				if (response != null && response.isSuccess())
				{
					mListTidalEPSAndSingles = response.getListTidalAlbum();
					mEPSandSinglesListSize = response.getTotalNumberOfItems();
				}
			}
		};

		mAppearsOnCallBack = new TidalsAsyncTask.IOnTidalAsyncComplete() {
			@Override
			public void onTaskCompletion(TidalResponse response) {
				if (response != null && response.isSuccess()){
					mListTidalAppearsOn = response.getListTidalAlbum();
					mAppearsOnCallbackListSize = response.getTotalNumberOfItems();
					// For artists the list is rebuilt when the tracks, albums and "Appears On"
					// responses arrive. The EP callback only stores its data.
					updateListView();
				}

			}
		};

		// The requests start in onCreate, before the view exists. The EP response never touches
		// the list view, and the playlist and album responses touch it only once it exists.
		if ((mRequestType == TidalRequestType.REQUEST_GENRE) || (mRequestType == TidalRequestType.REQUEST_RISING)) {
			// Genre and rising get three parallel requests of two items each.
			callAsyncTasks();
		}
		else if(mRequestType == TidalRequestType.REQUEST_MY_MUSIC_ARTISTS || mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH)
		{
			callMyMusicArtistAsyncTasks();
		}

	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Registers this fragment for the notifications delivered to update().
		DeviceObserver.getInstance().addObserver(this);
		// Only the adapter currently on screen gets the playing track, so its mark is right after
		// returning to the screen.
		if (mInSearchMode && (mSearchAdapter != null)) {
			mSearchAdapter.setPlayingTrack(getPlayingTrack());
		} else if (mCategoryAdapter != null) {
			mCategoryAdapter.setPlayingTrack(getPlayingTrack());
		}
	}

	private Track getPlayingTrack() {
		// Reads the current track from the shared CurrentPlayList, so each refresh reflects the
		// player's state at that moment.
		return CurrentPlayList.getInstance().getTrack(CurrentPlayList.TrackAction.TRACK_NOW, false);
	}

	private void updateListView() {
		/*
		 * Populate Tracks, Playlist and Albums and combine into one List. Add
		 * each of the lists one by one into the main list - checking for null &
		 * for their heading for UI
		 */
		
		if ((mRequestType == TidalRequestType.REQUEST_GENRE) || (mRequestType == TidalRequestType.REQUEST_RISING)) {
			updateGenreRisingListView();
		} else if(mRequestType == TidalRequestType.REQUEST_MY_MUSIC_ARTISTS || mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH){
			updateArtistListView();
		}
	}
	
	private void updateGenreRisingListView() {
		// Rebuilt from scratch in the order playlists, albums, tracks; a section whose list is
		// non-null is shown with its header even when it holds no rows.
		mCategoriesList = new ArrayList<TidalCategoryDetailModel>();
		
		if (null != mListPlaylist) {
			TidalPlaylistModel tidalPlaylist = new TidalPlaylistModel();
			tidalPlaylist.setTitle(this.getResources().getString(R.string.tidal_category_play));
			tidalPlaylist.setCategoryType(MusicCategoryType.TYPE_TIDAL_PLAYLIST_HEADER);

			// Two items were requested per section, so a total of 2 or less means everything is
			// shown and More is turned off; with a total of 7 the header keeps the model's
			// default.
			if(mPlayListSize <= 2)
			{
				tidalPlaylist.setShowMoreOption(false);
			}
			mCategoriesList.add(tidalPlaylist);
			mCategoriesList.addAll(mListPlaylist);
		}

		if (mListTidalAlbum != null) {
			TidalAlbumModel tidalAlbum = new TidalAlbumModel();
			tidalAlbum.setTitle(this.getResources().getString(R.string.local_lib_albums));
			tidalAlbum.setCategoryType(MusicCategoryType.TYPE_TIDAL_ALBUM_HEADER);

			if(mAlbumListSize <= 2)
			{
				tidalAlbum.setShowMoreOption(false);
			}
			
			mCategoriesList.add(tidalAlbum);
			mCategoriesList.addAll(mListTidalAlbum);
		}

		if (mListTidalTrackUI != null) {
			TidalCategoryDetailModel tidalTrack = new TidalCategoryDetailModel();
			tidalTrack.setTitle(this.getResources().getString(R.string.tidal_tracks_header));
			tidalTrack.setCategoryType(MusicCategoryType.TYPE_TIDAL_RISING_TRACK_HEADER);

			if(mTrackListSize <= 2)
			{
				tidalTrack.setShowMoreOption(false);
			}
			
			mCategoriesList.add(tidalTrack);
			mCategoriesList.addAll(mListTidalTrackUI);
		}

		// in playlist-edit mode, highlight the tracks that are in the playlist
		if (mIsPlaylistEditMode == true){
			// Marks rows of tracks already in the playlist, matching them against mListTracks,
			// before the adapter is built.
			TidalUtils.highlightPlaylistTracks(mLstTidalCategory, mCategoriesList, mActivityContext, mListTracks);
		}

		// Pass these model to custom adapter and get the view
		mCategoryAdapter = new TidalCategoryDetailAdapter(mActivityContext, 0, mCategoriesList, mCallBackActivity,
				mCategoryName, mIsPlaylistEditMode);
		mCategoryAdapter.setCategoryType(mRequestType);
		// Each rebuild creates a new adapter, so the playing track has to be set on it again.
		mCategoryAdapter.setPlayingTrack(getPlayingTrack());
		mLstTidalCategory.setAdapter(mCategoryAdapter);
	}
	
	private void updateArtistListView() {
		// Artist order is tracks, albums, EPs and singles, then appears on; unlike the genre
		// layout, a section is left out entirely when its list is empty.
		mCategoriesList = new ArrayList<TidalCategoryDetailModel>();
		if (mListTidalTrackUI != null && mListTidalTrackUI.size() > 0) {
			TidalCategoryDetailModel tidalTrack = new TidalCategoryDetailModel();
			tidalTrack.setTitle(this.getResources().getString(R.string.tidal_tracks_header));
			tidalTrack.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST_TRACK_HEADER);
			
			// Three items per section were requested, so the cutoff is 3: a total of 3 turns More
			// off, a total of 4 keeps the default.
			if(mTrackListSize <= 3)
			{
				tidalTrack.setShowMoreOption(false);
			}
			
			mCategoriesList.add(tidalTrack);
			mCategoriesList.addAll(mListTidalTrackUI);
		}

		if (mListTidalAlbum != null && mListTidalAlbum.size() > 0) {
			TidalAlbumModel tidalAlbum = new TidalAlbumModel();
			tidalAlbum.setTitle(this.getResources().getString(R.string.local_lib_albums));
			tidalAlbum.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST_ALBUM_HEADER);
			
			if(mAlbumListSize <= 3)
			{
				tidalAlbum.setShowMoreOption(false);
			}

			mCategoriesList.add(tidalAlbum);
			mCategoriesList.addAll(mListTidalAlbum);
		}

		if (mListTidalEPSAndSingles != null && mListTidalEPSAndSingles.size() > 0) {
			TidalAlbumModel tidalEPAlbums = new TidalAlbumModel();
			tidalEPAlbums.setTitle(this.getResources().getString(R.string.tidal_category_artist_eps_and_singles));
			tidalEPAlbums.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST_EPS_AND_SINGLES_HEADER);
			if(mEPSandSinglesListSize <= 3)
			{
				tidalEPAlbums.setShowMoreOption(false);
			}
			mCategoriesList.add(tidalEPAlbums);
			mCategoriesList.addAll(mListTidalEPSAndSingles);
		}

		if (mListTidalAppearsOn != null && mListTidalAppearsOn.size() > 0) {
			TidalAlbumModel tidalAppearsOn = new TidalAlbumModel();
			tidalAppearsOn.setTitle(this.getResources().getString(R.string.tidal_category_artist_appears_on));
			tidalAppearsOn.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST_APPEARS_ON_HEADER);
			if(mAppearsOnCallbackListSize <= 3)
			{
				tidalAppearsOn.setShowMoreOption(false);
			}
			mCategoriesList.add(tidalAppearsOn);
			mCategoriesList.addAll(mListTidalAppearsOn);
		}

		// in playlist-edit mode, highlight the tracks that are in the playlist
		if (mIsPlaylistEditMode == true){
			TidalUtils.highlightPlaylistTracks(mLstTidalCategory, mCategoriesList, mActivityContext, mListTracks);
		}

		// Pass these model to custom adapter and get the view
		mCategoryAdapter = new TidalCategoryDetailAdapter(mActivityContext, 0, mCategoriesList, mCallBackActivity,
				mArtistId, mIsPlaylistEditMode);
		// The adapter here gets mArtistId where the genre layout passes mCategoryName.
		mCategoryAdapter.setCategoryType(mRequestType);
		mCategoryAdapter.setPlayingTrack(getPlayingTrack());
		mLstTidalCategory.setAdapter(mCategoryAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// While offline no click is handled; each click only shows the network alert.
		if (AppUtils.isNetworkConnected(mActivityContext)) {
			// The same ListView shows either the category rows or search results, and the adapter
			// type tells which is on screen.
			if (mLstTidalCategory.getAdapter() instanceof TidalCategoryDetailAdapter) {
				// Header rows also arrive here; their types fall to the default case and are
				// ignored.
				TidalCategoryDetailModel model = (TidalCategoryDetailModel) adapter.getItemAtPosition(position);
				switch (model.getCategoryType()) {
				case TYPE_TIDAL_TRACK:
					if (mIsPlaylistEditMode == true){
						hanldeOnClickInPlaylistMode(position);
					}
					else
					{
						mSelectedRowItem = model;
						TidalsAsyncTask tidalsAsyncTask = new TidalsAsyncTask(mGenreTrackCallBack, mActivityContext);
						// A category name equal to the rising label fetches rising tracks, any
						// other name genre tracks, and no name the artist's tracks; with neither
						// name nor artist id no request is sent. Twenty tracks are asked for, more
						// than the preview rows.
						if (mCategoryName != null) {

							if ((mCategoryName.equals(getString(R.string.tidal_category_rising)))) {
								tidalsAsyncTask.getTracks(TidalRequestType.REQUEST_RISING_TRACK, mCategoryName, 20);
							} else {
								tidalsAsyncTask.getTracks(TidalRequestType.REQUEST_GENRE_TRACK, mCategoryName, 20);
								
							}
						} else if (mArtistId != null) {
							tidalsAsyncTask.getTracks(TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_TRACKS, mArtistId, 20);						
						}
					}
					break;

				case TYPE_TIDAL_PLAYLIST:
					// Playlist and album rows are opened by the hosting activity through
					// mCallBackActivity.
					mCallBackActivity.onTidalDetailCategoryClick(model);
					break;

				case TYPE_TIDAL_ALBUM:
					mCallBackActivity.onTidalDetailCategoryClick(model);
					break;

				default:
					break;
				}
			}else if (mLstTidalCategory.getAdapter() instanceof TidalSearchAdapter) {
				TidalCategoryDetailModel model = (TidalCategoryDetailModel) adapter.getItemAtPosition(position);
				handleOnclickInSearchMode(model, position);
			}
			} else {
				AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
						R.string.fw_dialog_ok_btn, mActivityContext);
			}
	}

	private void callAsyncTasks() {

		// Offline, only the alert is shown and the list stays empty until refreshList is called
		// with data.
		if (AppUtils.isNetworkConnected(mActivityContext)) {
			Logger.d(TAG, "callAsyncTasks()-- Trying to get all Playlist, Albums and Tracks-TidalsAsyncTask  call");
			Logger.d(TAG, "Check Request Type:- " + mRequestType.name());
			// This first task serves only the playlist request; each further request gets its own
			// task and callback, so responses can arrive in any order.
			TidalsAsyncTask tidalsAsyncTask = new TidalsAsyncTask(mPlaylistCallBack, mActivityContext);

			if (mRequestType == TidalRequestType.REQUEST_GENRE)
			{
				// Retrieve the first 2 playlists using REQUEST_GENRE_PLAYLIST;
				// the result is returned through mPlaylistCallBack
				tidalsAsyncTask.getPlaylist(TidalRequestType.REQUEST_GENRE_PLAYLIST, mCategoryName, 2, 0);

				// Start another Async task as per limit 2 -> TidalsAsyncTask -
				// REQUEST_GENRE_ALBUM
				TidalsAsyncTask tidalsAsyncTaskAlbum = new TidalsAsyncTask(mAlbumCallBack, mActivityContext);
				tidalsAsyncTaskAlbum.getAlbums(TidalRequestType.REQUEST_GENRE_ALBUM, mCategoryName, 2);

				// Start another Async task -> REQUEST_GENRE_TRACK
				TidalsAsyncTask genreTrackAsyncTask = new TidalsAsyncTask(mTrackCallBack, mActivityContext);
				genreTrackAsyncTask.getTracks(TidalRequestType.REQUEST_GENRE_TRACK, mCategoryName, 2);
			}
			else if (mRequestType == TidalRequestType.REQUEST_RISING)
			{
				// Rising playlists are requested with REQUEST_RISING itself rather than a separate
				// playlist type.
				tidalsAsyncTask.getPlaylist(TidalRequestType.REQUEST_RISING, mCategoryName, 2, 0);
				
				// Start another Async task as per limit 2 -> TidalsAsyncTask REQUEST_RISING_ALBUM
				TidalsAsyncTask tidalsAsyncTaskAlbum = new TidalsAsyncTask(mAlbumCallBack, mActivityContext);
				tidalsAsyncTaskAlbum.getAlbums(TidalRequestType.REQUEST_RISING_ALBUM, mCategoryName, 2);

				// Start another Async task -> REQUEST_RISING_TRACK
				TidalsAsyncTask risingTrackAsyncTask = new TidalsAsyncTask(mTrackCallBack, mActivityContext);
				risingTrackAsyncTask.getTracks(TidalRequestType.REQUEST_RISING_TRACK, mCategoryName, 2);
			}
		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, mActivityContext);
		}
	}

	private void callMyMusicArtistAsyncTasks() {
		// Four requests of three items each, all keyed by mArtistId. Every drawing callback
		// rebuilds the whole list from what is stored, so EPs and singles that arrive after the
		// last drawing callback are shown only on a later rebuild such as refreshList.
		if (AppUtils.isNetworkConnected(mActivityContext)) {
			Logger.d(TAG, "callMyMusicArtistAsyncTasks()-- Trying to get all Albums,Tracks,EPSandSingles etc -TidalsAsyncTask  call");
			Logger.d(TAG, "Check Request Type:- " + mRequestType.name());
			
			// Start another Async task -> MY_MUSIC_ARTISTS TRACKS
			TidalsAsyncTask myMusicArtistTrackAsyncTask = new TidalsAsyncTask(mTrackCallBack, mActivityContext);
			myMusicArtistTrackAsyncTask.getTracks(TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_TRACKS,
					mArtistId, 3);

			// Start another Async task -> MY_MUSIC_ARTISTS Albums
			TidalsAsyncTask myMusicArtistAlbumAsyncTask = new TidalsAsyncTask(mAlbumCallBack, mActivityContext);
			myMusicArtistAlbumAsyncTask.getAlbums(TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_ALBUM,
					mArtistId, 3);

			// Start another Async task -> MY_MUSIC_ARTISTS EPS and Singles
			TidalsAsyncTask myMusicArtistEpAlbumsAsyncTask = new TidalsAsyncTask(mEPSAndSinglesCallBack, mActivityContext);
			myMusicArtistEpAlbumsAsyncTask.getAlbums(TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_EPS_AND_SINGLES,
					mArtistId, 3);

			// Start another Async task -> REQUEST_MY_MUSIC_ARTISTS APPEARS ON
			TidalsAsyncTask myMusicArtistAppearsOnAsyncTask = new TidalsAsyncTask(mAppearsOnCallBack, mActivityContext);
			myMusicArtistAppearsOnAsyncTask.getAlbums(TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_APPEARS_ON,
					mArtistId, 3);
		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, mActivityContext);
		}
	}

	private void hanldeOnClickInPlaylistMode(int position){
		 
		  
		    // The click position indexes mCategoriesList directly because the adapter was built
		    // from it, headers included.
		    boolean isSelected = mCategoriesList.get(position).isSelected();

			// check for current maximum number of selections
			List<Track> tracks;
			// Edits go straight into the playlist list held by PlaylistEditModeActivity, so this
			// path needs that activity as host.
			tracks = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
			// The 999 limit applies only to selecting, so a full playlist can still be reduced.
			if(!isSelected && tracks != null && tracks.size() == 999)
			{
				// Any toast still showing is cancelled first so repeated taps show one message,
				// not a queue.
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext, this.getResources().getString(R.string.playlists_max_tracks_msg),
			            Toast.LENGTH_SHORT);
			    mToastMessage.show();
				return; // max reached (999)
			}			

			// reverse selection of track
			mCategoriesList.get(position).setSelected(!isSelected);

			// The flag is flipped before the playlist changes, and the Track is found in
			// mListTracks, so the row must come from the last track response. With 998 tracks, one
			// selection makes 999 and the next selection is refused, while deselecting still
			// removes.
			Track selectedTrack = TidalUtils.getTrackFromCategoryModel(mCategoriesList.get(position));
			int index = mListTracks.indexOf(selectedTrack);

			if (!isSelected) {
				tracks.add(mListTracks.get(index));
	    	} else {
				tracks.remove(mListTracks.get(index));
			}

			// Redraws the rows so the selection marks follow the flipped flags.
			mCategoryAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Redraws from the stored data without sending any request.
	 */
	public void refreshList() {
		updateListView();
	}
	
	@Override
	public void updateFragmentOnSearch(String searchTerm) {
		// The search itself is handled by the base fragment.
		handleSearch(searchTerm);
	}
	
	@Override
	protected void setUiToInitialstate() {
		// Leaving search puts the cached category adapter back without refetching; if nothing was
		// drawn yet the adapter is null and the list is left as is.
		mInSearchMode = false;
		if (mCategoryAdapter != null) {
			mLstTidalCategory.setAdapter(mCategoryAdapter);
			mCategoryAdapter.setPlayingTrack(getPlayingTrack());
		}
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Notifications can arrive while the fragment is not attached; they are ignored then.
		if(!isAdded())
			return;

		// For media_info the playing track is read from the player service, not CurrentPlayList;
		// other notifications go to the base class.
		if (data.equals("media_info")) {
			PlayerControllerService player = ((BaseActivity) mActivityContext).getPlayerService();

			if (player != null) {
				Track playingTrack = player.getPlayingTrack();

				// As in onResume, only the adapter currently on screen gets the playing track.
				if (mInSearchMode && (mSearchAdapter != null)) {
					mSearchAdapter.setPlayingTrack(playingTrack);
				} else if (mCategoryAdapter != null) {
					mCategoryAdapter.setPlayingTrack(playingTrack);
				}
			}
		} 
		else {
			super.update(observable, data);
		}
	}
	
	@Override
	protected void updateListOnNetworkChange() {
		// Category rows are redrawn in place and the search adapter gets the playing track again.
		if (mCategoryAdapter != null) {
			mCategoryAdapter.notifyDataSetChanged();
		}
		if (mSearchAdapter != null) {
			mSearchAdapter.setPlayingTrack(getPlayingTrack());
		}
	}
}
