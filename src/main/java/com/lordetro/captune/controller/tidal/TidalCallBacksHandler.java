package com.lordetro.captune.controller.tidal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordetro.captune.R;
import com.lordetro.captune.view.audiosource.tidal.TidalAlbumFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalBaseSubcategoryFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalBaseTrackFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalCategoryDetailFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalMyMusicHomeFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalMyMusicPlaylistFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;
import com.lordetro.captune.view.audiosource.tidal.TidalWhatsNewFragment;

/**
 * Picks the fragment a TIDAL home or My Music category click opens. A request type with no
 * fragment gives null, and the caller then adds no tab.
 */
public class TidalCallBacksHandler {

	/**
	 * Fragments of the TIDAL home categories.
	 */
	public static Fragment getTidalHomeCategoryFragments(TidalRequestType requestType,
			boolean isPlaylistEditMode, Context context) {
		switch (requestType) {
		case REQUEST_WHATS_NEW_HOME:
			return TidalWhatsNewFragment.getInstance(isPlaylistEditMode);
		case REQUEST_RISING:
			// The rising label is the category path: the detail fragment and the album "More"
			// click tell rising apart by it.
			Bundle bundle = new Bundle();
			bundle.putSerializable("request_type", requestType);
			bundle.putBoolean("PlaylistEditMode", isPlaylistEditMode);
			bundle.putString("category_path", context.getString(R.string.tidal_category_rising));
			Fragment fragment = new TidalCategoryDetailFragment();
			fragment.setArguments(bundle);
			return fragment;
		case REQUEST_MOODS:
		case REQUEST_GENRE:
			return TidalBaseSubcategoryFragment.getInstance(requestType, isPlaylistEditMode);
		case REQUEST_MY_MUSIC_HOME:
			return TidalMyMusicHomeFragment.getInstance(isPlaylistEditMode);
		default:
			return null;
		}
	}

	/**
	 * Fragments of the TIDAL My Music categories, for the logged in user.
	 */
	public static Fragment getTidalMyMusicFragments(TidalRequestType requestType,
			Context context, boolean isPlaylistEditMode) {
		String userId = TidalUserPreference.getTidalUserID(context);
		switch (requestType) {
		case REQUEST_MY_MUSIC_PLAYLIST:
			// Not getInstance: that marks the fragment as an add-to-playlist picker, which leaves
			// out the favourite playlists.
			Bundle bundle = new Bundle();
			bundle.putString("category_name", userId);
			bundle.putSerializable("request_type", requestType);
			bundle.putBoolean("PlaylistEditMode", isPlaylistEditMode);
			Fragment fragment = new TidalMyMusicPlaylistFragment();
			fragment.setArguments(bundle);
			return fragment;
		case REQUEST_MY_MUSIC_ARTISTS:
			return TidalBaseSubcategoryFragment.getInstance(requestType, isPlaylistEditMode);
		case REQUEST_MY_MUSIC_ALBUMS:
			return TidalAlbumFragment.getInstance(requestType, userId, isPlaylistEditMode);
		case REQUEST_MY_MUSIC_TRACKS:
			return TidalBaseTrackFragment.getInstance(requestType, userId, isPlaylistEditMode);
		default:
			return null;
		}
	}
}
