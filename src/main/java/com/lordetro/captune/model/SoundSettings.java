/*
 * Holds the audio effect state: bass and treble boost flags and levels, virtualizer flag, distance
 * and room size, preset name, equalizer, effects, autogain and limiter flags, and an Everest
 * preset index. Most values live in the instance. The Everest EQ mode, virtual speaker position,
 * reverb and DLC accessors read and write the EverestResponseObserver singleton instead. Every
 * SoundSettings instance therefore shares those four values, and setting one through any instance
 * changes what all instances return. DeviceSelectionModel.getDeviceAndSoundSettings fills part of
 * this object from packed strings.
 */
package com.lordetro.captune.model;

import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;

public class SoundSettings {
    private boolean mBassBoostState;
    private int mBassBoostLevel;
    private boolean mTrebleBoostState;
    private int mTrebleBoostLevel;
    private int mVirtualizerSpeakerDistance;
    private boolean mVirtualizerState;
    private String mCurrentPreset;
    private boolean mEqualizerState;
    private boolean mEffectsState;
    private boolean mAutogainState;
    private boolean mLimiterState;
    private String mVirtualizerRoomSize;
    /**
     * Starts at 0. It is written by setEverestCurrentSoundMode and read by
     * getEverestCurrentPreset.
     */
    private int mEverestCurrentPreset = 0;

    // Bass Boost
    public int getBassBoostLevel() {
        return mBassBoostLevel;
    }

    public void setBassBoostLevel(int mBassBoostLevel) {
        this.mBassBoostLevel = mBassBoostLevel;
    }

    public boolean isBassBoostState() {
        return mBassBoostState;
    }

    public void setBassBoostState(boolean mBassBoostState) {
        this.mBassBoostState = mBassBoostState;
    }

    // Treble Boost
    public int getTrebleBoostLevel() {
        return mTrebleBoostLevel;
    }

    public void setTrebleBoostLevel(int mTrebleBoostLevel) {
        this.mTrebleBoostLevel = mTrebleBoostLevel;
    }

    public boolean isTrebleBoostState() {
        return mTrebleBoostState;
    }

    public void setTrebleBoostState(boolean mTrebleBoostState) {
        this.mTrebleBoostState = mTrebleBoostState;
    }

    // Virtualizer
    public int getVirtualizerSpeakerDistance() {
        return mVirtualizerSpeakerDistance;
    }

    public void setVirtualizerSpeakerDistance(int mVirtualizerSpeakerDistance) {
        this.mVirtualizerSpeakerDistance = mVirtualizerSpeakerDistance;
    }

    public boolean isVirtualizerState() {
        return mVirtualizerState;
    }

    public void setVirtualizerState(boolean mVirtualizerState) {
        this.mVirtualizerState = mVirtualizerState;
    }

    public String getVirtualizerRoomSize() {
        return mVirtualizerRoomSize;
    }

    public void setVirtualizerRoomSize(String mVirtualizerRoomSize) {
        this.mVirtualizerRoomSize = mVirtualizerRoomSize;
    }

    public boolean isEqualizer() {
        return mEqualizerState;
    }

    public void setEqualizerState(boolean mEqualizerState) {
        this.mEqualizerState = mEqualizerState;
    }

    public boolean isEffects() {
        return mEffectsState;
    }

    public void setEffectsState(boolean mEffectsState) {
        this.mEffectsState = mEffectsState;
    }

    // Auto Gain
    public boolean isAutogain() {
        return mAutogainState;
    }

    public void setAutogainState(boolean mAutogainState) {
        this.mAutogainState = mAutogainState;
    }

    // Limiter
    public boolean isLimiter() {
        return mLimiterState;
    }

    public void setLimiterState(boolean mLimiterState) {
        this.mLimiterState = mLimiterState;
    }

    public String getCurrentPreset() {
        return mCurrentPreset;
    }

    public void setCurrentPreset(String mCurrentPreset) {
        this.mCurrentPreset = mCurrentPreset;
    }

    public int getEverestCurrentPreset() {
        return mEverestCurrentPreset;
    }

    /**
     * Writes the same field that getEverestCurrentPreset returns, even though the method name
     * refers to a sound mode.
     */
    public void setEverestCurrentSoundMode(int mCurrentPreset) {
        this.mEverestCurrentPreset = mCurrentPreset;
    }

    /**
     * Nothing is stored in this object. The value comes from the shared observer singleton, so it
     * does not depend on which SoundSettings instance is asked.
     */
    public int getEverestEqMode() {
        return EverestResponseObserver.getInstance().getEQMode();
    }

    /**
     * The setter takes a short while the matching getter returns an int, so values written here
     * come back widened.
     */
    public void setEverestEqMode(short mFrequencyEQEnumType) {
        EverestResponseObserver.getInstance().setEQMode(mFrequencyEQEnumType);
    }

    public int getEverestVirtualSpeakerPosition() {
        return EverestResponseObserver.getInstance().getVirtualSpeakerPosition();
    }

    /**
     * Goes straight to the shared singleton, the same way as the EQ mode accessors.
     */
    public void setEverestVirtualSpeakerPosition(short mVirtualSpeakerPosition) {
        EverestResponseObserver.getInstance().setVirtualSpeakerPosition(mVirtualSpeakerPosition);
    }

    public int getEverestReverb() {
        return EverestResponseObserver.getInstance().getReverb();
    }

    /**
     * Reverb is also kept only in the singleton, so two SoundSettings objects cannot hold
     * different reverb values.
     */
    public void setEverestReverb(short mReverb) {
        EverestResponseObserver.getInstance().setReverb(mReverb);
    }

    public int getEverestDLC() {
        return EverestResponseObserver.getInstance().getDLC();
    }

    /**
     * Writes the same DLC value that getEverestDLC reads back from the singleton.
     */
    public void setmEverestDLC(short mEverestDLC) {
        EverestResponseObserver.getInstance().setDLC(mEverestDLC);
    }
}
