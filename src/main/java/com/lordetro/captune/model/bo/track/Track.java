package com.lordetro.captune.model.bo.track;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.model.bo.Rights;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.utilities.TrackFactory;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Base track class
 * 
 * 
 */
public abstract class Track implements Rights, Serializable,
		Comparable<Track> {
	/**
	 * Changing this value makes previously serialized tracks fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Music category Type
	 */
	private MusicCategoryType mCategoryType;

	/**
	 * Audio Type
	 */
	private AudioSourceType mAudioSourceType;

	/**
	 * The data path for of the file
	 */
	private String mPath;

	/**
	 * The unique ID for a row.
	 */
	private long mId;

	/**
	 * The track title
	 */
	private String mTitle;

	private String mArtist;

	private String mAlbum;

	/**
	 * The artist ID
	 */
	private long mArtistID;

	/**
	 * The genre
	 */
	private String mGenre;
	
	/**
	 * publish date e.g. The date the track was released or published
	 */
	private String mPublishDate;

	/**
	 * genre id of track
	 */
	private long mGenreID;

	/**
	 * album of track
	 */
	private long mAlbumID;

	/**
	 * Duration of song
	 */
	private long mSongDuration;

	/**
	 * number of track
	 */
	private String mTrackNumber;

	/**
	 * Is track selected
	 */
	private boolean mIsSelected;

	/**
	 * Size of audio file
	 */
	private long mSize;

	/**
	 * preview path
	 * 
	 */
	private String previewPath;

	/**
	 * Index of track in this list
	 */
	private long mIndex;

	/**
	 * Is Track added to playlist yet
	 * 
	 */
	private boolean isInPlaylist = false;

	/**
	 * Is Track streamable or not.
	 * 
	 */
	private boolean mIsStreamable = true;

	/**
	 * How much time the track is currently played ms
	 * 
	 */
	private long mCurrentPlayTime;

	/**
	 * the latest time this song was played
	 * 
	 */
	private long mLastPlayed;
	/**
	 * How often the song was played
	 * 
	 */
	private int mCounter;

	/**
	 * Playlist this track was loaded from. clone shares the same reference.
	 */
	private Playlist inPlaylist;
	private MusicCategoryType playlistType;
	/**
	 * Row id used for database lookups such as play counters. It is separate from mId.
	 */
	private int dbID;

	/**
	 * Identity depends on the source. LOCAL_MUSIC and TIDAL tracks match by source type and mId.
	 * DLNA tracks match by path, ignoring case, so mPath must be non-null. Tracks of any other
	 * source type are never equal. Playlist removal relies on this rule.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Track) {
			Track other = (Track) o;
			if ((this.mAudioSourceType == AudioSourceType.LOCAL_MUSIC || this.mAudioSourceType == AudioSourceType.TIDAL)
					&& this.mAudioSourceType == other.mAudioSourceType
					&& this.mId == other.mId)
				return true;
			else if (this.mAudioSourceType == AudioSourceType.DLNA
					&& this.mAudioSourceType == other.mAudioSourceType
					&& this.mPath.equalsIgnoreCase(other.mPath))
				return true;
		}
		return false;
	}

	/**
	 * Returns the current play time (seek position)
	 * @return
	 */
	public long getCurrentPlayTime() {
		return mCurrentPlayTime;
	}

	/**
	 * Sets the current play time (seek position)
	 * @param playTime
	 */
	public void setCurrentPlayTime(long playTime) {
		mCurrentPlayTime = playTime;
	}

	/**
	 * sets the latest time this song was played
	 * @param lastPlayed
	 */
	public void setLastPlayed(long lastPlayed) {
		mLastPlayed = lastPlayed;
	}

	/**
	 * Returns the latest time this song and was played
	 * @return
	 */
	public long getLastPlayed() {
		return mLastPlayed;
	}

	/**
	 * Returns how often the song was played
	 * @return
	 */
	public int getCounter() {
		return mCounter;
	}

	/**
	 * Sets how often the song was played
	 * @param count
	 */
	public void setCounter(int count) {
		mCounter = count;
	}

	/**
	 * Returns if this is streamable or not. 
	 * @return
	 */
	public boolean isStreamable() {
		return mIsStreamable;
	}

	/**
	 * Sets if this is streamable or not.
	 * @param isStreamable
	 */
	public void setStreamable(boolean isStreamable) {
		mIsStreamable = isStreamable;
	}

	/**
	 * publish date e.g. The date the track was released or published
	 *
	 * @return
	 */	
	public String getPublishDate() {
		return mPublishDate;
	}

	/**
	 * publish date e.g. The date the track was released or published
	 * 
	 * @param publishDate
	 */	
	public void setPublishDate(String publishDate) {
		mPublishDate = publishDate;
	}

	//getters & setters for mCategoryType
	public MusicCategoryType getCategoryType() {
		return mCategoryType;
	}

	public void setCategoryType(MusicCategoryType categoryType) {
		mCategoryType = categoryType;
	}

	/**
	 * Returns the uri to the track
	 * @return
	 */
	public Uri getURI() {
		// Always builds an external MediaStore audio URI from mId, whatever the audio source type.
		return ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
	}

	public AudioSourceType getAudioSourceType() {
		return mAudioSourceType;
	}

	public void setAudioSourceType(AudioSourceType audioSourceType) {
		mAudioSourceType = audioSourceType;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public String getArtist() {
		return mArtist;
	}

	public void setArtist(String artist) {
		this.mArtist = artist;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public void setAlbum(String album) {
		this.mAlbum = album;
	}

	public String getGenre() {
		return mGenre;
	}

	public void setGenre(String genre) {
		this.mGenre = genre;
	}

	public long getArtistID() {
		return mArtistID;
	}

	public void setArtistID(long artistID) {
		this.mArtistID = artistID;
	}

	public long getAlbumID() {
		return mAlbumID;
	}

	public void setAlbumID(long albumID) {
		this.mAlbumID = albumID;
	}

	public long getGenreID() {
		return mGenreID;
	}

	public void setGenreID(long genreID) {
		this.mGenreID = genreID;
	}

	public long getSongDuration() {
		return mSongDuration;
	}

	public void setSongDuration(long songDuration) {
		this.mSongDuration = songDuration;
	}

	public String getTrackNumber() {
		return mTrackNumber;
	}

	public void setTrackNumber(String trackNumber) {
		this.mTrackNumber = trackNumber;
	}

	public boolean IsSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}

	public long getIndex() {
		return mIndex;
	}

	public void setIndex(long index) {
		this.mIndex = index;
	}

	public static final class Comparators {

		/**
		 * Compare 2 tracks by their Track Number
		 */
		public static final Comparator<Track> TRACK_NUMBER = new Comparator<Track>() {
			// Both track numbers must parse as integers. A null or non-numeric value throws
			// NumberFormatException.
			public final int compare(Track a, Track b) {
				return (Integer.valueOf(a.getTrackNumber()) - Integer
						.valueOf(b.getTrackNumber()));
			}
		};

		/**
		 * Compare 2 tracks by counter
		 */
		public static final Comparator<Track> COUNTER = new Comparator<Track>() {
			public final int compare(Track a, Track b) {
				// Descending by play count, so a track with 10 plays sorts before one with 4.
				return b.getCounter() - a.getCounter();
			}
		};

		/**
		 * Compare 2 tracks by last played
		 */
		public static final Comparator<Track> LASTPLAYED = new Comparator<Track>() {
			// Newest first. It compares instead of subtracting, because the difference of two
			// longs cast to int could flip sign.
			public final int compare(Track a, Track b) {
				if (a.getLastPlayed() < b.getLastPlayed())
					return 1;
				else if (a.getLastPlayed() == b.getLastPlayed())
					return 0;
				else
					return -1;
			}
		};
	}

	/**
	 * Natural order is by title, ignoring case. Titles must be non-null.
	 */
	public int compareTo(Track other) {
		return this.mTitle.compareToIgnoreCase(other.mTitle);
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long mSize) {
		this.mSize = mSize;
	}

	public boolean isInPlaylist() {
		return isInPlaylist;
	}

	public void setInPlaylist(boolean isInPlaylist) {
		this.isInPlaylist = isInPlaylist;
	}

	public Playlist getInPlaylist() {
		return inPlaylist;
	}

	public void setInPlaylist(Playlist inPlaylist) {
		this.inPlaylist = inPlaylist;
	}

	public MusicCategoryType getPlaylistType() {
		return playlistType;
	}

	public void setPlaylistType(MusicCategoryType playlistType) {
		this.playlistType = playlistType;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	/**
	 * Builds the matching subtype through TrackFactory, then copies every field. Strings and the
	 * playlist reference are shared, not duplicated. Fields added to Track must also be added
	 * here, or clones will lose them.
	 */
	public Track clone() {
		Track t = TrackFactory.getInstance().getTrack(this);
		t.isInPlaylist = this.isInPlaylist;
		t.inPlaylist = this.inPlaylist;
		t.playlistType = this.playlistType;
		t.dbID = this.dbID;
		t.mId = this.mId;
		t.mPath = this.mPath;
		t.mSongDuration = this.mSongDuration;
		t.mAudioSourceType = this.mAudioSourceType;
		t.mArtist = this.mArtist;
		t.mTitle = this.mTitle;
		t.mAlbum = this.mAlbum;
		t.mCategoryType = this.mCategoryType;
		t.mArtistID = this.mArtistID;
		t.mAlbumID = this.mAlbumID;
		t.mGenre = this.mGenre;
		t.mGenreID = this.mGenreID;
		t.previewPath = this.previewPath;
		t.mTrackNumber = this.mTrackNumber;
		t.mIsSelected = this.mIsSelected;
		t.mIndex = this.mIndex;
		t.mSize = this.mSize;
		t.mPublishDate = this.mPublishDate;
		t.mIsStreamable = this.mIsStreamable;
		t.mCounter = this.mCounter;
		t.mLastPlayed = this.mLastPlayed;
		t.mCurrentPlayTime = this.mCurrentPlayTime;

		return t;

	}

	
}
