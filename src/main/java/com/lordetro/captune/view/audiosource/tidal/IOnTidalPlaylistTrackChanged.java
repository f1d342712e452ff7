package com.lordetro.captune.view.audiosource.tidal;

/**
 * Implemented by TIDAL fragments that show a user playlist, told when tracks of the user's
 * playlists were added or removed.
 */
public interface IOnTidalPlaylistTrackChanged {

	void onMyPlaylistTrackChanged();
}
