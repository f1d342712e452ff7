package com.lordetro.captune.controller.protocol.everest;

import com.lordetro.captune.controller.audioeffect.SoundSettingsController;

import java.util.Observable;

/**
 * This is a per-response-type-related Observer to listen and notify changes in
 * such responses.
 * 
 * 
 */
public class EverestResponseObserver extends Observable {

    /**
     * Created lazily on first getInstance(). Every caller shares this one object and its state.
     */
    private static EverestResponseObserver gInstance = null;
    private boolean fxState;
    private short soundPreset;
    private short previousPreset;
    private int firmwareMajorVersion;
    private int firmwareMinorVersion;
    private int firmwareRevisionVersion;
    private String serialNumber;
    private short vpMode;
    private short vpLanguage;
    private short batteryLevel;

    private short adaptiveNoiseCancelationState;

    private short sideToneLevel;
    private short chargingStatus;
    private short adaptiveNoiseCancelationLevel;

    private short batteryEventsMode;
    private short eqModeValue;
    private short virtualSpeakerValue;
    private short reverbValue;
    private short dlcValue;

    private boolean smartPauseEnabled;
    private boolean callEnhancementEnabled;
    
    /*
     * used to know whether the device supports sidetone
     */
    private boolean hasSideToneLevelFeature = false;

    // //////////////EVENT MESSAGES//////////////////
    /**
     * send when battery changed, either by battery level or charging notifies
     */
    public final static String BATTERY_LEVEL_CHANGED = "battery_level_changed";

    /**
     * send when the audio prompt mode changed
     */
    public final static String AUDIO_PROMPT_MODE_CHANGED = "audio_prompt_mode_changed";

    /**
     * send when the current sound mode changed
     */
    public final static String SOUND_PRESET_CHANGED = "sound_preset_changed";

    /**
     * send when the noise cancelation state changed
     */
    public final static String NOISE_CANCELATIONS_STATE_CHANGED = "noise_cancelation_state_changed";

    /**
     * send when the noise cancelation level changed
     */
    public final static String NOISE_CANCELATIONS_LEVEL_CHANGED = "noise_cancelation_level_changed";

    /**
     * send when the voice prompt language mode changed
     */
    public final static String VOICE_PROMPT_LANGUAGE_CHANGED = "voice_prompt_language_changed";

    /**
     * send when the sidetone level is changed
     */
    public final static String SIDETONE_LEVEL_CHANGED = "sidetone_level_changed";

    /**
     * Send when smart pause is enabled or disabled
     */
    public final static String SMART_PAUSE_MODE_CHANGED = "smart_pause_mode_changed";

    /**
     * Send when call enhancement is enabled or disabled
     */
    public final static String CALL_ENHANCEMENT_MODE_CHANGED = "call_enhancement_mode_changed";

    /**
     * send when everest ui reset
     */
    public final static String EVEREST_DEVICE_RESET = "everest_device_reset";

    /**
     * easy get a single instance of this class
     * 
     * @return the single instance of this class
     */
    public static synchronized EverestResponseObserver getInstance() {
        // The check and the create run under the class lock.
        if (gInstance == null) {
            gInstance = new EverestResponseObserver();
        }
        return gInstance;
    }

    /**
     * Notifies all the observers about the change
     * 
     * @param obj
     *            event message describing the change
     */
    private void triggerObservers(Object obj) {
        // Observable.notifyObservers does nothing unless setChanged was called first. Observers
        // run on the calling thread and receive the event string, which tells them which value
        // changed.
        setChanged();
        notifyObservers(obj);
    }

    /**
     * @return the adaptiveNoiseCancelationState
     */
    public short getAdaptiveNoiseCancelationState() {
        return adaptiveNoiseCancelationState;
    }

    /**
     * @param adaptiveNoiseCancelationState
     *            the adaptiveNoiseCancelationState to set
     */
    public void setAdaptiveNoiseCancelationState(
            short adaptiveNoiseCancelationState) {
        this.adaptiveNoiseCancelationState = adaptiveNoiseCancelationState;
        triggerObservers(NOISE_CANCELATIONS_STATE_CHANGED);
    }

    /**
     * Sets the adaptive noise cancelation level. The boolean parameter
     * 'notifyChange' is used to notify observers.
     * 
     * @param adaptiveNoiseCancelationLevel
     *            Noise Cancelation Level
     * @param notifyChange
     *            Tells whether to set changed an notify observers or not
     */
    public void setAdaptiveNoiseCancelationLevel(
            short adaptiveNoiseCancelationLevel, boolean notifyChange) {
        this.adaptiveNoiseCancelationLevel = adaptiveNoiseCancelationLevel;
        // When notifyChange is false the value is stored but observers are not told.
        if (notifyChange)
            triggerObservers(NOISE_CANCELATIONS_LEVEL_CHANGED);
    }

    /**
     * Sets the sidetone level. The boolean parameter 'notifyChange' is used to
     * notify observers.
     * 
     * @param sideToneLevel
     *            Sidetone level
     * @param notifyChange
     *            Tells whether to set changed an notify observers or not
     */
    public void setSideToneLevel(short sideToneLevel, boolean notifyChange) {
        this.sideToneLevel = sideToneLevel;
        if (notifyChange)
            triggerObservers(SIDETONE_LEVEL_CHANGED);
    }

    /**
     * @return the adaptiveNoiseCancelationLevel
     */
    public short getAdaptiveNoiseCancelationLevel() {
        return adaptiveNoiseCancelationLevel;
    }

    /**
     * @return the sideToneLevel
     */
    public short getSideToneLevel() {
        return sideToneLevel;
    }

