/*
 * Shows a list of artists in a TidalAlbumAdapter: either the user's favorites, loaded 20 at a
 * time, or the results of an artist search. getFavoriteArtist requests favorite pages and
 * mArtistCallback appends them to mListArtist; onScrollStateChanged asks for the next page when
 * scrolling stops on the last row. Typed search terms go through updateFragmentOnSearch and
 * getSearchResult to mArtistSearchCallback, which points the adapter at a separate
 * mListSearchArtist so the loaded favorites are left alone. mOffset is shared by paging, error
 * handling and the reset paths, and it moves ahead as soon as a page is requested.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;

import java.util.ArrayList;
import java.util.List;

public class TidalArtistFragment extends TidalBaseSubcategoryFragment
        implements AbsListView.OnScrollListener,
        ContextMenuHelper.IOnRemovalFromTidalFavorites {
    private static final String TAG = "TidalArtistFragment";

    private TidalAlbumAdapter mArtistAdapter;
    /**
     * Total reported by the last successful response; scrolling asks for no more pages once
     * mOffset reaches it.
     */
    private int mTotalArtistCount;
    /**
     * Holds only the task started by getSearchResult, and this is the one task cancelSearchTask
     * can stop; favorite page tasks are not kept.
     */
    private TidalsAsyncTask mSearchAsyncTask;

    /**
     * Collects every favorite page loaded so far and is cleared only by the reset paths.
     */
    private List<TidalCategoryDetailModel> mListArtist = new ArrayList<TidalCategoryDetailModel>();
    /**
     * Holds only the latest search result, which is replaced on each completion.
     */
    private List<TidalCategoryDetailModel> mListSearchArtist = new ArrayList<TidalCategoryDetailModel>(
            1);

    /**
     * Start index of the next favorites page; it goes up by 20 when a request is sent and back to
     * mListArtist.size() when a request fails.
     */
    private int mOffset;


    @Override
    protected void createAdapter() {
        // The adapter wraps mListArtist itself, and the fragment listens to scrolling so it can
        // load more pages.
        mArtistAdapter = new TidalAlbumAdapter(mActivityContext, 0,
                mListArtist, mIsPlaylistEditMode, mRequestType, false);
        mLstTidalMoods.setAdapter(mArtistAdapter);
        mLstTidalMoods.setOnScrollListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return mViewTidalSubCategory;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()-- called");
        super.onCreate(savedInstanceState);
        // Nothing loads without a request type or a network connection, and no alert is shown in
        // that case.
        if (null != mRequestType) {
            boolean isNetworkConnected = AppUtils.isNetworkConnected(mActivityContext);
            if (isNetworkConnected) {
                getArtist(true);
            }
        }
    }

    /**
     * Search request types load by the term passed as the category_name argument; every other type
     * loads a favorites page. isPb sets whether the started task shows its progress bar.
     */
    private void getArtist(boolean isPb) {
        if (mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH) {
            Bundle bundle = getArguments();
            if (bundle != null)
                mSearchString = bundle.getString("category_name");
            getSearchResult(isPb);
        } else {
            getFavoriteArtist(isPb);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Logger.d(TAG, "Check Request Type:- " + mRequestType.name());
        boolean isNetworkConnected = AppUtils.isNetworkConnected(mActivityContext);
        // Without a network the tap only shows an alert; with one, the tapped item and the request
        // type go to mMoodsListener.
        if (isNetworkConnected)
            mMoodsListener.onMoodsListClick(mArtistAdapter.getItem(position), mRequestType);
        else {
            AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
                    R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }

    @Override
    public void updateFragmentOnSearch(String searchString) {
        // mSearchCalled starts true, so the first call after creation is swallowed and every later
        // call is handled.
        if (mSearchCalled) {
            mSearchCalled = false;
        } else {
            mSearchString = searchString;
            // Any running search is cancelled first, so an earlier result cannot arrive after the
            // newer search has started.
            cancelSearchTask();
            // An empty or one-letter term ends search mode and two or more letters start a search,
            // e.g. "a" restores the favorites while "ab" searches.
            if (TextUtils.isEmpty(mSearchString) || searchString.length() == 1) {
                setUiToInitialstate();
            } else {
                if (searchString.length() >= 2) {
                    mInSearchMode = true;
                    getSearchResult(false);
                }
            }
        }
    }

    /**
     * Does nothing unless a search is showing; otherwise it reloads the favorites from the first
     * page instead of reusing mListArtist.
     */
    private void setUiToInitialstate() {
        if (mInSearchMode) {
            mInSearchMode = false;
            mOffset = 0;
            mListArtist.clear();
            getArtist(true);

        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging happens only for favorites outside search mode, once scrolling stops with the
        // last row visible. With 20 rows, last visible position 19, mOffset 20 and a total of 45,
        // the page at 20 is requested; with mOffset at 60 nothing would be.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int count = mArtistAdapter.getCount();
            if (!mInSearchMode
                    && mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
                if (mLstTidalMoods.getLastVisiblePosition() == count - 1) {
                    if (mOffset < mTotalArtistCount) {
                        getFavoriteArtist(true);
                    }
                }
            }
        }
    }

    private TidalsAsyncTask.IOnTidalAsyncComplete mArtistCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
        @Override
        public void onTaskCompletion(TidalResponse response) {
            if (response != null && response.isSuccess()) {
                List<TidalCategoryDetailModel> result = response
                        .getListTidalArtist();
                mTotalArtistCount = response.getTotalNumberOfItems();
                mListArtist.addAll(result);
                // The adapter is refreshed only outside search mode, so a search result on screen
                // is not replaced by a late favorites page.
                if (!mInSearchMode)
                    mArtistAdapter.updateArtisList(mListArtist,
                            mRequestType);
            } else {
                // Rewinds the offset to the rows actually held so the failed page is requested
                // again: with 40 rows loaded and mOffset already at 60, it goes back to 40. A null
                // response gets the generic network message, any other failure a message chosen
                // from its sub-status.
                mOffset = mListArtist.size();
                AppUtils.showAlert(R.string.tidal_nw_error_title,
                        response == null ? R.string.network_dialog_error_msg
                                : TidalUtils.getErrorMesssage(response.getSubStatus()),
                        R.string.fw_dialog_ok_btn,
                        mActivityContext);
            }
        }
    };

    private void getFavoriteArtist(boolean isPb) {
        TidalsAsyncTask asyncTask = new TidalsAsyncTask(
                mArtistCallback, mActivityContext);
        asyncTask.setProgressBarVisibilty(isPb);
        asyncTask.getArtist(mRequestType,
                TidalUserPreference.getTidalUserID(mActivityContext), mOffset, 20);
        // The offset moves when the request is sent, not when it completes, so a second scroll
        // before the reply asks for the page after it.
        mOffset = mOffset + 20;
    }

    private TidalsAsyncTask.IOnTidalAsyncComplete mArtistSearchCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
        @Override
        public void onTaskCompletion(TidalResponse response) {
            if (response != null && response.isSuccess()) {
                List<TidalCategoryDetailModel> result = response
                        .getListTidalArtist();
                // Search results replace the previous set instead of being appended, and the
                // adapter is switched to the search request type.
                mListSearchArtist.clear();
                mListSearchArtist.addAll(result);
                mArtistAdapter.updateArtisList(
                        mListSearchArtist, TidalRequestType.REQUEST_TIDAL_SEARCH);
            } else {
                AppUtils.showAlert(R.string.tidal_nw_error_title,
                        response == null ? R.string.network_dialog_error_msg
                                : TidalUtils.getErrorMesssage(response.getSubStatus()),
                        R.string.fw_dialog_ok_btn,
                        mActivityContext);
            }
        }
    };

    @Override
    public void onSearchCompletion(
            ArrayList<TidalCategoryDetailModel> result) {
    }

    private void getSearchResult(boolean isPb) {
        // In search mode results go to the replacing search callback; otherwise, as for a search
        // request type loaded from onCreate, they are appended like favorites through
        // mArtistCallback. The same 300 and 0 are passed on every call, and searches never ask for
        // a later page.
        if (mInSearchMode) {
            mSearchAsyncTask = new TidalsAsyncTask(
                    mArtistSearchCallback, mActivityContext);
        } else {
            mSearchAsyncTask = new TidalsAsyncTask(
                    mArtistCallback, mActivityContext);
        }
        mSearchAsyncTask.setProgressBarVisibilty(isPb);
        mSearchAsyncTask.getTidalSearchResult("ARTISTS", mSearchString,
                300, 0);
    }


    protected void cancelSearchTask() {
        Logger.e(TAG, "cancelSearchTask()");
        // A task is cancelled only when one exists and is not already cancelled.
        if (mSearchAsyncTask != null && !mSearchAsyncTask.isCancelled()) {
            mSearchAsyncTask.cancel(true);
        }
    }

    @Override
    public void onRemoveFromTidalFavorite() {
        // The favorites have changed, so the list is emptied and reloaded from the first page
        // rather than patched.
        mOffset = 0;
        mListArtist.clear();
        getArtist(true);
    }

    @Override
    protected void updateListOnNetworkChange() {
        // Only redraws the existing rows and requests no data; the null check covers calls made
        // before createAdapter has run.
        if (null != mArtistAdapter) {
            mArtistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume so that removals made through the adapter reach
        // onRemoveFromTidalFavorite.
        mArtistAdapter.setListenerForRemoveFromTidalFavorite(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any dialog the adapter has open so it does not outlive the visible fragment.
        if (mArtistAdapter != null)
            mArtistAdapter.dismissDialog();
    }
}
