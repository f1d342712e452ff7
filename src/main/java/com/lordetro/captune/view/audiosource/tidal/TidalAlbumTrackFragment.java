/*
 * Lists the tracks of one album passed in the arguments, under a header showing its title, track
 * count, cover and a menu button, and also searches tracks. The fragment is its own
 * TidalsAsyncTask callback for both album pages and searches. onTaskCompletion branches on
 * mInSearchMode: album pages are appended to mListTrack behind mAlbumTrackAdapter, while search
 * results replace mSearchListTrack behind mTrackListAdapter and hide the header. Album pages hold
 * 20 tracks and are requested when the view is created and when the list is scrolled to its end.
 * getTrackAdapter tells the base class which of the two adapters is showing.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalAlbumModel;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.AlertMenu;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.TrackAdapter;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;

import java.util.List;
import java.util.Observable;

/**
 * Album Tracks Fragement when user selects an Album from Albuums Fragment show
 * all the aval tracks
 */
public class TidalAlbumTrackFragment extends TidalBaseTrackFragment implements TidalsAsyncTask.IOnTidalAsyncComplete {

	private static final String TAG = "TidalAlbumTrackFragment";
	private TextView mTxtPlayListName;
	/**
	 * Read from the arguments in onCreate. onCreateView dereferences it, so the arguments must
	 * carry it.
	 */
	private TidalCategoryDetailModel mAlbumModel;
	private ImageView mImgMore;
	private AlertMenu mMenu;
	private View mViewHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()-- ");
		final Bundle categoryInfo = this.getArguments();
		if (categoryInfo != null)
			mAlbumModel = (TidalAlbumModel) categoryInfo
					.getSerializable("get_album_model");
		// Passed to the album adapter in onCreateView.
		mIsAlbumTracks= true;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Called first, because the lookups below read mFragmentTidalTrack and mLstTidalTracks.
		super.onCreateView(inflater, container, savedInstanceState);

		mViewHeader = mFragmentTidalTrack
				.findViewById(R.id.header_View);
		mFragmentTidalTrack
		.findViewById(R.id.view_divider_header).setVisibility(View.VISIBLE);		
		mTxtPlayListName =(TextView)mViewHeader.findViewById(R.id.txt_tittle);
		TextView textViewTracksNumber = (TextView)mViewHeader.findViewById(R.id.txt_tracks_number);
		ImageView mImgAlbumCover = (ImageView) mViewHeader
				.findViewById(R.id.img_audiosource_cover);
		
		mAlbumTrackAdapter = new TrackAdapter(mActivityContext,
				R.layout.list_row_tidal_album_tracks, mListTrack,
				MusicCategoryType.TYPE_ALL_SONG, mIsPlaylistEditMode,
				mIsAlbumTracks);

		mLstTidalTracks.setAdapter(mAlbumTrackAdapter);
		mTxtPlayListName.setText(mAlbumModel.getTitle());
		// The tracks_amount_of format string is filled with the album's track count.
		textViewTracksNumber.setText(String.format(
				getString(R.string.tracks_amount_of),
				mAlbumModel.getNumberOfTrack()));
		ImageHttpLoader mImgLoader = new ImageHttpLoader(mActivityContext);
		mImgLoader.displayImage(mAlbumModel.getImageUrl(), mImgAlbumCover,
				false);

