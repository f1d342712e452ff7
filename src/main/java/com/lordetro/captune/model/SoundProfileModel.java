/*
 * Extends the profile record with the sound state of a profile: a SoundSettings object, a gain
 * array, a playlist mode and name, a selection flag, a track list, a device name string and a
 * theme id. All members are plain accessors. Object fields stay null until they are set, and the
 * setters keep the caller's objects by reference.
 */
package com.lordetro.captune.model;

import com.lordetro.captune.model.bo.track.Track;

import java.util.List;

public class SoundProfileModel extends MyProfileModel {

    /**
     * Two int codes, 0 and 1. They are not referenced anywhere inside this class.
     */
    public static final int MYPROFILE_CATEGORY = 0;
    public static final int MYPROFILE_ITEM = 1;

    private SoundSettings mSoundSettings;
    private float[] mGainValues;
    /**
     * Stored under a player-mode name but exposed as getPlaylistMode and setPlaylistMode. It stays
     * null until set.
     */
    private PlaylistMode mPlayerMode;
    private String mDeviceName;
    private boolean mPlaylistSelection;
    private String mPlaylistName;
    private int mThemeId;

    /**
     * Starts null rather than as an empty list, so readers must handle null until setTracksList is
     * called.
     */
    private List<Track> mTracksList = null;

    public boolean isPlaylistSelection() {
        return mPlaylistSelection;
    }

    public void setPlaylistSelection(boolean playMode) {
        this.mPlaylistSelection = playMode;
    }

    public List<Track> getTracksList() {
        return mTracksList;
    }

    public void setTracksList(List<Track> mTracksList) {
        this.mTracksList = mTracksList;
    }

    public SoundSettings getSoundSettings() {
        return mSoundSettings;
    }

    public void setSoundSettings(SoundSettings soundSettings) {
        this.mSoundSettings = soundSettings;
    }

    public float[] getGainValues() {
        return mGainValues;
    }

    public void setGainValues(float[] gainValues) {
        this.mGainValues = gainValues;
    }

    public String getDevice() {
        return mDeviceName;
    }

    public void setDevice(String device) {
        this.mDeviceName = device;
    }

    public PlaylistMode getPlaylistMode() {
        return mPlayerMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        this.mPlayerMode = mode;
    }

    public String getPlaylistName() {
        return mPlaylistName;
    }

    public void setPlaylistName(String name) {
        this.mPlaylistName = name;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int mThemeId) {
        this.mThemeId = mThemeId;
    }

}
