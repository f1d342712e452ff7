package com.lordetro.captune.view.audiosource.tidal;

import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;

import java.util.ArrayList;

/**
 * Implemented by TIDAL fragments that can show search results in place of their list.
 */
public interface ITidalSearchInterface {

	/**
	 * Searches for the given text, or leaves search mode when it is empty.
	 */
	void updateFragmentOnSearch(String searchString);

	/**
	 * Receives the rows of a finished search.
	 */
	void onSearchCompletion(ArrayList<TidalCategoryDetailModel> tidalSearchCategories);

	String getSearchString();

	boolean isInSearchMode();
}
