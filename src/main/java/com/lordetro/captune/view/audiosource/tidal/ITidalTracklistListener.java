package com.lordetro.captune.view.audiosource.tidal;

import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;

/**
 * Implemented by activities hosting TIDAL playlist, album and track lists.
 */
public interface ITidalTracklistListener {

	/**
	 * A playlist or album was clicked; its tracks are to be shown.
	 */
	void onTidalPlayListClick(TidalCategoryDetailModel model);

	/**
	 * A track was clicked, from search results when isSearch is true.
	 */
	void onTidalTrackListClick(boolean isSearch);
}
