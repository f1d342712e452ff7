/*
 * Base fragment for Tidal lists that can switch into search mode. handleSearch stores the query,
 * cancels the running search and, for queries of two or more characters, asks TidalSearchHandler
 * to search all categories. onSearchCompletion builds a TidalSearchAdapter over the results and
 * sets it on mLstTidalCategory. Row clicks go through handleOnclickInSearchMode, which toggles
 * tracks in playlist edit mode, searches and plays tracks, or passes other categories to the
 * activity callback. While resumed, the fragment observes DeviceObserver and moves the
 * playing-track highlight on "media_info" notifications.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ListView;

import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalSearchHandler;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.BaseAudioSourcesActivity;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Base fragment that handles searching Tidal categories and showing the
 * search results
 *
 */
public abstract class TidalBaseSearchFragment extends TidalBaseFragment implements IOnPlaylistEditTrackChanged, ITidalSearchInterface, Observer {

	protected ListView mLstTidalCategory;

	protected TidalSearchHandler mSearchTidalCategories;

	protected boolean mIsPlaylistEditMode;

	protected TidalSearchAdapter mSearchAdapter;

	/**
	 * Set to true only when results arrive for a non-empty query.
	 */
	protected boolean mInSearchMode;

	protected String mSearchString;

	/**
	 * Track list from TidalSearchHandler, kept beside mSearchCategoryList for playlist
	 * highlighting and edit-mode clicks.
	 */
	protected List<Track> mSearchTrackList;

	protected ArrayList<TidalCategoryDetailModel> mSearchCategoryList;

	protected ITidalCategoryClickListener mCallBackActivity;

	private TidalsAsyncTask mTaskTrack;

	/**
	 * Remembered so mOnSearchCompleteCallback knows which row the fetched tracks belong to.
	 */
	private TidalCategoryDetailModel mSelectedRowItem;

	public TidalSearchAdapter getmSearchAdapter() {
		return mSearchAdapter;
	}

	public void setSearchAdapter(TidalSearchAdapter searchAdapter) {
		this.mSearchAdapter = searchAdapter;
	}

	@Override
	public String getSearchString() {
		return mSearchString;
	}

	@Override
	public boolean isInSearchMode() {
		return mInSearchMode;
	}

	public void setmInSearchMode(boolean mInSearchMode) {
		this.mInSearchMode = mInSearchMode;
	}

	public boolean isPlaylistEditMode() {
		return mIsPlaylistEditMode;
	}

	public List<Track> getSearchTrackList() {
		return mSearchTrackList;
	}

	public void setSearchTrackList(List<Track> searchTrackList) {
		this.mSearchTrackList = searchTrackList;
	}

	public ArrayList<TidalCategoryDetailModel> getSearchCategoryList() {
		return mSearchCategoryList;
	}

	public void setSearchCategoryList(
			ArrayList<TidalCategoryDetailModel> searchCategoryList) {
		this.mSearchCategoryList = searchCategoryList;
	}

	

	public TidalBaseSearchFragment() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The context must be a BaseAudioSourcesActivity; any other type makes attachment fail
			// with a ClassCastException.
			mCallBackActivity = (BaseAudioSourcesActivity) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement ITidalCategoryClickListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so player notifications reach the fragment only
		// while it is resumed.
		DeviceObserver.getInstance().addObserver(this);

		// The playing track may have changed while paused, so the highlight is refreshed from the
		// current playlist.
		if (mInSearchMode && (mSearchAdapter != null)) {
			Track playingTrack = CurrentPlayList.getInstance().getTrack(
					CurrentPlayList.TrackAction.TRACK_NOW, false);
			mSearchAdapter.setPlayingTrack(playingTrack);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DeviceObserver.getInstance().deleteObserver(this);

	}

