/*
 * Builds the Tidal home screen: a ListView of five fixed category rows, each tagged with a
 * MusicCategoryType. A tap on a category row becomes a TidalRequestType, which is reported to the
 * inherited callback activity along with the row's name. While a TidalSearchAdapter is on the
 * list, taps go to the inherited search-mode handler instead. Search queries go to the inherited
 * search handling, and setUiToInitialstate puts the category adapter back on the list. The
 * inflated view and the category adapter are kept in fields, so later onCreateView calls reuse
 * them.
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
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.util.ArrayList;
import java.util.List;

public class TidalHomeFragment extends TidalBaseSearchFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "TidalHomeFragment";
	/**
	 * Built once in updateTidalCategoryList and reused when search mode ends, so the list can swap
	 * between it and the search adapter without rebuilding the rows.
	 */
	private TidalCategoryAdapter mCategoryAdapter;
	/**
	 * Cached root view; once it is set, onCreateView returns it as is, which keeps the list, its
	 * adapter and its selection when the view is created again.
	 */
	private View mFragmentViewTidalHome;

	/**
	 * This method will get an instance of the {@link TidalHomeFragment}
	 * 
	 * @param isPlaylistEditMode
	 *            {@link boolean}
	 * @return {@link Fragment}
	 */

	public static Fragment getInstance(boolean isPlaylistEditMode) {
		// The edit-mode flag travels in the arguments Bundle under the key "PlaylistEditMode", and
		// onCreateView reads it back from there.
		Bundle args = new Bundle();
		args.putBoolean("PlaylistEditMode",
				isPlaylistEditMode);
		Fragment fragment = new TidalHomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.i(TAG, "onCreateView()");

		if (null != mFragmentViewTidalHome) {
			return mFragmentViewTidalHome;
		}
		// Missing arguments leave mIsPlaylistEditMode at its inherited value.
		Bundle bundle = getArguments();
		if (null != bundle) {
			mIsPlaylistEditMode = bundle
					.getBoolean("PlaylistEditMode");
		}
		mFragmentViewTidalHome = inflater.inflate(
				R.layout.fragment_audio_source, container, false);
		mLstTidalCategory = (ListView) mFragmentViewTidalHome
				.findViewById(R.id.lst_audiosource);
		// Must run after mLstTidalCategory is assigned, because it sets the adapter and the click
		// listener on that list.
		updateTidalCategoryList();
		return mFragmentViewTidalHome;

	}

	/**
	 * This method will update the tidal List with the categories
	 */
	private void updateTidalCategoryList() {

		TidalCategoryModel categoryModel = null;
		List<TidalCategoryModel> categories = new ArrayList<TidalCategoryModel>();

		// Rows appear on screen in the order they are added here. onItemClick reads the type from
		// the model, not from the position, so reordering needs no change there.
		categoryModel = new TidalCategoryModel();
		categoryModel.setName(getString(R.string.tidal_category_new));
		categoryModel.setIcon(R.drawable.source_tidal_whatsnew);
		categoryModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_WHATS_NEW);
		categories.add(categoryModel);

		// Rising is the only entry that passes a color resource to this constructor and then sets
		// its icon separately; the other constructed entries pass a drawable as the second
		// argument.
		categoryModel = new TidalCategoryModel(getResources().getString(
				R.string.tidal_category_rising), R.color.transparent);
		categoryModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_RISING);
		categoryModel.setIcon(R.drawable.source_tidal_rising);
		categories.add(categoryModel);

		categoryModel = new TidalCategoryModel(getResources().getString(
				R.string.tidal_category_play), R.drawable.source_tidal_playlist);
		categoryModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_PLAYLIST);
		categories.add(categoryModel);

		categoryModel = new TidalCategoryModel(getResources().getString(
				R.string.tidal_category_genre), R.drawable.source_tidal_genre);
		categoryModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_GENRE);
		categories.add(categoryModel);

		categoryModel = new TidalCategoryModel(getResources().getString(
				R.string.tidal_category_my), R.drawable.source_tidal_mymusic);
		categoryModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_MY_MUSIC);
		categories.add(categoryModel);

		mCategoryAdapter = new TidalCategoryAdapter(mActivityContext,
				0, categories);
		mLstTidalCategory.setAdapter(mCategoryAdapter);
		mLstTidalCategory.setOnItemClickListener(TidalHomeFragment.this);

	}

	/**
	 * This method handles the functionality for the on click actions over the
	 * tidal home screen
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Each tap is checked for connectivity first; an offline tap only shows the alert and
		// neither selects a row nor calls back.
		if (AppUtils.isNetworkConnected(mActivityContext)) {
			if (mLstTidalCategory.getAdapter() instanceof TidalCategoryAdapter) {
				TidalCategoryModel categoryModel = null;
				TidalRequestType requestType = null;

				// The item is read from mCategoryAdapter rather than from parent, which matches
				// because this branch runs only while that adapter is on the list.
				categoryModel = mCategoryAdapter.getItem(position);
				mCategoryAdapter.setItemSelected(position);

				String categoryName = categoryModel.getName();
				switch (categoryModel.getCategoryType()) {
				case TYPE_TIDAL_WHATS_NEW:
					requestType = TidalRequestType.REQUEST_WHATS_NEW_HOME;
					// The what's-new label loses its final character before it is passed on: a
					// name of length n becomes characters 0 to n-2, and an empty name would throw
					// StringIndexOutOfBoundsException.
					categoryName = categoryName.substring(0,
							(categoryName.length() - 1));
					break;

				case TYPE_TIDAL_RISING:
					requestType = TidalRequestType.REQUEST_RISING;
					break;

				case TYPE_TIDAL_PLAYLIST:
					requestType = TidalRequestType.REQUEST_MOODS;
					break;

				case TYPE_TIDAL_GENRE:
					requestType = TidalRequestType.REQUEST_GENRE;
					break;

				case TYPE_TIDAL_MY_MUSIC:
					requestType = TidalRequestType.REQUEST_MY_MUSIC_HOME;
					break;

				// An unmatched type leaves requestType null, and the callback below still runs
				// with that null.
				default:
					break;
				}
				// Category taps always pass 1 as the third argument.
				mCallBackActivity
						.onTidalCategoryClick(categoryName, requestType, 1);
			} else if (mLstTidalCategory.getAdapter() instanceof TidalSearchAdapter) {
				// In search mode the item is read through parent, cast to TidalCategoryDetailModel
				// and passed with its position to the inherited handler.
				TidalCategoryDetailModel clickedItem = (TidalCategoryDetailModel) parent
						.getItemAtPosition(position);
				handleOnclickInSearchMode(clickedItem, position);

			}
		} else {
			// show no network alert message dialog.
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg, R.string.fw_dialog_ok_btn,
					mActivityContext);
		}
	}

	/**
	 * @param queryString
	 *            the text to search for
	 */
	@Override
	public void updateFragmentOnSearch(String queryString) {
		// every search query is sent to the search handling
		handleSearch(queryString);
	}

	/**
	 * Method to set UI to intial state. Search UI must be set to init state.
	 */
	@Override
	protected void setUiToInitialstate() {

		// Clearing the flag and restoring mCategoryAdapter undoes search mode; the adapter must
		// already exist, which onCreateView ensures.
		mInSearchMode = false;
		mLstTidalCategory.setAdapter(mCategoryAdapter);

	}

	/**
	 * Refreshes the category and search lists after a network change.
	 */
	@Override
	protected void updateListOnNetworkChange() {
		// Either adapter may still be null, before the view is built or before any search, hence
		// the checks; notifying makes the list redraw its rows for the new network state.
		if (null != mCategoryAdapter) {
			mCategoryAdapter.notifyDataSetChanged();
		}
		if (null != mSearchAdapter) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}
}
