/*
 * Lists the tracks of one selected category, loading them page by page through TidalsAsyncTask
 * with this fragment as its callback and appending each page to mListTrack. onCreate starts the
 * first load, onScrollStateChanged asks for the next page once the last row is visible and more
 * tracks remain, and onTaskCompletion appends the page, records the server's total and marks
 * playlist membership. A query of two or more characters fetches matching tracks through
 * mTrackSearchCallback and shows them in the same adapter in place of the full list; clearing the
 * query puts mListTrack back. Clicks toggle playlist membership in edit mode and otherwise add
 * tracks to the current playlist.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.PlaylistEditModeActivity;
import com.lordetro.captune.view.audiosource.TrackAdapter;

import java.util.List;
import java.util.Observable;

/**
 * This class will show the track list of selected category
 */
public class TidalTrackFragment extends TidalBaseTrackFragment implements IOnPlaylistEditTrackChanged,
        IOnTidalPlaylistTrackChanged {

    /**
     * Log tag passed to Logger.
     */
    private static final String TAG = "TidalTrackFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment lists a category's tracks rather than an album's, so the flag is cleared
        // before the first load.
        mIsAlbumTracks = false;

        // The first page is requested at creation, with the progress indicator shown.
        callAsyncTask(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built on mListTrack, so pages appended in onTaskCompletion appear after
        // notifyDataSetChanged.
        mTrackListAdapter = new TrackAdapter(mActivityContext, R.layout.list_row_track, mListTrack, mTidalMusicCategory,
                mIsPlaylistEditMode);
        mLstTidalTracks.setAdapter(mTrackListAdapter); // Adapter Set

        return mFragmentTidalTrack;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mTrackListAdapter != null) {

            // Re-registers this fragment for favourite-removal callbacks on each resume; for a
            // user playlist's tracks the adapter also receives mIdCategory as the playlist id.
            mTrackListAdapter.setListenerForRemoveFromTidalFavorite(this);
            mTrackListAdapter.notifyDataSetChanged();

            if (mTidalMusicCategory == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK) {

                mTrackListAdapter.setPlaylistId(mIdCategory);
            }
        }

    }

    /**
     * For non-search types each call requests from mOffset and moves it forward by 20 before the
     * reply arrives; onTaskCompletion moves it back by 20 on failure, so the same page is asked
     * for again on the next call. The user's own tracks use a limit of 9999, which fetches the
     * whole list in one request.
     */
    protected void callAsyncTask(boolean isProgressVisible) {

        if (AppUtils.isNetworkConnected(mActivityContext)) {
            int limit;

            Logger.d(TAG, "Request Type:*******" + mRequestType.name());
            if (mRequestType == TidalRequestType.REQUEST_MY_MUSIC_TRACKS) {
                limit = 9999;
            } else {
                limit = 20;
            }

            mTaskTrack = new TidalsAsyncTask(this, mActivityContext);
            mTaskTrack.setProgressBarVisibilty(isProgressVisible);

            // Search requests load their tracks through the search call
            if (mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
                mTaskTrack.getTracks(mRequestType, mIdCategory, limit, mOffset);

                mOffset = mOffset + 20;
            } else {
                // For search requests mIdCategory is sent as the query text, and mSearchOffset is
                // not advanced here.
                mTaskTrack.getTidalSearchResult("TRACKS", mIdCategory,
                        100, mSearchOffset);
            }
        } else {
            // Offline, only an alert is shown and no task starts, so mOffset stays unchanged.
            AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);

        }

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        if (mIsPlaylistEditMode) {

            hanldeOnClickInPlaylistMode(position);

        } else {
            addTracksToCurrentPlaylist(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is checked only when scrolling comes to rest, not on every scroll movement.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int adapterSize = mTrackListAdapter.getCount();
            Logger.d(TAG, "onScrollStateChanged() Adapter size:---" + adapterSize);

            // Search results are never paged by scrolling.
            if (mInSearchMode || (mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH)) {
                return;
            }
            // Example: total 45, 40 rows loaded, mOffset 40; the last visible index is 39, and 40
            // is below 45 on both checks, so the next page loads and mOffset becomes 60, after
            // which the 45 rows stop further loads.
            if ((mLstTidalTracks.getLastVisiblePosition() == (adapterSize - 1))) {
                if (adapterSize < mTotalTrackCount && mOffset < mTotalTrackCount) {
                    callAsyncTask(true);
                }
            }
        }
    }

    @Override
    public void updateFragmentOnSearch(String searchString) {
        // mSearchCalled is a one-shot flag: when set, this call is swallowed and the flag cleared.
        if (mSearchCalled) {
            mSearchCalled = false;
            return;
        }

        mSearchString = searchString;
        cancelSearchTask();

        // An empty or one-character query restores the full list; two or more characters start a
        // search, so after this return the check below is always true.
        if (TextUtils.isEmpty(mSearchString) || searchString.length() == 1) {
            setUiToInitialstate();
            return;
        }

        if (searchString.length() >= 2) {
            mInSearchMode = true;
            getSearchResults(searchString, false);
        }
    }

    private void setUiToInitialstate() {
        mInSearchMode = false;
        // Puts the accumulated paged list back into the adapter in place of the search result.
        mTrackListAdapter.updateTrackList(mListTrack);
        mTrackListAdapter.notifyDataSetChanged();
    }

    // Call back after execution of async task
    public void onTaskCompletion(TidalResponse result) {

        if (result != null && result.isSuccess()) {

            List<Track> tidalTrackList = result.getTidalTrackList();
            // The server's total is the stopping point used by onScrollStateChanged.
            mTotalTrackCount = result.getTotalNumberOfItems();
            // Rows of the user's own playlist carry "remove from playlist" in their menu.
            for (Track track : tidalTrackList) {
                track.setInPlaylist(mTidalMusicCategory == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK);
            }

            // Pages are appended, not replaced, so mListTrack grows with each successful load.
            mListTrack.addAll(tidalTrackList);
            highlightPlaylistTracks();
            mTrackListAdapter.notifyDataSetChanged();
        } else {
            // The page was not loaded, so the offset goes back and the page is requested again.
            if (mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
                mOffset = mOffset - 20;
            }
            AppUtils.showAlert(R.string.tidal_nw_error_title, result == null ? R.string.network_dialog_error_msg
                    : TidalUtils.getErrorMesssage(result.getSubStatus()),
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }

    protected TrackAdapter getTrackAdapter() {
        return mTrackListAdapter;
    }

    public void update(Observable observable, Object data) {
        
        if(isAdded()){
        
            if (data.equals("media_info")) {
                if (mTrackListAdapter != null) {
                    mTrackListAdapter.notifyDataSetChanged();
                }
    
            } else {
                super.update(observable, data);
            }
        }

    }

    @Override
    public void onMyPlaylistTrackChanged() {

        refreshUI(true);
    }
    
    /**
     * On success the adapter's contents are replaced by the matching tracks, and mSearchListTrack
     * receives a copy of them; a null result shows nothing, and any other failure shows an alert.
     */
    protected TidalsAsyncTask.IOnTidalAsyncComplete mTrackSearchCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse result) {
            Logger.d(TAG, "mTrackSearchCallback ");
            if (result != null && result.isSuccess()) {

                List<Track> tidalTrackList = result.getTidalTrackList();

                mSearchListTrack.clear();
                mSearchListTrack.addAll(tidalTrackList);
                mTrackListAdapter.updateTrackList(tidalTrackList);
                highlightPlaylistTracks();
                mTrackListAdapter.notifyDataSetChanged();

            }else if (result != null) {
                
                AppUtils.showAlert(R.string.tidal_nw_error_title, TidalUtils.getErrorMesssage(result.getSubStatus()), R.string.fw_dialog_ok_btn, mActivityContext);
            }
        }

    };

    /*
     * (non-Javadoc)
     * 
     * @see com.lordetro.captune.view.audiosource.tidal.
     * IOnPlaylistEditTrackChanged#updateFragmentOnPlaylistChanged()
     */
    @Override
    public void updateFragmentOnPlaylistChanged() {
        // Reads the playlist being edited from the hosting activity, which must be a
        // PlaylistEditModeActivity.
        List<Track> mPlaylist = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;

        // When the playlist holds exactly 999 tracks only a toast is shown and no row marks
        // change; the previous toast is cancelled first so messages do not pile up.
        if (mPlaylist != null && mPlaylist.size() == 999){
            cancelToastMessage();
            mToastMessage = Toast.makeText(mActivityContext,
                    this.getResources().getString(R.string.playlists_max_tracks_msg), Toast.LENGTH_SHORT);
            mToastMessage.show();
            return;
        }
        if (mPlaylist != null && mListTrack != null) {
            // Each loaded track's selected flag mirrors whether the playlist contains it, as
            // judged by contains.
            for (int i = 0; i < mListTrack.size(); i++) {
                if (mPlaylist.contains(mListTrack.get(i))) {
                    mListTrack.get(i).setSelected(true);

                } else {
                    mListTrack.get(i).setSelected(false);

                }
            }
        }
        if (getTrackAdapter() != null) {
            getTrackAdapter().notifyDataSetChanged();
        }

    }

    @Override
    protected void updateListOnNetworkChange() {
        if(mTrackListAdapter!=null){
            mTrackListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * It will fetch Search data from Server
     */
    protected void getSearchResults(String query, boolean isProgressVisible) {

        // Progress visibility is left to the caller; updateFragmentOnSearch passes false.
        mTaskTrack = new TidalsAsyncTask(mTrackSearchCallback, mActivityContext);
        mTaskTrack.setProgressBarVisibilty(isProgressVisible);
        mTaskTrack.getTidalSearchResult("TRACKS", query,
                100, mSearchOffset);

    }
    
    @Override
    public void onStop() {
        // dismiss adapter dialog
        if (mTrackListAdapter != null) {
            // Closes any dialog the adapter opened, before the base class stops.
            mTrackListAdapter.dismissDialog();
        }
        super.onStop();
    }


}