		mViewHeader.setVisibility(View.VISIBLE);
		mImgMore = (ImageView) mViewHeader
				.findViewById(R.id.img_audiosource_edit);
		setMenuListener();
		// The first page is requested only after the adapter is attached, so the response lands in
		// a list that is already shown.
		callAsyncTask(true);
		return mFragmentTidalTrack;
	}

	/**
	 * Every tap on the header's menu button builds a new album context menu. The chosen item goes
	 * to ContextMenuHelper with mRequestType and mIdCategory, and the tracks it fetches are
	 * handled by onFetchingTracks with that item's id.
	 */
	private void setMenuListener() {
		mImgMore.setEnabled(true);
		AppUtils.setInactiveFilter(mImgMore);
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An open menu is closed first so two menus never stack.
				if (mMenu != null && mMenu.isShowing()) {
					mMenu.dismiss();
				}
				mMenu = new AlertMenu(getContext(), v);
				mAlbumTrackAdapter.notifyDataSetChanged();
				ContextMenuHelper.createTidalContextMenu(mMenu,
						MusicCategoryType.TYPE_TIDAL_ALBUM, null);
				mMenu.show();
				mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
					@Override
					public boolean OnMenuClick(final TextView item) {
						ContextMenuHelper.handleTidalContextMenu(getContext(),
								mRequestType, mIdCategory, item,
								new TidalsAsyncTask.IOnTidalAsyncComplete() {
									@Override
									public void onTaskCompletion(
											final TidalResponse response) {
										ContextMenuHelper.onFetchingTracks(
												getContext(), response,
												item.getId());
									}
								});
						mMenu.dismiss();
						return true;
					}
				});
			}
		});

	}

	/**
	 * Example: with mOffset 0, the album's tracks 0 to 19 are requested and mOffset becomes 20.
	 * With no network, only an alert is shown and the offset is unchanged.
	 */
	@Override
	protected void callAsyncTask(boolean isProgressBarVisible) {

		if (AppUtils.isNetworkConnected(mActivityContext)) {

			mTaskTrack = new TidalsAsyncTask(this, mActivityContext);
			mTaskTrack.setProgressBarVisibilty(isProgressBarVisible);
			mTaskTrack.getTracks(TidalRequestType.REQUEST_ALBUM_TRACKS,
					mAlbumModel.getId(), 20, mOffset);
			mOffset += 20;

		} else {

			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, mActivityContext);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// In edit mode the click goes to hanldeOnClickInPlaylistMode and the search adapter is
		// redrawn if it exists. Otherwise the track at that position goes to
		// addTracksToCurrentPlaylist.
		if (mIsPlaylistEditMode) {
			hanldeOnClickInPlaylistMode(position);
			if(mTrackListAdapter!=null){
				mTrackListAdapter.notifyDataSetChanged();
			}
		} else {
			addTracksToCurrentPlaylist(position);

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			final int itemCount = mAlbumTrackAdapter.getCount();
			// When user try to fetch more info And have search results
			if (mInSearchMode || mRequestType==TidalRequestType.REQUEST_TIDAL_SEARCH) {
				return;
			}

			// Example: 20 tracks loaded, total 35, last visible row 19, mOffset 20, so offset 20
			// is requested. At 35 loaded, 35 < 35 fails and paging stops.
			if (mLstTidalTracks.getLastVisiblePosition() == itemCount - 1
					&& itemCount < mTotalTrackCount
					&& mOffset < mTotalTrackCount) {
				// end reached, call a new server call
				callAsyncTask(true);
			}

		}

	}
	
	
	@Override
	public void updateFragmentOnSearch(String searchString) {
		
		// When mSearchCalled is set, this call only resets it and ignores the string.
		if (mSearchCalled) {
			mSearchCalled = false;
			return;
		}
		mSearchString=searchString;
		cancelSearchTask();
		// An empty or one-character string restores the album view; two or more characters start a
		// track search without a progress bar.
		if(TextUtils.isEmpty(searchString) || searchString.length()==1){
			setUiToInitialstate();
			return;
		}else if(searchString.length()>=2){
			mInSearchMode=true;
			getSearchResults(searchString,false);
		}		
	
	}
	
	private void setUiToInitialstate() {
		mInSearchMode=false;
		mViewHeader.setVisibility(View.VISIBLE);
		// Setting the album adapter again swaps the search results out. mListTrack was never
		// changed, so the loaded pages reappear.
		mLstTidalTracks.setAdapter(mAlbumTrackAdapter);
		
	}
	@Override
	public void onTaskCompletion(TidalResponse tidalResponse) {
		if (tidalResponse != null && tidalResponse.isSuccess()) {
			Logger.e(TAG, "onTaskCompletion-mInSearchMode:="+mInSearchMode);
			final List<Track> listTrack = tidalResponse.getTidalTrackList();
			// The mode is read when the response arrives, so a search answer fills the search list
			// even if it was requested as a page.
			if(mInSearchMode){
				mViewHeader.setVisibility(View.GONE);
				// Clearing before adding makes each search replace the previous results. The
				// search adapter is created once and then reused.
				mSearchListTrack.clear();
				mSearchListTrack.addAll(listTrack);
				if(mTrackListAdapter==null){
					mTrackListAdapter=new TrackAdapter(mActivityContext, R.layout.list_row_track,
							mSearchListTrack, MusicCategoryType.TYPE_ALL_SONG,mIsPlaylistEditMode);
				}
				mLstTidalTracks.setAdapter(mTrackListAdapter);
				
			}else{
				// Only album responses set the total, so searches never change when paging stops.
				mTotalTrackCount = tidalResponse.getTotalNumberOfItems();
				mListTrack.addAll(listTrack);
				if(mAlbumTrackAdapter!=null){
					mAlbumTrackAdapter.notifyDataSetChanged();
				}
			}
			highlightPlaylistTracks();

		} else {
			// The page was not loaded, so the offset goes back and the page is requested again.
			if (!mInSearchMode) {
				mOffset = mOffset - 20;
			}

			// A null response falls back to the generic network message, since it has no
			// sub-status to look up.
			AppUtils.showAlert(
					R.string.tidal_nw_error_title,
					tidalResponse == null ? R.string.network_dialog_error_msg
							: TidalUtils.getErrorMesssage(tidalResponse.getSubStatus()),
					R.string.fw_dialog_ok_btn, mActivityContext);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.e(TAG, "onResume()->TidalAlbumTrackFragment");
		if(mAlbumTrackAdapter!=null){
			mAlbumTrackAdapter.notifyDataSetChanged();
			mAlbumTrackAdapter
			.setListenerForRemoveFromTidalFavorite(TidalAlbumTrackFragment.this);
		}
	}

	@Override
	protected TrackAdapter getTrackAdapter() {
		// Returns whichever adapter is currently shown, following mInSearchMode.
		if(mInSearchMode){
			return mTrackListAdapter;
		}else{
			return mAlbumTrackAdapter;
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(isAdded()){
			// data must be non-null here. A "media_info" notice redraws only the visible adapter;
			// any other notice goes to the base class.
			if(data.equals("media_info")){
				if(mInSearchMode && mTrackListAdapter!=null){
					mTrackListAdapter.notifyDataSetChanged();	
				}else if(mAlbumTrackAdapter!=null){
					mAlbumTrackAdapter.notifyDataSetChanged();
				}
			}else{
				super.update(observable, data);
			}
		}
	}
	@Override
	protected void updateListOnNetworkChange() {
		   if (mTrackListAdapter != null) {
			  mTrackListAdapter.notifyDataSetChanged();
		   }
           if(mAlbumTrackAdapter!=null){
        	   mAlbumTrackAdapter.notifyDataSetChanged();
		   }
           // The title is recolored only while the header is visible: the contrast color when
           // Wi-Fi or mobile data is connected, the inactive color otherwise.
           if (mViewHeader != null) {
				if (mViewHeader.getVisibility() == View.VISIBLE) {
					if (AppUtils.IsWifiEnabled(mActivityContext)
							|| AppUtils.isConnectedMobile(mActivityContext)) {
						mTxtPlayListName.setTextColor(Color
								.parseColor(AppThemeUtils.smContractColor));
					} else {
						mTxtPlayListName
								.setTextColor(Color
										.parseColor(AppThemeUtils.smThemeImgInactiveColor));
					}
				}
			}
	}

	/**
	 * Any pending task is cancelled first; a search asks for up to 100 tracks at mSearchOffset.
	 */
	protected void getSearchResults(String searchString, boolean showProgresss) {
		cancelSearchTask();
		mTaskTrack = new TidalsAsyncTask(this, mActivityContext);
		mTaskTrack.setProgressBarVisibilty(showProgresss);
		mTaskTrack.getTidalSearchResult("TRACKS",
				searchString, 100, mSearchOffset);
	}
	
	 @Override
	public void onStop() {
		// The search adapter's dialog is dismissed before the base class stops.
		if(mTrackListAdapter!=null){
		    	mTrackListAdapter.dismissDialog();
		}
	    super.onStop();
	}

}