	@Override
	public void updateFragmentOnPlaylistChanged() {
		// Re-marks search rows that belong to the edited playlist, then redraws the list.
		TidalUtils.highlightPlaylistTracks(mLstTidalCategory,
				mSearchCategoryList, mActivityContext, mSearchTrackList);
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	

	/*
	 * Sets the current playing track is the list then update UI accordingly
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		// Notifications that arrive after the fragment is detached are ignored.
		if (isAdded()) {
			if (arg1.equals("media_info")) {
				PlayerControllerService binder = ((BaseActivity) mActivityContext)
						.getPlayerService();
				if (binder != null) {
					Track track = binder.getPlayingTrack();
					if (mSearchAdapter != null) {
						mSearchAdapter.setPlayingTrack(track);
					}
				}
			} else {
				// Only "media_info" is handled here; all other notifications go to the parent
				// fragment.
				super.update(arg0, arg1);
			}
		}
	}

	/**
	 * Callback will be invoked when search categories are obtained.
	 */
	@Override
	public void onSearchCompletion(
			ArrayList<TidalCategoryDetailModel> tidalSearchCategories) {
		// If the query was cleared before results arrived, search mode ends and the results are
		// discarded.
		if (TextUtils.isEmpty(mSearchString)) {
			mInSearchMode = false;
		} else {
			mInSearchMode = true;
			mSearchCategoryList = tidalSearchCategories;
			mSearchTrackList = TidalSearchHandler.getTrackList();
			if (mIsPlaylistEditMode) {
				TidalUtils.highlightPlaylistTracks(mLstTidalCategory,
						mSearchCategoryList, mActivityContext, mSearchTrackList);
			}

			// A fresh adapter is built for each result set and replaces the list's current
			// adapter.
			mSearchAdapter = new TidalSearchAdapter(mActivityContext, 0,
					mSearchCategoryList, mCallBackActivity, mSearchString,
					5, mIsPlaylistEditMode);

			mLstTidalCategory.setAdapter(mSearchAdapter);

			// The highlight is applied immediately instead of waiting for the next player
			// notification.
			Track playingTrack = CurrentPlayList.getInstance().getTrack(
					CurrentPlayList.TrackAction.TRACK_NOW, false);
			mSearchAdapter.setPlayingTrack(playingTrack);
		}
	}

	/**
	 * This method handles the click of category or track list item from search
	 * results
	 * 
	 * @param rowItemData
	 * @param position
	 */
	protected void handleOnclickInSearchMode(TidalCategoryDetailModel rowItemData,
			int position) {
		mSelectedRowItem = rowItemData;
		if (rowItemData.getCategoryType() == MusicCategoryType.TYPE_TIDAL_TRACK) {
			if (mIsPlaylistEditMode) {
				TidalUtils.handleOnClickInPlaylistMode(position,
						mSearchCategoryList, mActivityContext,
						mSearchTrackList, mSearchAdapter);
			} else {
				// The current query text, not the row's id, is passed on as the search term.
				getSearchResults(mSearchString);
			}
		} else {
			TidalSearchHandler.handleTidalSearchCallBack(rowItemData,
					mCallBackActivity);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes any open row menu when the fragment stops.
		if (mSearchAdapter != null) {
			mSearchAdapter.dismissDialog();
		}
	}

	/**
	 * This is callback method when the response for the list of tracks is
	 * received; it plays the found tracks
	 */
	private TidalsAsyncTask.IOnTidalAsyncComplete mOnSearchCompleteCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
		// Plays the returned tracks in the context of the row stored by handleOnclickInSearchMode.
		@Override
		public void onTaskCompletion(TidalResponse result) {
			// Failed and null responses are ignored without notice.
			if (result != null && result.isSuccess()) {
				List<Track> trackList = result.getTidalTrackList();
				TidalSearchHandler.playSearchTracks(mSelectedRowItem,
						mActivityContext, trackList);
			}
		}
	};

	/**
	 * Despite its name, the parameter carries the search text; the request is sent with type
	 * "TRACKS" and the arguments 20 and 0.
	 */
	protected void getSearchResults(String id) {
		mTaskTrack = new TidalsAsyncTask(mOnSearchCompleteCallback,
				mActivityContext);
		mTaskTrack.getTidalSearchResult(
				"TRACKS", id,
				20, 0);
	}

	protected void handleSearch(final String constraint) {
		mSearchString = constraint;
		// The handler is created once and reused for later queries.
		if (mSearchTidalCategories == null) {
			mSearchTidalCategories = new TidalSearchHandler(
					TidalBaseSearchFragment.this, mActivityContext);
		}
		// Any search still running is cancelled before the new query is handled.
		mSearchTidalCategories.cancelSearchTask();
		// Null or empty text and single characters reset the UI, e.g. "" and "a" reset it while
		// "ab" starts a search; TextUtils.isEmpty covers null before length is read.
		if (TextUtils.isEmpty(constraint) || (constraint.length() == 1)) {
			setUiToInitialstate();
		} else {
			if (constraint.length() >= 2) {
				// Starts search process only when user enters 2 characters or
				// more
				mSearchTidalCategories.searchTidalAllCategories(constraint,
						3);
			}
		}
	}

	protected abstract void setUiToInitialstate();

	@Override
	public abstract void updateFragmentOnSearch(String searchString);
}
