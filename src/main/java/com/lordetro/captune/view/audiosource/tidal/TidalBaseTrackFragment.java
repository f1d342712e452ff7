/*
 * Backs the Tidal track lists with paging, search and playlist editing. The two static getInstance
 * methods build a fragment and store the category id, request type, edit-mode flag and, for some
 * types, an album model or category name in its arguments; onCreate reads the same keys back into
 * fields. Subclasses supply callAsyncTask to load tracks and getTrackAdapter to show them, and
 * refreshUI resets mOffset and mListTrack before each fresh load. mInSearchMode chooses whether
 * taps act on mSearchListTrack or mListTrack. A tap either toggles the track in the edit
 * activity's playlist or hands the whole list to the player service.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalAlbumModel;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.PlaylistEditModeActivity;
import com.lordetro.captune.view.audiosource.TrackAdapter;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * This class extends the abstract {@link TidalBaseFragment}.
 *
 */
public abstract class TidalBaseTrackFragment extends TidalBaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, TidalsAsyncTask.IOnTidalAsyncComplete,
		ContextMenuHelper.IOnRemovalFromTidalFavorites, ITidalSearchInterface, Observer {

	private static final String TAG = "TidalBaseTrackFragment";
	protected ListView mLstTidalTracks;
	protected TrackAdapter mTrackListAdapter;
	protected TrackAdapter mAlbumTrackAdapter;
	protected boolean mInSearchMode;
	protected TidalsAsyncTask mTaskTrack;
	/**
	 * Paging offset for non-search loads. refreshUI sets it to 0 and cancelSearchTask lowers it by
	 * 20 when it stops a running load.
	 */
	protected int mOffset;
	protected int mTotalTrackCount = 20;
	protected String mSearchString;
	protected int mSearchOffset;
	protected boolean mIsPlaylistEditMode;
	/**
	 * Used outside search mode and cast to ArrayList in addTracksToCurrentPlaylist, so it must
	 * stay an ArrayList; refreshUI clears it in place.
	 */
	protected List<Track> mListTrack = new ArrayList<Track>();
	/**
	 * Used instead of mListTrack whenever mInSearchMode is true; it is also cast to ArrayList when
	 * handed to the player service.
	 */
	protected List<Track> mSearchListTrack = new ArrayList<Track>(1);
	protected View mFragmentTidalTrack;
	protected String mIdCategory;
	protected TidalRequestType mRequestType;
	protected MusicCategoryType mTidalMusicCategory;
	protected boolean mIsAlbumTracks;
	protected ITidalTracklistListener mTidalTrackListener;

	/**
	 * We have 2 categories playlist and track to get all the instance of this
	 * class.
	 * 
	 * @param tidalCategoryDetailModel
	 *            tidal detail model
	 * @param isPlaylistEdit
	 *            is for playlist edit helper mode
	 * @return category instance
	 */
	public static Fragment getInstance(TidalCategoryDetailModel tidalCategoryDetailModel, boolean isPlaylistEdit) {
		Fragment trackFragment = null;
		Bundle trackFragmentBundle = new Bundle();
		trackFragmentBundle.putString("id_category", tidalCategoryDetailModel.getId());
		trackFragmentBundle.putBoolean("PlaylistEditMode", isPlaylistEdit);
		// Each handled category type sets a request type and chooses the fragment class; album
		// types get TidalAlbumTrackFragment and every other handled type gets TidalTrackFragment.
		switch (tidalCategoryDetailModel.getCategoryType()) {
		case TYPE_TIDAL_PLAYLIST:
		case TYPE_TIDAL_MY_MUSIC_PLAYLIST_FAVORITE:
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_PLAYLIST_TRACK);
			trackFragment = new TidalTrackFragment();
			break;
		case TYPE_TIDAL_TRACK:
		case TYPE_TIDAL_WHATS_NEW_TRACK:
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_WHATS_NEW_TRACK);
			trackFragment = new TidalTrackFragment();
			break;
		// The cast requires the model passed in to be a TidalAlbumModel; any other class throws
		// ClassCastException here.
		case TYPE_TIDAL_ALBUM:
			trackFragmentBundle.putSerializable("get_album_model",
					(TidalAlbumModel) tidalCategoryDetailModel);
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_ALBUM_TRACKS);
			trackFragment = new TidalAlbumTrackFragment();
			break;
		case TYPE_TIDAL_MY_MUSIC_ALBUM:
			trackFragmentBundle.putSerializable("get_album_model",
					(TidalAlbumModel) tidalCategoryDetailModel);
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_ALBUM_TRACKS);
			trackFragment = new TidalAlbumTrackFragment();
			break;
		case TYPE_TIDAL_GENRE_TRACK_HEADER:
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_GENRE_TRACK);
			trackFragment = new TidalTrackFragment();
			break;
		case TYPE_TIDAL_RISING_TRACK_HEADER:
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_RISING_TRACK);
			trackFragment = new TidalTrackFragment();
			break;
		// Only this case stores category_name; for all others onCreate falls back to
		// TYPE_ALL_SONG.
		case TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER:
			trackFragmentBundle.putSerializable("category_name",
					MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK);
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_PLAYLIST_TRACK);
			trackFragment = new TidalTrackFragment();
			break;
		case TYPE_TIDAL_ARTIST_TRACK_HEADER:
			trackFragmentBundle.putSerializable("request_type",
					TidalRequestType.REQUEST_MY_MUSIC_ARTISTS_TRACKS);
			trackFragment = new TidalTrackFragment();
			break;
		case TYPE_TIDAL_SEARCH:
			trackFragmentBundle.putSerializable("request_type", TidalRequestType.REQUEST_TIDAL_SEARCH);
			trackFragment = new TidalTrackFragment();
			break;
		default:
			break;

		}
		trackFragment.setArguments(trackFragmentBundle);
		return trackFragment;
	}
	
	/**
	 * Always builds a TidalTrackFragment with no album model or category name, so onCreate sets
	 * mTidalMusicCategory to TYPE_ALL_SONG.
	 */
	public static Fragment getInstance(TidalRequestType tidalRequestType, String idCategory, boolean isPlaylistEdit) {
		Fragment trackFragment = new TidalTrackFragment();
		Bundle trackFragmentBundle = new Bundle();
		trackFragmentBundle.putString("id_category", idCategory);
		trackFragmentBundle.putSerializable("request_type", tidalRequestType);
		trackFragmentBundle.putBoolean("PlaylistEditMode", isPlaylistEdit);
		trackFragment.setArguments(trackFragmentBundle);
		return trackFragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ITidalTracklistListener; if not, a new
			// ClassCastException naming the activity is thrown from onAttach.
			mTidalTrackListener = (ITidalTracklistListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ITidalTracklistListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()-- ");

		// read the fragment arguments
		Bundle arguments = getArguments();
		// The keys read here must match the ones written by both getInstance methods.
		if (null != arguments) {
			mIdCategory = arguments.getString("id_category");
			mRequestType = (TidalRequestType) arguments
					.getSerializable("request_type");
			mIsPlaylistEditMode = arguments.getBoolean("PlaylistEditMode");
			
			mTidalMusicCategory = (MusicCategoryType) arguments.getSerializable("category_name");
			// The fallback is needed because the log line below calls name() on this value.
			if(mTidalMusicCategory == null) {
				mTidalMusicCategory = MusicCategoryType.TYPE_ALL_SONG;
			}
			
			Logger.d(TAG, "onCreate()check Category" + mTidalMusicCategory.name());

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the view inflated on the first call, so the list and its scroll and click
		// listeners are set up only once.
		if (null != mFragmentTidalTrack) {
			return mFragmentTidalTrack;
		}
		mFragmentTidalTrack = inflater.inflate(R.layout.fragment_tidal_moods_playlist, container, false);
		mLstTidalTracks = (ListView) mFragmentTidalTrack.findViewById(R.id.lst_tidal_playlists);
		mLstTidalTracks.setOnScrollListener(this);
		mLstTidalTracks.setOnItemClickListener(this);
		return mFragmentTidalTrack;
	}

	 @Override
	 public void onSearchCompletion(ArrayList<TidalCategoryDetailModel> tidalCategoryDetailModels) {

	 }

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so this fragment is registered with DeviceObserver only while it
		// is resumed.
		DeviceObserver.getInstance().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DeviceObserver.getInstance().addObserver(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Works only in edit mode and requires mActivityContext to be a PlaylistEditModeActivity. Each
	 * track in mListTrack is marked selected exactly when the activity's mPlaylist contains it, so
	 * flags left over from an earlier pass are cleared. mSearchListTrack is not touched.
	 */
	protected void highlightPlaylistTracks() {
		if (mIsPlaylistEditMode) {
			mLstTidalTracks.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			List<Track> playListTracksList = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
			if (null != playListTracksList && null != mListTrack) {
				for (int i = 0; i < mListTrack.size(); i++) {
					if (playListTracksList.contains(mListTrack.get(i))) {
						mListTrack.get(i).setSelected(true);
					} else {
						mListTrack.get(i).setSelected(false);
					}

				}
			}
		}

	}

	/**
	 * Toggles one track in the edit activity's playlist. A Tidal track that is not streamable is
	 * refused with a toast before anything changes.
	 */
	protected void hanldeOnClickInPlaylistMode(int position) {
		List<Track> trackCollectionList = mInSearchMode ? mSearchListTrack : mListTrack;
		boolean isChecked = ((Track) trackCollectionList.get(position)).IsSelected();
		Track playListTrack = ((Track) trackCollectionList.get(position));
		if (playListTrack.getAudioSourceType() == AudioSourceType.TIDAL && !playListTrack.isStreamable()) {
			cancelToastMessage();
			mToastMessage = Toast.makeText(mActivityContext,
					getResources().getString(R.string.tidal_error_non_streamable), Toast.LENGTH_SHORT);
			mToastMessage.show();
			return;
		}

		// MaxItems check here
		List<Track> playListTracksList = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
		// At 999 tracks a tap that would add a track is rejected before anything is toggled, so the
		// selection flags and the playlist stay in step.
		if (!isChecked && null != playListTracksList && playListTracksList.size() == 999) {
			cancelToastMessage();
			mToastMessage = Toast.makeText(mActivityContext,
					getResources().getString(R.string.playlists_max_tracks_msg), Toast.LENGTH_SHORT);
			mToastMessage.show();
			return;
		}

		((Track) trackCollectionList.get(position)).setSelected(!isChecked);
		if (!isChecked) {
			playListTracksList.add(trackCollectionList.get(position));
		} else {
			playListTracksList.remove(trackCollectionList.get(position));
		}
		// Subclasses may return null here, so the redraw is skipped in that case.
		if (null != getTrackAdapter()) {
			getTrackAdapter().notifyDataSetChanged();
		}

	}

	@Override
	public void onRemoveFromTidalFavorite() {
		// After a favorite is removed, the list is reloaded from the first page as a
		// pull-to-refresh.
		refreshUI(true);
	}

	/**
	 * Starts the load for the current request type; refreshUI calls it only after resetting the
	 * offset and the list.
	 */
	protected abstract void callAsyncTask(boolean isPullToRefresh);

	protected abstract TrackAdapter getTrackAdapter();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordetro.captune.view.audiosource.tidal.ITidalSearchInterface#
	 * getSearchString()
	 */
	@Override
	public String getSearchString() {
		return mSearchString;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordetro.captune.view.audiosource.tidal.ITidalSearchInterface#
	 * isInSearchMode()
	 */
	@Override
	public boolean isInSearchMode() {
		return mInSearchMode;
	}

	/**
	 * <P>
	 * Clean up for task
	 * </P>
	 * 
	 */
	protected void cancelSearchTask() {
		// Only a task that cancel(true) actually stops changes the offset; a finished or already
		// cancelled task leaves it unchanged. For example, mOffset 40 becomes 20. Search requests
		// leave mOffset untouched.
		Logger.i(TAG, "cancelSearchTask()");
		// cancel(true) also allows a running task to be interrupted. A cancelled paging request
		// gives back its page so it is requested again.
		if (null != mTaskTrack && !mTaskTrack.isCancelled())
			if (mTaskTrack.cancel(true) && !mInSearchMode
					&& mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH)
				mOffset -= 20;
	}

	@Override
	public void onStop() {

		// Each adapter may not have been created, so each one is checked before its dialog is
		// dismissed.
		super.onStop();

		// Dismiss any open adapter dialogs
		if (mTrackListAdapter != null)
			mTrackListAdapter.dismissDialog();
		if (mAlbumTrackAdapter != null)
			mAlbumTrackAdapter.dismissDialog();
	}

	/**
	 * This will refresh all the lists.
	 * 
	 * @param isPullToRefresh
	 *            indicates the refresh
	 */
	protected void refreshUI(boolean isPullToRefresh) {
		// The offset is reset and the list emptied before the load starts, so the new results fill
		// the list from the first page.
		mOffset = 0;
		mListTrack.clear();
		callAsyncTask(isPullToRefresh);
	}

	protected void addTracksToCurrentPlaylist(int position) {

		// Requires mActivityContext to be a BaseActivity; if it has no player service yet, the tap
		// does nothing.
		PlayerControllerService activityPlayerService = ((BaseActivity) mActivityContext).getPlayerService();

		if (null != activityPlayerService) {
			if (mInSearchMode) {

				if (isStreamableSongs(mSearchListTrack, position)) {
					// The whole list is passed along with the tapped position, but only the tapped
					// track is checked for streamability first.
					activityPlayerService.addTracksToCurrentPlaylist((ArrayList<Track>) mSearchListTrack, position,
							true);
					setPlaylistMode();
				}
			} else {
				if (isStreamableSongs(mListTrack, position)) {
					activityPlayerService.addTracksToCurrentPlaylist(
							(ArrayList<Track>) mListTrack, position, true);
					setPlaylistMode();
				}
			}
		}
	}

	private void setPlaylistMode() {
		// After tracks are queued, the playlist switches to content mode and the active sound
		// profile is checked.
		ContextMenuHelper.setPlaylistMode(mActivityContext, PlaylistMode.CONTENT_MODE, null);
		SoundProfilesHelper.checkForActiveProfile(mActivityContext);
	}

	private boolean isStreamableSongs(List<Track> listTracks, int position) {
		boolean isStreamable = true;
		// Only the track at position is tested. This toast is not stored in mToastMessage, so
		// cancelToastMessage does not affect it.
		if (listTracks.get(position).isStreamable() == false) {
			isStreamable = false;
			Toast.makeText(mActivityContext,
					mActivityContext.getResources().getString(R.string.tidal_error_non_streamable),
					Toast.LENGTH_LONG).show();
		}
		return isStreamable;
	}
}
