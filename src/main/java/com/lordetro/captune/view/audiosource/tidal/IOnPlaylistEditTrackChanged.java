package com.lordetro.captune.view.audiosource.tidal;

/**
 * Implemented by TIDAL fragments shown in playlist edit mode, told when the edited playlist
 * changes so they can refresh their selection marks.
 */
public interface IOnPlaylistEditTrackChanged {

	void updateFragmentOnPlaylistChanged();
}
