/*
 * Shows TIDAL What's New as a list of header and category rows, then fills in each row's artwork
 * with follow-up requests. onCreate builds four completion callbacks and starts the request for
 * the category list. That callback fills mCategoriesList, attaches a new adapter and calls
 * callAsyncTasks, which starts one playlist, album or track request per category found and tags
 * each request with a row position. The playlist, album and track callbacks take the first result,
 * copy its image into the row at that position and refresh the adapter. Clicks pass the row and
 * its request type to the hosting activity, or to search handling while the search adapter is
 * shown.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalAlbumModel;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalWhatsNewAsync;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.BaseAudioSourcesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for handling all user interaction
 * of TIDAL What's New.
 *
 */
public class TidalWhatsNewFragment extends TidalBaseSearchFragment implements AdapterView.OnItemClickListener {

    /**
     * The adapter is built on this same list instance, so callbacks that change its entries and
     * call notifyDataSetChanged update the visible rows in place.
     */
    private ArrayList<TidalCategoryDetailModel> mCategoriesList = new ArrayList<TidalCategoryDetailModel>();
    private static final String TAG = "TidalWhatsNewFragment";
    private TidalWhatsNewAdapter mCategoryAdapter;
    private View mFragmentViewWhatsNew;
    private TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete mWhatsNewCategories;
    private TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete mTrackCallBack;
    private TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete mNewAlbumCallBack;
    /**
     * These ids are compared with each category's getId in callAsyncTasks and sent as the category
     * for the playlist, album and track requests.
     */
    private static final String CATEGORY_WHATS_NEW_LOCAL = "local";
    private static final String CATEGORY_WHATS_NEW_EXCLUSIVE = "exclusive";
    private static final String CATEGORY_WHATS_NEW_TOP = "top";
    private static final String CATEGORY_WHATS_NEW = "new";
    private static final String CATEGORY_WHATS_NEW_RECOMMENDED = "recommended";
    private TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete mNewPlaylistCallBack;

