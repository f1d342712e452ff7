/*
 * Shows a fixed list of four library categories (playlists, artists, albums, tracks) and turns a
 * tap into a request type that is passed to the host activity through mCallBackActivity. The view
 * is inflated once, and the same adapter is put back when search mode ends. When the list holds a
 * TidalSearchAdapter instead, taps go to handleOnclickInSearchMode. Every tap first checks the
 * network and shows an alert when offline.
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
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalCategoryModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.util.ArrayList;

public class TidalMyMusicHomeFragment extends TidalBaseSearchFragment
		implements AdapterView.OnItemClickListener {
	private ArrayList<TidalCategoryModel> mMyMusicList;
	private TidalMusicHomeAddapter mCategoryAdapter;
	private View mFragmentTidalMyMusicHome;

	/**
	 * Stores the edit-mode flag in the fragment arguments under "PlaylistEditMode", where
	 * onCreateView reads it back, so it survives the framework recreating the fragment.
	 */
	public static Fragment getInstance(boolean isPlaylistEditMode) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("PlaylistEditMode", isPlaylistEditMode);
		Fragment fragment = new TidalMyMusicHomeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Repeated calls return the cached view, so the category list, adapter and click listener
		// are built only once per instance.
		if (mFragmentTidalMyMusicHome != null)
			return mFragmentTidalMyMusicHome;
		if (getArguments() != null) {
			mIsPlaylistEditMode = getArguments().getBoolean(
					"PlaylistEditMode");
		}
		mFragmentTidalMyMusicHome = inflater.inflate(
				R.layout.fragment_audio_source, container, false);
		mLstTidalCategory = (ListView) mFragmentTidalMyMusicHome
				.findViewById(R.id.lst_audiosource);
		mLstTidalCategory.setOnItemClickListener(this);
		// The list must exist before the adapter is built, because the adapter receives this list.
		createTidalCategoryList();
		mCategoryAdapter = new TidalMusicHomeAddapter(mActivityContext,
				R.layout.audio_source_library_row, mMyMusicList);
		mLstTidalCategory.setAdapter(mCategoryAdapter);
		return mFragmentTidalMyMusicHome;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (AppUtils.isNetworkConnected(mActivityContext)) {
			// The adapter currently set on the list tells browse mode from search mode.
			if (mLstTidalCategory.getAdapter() instanceof TidalMusicHomeAddapter) {
				TidalCategoryModel categoryModel = mCategoryAdapter
						.getItem(position);
				String categoryName = categoryModel.getName();
				// Stays null for any category type other than the four built in
				// createTidalCategoryList, and is passed on as null in that case.
				TidalRequestType requestType = null;
				switch (categoryModel.getCategoryType()) {
				case TYPE_TIDAL_PLAYLIST:
					requestType = TidalRequestType.REQUEST_MY_MUSIC_PLAYLIST;
					break;

				case TYPE_TIDAL_ARTIST:
					requestType = TidalRequestType.REQUEST_MY_MUSIC_ARTISTS;
					break;

				case TYPE_TIDAL_ALBUM:
					requestType = TidalRequestType.REQUEST_MY_MUSIC_ALBUMS;
					break;

				case TYPE_TIDAL_TRACK:
					requestType = TidalRequestType.REQUEST_MY_MUSIC_TRACKS;
					break;

				default:
					break;
				}
				// The literal 2 is passed unchanged to the host activity along with the category
				// name.
				mCallBackActivity.onTidalCategoryClick(categoryName,
						requestType, 2);
			} else if (mLstTidalCategory.getAdapter() instanceof TidalSearchAdapter) {
				TidalCategoryDetailModel categoryDetailModel = (TidalCategoryDetailModel) parent
						.getItemAtPosition(position);
				handleOnclickInSearchMode(categoryDetailModel, position);
			}
		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg, R.string.fw_dialog_ok_btn,
					mActivityContext);
		}
	}

	/**
	 * The order of insertion sets the list positions. For example, tapping position 2 reads the
	 * albums entry and sends REQUEST_MY_MUSIC_ALBUMS.
	 */
	private void createTidalCategoryList() {
		mMyMusicList = new ArrayList<TidalCategoryModel>();

		TidalCategoryModel category = new TidalCategoryModel();
		category.setName(getString(R.string.tidal_category_play));
		category.setCategoryType(MusicCategoryType.TYPE_TIDAL_PLAYLIST);
		mMyMusicList.add(category);

		category = new TidalCategoryModel();
		category.setName(getString(R.string.local_lib_artists));
		category.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST);
		mMyMusicList.add(category);

		category = new TidalCategoryModel();
		category.setName(getString(R.string.local_lib_albums));
		category.setCategoryType(MusicCategoryType.TYPE_TIDAL_ALBUM);
		mMyMusicList.add(category);

		category = new TidalCategoryModel();
		category.setName(getString(R.string.tidal_tracks_header));
		category.setCategoryType(MusicCategoryType.TYPE_TIDAL_TRACK);
		mMyMusicList.add(category);
	}

	@Override
	public void updateFragmentOnSearch(String text) {
		handleSearch(text);
	}

	@Override
	protected void setUiToInitialstate() {
		mInSearchMode = false;
		mLstTidalCategory.setAdapter(mCategoryAdapter);
	}

	@Override
	protected void updateListOnNetworkChange() {
		// Null check, because this can run before onCreateView has created the adapter.
		if (mCategoryAdapter != null) {
			mCategoryAdapter.notifyDataSetChanged();
		}
	}
}
