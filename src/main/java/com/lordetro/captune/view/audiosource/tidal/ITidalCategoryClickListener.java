package com.lordetro.captune.view.audiosource.tidal;

import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

/**
 * Implemented by the activity hosting the TIDAL tabs: opens the tab a category or row click
 * leads to.
 */
public interface ITidalCategoryClickListener {

	/**
	 * A home (viewType 1) or My Music (any other viewType) category was clicked.
	 */
	void onTidalCategoryClick(String categoryName, TidalRequestType requestType, int viewType);

	/**
	 * A row or a header "More" of a detail or search list was clicked.
	 */
	void onTidalDetailCategoryClick(MusicCategoryType catType, boolean isHeader,
			TidalCategoryDetailModel model, boolean isSearch);

	/**
	 * A header "More" of a genre, rising or artist detail list was clicked.
	 */
	void onTidalDetailCategoryClick(TidalCategoryDetailModel model);

	/**
	 * A What's New row was clicked.
	 */
	void onWhatsNewListClick(TidalRequestType requestType, TidalCategoryDetailModel model);
}
