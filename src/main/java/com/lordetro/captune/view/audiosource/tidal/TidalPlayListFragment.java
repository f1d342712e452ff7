/*
 * Lists Tidal playlists for a category or a search, loading category results in pages of 20 as the
 * user scrolls to the end. callAsyncTask starts a TidalsAsyncTask, and its result comes back to
 * mPlaylistCallback. On success the callback appends the page to mFinalPlayList, records the
 * server total and refreshes mPlayListAdapter. On failure it undoes the offset advance and shows
 * an alert. Search-type requests fetch up to 100 items in a single call and never page. Offsets,
 * lists, the list view and the request type are fields inherited from TidalBasePlaylistFragment.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;

import java.util.List;

public class TidalPlayListFragment extends TidalBasePlaylistFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private final static String TAG = "TidalPlayListFragment";
    /**
     * Total item count reported by the latest successful response; it stays 0 until then, so the
     * scroll handler never asks for more before the first page arrives.
     */
    private int mTotalPlaylistCount;
    private TidalsAsyncTask.IOnTidalAsyncComplete mPlaylistCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse tidalResponse) {
            Logger.d(TAG, "OnTidalMoodsAsyncComplete-- PLaylist callback ");
            if (null != tidalResponse && tidalResponse.isSuccess()) {
                int totalNumberOfItems = tidalResponse.getTotalNumberOfItems();
                List<TidalPlaylistModel> playList = tidalResponse.getTidalPlayList();
                // Overwritten on every page, so paging follows the server's most recent total.
                mTotalPlaylistCount = totalNumberOfItems;
                // Pages accumulate; each successful response is appended after the items already
                // loaded.
                mFinalPlayList.addAll(playList);
                mPlayListAdapter.notifyDataSetChanged();
            } else if (null == tidalResponse) {
                // callAsyncTask advanced mOffset by 20 when it started the request, so the failure
                // rolls it back. For example, the offset moves from 20 to 40 on the request and
                // back to 20 here, and the next scroll asks for the same page again. Search
                // requests never advance mOffset, so they are not rolled back.
                if (mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
                    mOffset = mOffset - 20;
                }
                AppUtils.showAlert(R.string.tidal_nw_error_title,
                        R.string.network_dialog_error_msg,
                        R.string.fw_dialog_ok_btn, mActivityContext);
            } else {
                // The page was not loaded, so the offset goes back and the page is requested again.
                if (mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
                    mOffset = mOffset - 20;
                }
                // Unlike the null-response branch, the message here comes from the response's
                // sub-status.
                AppUtils.showAlert(R.string.tidal_nw_error_title,
                        TidalUtils.getErrorMesssage(tidalResponse.getSubStatus()),
                        R.string.fw_dialog_ok_btn, mActivityContext);
            }
        }
    };

    /**
     * Packs the request type, category name and edit-mode flag into the arguments bundle under
     * fixed keys. This keeps the fragment's no-argument construction, which Android needs to
     * recreate it.
     */
    public static Fragment getInstance(TidalRequestType tidalRequestType, String categoryName,
                                       boolean playlisteditmode) {

        TidalPlayListFragment tidalPlayListFragment = new TidalPlayListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_name", categoryName);
        bundle.putSerializable("request_type", tidalRequestType);
        bundle.putBoolean("PlaylistEditMode", playlisteditmode);
        tidalPlayListFragment.setArguments(bundle);
        return tidalPlayListFragment;

    }

    @Override
    protected void callAsyncTask(boolean progressBarVisibilty) {

        if (AppUtils.isNetworkConnected(mActivityContext)) {

            Logger.d(TAG, "callAsynctask()-- Trying to get all Playlist-"
                    + "TidalsAsyncTask  call");
            // Search mode takes precedence over the request type and is handled by
            // getSearchResults.
            if (mInSearchMode) {
                getSearchResults(progressBarVisibilty);
            } else if (mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH) {
                mPlaylistTask = new TidalsAsyncTask(
                        mPlaylistCallback, mActivityContext);
                mPlaylistTask.setProgressBarVisibilty(progressBarVisibilty);
                // Asks for up to 100 playlist results from mSearchOffset in one request; this path
                // does not change mSearchOffset.
                mPlaylistTask.getTidalSearchResult("PLAYLISTS", mCategoryName, 100, mSearchOffset);

            } else {

                mPlaylistTask = new TidalsAsyncTask(
                        mPlaylistCallback, mActivityContext);
                mPlaylistTask.setProgressBarVisibilty(progressBarVisibilty);
                mPlaylistTask.getPlaylist(mRequestType, mCategoryName, 20, mOffset);
                // The offset moves before the response arrives. Starting at 0, the request covers
                // items 0 to 19 and the offset becomes 20; the callback rolls it back if the
                // request fails.
                mOffset = mOffset + 20;
            }
        } else {
            AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
                    R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (AppUtils.isNetworkConnected(mActivityContext)) {
            TidalPlaylistModel item = mPlayListAdapter
                    .getItem(position);
            // Opening the playlist is left to mMoodsTrackListener; the fragment only checks the
            // network and looks up the item.
            mMoodsTrackListener.onTidalPlayListClick(item);
        } else {
            AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
                    R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Paging is checked only when scrolling stops, not on every scroll movement.
        if (scrollState == SCROLL_STATE_IDLE) {
            int totalChildItems = mPlayListAdapter.getCount();
            // Search mode and search-type requests get all their results at once, so they never
            // load more here.
            if (mInSearchMode) {
                return;
            } else if (mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH) {
            } else {
                // For example, with 20 items loaded, a server total of 45 and the last visible
                // index at 19, the next page is requested. With 45 of 45 loaded, paging stops.
                boolean loadMore = mLstTidalMoods
                        .getLastVisiblePosition() == (totalChildItems - 1)
                        && (totalChildItems < mTotalPlaylistCount)
                        && (totalChildItems < mTotalPlaylistCount);
                if (loadMore) {
                    Logger.d(TAG, "onScrollStateChanged()-"
                            + "Calling Asynctask for Playlist");
                    callAsyncTask(true);
                }
            }

        }
    }

    /**
     * Refreshing makes the adapter bind its rows again, so connectivity-dependent styling done in
     * getView is applied again.
     */
    @Override
    protected void updateListOnNetworkChange() {
        if (mPlayListAdapter != null)
            mPlayListAdapter.notifyDataSetChanged();
    }
}
