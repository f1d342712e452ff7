/*
 * Builds a "Last Added" playlist from the external MediaStore audio table. getLastAddedPlaylist
 * queries the table, turns each row into a LocalTrack through the two private column readers, and
 * then sets the playlist's fixed metadata and track-count label. Each call runs a new query and
 * returns a new playlist.
 */
package com.lordetro.captune.controller.generatedplaylists;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.model.bo.playlist.LastAddedPlaylist;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

/**
 * 'Last Added' Playlist Controller
 * 
 */
public class LastAddedController {

	/**
	 * Last Added: Number of resulting tracks in MediaStore query
	 */
	private static final int MAX_TRACKS_FROM_MEDIASTORE = 25;

	/**
	 * 
	 * @param context
	 * @return the Last added track Playlist
	 */
	public LastAddedPlaylist getLastAddedPlaylist(Context context) {

		final ContentResolver contentResolver = context.getContentResolver();
		LastAddedPlaylist lastAddedPlaylist = new LastAddedPlaylist();
		// Rows come back newest DATE_ADDED first, and at most 25 of them are read below.
		// IS_MUSIC != 0 leaves out audio not flagged as music. A null projection
		// returns every column.
		Cursor musicCursor = contentResolver.query(
				Media.EXTERNAL_CONTENT_URI,

				null,

				MediaStore.Audio.Media.IS_MUSIC + "!= 0",

				null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

		// query may return null; the loop is then skipped and a configured but empty playlist is
		// returned.
		if (null != musicCursor) {
			// The size test runs before moveToNext, so no row past the 25th is read; with 40
			// matching rows only 25 tracks are added.
			while (lastAddedPlaylist.getTrackList().size() < MAX_TRACKS_FROM_MEDIASTORE
					&& musicCursor.moveToNext()) {
				Track lastAddedtrack = new LocalTrack();
				// The row id is read as text and parsed with Long.valueOf, so the column must hold
				// a number.
				lastAddedtrack.setId(Long.valueOf(getMediaStoreKeyString(musicCursor,
						Media._ID)));
				lastAddedtrack.setAlbum(getMediaStoreKeyString(musicCursor,
						Media.ALBUM));
				lastAddedtrack.setAlbumID(getMediaStoreKeyLong(musicCursor,
						Media.ALBUM_ID));
				lastAddedtrack.setArtist(getMediaStoreKeyString(musicCursor,
						Media.ARTIST));
				lastAddedtrack.setArtistID(getMediaStoreKeyLong(musicCursor,
						Media.ARTIST_ID));
				lastAddedtrack.setPath(getMediaStoreKeyString(musicCursor,
						Media.DATA));
				lastAddedtrack.setTitle(getMediaStoreKeyString(musicCursor,
						Media.TITLE));
				lastAddedtrack.setSongDuration(getMediaStoreKeyLong(
						musicCursor, Media.DURATION));
				lastAddedtrack
						.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
				lastAddedtrack.setCategoryType(MusicCategoryType.TYPE_LAST_ADDED);
				lastAddedtrack.setInPlaylist(lastAddedPlaylist);
				lastAddedtrack.setInPlaylist(lastAddedPlaylist);
				lastAddedtrack.setPlaylistType(MusicCategoryType.TYPE_LAST_ADDED);
				lastAddedPlaylist.getTrackList().add(lastAddedtrack); 
			}
			// Closed after the loop, whether the 25-track limit or the end of the rows stopped it.
			musicCursor.close();
		}

		lastAddedPlaylist.setActive(true);
		lastAddedPlaylist.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
		lastAddedPlaylist.setMusicCategoryType(MusicCategoryType.TYPE_LAST_ADDED);
		lastAddedPlaylist.setIsGenre(false);
		lastAddedPlaylist.setName("Last Added");
		lastAddedPlaylist.setKey(-1);
		// Count and label both use the final list size, so an empty or null cursor gives 0 in
		// each.
		lastAddedPlaylist.setTrackCount(lastAddedPlaylist.getTrackList().size());
		lastAddedPlaylist.setInfo(String.format(context.getString(R.string.tracks_amount_of), lastAddedPlaylist.getTrackList().size())); 
		
		return lastAddedPlaylist;

	}

	/**
	 * Reads the named column of the current row; the null projection makes every column available.
	 */
	private String getMediaStoreKeyString(Cursor musicCursor, String key) {
		return musicCursor.getString(musicCursor.getColumnIndex(key));
	}

	private long getMediaStoreKeyLong(Cursor musicCursor, String key) {
		return musicCursor.getLong(musicCursor.getColumnIndex(key));
	}
	
}
