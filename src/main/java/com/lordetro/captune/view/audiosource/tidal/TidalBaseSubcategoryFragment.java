/*
 * Base fragment for Tidal subcategory lists. getInstance returns TidalArtistFragment for the My
 * Music artists request and TidalSubCategoryFragment for every other type, passing the request
 * type and edit-mode flag as arguments. onCreate reads those back, and onCreateView inflates the
 * list once and leaves adapter creation to subclasses. The host activity must implement
 * IMoodsPlaylistListener.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalSubCategoryModel;
import com.lordetro.captune.utilities.Logger;

public abstract class TidalBaseSubcategoryFragment extends TidalBaseFragment implements
AdapterView.OnItemClickListener, ITidalSearchInterface {
	
	private static final String TAG = "TidalSubCategoryFragment";
	protected boolean mIsPlaylistEditMode;
	protected String mSearchString;
	protected boolean mInSearchMode;
	protected ListView mLstTidalMoods;
	protected View mViewTidalSubCategory;

	protected TidalRequestType mRequestType;
	protected IMoodsPlaylistListener mMoodsListener;

	public TidalBaseSubcategoryFragment() {

	}
	
	/**
	 * The bundle keys must match those read in onCreate.
	 */
	public static TidalBaseSubcategoryFragment getInstance(TidalRequestType requestType,
			boolean plyalistEditMode) {
		TidalBaseSubcategoryFragment subCategoryFragment;
		if (requestType == TidalRequestType.REQUEST_MY_MUSIC_ARTISTS) {
			subCategoryFragment = new TidalArtistFragment();
		} else {
			subCategoryFragment = new TidalSubCategoryFragment();
		}
		final Bundle args = new Bundle();
		args.putBoolean("PlaylistEditMode", plyalistEditMode);
		args.putSerializable("request_type", requestType);
		subCategoryFragment.setArguments(args);

		return subCategoryFragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface gets a ClassCastException whose message
			// names it.
			mMoodsListener = (IMoodsPlaylistListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IMoodsPlaylistListener");
		}
	}

	/**
	 * Adds mood-list clicks to the category click callbacks the host must handle.
	 */
	public interface IMoodsPlaylistListener extends ITidalCategoryClickListener {

		public void onMoodsListClick(TidalSubCategoryModel subCategory,
				TidalRequestType requesttype);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate()-- called");
		super.onCreate(savedInstanceState);
		final Bundle bundle = this.getArguments();
		// Without arguments, mRequestType stays null and edit mode stays false.
		if (bundle != null) {
			mRequestType = (TidalRequestType) bundle
					.getSerializable("request_type");
			mIsPlaylistEditMode = bundle.getBoolean("PlaylistEditMode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so if the view is created again the same list and adapter
		// are reused and createAdapter runs once per instance.
		if (mViewTidalSubCategory == null) {
			mViewTidalSubCategory = inflater.inflate(R.layout.fragment_audio_source,
					container, false);
			mLstTidalMoods = (ListView) mViewTidalSubCategory
					.findViewById(R.id.lst_audiosource);
			mLstTidalMoods.setOnItemClickListener(this);
			createAdapter();
		}

		return mViewTidalSubCategory;
	}

	/**
	 * Subclasses build the adapter and set it on mLstTidalMoods.
	 */
	protected abstract void createAdapter();

	@Override
	public String getSearchString() {
		return this.mSearchString;
	}

	@Override
	public boolean isInSearchMode() {
		return this.mInSearchMode;
	}
}
