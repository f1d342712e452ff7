package com.lordetro.captune.model.bo.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lordetro.captune.model.bo.RightManager;
import com.lordetro.captune.model.bo.RightsOptions;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;

import java.util.Collections;
import java.util.List;

/**
 * Class for the last 25 tracks which are played
 * 
 */
public class RecentlyPlayedPlaylist extends Playlist {

	/**
	 * Upper bound of tracks kept in "Recently Played".
	 */
	public final static int MAX_COUNT = 25;

	@Override
	public List<RightsOptions> getRights() {
		return RightManager.getRightsForPlaylist(this);
	}

	/**
	 * Removes all Songs from this playlist
	 * 
	 * 
	 */
	@Override
	public boolean clear(Context context, SQLiteDatabase db) {
		return PlaylistHelper.execClearRecentlyPlayedPlaylist(context, db);
	}

	/**
	 * add a track to this playlist
	 * 
	 * @param track
	 *            track which should be added
	 */
	public static boolean update(Context context, Track track,
			SQLiteDatabase db) {

		// read all tracks in "Recently Played" playlist
		List<Track> playList = PlaylistHelper.getTracksFromPlaylist(context,
				"Recently Played", false, db);

		// How much tracks in this playList?
		int playListSize = playList.size();

		// Newest first, so the last element is the oldest played track.
		Collections.sort(playList, Track.Comparators.LASTPLAYED);

		if (playListSize > MAX_COUNT) {
			playList = playList.subList(0, MAX_COUNT - 1);
		}

		// check if it already in this playList
		boolean alreadyInPlaylist = PlaylistHelper.isTrackInPlaylist(context,
				"Recently Played", track, db);

		// yes ? remove it to get a fresh model of this track
		if (alreadyInPlaylist)
			playList.remove(track);

		// Branches use the size read from the database, before any trimming or removal.
		if (playListSize == 0) {
			// playlist is empty so just add
			playList.add(track);
		} else {
			// Sorted again after the removal so index MAX_COUNT - 1 is the oldest remaining track.
			Collections.sort(playList, Track.Comparators.LASTPLAYED);
			if (playListSize == MAX_COUNT && alreadyInPlaylist == false) {
				// already 25 tracks make sure that only the old ones are
				// replaced
				playList.remove(MAX_COUNT - 1);
				// Inserting at index 0 keeps the just-played track on top. For example, with 25
				// stored, index 24 is dropped and the new track is inserted, giving 25 again.
				playList.add(0, track);

			} else if (playListSize == MAX_COUNT && alreadyInPlaylist == true) {
				// track was removed above, put it back on top
				playList.add(0, track);

			} else if (playListSize < MAX_COUNT) {
				// just add the track here
				playList.add(0, track);
			}
		}

		// delete all in playlist
		PlaylistHelper.deleteAllTracks(context, "Recently Played", db);

		// add all tracks to the history
		return PlaylistHelper.addTracksToPlaylist(playList,
				"Recently Played", context, db);
	}
}
