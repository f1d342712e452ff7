/*
 * Abstract base for lists of Tidal playlists: it reads the arguments, inflates one ListView with a
 * TidalPlayListAdapter over mFinalPlayList, and leaves the actual loading to callAsyncTask in
 * subclasses. Search terms of two or more letters switch into search mode. mPlaylistSearchCallback
 * shows the results of getSearchResults without touching mFinalPlayList, so leaving search only
 * puts that list back. mPlaylistTask holds the latest task so cancelSearchTask can stop it before
 * a new search starts. Taps go to the activity, which onAttach requires to be an
 * ITidalTracklistListener.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class TidalBasePlaylistFragment extends TidalBaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ITidalSearchInterface {
    private static final String TAG = "TidalBasePlaylistFragment";
    protected TidalRequestType mRequestType;
    protected String mCategoryName;
    /**
     * Paging position used by subclasses; cancelSearchTask gives back 20 when it stops a page
     * request of TidalPlayListFragment.
     */
    protected int mOffset;

    protected View mViewTidalPlayList;
    protected ListView mLstTidalMoods;

    protected TidalPlayListAdapter mPlayListAdapter;

    protected ITidalTracklistListener mMoodsTrackListener;

    protected boolean mIsPlaylistEditMode;

    /**
     * The full list outside search; searching never changes it, so it can be shown again without a
     * reload.
     */
    protected List<TidalPlaylistModel> mFinalPlayList = new ArrayList<TidalPlaylistModel>();

    protected List<TidalPlaylistModel> mSearchPlayList = new ArrayList<TidalPlaylistModel>(
            1);
    protected String mSearchString;

    protected boolean mInSearchMode;
    /**
     * Start index passed to playlist searches in getSearchResults; nothing here changes it.
     */
    protected int mSearchOffset;

    protected boolean mIsForAddToPlaylist = false;

    /**
     * Latest task started for loading or searching; cancelSearchTask can cancel only this one.
     */
    protected TidalsAsyncTask mPlaylistTask;

    protected int mOffsetFavorite;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The attaching context must implement ITidalTracklistListener; otherwise attaching
            // fails with a ClassCastException that names the context.
            mMoodsTrackListener = (ITidalTracklistListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITidalTracklistListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so the list,
        // the adapter and the loaded rows carry over.
        if (null != mViewTidalPlayList) {
            return mViewTidalPlayList;
        }
        Logger.d(TAG, "onCreateView()-- called");


        mViewTidalPlayList = inflater.inflate(
                R.layout.fragment_tidal_moods_playlist, container, false);
        mLstTidalMoods = (ListView) mViewTidalPlayList
                .findViewById(R.id.lst_tidal_playlists);
        mLstTidalMoods.setOnItemClickListener(this);
        mLstTidalMoods.setOnScrollListener(this);

        mPlayListAdapter = new TidalPlayListAdapter(mActivityContext, 0,
                mFinalPlayList, mIsPlaylistEditMode, mRequestType);
        mLstTidalMoods.setAdapter(mPlayListAdapter);


        return mViewTidalPlayList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()-- called");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments nothing is set up or loaded; with them the first load starts here and
        // shows a progress bar.
        if (bundle != null) {
            mCategoryName = bundle.getString("category_name");
            mRequestType = (TidalRequestType) bundle
                    .getSerializable("request_type");
            mIsPlaylistEditMode = bundle.getBoolean("PlaylistEditMode");
            mIsForAddToPlaylist = bundle.getBoolean("AddToPlaylist");

            callAsyncTask(true);
        }
    }

    protected abstract void callAsyncTask(boolean isPb);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        boolean isNetworkConnected = AppUtils.isNetworkConnected(mActivityContext);
        // Without a network the tap only shows an alert; with one, the tapped playlist goes to the
        // activity listener.
        if (isNetworkConnected) {
            TidalPlaylistModel playlistModel = mPlayListAdapter.getItem(position);
            mMoodsTrackListener.onTidalPlayListClick(playlistModel);
        } else {
            AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
                    R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }

    @Override
    public void updateFragmentOnSearch(String searchString) {
        // The first call is ignored, an empty or one-letter term restores the full list, and two
        // or more letters enter search mode and start a search through the subclass's
        // callAsyncTask.
        if (mSearchCalled) {
            mSearchCalled = false;
        } else {
            mSearchString = searchString;
            cancelSearchTask();
            if (TextUtils.isEmpty(mSearchString) || searchString.length() == 1) {
                setUiToInitialstate();
            } else {
                if (searchString.length() >= 2) {
                    mInSearchMode = true;
                    callAsyncTask(false);
                }
            }
        }
    }

    /**
     * Makes no request: the adapter goes back to mFinalPlayList, which search results never
     * changed.
     */
    private void setUiToInitialstate() {
        Logger.e(TAG, "setUiToInitialstate");
        mInSearchMode = false;
        mPlayListAdapter.updateList(mFinalPlayList);
    }

    protected TidalsAsyncTask.IOnTidalAsyncComplete mPlaylistSearchCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse response) {
            Logger.d(TAG, "OnTidalMoodsAsyncComplete-- mPlaylistSearchCallback callback ");
            // Results replace the adapter contents. On failure a null response gets the generic
            // network message, any other failure a message chosen from its sub-status, and the
            // current rows stay as they are.
            if (response != null && response.isSuccess()) {
                List<TidalPlaylistModel> result = response.getTidalPlayList();
                mPlayListAdapter.updateList(result);
            } else {
                AppUtils.showAlert(R.string.tidal_nw_error_title,
                        response == null ? R.string.network_dialog_error_msg
                                : TidalUtils.getErrorMesssage(response.getSubStatus()),
                        R.string.fw_dialog_ok_btn, mActivityContext);

            }
        }
    };

    @Override
    public String getSearchString() {
        return mSearchString;

    }

    @Override
    public boolean isInSearchMode() {
        return mInSearchMode;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any dialog the adapter has open before the fragment stops.
        if (mPlayListAdapter != null)
            mPlayListAdapter.dismissDialog();
    }

    protected void cancelSearchTask() {
        Logger.e(TAG, "cancelSearchTask()");
        // A task that is already cancelled is not cancelled again. A cancelled paging request of
        // TidalPlayListFragment gives back its page so it is requested again.
        if (mPlaylistTask != null && !mPlaylistTask.isCancelled()) {
            // The rewind happens only when cancel reports success and the task was a normal page
            // request, e.g. mOffset 60 becomes 40; search tasks page with mSearchOffset, so
            // mOffset is left alone for them.
            if (mPlaylistTask.cancel(true) && this instanceof TidalPlayListFragment && !mInSearchMode
                    && mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
                mOffset -= 20;
            }
        }
    }

    protected void getSearchResults(boolean isPB) {

        // Kept in mPlaylistTask so a later search term can cancel it; it asks for PLAYLISTS
        // matching mSearchString, passing 100 and the current mSearchOffset.
        mPlaylistTask = new TidalsAsyncTask(
                mPlaylistSearchCallback, mActivityContext);
        mPlaylistTask.setProgressBarVisibilty(isPB);
        mPlaylistTask.getTidalSearchResult("PLAYLISTS",
                mSearchString, 100, mSearchOffset);
    }

    @Override
    public void onSearchCompletion(ArrayList<TidalCategoryDetailModel> sugessionList) {
    }

}