    /**
     * This static function gets instance for class TidalWhatsNewFragment
     *
     * @param isEditPlaylistMode playlist edit mode
     * @return Fragment
     */
    public static Fragment getInstance(boolean isEditPlaylistMode) {

        // The flag is stored under this key and read back in onCreate into mIsPlaylistEditMode.
        Bundle b = new Bundle();
        b.putBoolean("PlaylistEditMode", isEditPlaylistMode);
        TidalWhatsNewFragment fragment = new TidalWhatsNewFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each response replaces the list contents and the adapter, then starts the artwork
        // requests; the other callbacks index mCategoriesList, so they rely on this one having run
        // first.
        mWhatsNewCategories = new TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete() {

            @Override
            public void onTaskCompletion(TidalResponse response, int subStatus) {

                mCategoriesList.clear();
                mCategoriesList.addAll(response.getTidalCategoryDetailModel());
                mCategoryAdapter = new TidalWhatsNewAdapter(mActivityContext, mCategoriesList);
                mLstTidalCategory.setAdapter(mCategoryAdapter);
                callAsyncTasks(mCategoriesList);
            }
        };

        // subStatus is used as the row index into mCategoriesList; only the first playlist is
        // used, and an empty result leaves the row's image unchanged.
        mNewPlaylistCallBack = new TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete() {

            @Override
            public void onTaskCompletion(TidalResponse response, int subStatus) {

                Logger.d(TAG, "Substatus is:-" + subStatus);

                if (response.isSuccess()) {

                    Logger.d(TAG, "response is isSuccess for:-" + subStatus);

                    if (response != null) {
                        // get the playList
                        List<TidalPlaylistModel> tidalplaylists = response.getTidalPlayList();
                        // Sets the value for playlist category
                        if (tidalplaylists.size() > 0) {
                            // The first playlist is used through its TidalCategoryDetailModel
                            // type, and only its image path is copied onto the category row.
                            TidalCategoryDetailModel model = tidalplaylists.get(0);
                            TidalCategoryDetailModel category = mCategoriesList
                                    .get(subStatus);
                            category.setImagePath(model.getImagePath());
                            mCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };

        // Same rule as the playlist callback: subStatus selects the row, and only the first
        // album's image path is copied.
        mNewAlbumCallBack = new TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete() {

            @Override
            public void onTaskCompletion(TidalResponse response, int subStatus) {

                Logger.d(TAG, "mNewAlbumCallBack recieved ");

                if (response.isSuccess()) {

                    Logger.d(TAG, "response is isSuccess for:-" + subStatus);

                    if (response != null) {

                        // get the Album list
                        List<TidalAlbumModel> tidalAlbumList = response.getListTidalAlbum();

                        // sets the value to whatsnew category album
                        if (tidalAlbumList.size() > 0) {
                            TidalCategoryDetailModel model = tidalAlbumList.get(0);
                            TidalCategoryDetailModel category = mCategoriesList
                                    .get(subStatus);
                            category.setImagePath(model.getImagePath());
                            mCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };

        // Unlike the playlist and album callbacks, a failed track request shows an error dialog; a
        // null or empty track list on success changes nothing.
        mTrackCallBack = new TidalWhatsNewAsync.OnTidalWhatsNewAsyncComplete() {

            @Override
            public void onTaskCompletion(TidalResponse response, int subStatus) {

                Logger.d(TAG, "Track CallBack recieved ");

                if (response.isSuccess()) {

                    Logger.d(TAG, "response is isSuccess for:-" + subStatus);

                    // track Response
                    List<TidalCategoryDetailModel> tidalTrackCategoryModel =
                            response.getListTidalTrack();

                    // Updates the track
                    if (tidalTrackCategoryModel != null && tidalTrackCategoryModel.size() > 0) {

                        TidalCategoryDetailModel model = tidalTrackCategoryModel.get(0);
                        TidalCategoryDetailModel category = mCategoriesList
                                .get(subStatus);
                        // Tracks supply an image URL, which the adapter passes to ImageHttpLoader
                        // when the row is rebound.
                        category.setImageUrl(model.getImageUrl());
                        mCategoryAdapter.notifyDataSetChanged();

                    }
                } else {
                    // The error text comes from the response's own sub status, not from the
                    // subStatus parameter, which is the row index.
                    int errorMessage = TidalUtils.getErrorMesssage(response.getSubStatus());

                    AppUtils.showAlert(
                            R.string.tidal_nw_error_title, errorMessage,
                            R.string.fw_dialog_ok_btn, mActivityContext);
                }
            }
        };

        // Arguments are set by getInstance; without them the edit-mode flag keeps its existing
        // value.
        if (getArguments() != null) {
            mIsPlaylistEditMode = getArguments().getBoolean("PlaylistEditMode");
        }

        // The category request is started once per fragment instance, from onCreate; its callback
        // calls setAdapter on mLstTidalCategory, which onCreateView assigns.
        TidalWhatsNewAsync tidalWhatsNewAsync = new TidalWhatsNewAsync(
                mWhatsNewCategories, mActivityContext);
        tidalWhatsNewAsync.setProgressBarVisibilty(true);
        tidalWhatsNewAsync.getWhatsNewCategories(TidalRequestType.REQUEST_WHATS_NEW, 15);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is inflated once and reused, so a recreated view keeps its ListView, adapter
        // and listener instead of starting empty.
        if (mFragmentViewWhatsNew != null) {
            return mFragmentViewWhatsNew;
        }

        mFragmentViewWhatsNew = inflater.inflate(R.layout.fragment_audio_source,
                container, false);
        mLstTidalCategory = (ListView) mFragmentViewWhatsNew.findViewById(R.id.lst_audiosource);

        mLstTidalCategory.setOnItemClickListener(this);
        return mFragmentViewWhatsNew;
    }

    /**
     * get the list of playlist and AudioSource and sets the image in other
     * categories
     *
     * @param mCategoriesList list of TidalCategoryDetailModel
     */
    private void callAsyncTasks(ArrayList<TidalCategoryDetailModel> mCategoriesList) {
        // When offline, no artwork requests are sent and an alert is shown; rows keep whatever
        // images they already have.
        if (AppUtils.isNetworkConnected(mActivityContext)) {

            Logger.d(TAG, "callAsyncTasks()-get all Playlist, Albums and Tracks");

            // The flags record which category ids exist anywhere in the list, so each request is
            // sent at most once, however the ids are ordered or repeated.
            boolean newContainsCategory = false;
            boolean recommendedContainsCategory = false;
            boolean localContainsCategory = false;
            boolean exclusiveContainsCategory = false;
            boolean topContainsCategory = false;

            // Finds type of category
            for (int index = 0; index < mCategoriesList.size(); index++) {

                String categoryId = mCategoriesList.get(index).getId();

                if (CATEGORY_WHATS_NEW.equals(categoryId)) {
                    newContainsCategory = true;
                }
                if (CATEGORY_WHATS_NEW_RECOMMENDED.equals(categoryId)) {
                    recommendedContainsCategory = true;
                }
                if (CATEGORY_WHATS_NEW_TOP.equals(categoryId)) {
                    topContainsCategory = true;
                }
                if (CATEGORY_WHATS_NEW_LOCAL.equals(categoryId)) {
                    localContainsCategory = true;
                }
                if (CATEGORY_WHATS_NEW_EXCLUSIVE.equals(categoryId)) {
                    exclusiveContainsCategory = true;
                }
            }

            // Row positions are counted from the flags, not looked up in the list. Example with
            // all five ids present: playlists for new, recommended, local and exclusive target
            // rows 1 to 4, then 5 is skipped; albums for new, recommended, top and local target 6
            // to 9, then 10 is skipped; tracks for new, recommended, top and local target 11 to
            // 14. Each missing id shifts every later position down by one.
            int i = 1;

            // playlist for new
            if (newContainsCategory) {
                TidalWhatsNewAsync tidalNewPlaylistAsync =
                        new TidalWhatsNewAsync(mNewPlaylistCallBack, mActivityContext);
                // The last argument is the row position that the callbacks later read as subStatus
                // to choose the entry to update.
                tidalNewPlaylistAsync.getPlaylist(TidalRequestType.REQUEST_WHATS_NEW_PLAYLIST, CATEGORY_WHATS_NEW,
                        1, i);
                i++;
            }

            // playlist for recommended
            if (recommendedContainsCategory) {
                TidalWhatsNewAsync tidalRecommendedPlaylistAsync =
                        new TidalWhatsNewAsync(mNewPlaylistCallBack, mActivityContext);
                tidalRecommendedPlaylistAsync.getPlaylist(TidalRequestType.REQUEST_WHATS_NEW_PLAYLIST,
                        CATEGORY_WHATS_NEW_RECOMMENDED,
                        1,
                        i);
                i++;
            }

            // playlist for local
            if (localContainsCategory) {
                TidalWhatsNewAsync tidalNewAlbumAsync =
                        new TidalWhatsNewAsync(mNewPlaylistCallBack, mActivityContext);
                tidalNewAlbumAsync.getPlaylist(TidalRequestType.REQUEST_WHATS_NEW_PLAYLIST,
                        CATEGORY_WHATS_NEW_LOCAL, 1, i);
                i++;
            }

            // playlist for exclusive
            if (exclusiveContainsCategory) {
                TidalWhatsNewAsync tidalExclusivePlaylistAsync =
                        new TidalWhatsNewAsync(mNewPlaylistCallBack, mActivityContext);
                // The post-increment passes the current position and still advances i, so the
                // header skip below starts from the next row.
                tidalExclusivePlaylistAsync.getPlaylist(TidalRequestType.REQUEST_WHATS_NEW_PLAYLIST,
                        CATEGORY_WHATS_NEW_EXCLUSIVE,
                        1, i++);
            }

            // skip the album header row
            i++;

            // album for new
            if (newContainsCategory) {

                // Album requests use the album callback, which copies the first album's image path
                // into the target row.
                TidalWhatsNewAsync tidalNewAlbumAsync =
                        new TidalWhatsNewAsync(mNewAlbumCallBack, mActivityContext);
                tidalNewAlbumAsync.getAlbums(TidalRequestType.REQUEST_WHATS_NEW_ALBUM, CATEGORY_WHATS_NEW,
                        1, i++);
            }

            // album for recommended
            if (recommendedContainsCategory) {

                TidalWhatsNewAsync tidalRecommendedAlbumAsync =
                        new TidalWhatsNewAsync(mNewAlbumCallBack, mActivityContext);
                tidalRecommendedAlbumAsync.getAlbums(TidalRequestType.REQUEST_WHATS_NEW_ALBUM,
                        CATEGORY_WHATS_NEW_RECOMMENDED, 1, i++);

            }

            // album for top
            if (topContainsCategory) {
                TidalWhatsNewAsync tidalTopAlbumAsync =
                        new TidalWhatsNewAsync(mNewAlbumCallBack, mActivityContext);
                tidalTopAlbumAsync.getAlbums(TidalRequestType.REQUEST_WHATS_NEW_ALBUM, CATEGORY_WHATS_NEW_TOP,
                        1, i++);
            }

            // album for local
            if (localContainsCategory) {
                TidalWhatsNewAsync tidalLocalAlbumAsync =
                        new TidalWhatsNewAsync(mNewAlbumCallBack, mActivityContext);
                tidalLocalAlbumAsync.getAlbums(TidalRequestType.REQUEST_WHATS_NEW_ALBUM, CATEGORY_WHATS_NEW_LOCAL,
                        1, i++);

            }

            // skip the track header row
            i++;

            // track for new
            if (newContainsCategory) {
                // Track requests use the track callback, the only one that reports failures with a
                // dialog.
                TidalWhatsNewAsync tidalNewTrackAsync =
                        new TidalWhatsNewAsync(mTrackCallBack, mActivityContext);
                tidalNewTrackAsync.getTracks(TidalRequestType.REQUEST_WHATS_NEW_TRACK, CATEGORY_WHATS_NEW,
                        1, i++);
            }

            // track for recommended
            if (recommendedContainsCategory) {
                TidalWhatsNewAsync tidalRecommendedTrackAsync =
                        new TidalWhatsNewAsync(mTrackCallBack, mActivityContext);
                tidalRecommendedTrackAsync.getTracks(TidalRequestType.REQUEST_WHATS_NEW_TRACK,
                        CATEGORY_WHATS_NEW_RECOMMENDED, 1, i++);
            }

            if (topContainsCategory) {
                TidalWhatsNewAsync tidalTopTrackAsync =
                        new TidalWhatsNewAsync(mTrackCallBack, mActivityContext);
                tidalTopTrackAsync.getTracks(TidalRequestType.REQUEST_WHATS_NEW_TRACK,
                        CATEGORY_WHATS_NEW_TOP, 1, i++);
            }

            if (localContainsCategory) {
                TidalWhatsNewAsync tidalLocaltrackAsync =
                        new TidalWhatsNewAsync(mTrackCallBack, mActivityContext);
                // This is the last request, so i is passed without advancing it.
                tidalLocaltrackAsync.getTracks(TidalRequestType.REQUEST_WHATS_NEW_TRACK,
                        CATEGORY_WHATS_NEW_LOCAL, 1, i);
            }

        } else {
            // The network alert replaces every artwork request when there is no connection.
            AppUtils.showAlert(
                    R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View children, int position, long id) {

        // Row clicks also need a connection, because the activity or search handling loads content
        // for the row.
        if (AppUtils.isNetworkConnected(mActivityContext)) {

            // Checks ListView adapter type
            if (mLstTidalCategory.getAdapter() instanceof TidalWhatsNewAdapter) {

                // The row is read from mCategoryAdapter by position, which matches the list
                // because that adapter is the one attached.
                TidalCategoryDetailModel model = mCategoryAdapter.getItem(position);
                TidalRequestType requestType = null;

                // Finds the type of category
                switch (model.getCategoryType()) {

                    case TYPE_TIDAL_PLAYLIST:
                        requestType = TidalRequestType.REQUEST_WHATS_NEW_PLAYLIST;
                        break;

                    case TYPE_TIDAL_ALBUM:
                        requestType = TidalRequestType.REQUEST_WHATS_NEW_ALBUM;
                        break;

                    case TYPE_TIDAL_TRACK:
                        requestType = TidalRequestType.REQUEST_WHATS_NEW_TRACK;
                        break;

                    // Header rows have no content to open, so clicks on them are ignored.
                    case TYPE_TIDAL_HEADER:
                        return;

                    // Any other category type leaves requestType null, and it is still passed to
                    // the activity along with the model.
                    default:
                        break;
                }

                ((BaseAudioSourcesActivity) mCallBackActivity).onWhatsNewListClick(
                        requestType, model);

            } else if (mLstTidalCategory.getAdapter() instanceof TidalSearchAdapter) {

                // In search mode the row comes from whatever adapter the list holds, through
                // parent.getItemAtPosition.
                handleOnclickInSearchMode(
                        (TidalCategoryDetailModel) parent.getItemAtPosition(position), position);
            }

        } else {
            AppUtils.showAlert(
                    R.string.netowrk_dialog_title_msg,
                    R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }
    
    @Override
    public void updateFragmentOnSearch(String mQuery) {
        // Search handling is delegated to the base fragment's handleSearch.
        handleSearch(mQuery);
    }

    @Override
    protected void updateListOnNetworkChange() {
        
        // Either adapter may not exist yet, for example before the category response arrives;
        // notifying them reruns getView so text colours follow the new connectivity state.
        if(mCategoryAdapter != null) {
            mCategoryAdapter.notifyDataSetChanged();
        }
        if(mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setUiToInitialstate() {
        // Leaving search puts the category adapter back; if the category response has not arrived
        // yet, this sets a null adapter.
        mInSearchMode = false;
        mLstTidalCategory.setAdapter(mCategoryAdapter);
    }

}
