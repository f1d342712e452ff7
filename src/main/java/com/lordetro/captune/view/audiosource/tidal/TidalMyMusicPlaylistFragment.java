/*
 * Loads the user's own playlists and, unless the fragment is in add-to-playlist mode, their
 * favorite playlists, in pages of 20 through two separate async tasks. Both callbacks merge their
 * results into mFinalPlayList, sort it and refresh the adapter. Each callback also records the
 * server totals that the scroll handler compares with the offsets to fetch further pages. Removing
 * a favorite or changing a playlist track resets the offsets and list and reloads from the first
 * page.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.os.Bundle;
import android.widget.AbsListView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TidalMyMusicPlaylistFragment extends TidalBasePlaylistFragment
		implements ContextMenuHelper.IOnRemovalFromTidalFavorites, IOnTidalPlaylistTrackChanged {

	/**
	 * Running count of favorite playlists received across pages.
	 */
	private int mFavoriteListLoaded;
	private int mMyMusicListLoaded;
	/**
	 * Server-reported totals for own and favorite playlists, read by onScrollStateChanged to
	 * decide whether another page exists.
	 */
	private int mTotalMyPlaylist;
	private int mTotalFavoritePlaylist;
	/**
	 * Combined total that the list size is compared against before any further paging.
	 */
	private int mTotalCount;
	private static final String TAG = "TidalMyMusicPlaylistFragment";

	/**
	 * Merges favorites through a HashSet, which drops entries equal (by TidalPlaylistModel's
	 * equals/hashCode) to playlists already listed. The list is then sorted because set order is
	 * arbitrary.
	 */
	private TidalsAsyncTask.IOnTidalAsyncComplete mPlaylistFavoriteCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
		@Override
		public void onTaskCompletion(TidalResponse response) {
			if (null == response) {
				AppUtils.showAlert(R.string.tidal_nw_error_title,
						R.string.network_dialog_error_msg,
						R.string.fw_dialog_ok_btn, mActivityContext);
			} else if (!response.isSuccess()) {
				AppUtils.showAlert(R.string.tidal_nw_error_title,
						TidalUtils.getErrorMesssage(response.getSubStatus()),
						R.string.fw_dialog_ok_btn, mActivityContext);
			} else {
				mTotalFavoritePlaylist = response.getTotalNumberOfItems();
				Logger.d(TAG,
						" mPlaylistFavoriteCallback callback-->total item count is: "
								+ mTotalFavoritePlaylist);
				List<TidalPlaylistModel> mFavoritePlayList = response
						.getTidalPlayList();
				Set<TidalPlaylistModel> listSet = new HashSet<TidalPlaylistModel>();
				listSet.addAll(mFavoritePlayList);
				listSet.addAll(mFinalPlayList);
				mFinalPlayList.clear();
				mFinalPlayList.addAll(listSet);

				Collections.sort(mFinalPlayList);
				mPlayListAdapter.notifyDataSetChanged();
				mFavoriteListLoaded = mFavoriteListLoaded
						+ mFavoritePlayList.size();
				// For example, 35 own playlists and 12 favorites give a total of 47.
				mTotalCount = mTotalFavoritePlaylist + mTotalMyPlaylist;
			}
		}
	};

	/**
	 * Appends own playlists without removing duplicates, so mFinalPlayList must be cleared before
	 * any reload from offset 0.
	 */
	private TidalsAsyncTask.IOnTidalAsyncComplete mPlaylistCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
		@Override
		public void onTaskCompletion(TidalResponse response) {
			Logger.d(TAG,
					"IOnTidalAsyncComplete-- mPlaylistCallback callback ");
			if (null == response) {
				AppUtils.showAlert(R.string.tidal_nw_error_title,
						R.string.network_dialog_error_msg,
						R.string.fw_dialog_ok_btn, mActivityContext);
			} else if (!response.isSuccess()) {
				AppUtils.showAlert(R.string.tidal_nw_error_title,
						TidalUtils.getErrorMesssage(response.getSubStatus()),
						R.string.fw_dialog_ok_btn, mActivityContext);
			} else {
				List<TidalPlaylistModel> mMyPlaylist = response
						.getTidalPlayList();
				mTotalMyPlaylist = response.getTotalNumberOfItems();
				mMyMusicListLoaded = mMyMusicListLoaded + mMyPlaylist.size();
				mFinalPlayList.addAll(mMyPlaylist);

				Collections.sort(mFinalPlayList);
				mPlayListAdapter.notifyDataSetChanged();
				// In add-to-playlist mode favorites are never requested, so only the own-playlist
				// total counts.
				if(mIsForAddToPlaylist) {
					mTotalCount = mTotalMyPlaylist;
				}

			}
		}
	};

	/**
	 * Every instance created here gets "AddToPlaylist" set to true, alongside the title, request
	 * type and edit-mode flag.
	 */
	public static TidalMyMusicPlaylistFragment getInstance(
			TidalRequestType type, String title, boolean isPlaylistEditMode) {
		Bundle mBundle = new Bundle();
		mBundle.putString("category_name", title);
		mBundle.putSerializable("request_type", type);
		mBundle.putBoolean("PlaylistEditMode", isPlaylistEditMode);
		mBundle.putBoolean("AddToPlaylist", true);
		TidalMyMusicPlaylistFragment mTidalCategoryListFragment = new TidalMyMusicPlaylistFragment();
		mTidalCategoryListFragment.setArguments(mBundle);
		return mTidalCategoryListFragment;
	}

	@Override
	protected void callAsyncTask(boolean showProgressBar) {
		if (AppUtils.isNetworkConnected(mActivityContext)) {
			Logger.d(TAG,
					"callAsynctask()-- Trying to get all Playlist-TidalsAsyncTask  call");
			// Search mode only fetches search results and skips both playlist requests.
			if (mInSearchMode) {
				getSearchResults(showProgressBar);
				return;
			}
			
			// Both requests share mPlaylistTask, so after this block the field holds the favorite
			// task when one is started.
			callMyPlaylistAsncyTask(showProgressBar);
			if (!mIsForAddToPlaylist)
				callMyFavoriteAsyncTask(showProgressBar);
		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg, R.string.fw_dialog_ok_btn,
					mActivityContext);
		}
	}

	private void callMyFavoriteAsyncTask(boolean showProgressBar) {
		mPlaylistTask = new TidalsAsyncTask(mPlaylistFavoriteCallback,
				mActivityContext);
		mPlaylistTask.setProgressBarVisibilty(showProgressBar);
		mPlaylistTask
				.getPlaylist(TidalRequestType.REQUEST_MY_MUSIC_PLAYLIST_FAVORITE,
						mCategoryName, 20, mOffsetFavorite);
		// The offset advances when the request is sent, not when it completes. The first call uses
		// offset 0 and the next one uses 20.
		mOffsetFavorite += 20;
	}

	private void callMyPlaylistAsncyTask(boolean showProgressBar) {
		mPlaylistTask = new TidalsAsyncTask(mPlaylistCallback, mActivityContext);
		mPlaylistTask.setProgressBarVisibilty(showProgressBar);
		mPlaylistTask.getPlaylist(mRequestType, mCategoryName,
				20, mOffset);
		mOffset += 20;
		Logger.d(TAG, "Check Request Type:**" + mRequestType);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is only checked when scrolling stops, not on every scroll step.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int listCount;
			listCount = mPlayListAdapter.getCount();
			if (mInSearchMode
					|| mRequestType == TidalRequestType.REQUEST_TIDAL_SEARCH)
				return;
			

			// Fetches more only when the last row is visible and fewer rows are shown than the
			// combined total. For example, with totals of 35 own and 12 favorites after the first
			// pages, mOffset 20 < 35 fetches own playlists at offset 20, while mOffsetFavorite 20
			// ≥ 12 skips favorites.
			if ((mLstTidalMoods.getLastVisiblePosition() == listCount - 1)
					&& (listCount < mTotalCount)) {
				if (mOffset < mTotalMyPlaylist) {
					Logger.d(TAG,
							"Calling Asynctask for mMyMusicListLoaded");
					callMyPlaylistAsncyTask(true);
				}

				if (mOffsetFavorite < mTotalFavoritePlaylist) {
					Logger.d(TAG,
							"Calling Asynctask for mFavoriteListLoaded");
					callMyFavoriteAsyncTask(true);
				}
			}
		}
	}

	@Override
	public void onRemoveFromTidalFavorite() {
		refreshUI();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume()");
		// Registers this fragment again on each resume so that removals from favorites reach
		// onRemoveFromTidalFavorite.
		if (mPlayListAdapter != null)
			mPlayListAdapter.setListenerForRemoveFromTidalFavorite(this);
	}

	@Override
	public void onMyPlaylistTrackChanged() {
		refreshUI();
		
	}
	
	private void refreshUI(){
		// Skipped when the fragment is not attached, since the reload needs the activity context.
		// Both offsets are reset and the list is cleared so the reload starts at page 0 without
		// appending duplicates.
		if (isAdded()) {
			mOffsetFavorite = 0;
			mOffset = 0;
			mFinalPlayList.clear();
			callAsyncTask(true);
		}
	}

	@Override
	protected void updateListOnNetworkChange() {
		if (mPlayListAdapter != null) {
			mPlayListAdapter.notifyDataSetChanged();
		}
	}
}
