package com.lordetro.captune.model;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;

import java.io.Serializable;

/**
 * One row of the audio source list (library, folders, playlists, favorites, remote, Tidal).
 * Serializable because it travels in a Bundle as "curr_src".
 */
public class AudioSourceModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mName;
    private String mInfo;
    private int mIcon;
    private AudioSourceType mAudioSourceType;
    // Entries are usable unless a source reports that it is not reachable.
    private boolean mActive = true;
    private boolean mPromo;

    public AudioSourceModel(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        this.mInfo = info;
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

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public boolean isPromo() {
        return mPromo;
    }

    public void setPromo(boolean promo) {
        this.mPromo = promo;
    }
}
