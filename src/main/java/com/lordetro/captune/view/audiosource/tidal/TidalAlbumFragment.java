/*
 * Shows a paged list of albums requested through TidalsAsyncTask, plus an album search whose
 * results temporarily replace that list. onCreate reads the request type, name and edit mode from
 * the arguments and asks for the first page. mAlbumCallback appends each page to mListTidalAlbum
 * and hands the whole list to the adapter. Scrolling to the last row asks for the next page while
 * fewer albums are loaded than the reported total. mOffset moves forward 20 when a page is
 * requested and back 20 when that page fails or its task is cancelled. Search results go to the
 * adapter through mAlbumSearchCallback without touching mListTidalAlbum, so leaving search
 * restores every loaded page.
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
import com.lordetro.captune.controller.tidal.TidalAlbumModel;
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

public class TidalAlbumFragment extends TidalBaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ContextMenuHelper.IOnRemovalFromTidalFavorites,
		ITidalSearchInterface {

	private static final String TAG = "TidalAlbumFragment";

	private String mAlbumName;
	private View mFragmentViewTidalAlbum;
	private ListView mLstTidalAlbums;
	private TidalAlbumAdapter mAlbumListAdapter;
	/**
	 * Every album page loaded so far in browse mode. The adapter is built on this list, and it is
	 * kept unchanged while search results are on screen.
	 */
	private List<TidalCategoryDetailModel> mListTidalAlbum = new ArrayList<>();
	private boolean mIsPlaylistEditMode;
	/**
	 * Start index of the next page to request. For REQUEST_TIDAL_SEARCH it is neither used nor
	 * advanced.
	 */
	private int mOffset;
	private TidalRequestType mRequestType;
	private ITidalTracklistListener mAlbumTrackListener;
	/**
	 * Total reported by the last successful page. It stays zero until the first page arrives, so
	 * the itemCount < mTotalAlbumCount test blocks scroll paging before then.
	 */
	private int mTotalAlbumCount;
	private boolean mInSearchMode;
	private String mSearchString;
	/**
	 * Holds the latest task, whether it is a paging request or a search, so cancelSearchTask can
	 * cancel whichever one is pending.
	 */
	private TidalsAsyncTask mAlbumTask;
	private int mSearchOffset;

	/**
	 * Packs the arguments under the keys that onCreate reads back, so the key strings in both
	 * places must match.
	 */
	public static TidalAlbumFragment getInstance(TidalRequestType mRequestType,
			String mAlbumName, boolean mIsPlaylistEditMode) {
		Bundle args = new Bundle();
		args.putString("category_name", mAlbumName);
		args.putSerializable("request_type", mRequestType);
		args.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);

		TidalAlbumFragment fragment = new TidalAlbumFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement ITidalTracklistListener. Checking here fails at attach time with
		// a clearer message, and lets onItemClick call the listener without a check.
		try {
			// Saving the context, to discuss back to parent activity
			mAlbumTrackListener = (ITidalTracklistListener) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement ITidalTracklistListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate()-- called");
		super.onCreate(savedInstanceState);

		final Bundle categoryInfo = this.getArguments();
		if (categoryInfo != null) {
			mAlbumName = categoryInfo.getString("category_name");
			mRequestType = (TidalRequestType) categoryInfo
					.getSerializable("request_type");
			mIsPlaylistEditMode = categoryInfo
					.getBoolean("PlaylistEditMode");
		}

		// The first page is requested in onCreate, which runs once per fragment instance, rather
		// than in onCreateView, which can run again whenever the view is rebuilt.
		callAsyncTask(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.i(TAG, "onCreateView()- called");
		// Restoring instance
		if (mFragmentViewTidalAlbum != null) {
			return mFragmentViewTidalAlbum;
		}

		mFragmentViewTidalAlbum = inflater.inflate(
				R.layout.fragment_tidal_moods_playlist, container, false);

		mLstTidalAlbums = (ListView) mFragmentViewTidalAlbum
				.findViewById(R.id.lst_tidal_playlists);
		mLstTidalAlbums.setOnItemClickListener(this);
		mLstTidalAlbums.setOnScrollListener(this);

		mAlbumListAdapter = new TidalAlbumAdapter(mActivityContext, 0,
				mListTidalAlbum, mIsPlaylistEditMode, mRequestType, true);
		mLstTidalAlbums.setAdapter(mAlbumListAdapter);
		return mFragmentViewTidalAlbum;

	}

	/**
	 * Example: the first call requests 20 albums from offset 0 and leaves mOffset at 20; the next
	 * call requests offset 20 and leaves it at 40. A search request asks for up to 100 results at
	 * mSearchOffset and leaves mOffset alone. With no network, only an alert is shown.
	 */
	private void callAsyncTask(boolean isProgressBarVisible) {
		if (AppUtils.isNetworkConnected(mActivityContext)) {
			Logger.d(TAG,
					"callAsynctask()-- Trying to get all Albums-TidalsAsyncTask call");

			mAlbumTask = new TidalsAsyncTask(mAlbumCallback, mActivityContext);
			mAlbumTask.setProgressBarVisibilty(isProgressBarVisible);
			if (mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH) {

				mAlbumTask.getTidalSearchResult("ALBUMS",
						mAlbumName, 100, mSearchOffset);
			} else {
				mAlbumTask.getAlbums(mRequestType, mAlbumName,
						20, mOffset);
				mOffset += 20;
			}
		} else {
			Logger.d(TAG, "Total Playlist Count" + mTotalAlbumCount);
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, mActivityContext);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		boolean isNetWorkExist = AppUtils
				.isNetworkConnected(mActivityContext);
		if (isNetWorkExist) {

			// The item is read from the adapter rather than from mListTidalAlbum, so a click
			// during search returns the search result that is on screen.
			TidalCategoryDetailModel tidalAlbumModel = mAlbumListAdapter
					.getItem(position);
			mAlbumTrackListener.onTidalPlayListClick(tidalAlbumModel);

		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, mActivityContext);
		}

	}

	// Defining Call back for Server Call
	private TidalsAsyncTask.IOnTidalAsyncComplete mAlbumCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
		@Override
		public void onTaskCompletion(TidalResponse tidalResponse) {

			Logger.d(TAG, "albumCallBack recieved in TidalAlbumFragment");
			// A null response is ignored: no alert is shown and the offset is not moved back.
			if (tidalResponse != null && tidalResponse.isSuccess()) {

				List<TidalAlbumModel> listTidalAlbum = tidalResponse
						.getListTidalAlbum();
				mTotalAlbumCount = tidalResponse.getTotalNumberOfItems();
				// addAll appends, so each page follows the earlier ones, and the adapter receives
				// the whole list.
				mListTidalAlbum.addAll(listTidalAlbum);
				mAlbumListAdapter.updateAlbumList(mListTidalAlbum);

			} else if (tidalResponse != null) {
				// The page was not loaded, so the offset goes back and the page is requested again.
				if (mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
					// Search requests never advanced the offset, so there is nothing to give back
					// for them.
					mOffset = mOffset - 20;
				}

				AppUtils.showAlert(
						R.string.tidal_nw_error_title,
						TidalUtils.getErrorMesssage(tidalResponse
								.getSubStatus()), R.string.fw_dialog_ok_btn,
						mActivityContext);
			}

		}
	};
	
	/**
	 * Passes search results straight to the adapter, leaving mListTidalAlbum and mTotalAlbumCount
	 * as the paging left them.
	 */
	private TidalsAsyncTask.IOnTidalAsyncComplete mAlbumSearchCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

		@Override
		public void onTaskCompletion(TidalResponse tidalResponse) {
	
			Logger.d(TAG, "mAlbumSearchCallback recieved in TidalAlbumFragment");
			if (tidalResponse!=null && tidalResponse.isSuccess()) {

				List<TidalAlbumModel> listTidalAlbum = tidalResponse.getListTidalAlbum();
				mAlbumListAdapter.updateAlbumList(listTidalAlbum);

			} else if (tidalResponse != null) {

				AppUtils.showAlert(
						R.string.tidal_nw_error_title,
						TidalUtils.getErrorMesssage(tidalResponse
								.getSubStatus()), R.string.fw_dialog_ok_btn,
						mActivityContext);
			}

		}
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			final int itemCount = mAlbumListAdapter.getCount();
			//For not More calling AsyncTask Whenever mSearchString Exits
			if(mInSearchMode || mRequestType==TidalRequestType.REQUEST_TIDAL_SEARCH)
					return;
			// Example: 40 albums loaded, total 55, last visible row 39, mOffset 40, so offset 40
			// is requested. Once all 55 are loaded, 55 < 55 fails and paging stops.
			if (mLstTidalAlbums.getLastVisiblePosition() == itemCount - 1
					&& itemCount < mTotalAlbumCount
					&& mOffset < mTotalAlbumCount) {
				// end reached, call a new server call
				Logger.d(TAG,
						"onScrollStateChanged()-Calling Asynctask for Playlist");
				callAsyncTask(true);
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRemoveFromTidalFavorite() {
		// Reload the album list from the start
		mOffset = 0;
		// The list is cleared because the callback appends, so the reload would otherwise follow
		// the old entries.
		mListTidalAlbum.clear();
		callAsyncTask(true);
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Set on every resume so the adapter reports favorite removals to this fragment, which
		// then reloads from offset 0.
		mAlbumListAdapter
				.setListenerForRemoveFromTidalFavorite(TidalAlbumFragment.this);
			
	}
	@Override
	public void updateFragmentOnSearch(String searchString) {
		// When mSearchCalled is set, this call only resets it and ignores the string.
		if (mSearchCalled) {
			mSearchCalled = false;
			return;
		}
		mSearchString=searchString;
		Logger.i(TAG, "updateFragmentOnSearch:="+searchString);
		// A task for an earlier string, or a pending page, is cancelled before the new search
		// starts.
		cancelSearchTask();
		// Example: "" or "a" leaves search mode and shows the loaded albums again; "ab" starts a
		// search for up to 100 albums without a progress bar.
		if(TextUtils.isEmpty(searchString) || searchString.length()==1){
			setUiToInitialstate();
			return;
		}else if(searchString.length()>=2){
			mInSearchMode=true;
			mAlbumTask=new TidalsAsyncTask(mAlbumSearchCallback, mActivityContext);
			mAlbumTask.setProgressBarVisibilty(false);
			mAlbumTask.getTidalSearchResult("ALBUMS", searchString, 100, mSearchOffset);
		}
	  }
	
	 private void setUiToInitialstate() {
		 Logger.e(TAG, "setUiToInitialstate:=");
		 mInSearchMode=false;
		 // Puts the browse pages back in the adapter, replacing any search results shown.
		 mAlbumListAdapter.updateAlbumList(mListTidalAlbum);
	 }
	
	@Override
	public void onSearchCompletion(ArrayList<TidalCategoryDetailModel>show_data) {
		
	}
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
	    if(mAlbumListAdapter!=null){
	    	mAlbumListAdapter.dismissDialog();
	    } 
	}

	@Override
	protected void updateListOnNetworkChange() {
		// The adapter exists only after onCreateView, so a network change before then does
		// nothing.
		if (mAlbumListAdapter != null) {
			mAlbumListAdapter.notifyDataSetChanged();
		}
	}

	protected void cancelSearchTask(){
		Logger.e(TAG, "cancelSearchTask()");
		// A task is cancelled only once, and cancel(true) also allows the running work to be
		// interrupted. A cancelled paging request gives back its page so it is requested again.
		if (mAlbumTask != null && !mAlbumTask.isCancelled()) {
			  // If cancel reports that the task had already finished, its page was delivered and
			  // the offset stays. Search tasks never advanced the offset.
			  if (mAlbumTask.cancel(true) && !mInSearchMode
					  && mRequestType != TidalRequestType.REQUEST_TIDAL_SEARCH) {
				  mOffset -= 20;
			  }
		}
	}

}
