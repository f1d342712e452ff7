/*
 * Shows one list of categories (moods, genres or rising, chosen by mRequestType) fetched by an
 * async task in onCreate, and swaps that list's adapter for a search adapter while the user types
 * a query. updateFragmentOnSearch hands queries of two or more characters to a TidalSearchHandler,
 * whose onSearchCompletion installs a TidalSearchAdapter on the same ListView, while shorter
 * queries put the category adapter back. Item clicks branch on whichever adapter is installed at
 * that moment: category rows and non-track search rows go to mMoodsListener, and track rows either
 * toggle playlist membership in edit mode or start a track search whose result is played. The
 * fragment is registered with DeviceObserver between onResume and onPause, so "media_info"
 * notifications can move the playing-track mark in the search list.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalCategoryModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalSearchHandler;
import com.lordetro.captune.controller.tidal.TidalSubCategoryModel;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * This class is responsible for showing list of categories like moods, genres
 * and rising.
 */
public class TidalSubCategoryFragment extends TidalBaseSubcategoryFragment implements AdapterView.OnItemClickListener,
        IOnPlaylistEditTrackChanged, ITidalSearchInterface, Observer{

    /**
     * Log tag passed to Logger.
     */
    private static final String TAG = "TidalSubCategoryFragment";

    /**
     * Backing list handed to mCategoryAdapter in createAdapter; it starts as an empty list, so the
     * adapter has a non-null list even before mMoodsCallback fills it.
     */
    private List<TidalCategoryModel> mCategoryList = new ArrayList<TidalCategoryModel>();

    /**
     * List of artists.
     */
    protected List<TidalCategoryDetailModel> mArtistList;

    /**
     * Created lazily on the first query in updateFragmentOnSearch and then reused, so each new
     * query can cancel the search task started for the previous one.
     */
    private TidalSearchHandler mSearchTidalCategories;
    /**
     * Adapter used to display the list in the view
     */

    private TidalSubCategoryAdapter mCategoryAdapter;

    /**
     * Null until the first search completes, which is why onResume, update, onStop and
     * updateListOnNetworkChange check it before use.
     */
    private TidalSearchAdapter mSearchAdapter;

    // List to store search categories list to be displayed
    private ArrayList<TidalCategoryDetailModel> mSearchCategoryList;

    /**
     * Tracks of the latest search, read from TidalSearchHandler; used together with
     * mSearchCategoryList for playlist highlighting and edit-mode clicks.
     */
    private List<Track> mSearchTrackList;

    /**
     * Object to maintain the information of selected row
     */
    private TidalCategoryDetailModel mSelectedRowItem;

    /**
     * True only while a search result is installed on the list; onResume uses it to decide whether
     * the playing-track mark must be refreshed.
     */
    private boolean mInSearchMode;
    /**
     * Last query received; onSearchCompletion drops results once it is empty, and a click on a
     * track row re-runs it as a track search.
     */
    private String mSearchString;
    
    /**
     * Holds the track-search task started by a click on a track row outside edit mode.
     */
    private TidalsAsyncTask mTaskTrack;

    /**
     * Receives the category list requested in onCreate. On success the response's list replaces
     * mCategoryList and its items are added to the adapter; otherwise an alert shows a generic
     * network message when there is no response at all, or the message mapped from the response's
     * sub-status.
     */
    private TidalsAsyncTask.IOnTidalAsyncComplete mMoodsCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse result) {

            if (result != null && result.isSuccess()) {

                mCategoryList.clear();

                // From here the field refers to the response's own list, and the adapter receives
                // the same items through addAll.
                mCategoryList = result.getTidalSubCategoryList();
                mCategoryAdapter.addAll(mCategoryList);

                Logger.d(TAG, "Trying to populate list now ");

            }else{
                
                AppUtils.showAlert(R.string.tidal_nw_error_title, result == null ? R.string.network_dialog_error_msg
                        : TidalUtils.getErrorMesssage(result.getSubStatus()), R.string.fw_dialog_ok_btn, mActivityContext);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()-- called");
        super.onCreate(savedInstanceState);

        // No fetch is made when no request type was set or the device is offline, and a request
        // type other than the three below also makes no call; in each case the category list stays
        // empty.
        if (mRequestType != null && AppUtils.isNetworkConnected(mActivityContext)) {

            Logger.d(TAG, "onCreate()-- Trying to get all Categories-TidalsAsyncTask call");

            // Whichever of the three requests is made, its reply arrives in mMoodsCallback.
            TidalsAsyncTask task = new TidalsAsyncTask(mMoodsCallback, mActivityContext);

            if(mRequestType == TidalRequestType.REQUEST_MOODS){
                
                task.getMoods();
                
            }else if(mRequestType == TidalRequestType.REQUEST_GENRE){
                
                task.getGenre();
                
            }else if(mRequestType == TidalRequestType.REQUEST_RISING){
                
                task.getRising();
            }
         
           
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the base class's mViewTidalSubCategory after super.onCreateView has run.
        return mViewTidalSubCategory;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Paired with deleteObserver in onPause, so DeviceObserver notifications reach update only
        // while the fragment is resumed.
        DeviceObserver.getInstance().addObserver(this);        
        // The playing track may have changed while the fragment was paused, so the mark in the
        // search list is refreshed from the current playlist on return.
        if(mInSearchMode && mSearchAdapter!=null){
            mSearchAdapter.setPlayingTrack(CurrentPlayList.getInstance().getTrack(CurrentPlayList.TrackAction.TRACK_NOW,false));
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();    
        DeviceObserver.getInstance().deleteObserver(this);    
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lordetro.captune.view.audiosource.tidal.
     * TidalBaseSubcategoryFragment#createAdapter()
     */
    @Override
    protected void createAdapter() {

        // setUiToInitialstate reinstalls this same adapter when a search is cleared, so the
        // category rows survive any number of searches.
        mCategoryAdapter = new TidalSubCategoryAdapter(mActivityContext, 0, mCategoryList);
        mCategoryAdapter.setRequestType(mRequestType);
        // Only mood rows get artwork from the map below.
        if (mRequestType == TidalRequestType.REQUEST_MOODS) {
            mCategoryAdapter.setMoodsDrawableMap(getDrawables());
        }
        mLstTidalMoods.setAdapter(mCategoryAdapter);

    }

    /**
     * Maps twelve mood keys to row artwork; some keys point at drawables with a different name,
     * such as "workout" to the training image and "concentrate" to the focus image.
     */
    private Map<String, Integer> getDrawables() {

        HashMap<String, Integer> deviceDrawableMap = new HashMap<String, Integer>();
        deviceDrawableMap.put("relax", R.drawable.source_tidal_playlist_relax);
        deviceDrawableMap.put("party", R.drawable.source_tidal_playlist_party);
        deviceDrawableMap.put("workout", R.drawable.source_tidal_playlist_training);
        deviceDrawableMap.put("love", R.drawable.source_tidal_playlist_love);
        deviceDrawableMap.put("concentrate", R.drawable.source_tidal_playlist_focus);
        deviceDrawableMap.put("dinner", R.drawable.source_tidal_playlist_dinner);
        deviceDrawableMap.put("history", R.drawable.source_tidal_playlist_history);
        deviceDrawableMap.put("seasonal", R.drawable.source_tidal_playlist_season);
        deviceDrawableMap.put("media", R.drawable.source_tidal_playlist_media);
        deviceDrawableMap.put("charts", R.drawable.source_tidal_playlist_charts);
        deviceDrawableMap.put("guests", R.drawable.source_tidal_playlist_guests);
        deviceDrawableMap.put("events", R.drawable.source_tidal_playlist_events);

        return deviceDrawableMap;
    }

    @Override
    public void onSearchCompletion(final ArrayList<TidalCategoryDetailModel> list) {

        // A result that arrives after the query was cleared is dropped and search mode is switched
        // off, so the category list stays on screen.
        if(TextUtils.isEmpty(mSearchString)){
            
            mInSearchMode = false;
            return;
        }
        
        mInSearchMode = true;
        mSearchCategoryList = list;
        
        mSearchTrackList = TidalSearchHandler.getTrackList();                              

        // In playlist edit mode, search rows whose tracks are already in the playlist are marked
        // before the adapter is built on them.
        if (mIsPlaylistEditMode) {
            
            TidalUtils.highlightPlaylistTracks(mLstTidalMoods, mSearchCategoryList, mActivityContext, mSearchTrackList);

        }

        // A new adapter is built for every result, so the playing-track mark is set on it again
        // right after it is installed.
        mSearchAdapter = new TidalSearchAdapter(mActivityContext, 0, mSearchCategoryList, mMoodsListener, mSearchString,
                5, mIsPlaylistEditMode);
        mLstTidalMoods.setAdapter(mSearchAdapter);
        
        mSearchAdapter.setPlayingTrack(CurrentPlayList.getInstance().getTrack(CurrentPlayList.TrackAction.TRACK_NOW, false));

    }

    @Override
    public void updateFragmentOnSearch(String searchString) {
        // mSearchCalled is a one-shot flag: when set, this call is swallowed and the flag cleared,
        // so the next query is handled normally.
        if (mSearchCalled) {
            mSearchCalled = false;
            return;
        }

        mSearchString = searchString;

        if (mSearchTidalCategories == null) {
            mSearchTidalCategories = new TidalSearchHandler(this, mActivityContext);
        }

        // The running search is cancelled before the new query is judged, so it is stopped even
        // when the new query is too short to search.
        mSearchTidalCategories.cancelSearchTask();

        // For example "a" or "" restores the category list, while "ab" starts a search; after this
        // return the length check below is always true.
        if (TextUtils.isEmpty(searchString) || searchString.length() == 1) {
            setUiToInitialstate();
            return;
        }

        if (searchString.length() >= 2) {

            mSearchTidalCategories.searchTidalAllCategories(searchString, 3);
        }

    }

    private void setUiToInitialstate() {
        mInSearchMode = false;
        mLstTidalMoods.setAdapter(mCategoryAdapter);
    }
    
    @Override
    public String getSearchString() {
        return mSearchString;
    }

    public boolean isInSearchMode() {
        return mInSearchMode;
    }
    
    /**
     * The branch is chosen by the adapter currently on the list, not by mInSearchMode.
     */
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

        Logger.d(TAG, "Check Request Type:- " + mRequestType.name());

        if (AppUtils.isNetworkConnected(mActivityContext)) {

            // position indexes mCategoryAdapter directly, which holds because that adapter is the
            // installed one in this branch.
            if (mLstTidalMoods.getAdapter() instanceof TidalSubCategoryAdapter) {

                TidalSubCategoryModel moodsItem = (TidalSubCategoryModel) mCategoryAdapter.getItem(position);
                mMoodsListener.onMoodsListClick(moodsItem, mRequestType);

            } else if (mLstTidalMoods.getAdapter() instanceof TidalSearchAdapter) {

                // Kept in a field because mOnSearchCompleteCallback plays the fetched tracks
                // relative to this row.
                mSelectedRowItem = (TidalCategoryDetailModel) parent.getItemAtPosition(position);
                // Rows other than tracks are passed with mMoodsListener to TidalSearchHandler,
                // which decides how to open them.
                if (mSelectedRowItem.getCategoryType() != MusicCategoryType.TYPE_TIDAL_TRACK) {

                    TidalSearchHandler.handleTidalSearchCallBack(mSelectedRowItem, mMoodsListener);

                } else {

                    if (mIsPlaylistEditMode) {
                     
                        TidalUtils.handleOnClickInPlaylistMode(position, mSearchCategoryList, mActivityContext, mSearchTrackList, mSearchAdapter);

                    }else{
                        // Outside edit mode a track click re-runs the current query as a track
                        // search, and the result is played from mOnSearchCompleteCallback.
                        getSearchResults(mSearchString);

                    }
                    
                }
            }

        } else {
            AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
                    R.string.fw_dialog_ok_btn, mActivityContext);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        if (mSearchAdapter != null) {
            
            // Closes any dialog the search adapter opened, so it does not stay up after the
            // fragment stops.
            mSearchAdapter.dismissDialog();
            
        }
    }

    /**
     * Acts only while the fragment is attached; "media_info" moves the playing-track mark in the
     * search list, and every other notification is handed to the base class.
     */
    public void update(Observable observable, Object data) {  
        
        if(isAdded()){
        
            if(data.equals("media_info")){
                
                // The playing track comes from the hosting BaseActivity's player service; while
                // that service is null the mark is left unchanged.
                PlayerControllerService service = ((BaseActivity)mActivityContext).getPlayerService();
                if(service!=null){
                    
                    Track track = service.getPlayingTrack();
                    if(mSearchAdapter!=null){
                        
                        mSearchAdapter.setPlayingTrack(track);
                    }
                }
                
            }else {
                super.update(observable, data);
            }
            
        }
     
    }

    @Override
    public void updateFragmentOnPlaylistChanged() {
        
        // After a playlist edit, search rows are re-marked against the playlist and the search
        // list is redrawn.
        TidalUtils.highlightPlaylistTracks(mLstTidalMoods, mSearchCategoryList, mActivityContext, mSearchTrackList);
        
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }

    }
    
    protected void getSearchResults(String query) {

        mTaskTrack = new TidalsAsyncTask(mOnSearchCompleteCallback, mActivityContext);
        mTaskTrack.getTidalSearchResult("TRACKS", query, 20, 0);

    }

    /**
     * On success, plays the fetched tracks relative to mSelectedRowItem; a failed result shows
     * nothing. The local list shadows the field, so mSearchTrackList keeps the tracks of the last
     * category search.
     */
    private TidalsAsyncTask.IOnTidalAsyncComplete mOnSearchCompleteCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse result) {

            if (result.isSuccess()) {
                List<Track> mSearchTrackList = result.getTidalTrackList();
                TidalSearchHandler.playSearchTracks(mSelectedRowItem, mActivityContext, mSearchTrackList);

            }
        }

    };

    @Override
    protected void updateListOnNetworkChange() {
        
        // Both adapters are redrawn when they exist, whichever of them is installed on the list.
        if(mSearchAdapter!=null){
            mSearchAdapter.notifyDataSetChanged();
        }
        
        if(mCategoryAdapter!=null){
            mCategoryAdapter.notifyDataSetChanged();
        }
    }
    
}
