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
 * Class for the top 25 tracks which are played most of the time
 * 
 */
public class MostPlayedPlaylist extends Playlist {

	/**
	 * Upper bound of tracks kept in "Most Played".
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
		return PlaylistHelper.execClearMostPlayedPlaylist(context, db);
	}

	/**
	 * add a track to this playlist
	 * 
	 * @param track
	 *            track which should be added
	 */
	public static boolean update(Context context, Track track,
			SQLiteDatabase db) {

		// read all tracks in "Most Played" playlist
		List<Track> playList = PlaylistHelper.getTracksFromPlaylist(context,
				"Most Played", false, db);

		// How much tracks in this playList?
		int playListSize = playList.size();

		// Most played first, so the last element is the one with the fewest plays.
		Collections.sort(playList, Track.Comparators.COUNTER);

		// Longer lists are cut to the first MAX_COUNT - 1 entries. playListSize still holds the
		// size read from the database, and the branches below test that size.
		if (playListSize > MAX_COUNT) {
			playList = playList.subList(0, MAX_COUNT - 1);
		}

		// check if it already in this playList
		boolean alreadyInPlaylist = PlaylistHelper.isTrackInPlaylist(context,
				"Most Played", track, db);

		// yes ? remove it to get a fresh model of this track
		if (alreadyInPlaylist) {
			// Matching uses Track.equals (source type plus id or path), so a new instance removes
			// the stored copy.
			playList.remove(track);
		}

		if (playListSize == 0) {
			// playlist is empty so just add
			playList.add(track);
		} else if (playListSize == MAX_COUNT) {
			// already 25 tracks make sure that only the most played ones are
			// replaced
			int lastTrackCount = PlaylistHelper.getTracksCounter(playList
					.get((playList.size() - 1)).getDbID(), db);
			// Both counters come from the database rather than the in-memory tracks. For example,
			// the last entry has 3 plays and the new track 5, so it qualifies.
			int trackCount = PlaylistHelper.getTracksCounter(track.getDbID(),
					db);
			// A new track replaces the least played entry, keeping the list at MAX_COUNT.
			// Re-sorting puts it in its rank.
			if (lastTrackCount < trackCount && alreadyInPlaylist == false) {
				playList.remove(MAX_COUNT - 1);
				playList.add(track);
				Collections.sort(playList, Track.Comparators.COUNTER);
			} else if (alreadyInPlaylist == true) {
				// The track was removed above, so adding it back restores MAX_COUNT entries.
				playList.add(track);
				Collections.sort(playList, Track.Comparators.COUNTER);
			}
		} else if (playListSize < MAX_COUNT) {
			// just add the track here
			playList.add(track);
			Collections.sort(playList, Track.Comparators.COUNTER);
		}

		// delete all in playlist
		PlaylistHelper.deleteAllTracks(context, "Most Played", db);

		// add all tracks to the history
		return PlaylistHelper.addTracksToPlaylist(playList, "Most Played",
				context, db);
	}
}
