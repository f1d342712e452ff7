package com.lordetro.captune.model.bo.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.model.bo.Rights;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base playlist class: an album, artist, genre or playlist row with its tracks.
 * Playlists are sorted and matched by name.
 */
public abstract class Playlist implements Rights, Serializable,
		Comparable<Playlist> {
	/**
	 * Changing this value makes previously serialized playlists fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * MediaStore id of the album, artist, genre or playlist; -1 for a playlist stored by the app
	 */
	private int mKey;

	private String mName;

	/**
	 * Subtitle text, e.g. the number of tracks
	 */
	private String mInfo;

	private boolean mIsGenre;

	private MusicCategoryType mMusicCategoryType;

	private int mTrackCount;

	/**
	 * Label of the playlist kind, e.g. imported
	 */
	private String mPlaylistType;

	/**
	 * A drawable id or an album id used for the cover
	 */
	private int mIcon;

	private AudioSourceType mAudioSourceType;

	/**
	 * Cover url for remote sources
	 */
	private String mPreviewPath;

	private boolean mActive;

	private List<Track> mTrackList = new ArrayList<>();

	/**
	 * Removes all tracks of this playlist
	 * 
	 * @return true if the playlist was cleared
	 */
	public abstract boolean clear(Context context, SQLiteDatabase db);

	public int getKey() {
		return mKey;
	}

	public void setKey(int key) {
		this.mKey = key;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		this.mInfo = info;
	}

	public boolean isGenre() {
		return mIsGenre;
	}

	public void setIsGenre(boolean isGenre) {
		this.mIsGenre = isGenre;
	}

	public MusicCategoryType getMusicCategoryType() {
		return mMusicCategoryType;
	}

	public void setMusicCategoryType(MusicCategoryType musicCategoryType) {
		this.mMusicCategoryType = musicCategoryType;
	}

	public int getTrackCount() {
		return mTrackCount;
	}

	public void setTrackCount(int trackCount) {
		this.mTrackCount = trackCount;
	}

	public String getPlaylistType() {
		return mPlaylistType;
	}

	public void setPlaylistType(String playlistType) {
		this.mPlaylistType = playlistType;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int icon) {
		this.mIcon = icon;
	}

	public AudioSourceType getAudioSourceType() {
		return mAudioSourceType;
	}

	public void setAudioSourceType(AudioSourceType audioSourceType) {
		this.mAudioSourceType = audioSourceType;
	}

	public String getPreviewPath() {
		return mPreviewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.mPreviewPath = previewPath;
	}

	public void setActive(boolean active) {
		this.mActive = active;
	}

	/**
	 * @return the live track list, never null
	 */
	public List<Track> getTrackList() {
		return mTrackList;
	}

	/**
	 * Orders by name ignoring case; a null name sorts first.
	 */
	@Override
	public int compareTo(Playlist another) {
		String name = mName == null ? "" : mName;
		String otherName = another.getName() == null ? "" : another.getName();
		return name.compareToIgnoreCase(otherName);
	}

	/**
	 * Two playlists are equal when their names are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Playlist)) {
			return false;
		}
		String otherName = ((Playlist) o).getName();
		return mName == null ? otherName == null : mName.equals(otherName);
	}

	@Override
	public int hashCode() {
		return mName == null ? 0 : mName.hashCode();
	}
}