    public short getAudioPromptsMode() {
        return vpMode;
    }

    public void setAudioPromptsMode(short vpMode) {
        this.vpMode = vpMode;
        triggerObservers(AUDIO_PROMPT_MODE_CHANGED);
    }

    public short getVpLanguage() {
        return vpLanguage;
    }

    public void setVpLanguage(short vpLanguage) {
        this.vpLanguage = vpLanguage;
        triggerObservers(VOICE_PROMPT_LANGUAGE_CHANGED);
    }

    public short getBatteryVoltageLevel() {
        return batteryLevel;
    }

    public void setBatteryVoltageLevel(short batteryLevel) {
        this.batteryLevel = batteryLevel;
        triggerObservers(BATTERY_LEVEL_CHANGED);
    }

    public short getChargingStatus() {
        return chargingStatus;
    }

    /**
     * Shares BATTERY_LEVEL_CHANGED with setBatteryVoltageLevel, so observers cannot tell from the
     * event which of the two changed.
     */
    public void setChargingStatus(short aChargingStatus) {
        chargingStatus = aChargingStatus;
        triggerObservers(BATTERY_LEVEL_CHANGED);
    }

    public short getPreset() {
        return soundPreset;
    }

    /**
     * SoundSettingsController is updated before observers are notified, so observers that read it
     * see the new preset and FX state. previousPreset is not changed here.
     */
    public void setPreset(short soundPreset) {
        // preset 0 means the sound effects are off
        if (soundPreset == 0) {
            this.fxState = false;
            SoundSettingsController.setEverestFXState(false);

        } else {
            this.fxState = true;
            SoundSettingsController.setEverestFXState(true);
        }
        this.soundPreset = soundPreset;
        SoundSettingsController.setEverestCurrentSoundMode(soundPreset);
        triggerObservers(SOUND_PRESET_CHANGED);
    }

    public short getBatteryEventsMode() {
        return batteryEventsMode;
    }

    /**
     * Like the EQ, speaker, reverb and DLC setters below, this stores the value without notifying
     * observers.
     */
    public void setBatteryEventsMode(short batteryEventsMode) {
        this.batteryEventsMode = batteryEventsMode;
    }

    public short getEQMode() {
        return eqModeValue;
    }

    public void setEQMode(short eqModeValue) {
        this.eqModeValue = eqModeValue;
    }

    public short getVirtualSpeakerPosition() {
        return virtualSpeakerValue;
    }

    public void setVirtualSpeakerPosition(short virtualSpeakerValue) {
        this.virtualSpeakerValue = virtualSpeakerValue;
    }

    public short getReverb() {
        return reverbValue;
    }

    public void setReverb(short reverbValue) {
        this.reverbValue = reverbValue;
    }

    public short getDLC() {
        return dlcValue;
    }

    public void setDLC(short dlcValue) {
        this.dlcValue = dlcValue;
    }

    public boolean isSmartPauseEnabled() {
        return smartPauseEnabled;
    }

    public void setSmartPauseEnabled(boolean smartPauseEnabled) {
        this.smartPauseEnabled = smartPauseEnabled;
        triggerObservers(SMART_PAUSE_MODE_CHANGED);
    }

    public boolean isCallEnhancementEnabled() {
        return callEnhancementEnabled;
    }

    public void setCallEnhancementEnabled(boolean callEnhancementEnabled) {
        this.callEnhancementEnabled = callEnhancementEnabled;
        triggerObservers(CALL_ENHANCEMENT_MODE_CHANGED);
    }

    public boolean isFxState() {
        return fxState;
    }

    /**
     * Sets only the local flag. Unlike setPreset, it does not update SoundSettingsController and
     * does not notify observers.
     */
    public void setFxState(boolean fxState) {
        this.fxState = fxState;
    }

    public short getPreviousPreset() {
        return previousPreset;
    }

    public void setPreviousPreset(short previousPreset) {
        this.previousPreset = previousPreset;
    }

    public int getFirmwareMajorVersion() {
        return firmwareMajorVersion;
    }

    public int getFirmwareMinorVersion() {
        return firmwareMinorVersion;
    }

    public int getFirmwareRevisionVersion() {
        return firmwareRevisionVersion;
    }

    public void setFirmwareVersion(int firmwareMajorVersion,
            int firmwareMinorVersion, int firmwareRevisionVersion) {
        this.firmwareMajorVersion = firmwareMajorVersion;
        this.firmwareMinorVersion = firmwareMinorVersion;
        this.firmwareRevisionVersion = firmwareRevisionVersion;

        // Raises the SPP connection-state event, not a firmware-specific one.
        triggerObservers(EVEREST_SPP_CONNECTION_STATE_CHANGED);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Stored without notifying observers.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setHasSideTone(boolean sideTone) {
        hasSideToneLevelFeature = sideTone;
    }

    /**
     * false until setHasSideTone(true) is called.
     */
    public boolean hasSideTone() {
        return hasSideToneLevelFeature;
    }
    
    /**
     * Notifies observers to reset the Everest UI
     */
    public void doEverestUIReset() {
        triggerObservers(EVEREST_DEVICE_RESET);
    }

    /**
     * Notifies observers that the spp connection state changed
     */
    public void triggerSppConnectionStateChanged() {
        triggerObservers(EVEREST_SPP_CONNECTION_STATE_CHANGED);
    }

    /**
     * this event triggered when the spp connection state changed
     */
    public final static String EVEREST_SPP_CONNECTION_STATE_CHANGED = "everest_spp_connection_state_changed";

}
