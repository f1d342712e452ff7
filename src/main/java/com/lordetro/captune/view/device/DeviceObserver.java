/*
 * Process-wide holder of the selected output device and of audio-player status, which announces
 * each change to java.util.Observable observers with a string tag naming what changed. getInstance
 * creates the single instance lazily. Device fields are passed through to a DeviceSelectionModel
 * that starts as the internal speaker with its default sound and device settings. Setters for
 * observed state go through triggerObservers; settings, Bluetooth addresses and the volume range
 * are stored without notifying anyone.
 */
package com.lordetro.captune.view.device;

import android.content.Context;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.model.SoundSettings;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.persistence.DeviceHelper;

import java.util.Observable;

public class DeviceObserver extends Observable {
	
	/**
	 * The single instance, created on the first getInstance call.
	 */
	private static DeviceObserver instance;
	private DeviceObserver() {	
	}
	/**
	 * Starting on the internal speaker means the getters have a device before any selection is
	 * made.
	 */
	private DeviceSelectionModel mDevice = new DeviceSelectionModel(R.drawable.devices_speaker_internal,"Internal Speaker", "",false,"",
			DeviceHelper.getDefaultSoundSetting(SupportedDevice.createDeviceType(DeviceType.INTERNAL_SPEAKER)),DeviceHelper.getDefaultDeviceSetting(SupportedDevice.createDeviceType(DeviceType.INTERNAL_SPEAKER)),R.style.Theme_black, SupportedDevice.createDeviceType(DeviceType.INTERNAL_SPEAKER));
	
	private boolean loadingDialogRequired;
	/**
	 * False until the first setSupportedDevice call, which lets that call notify even when the
	 * internal speaker is already selected.
	 */
	private boolean mInitialUpdate = false;
	private PlayerControllerService.State mPlayerState;
	private int mVolume;
	private boolean mIsHeadsetPlugged = false;
	/**
	 * Bluetooth headset state code; setting it to 1 stores it without notifying observers.
	 */
	private int mBtHeadsetState = 0;
	private String mBtHeadsetAddress = "";
	/**
	 * Address passed with the latest setBtHeadsetState call.
	 */
	private String mCuurentBTdeviceAddress = "";
	private String mPreviousBtAddress = "";
	private boolean isVolActionSupported=true;
	private int volumeMaxRange;
	
	public static DeviceObserver getInstance() {
		if(instance==null) {
			instance = new DeviceObserver();
		}
		return instance;
	}

	/**
	 * @return the loadingDialogRequired
	 */
	public boolean isLoadingDialogRequired() {
		return loadingDialogRequired;
	}

	/**
	 * @param loadingDialogRequired the loadingDialogRequired to set
	 */
	public void setLoadingDialogRequired(final boolean loadingDialogRequired) {
		this.loadingDialogRequired = loadingDialogRequired;
		triggerObservers("loading_status_changed");
	}

	/**
	 * @return the device name
	 */
	public String getDeviceName() {
		return mDevice.getName();
	}
	
	public String getDeviceTitle(Context context) {
		// A supported device with a model returns the model title; one without a model falls
		// through the switch to the empty string.
		if ((mDevice.getSupportedDevice().getType() == DeviceType.SUPPORTED_DEVICE) && (mDevice.getSupportedDevice().getModel() != null)) {
			return mDevice.getSupportedDevice().getModel().getTitle();
		}

		// Example: GENERIC_WIRED returns the device name, GENERIC_WIRED_DEFAULT the
		// device_headphones string resource, and any type not listed returns the empty string.
		switch (mDevice.getSupportedDevice().getType()) {
			case SUPPORTED_DEVICE:
				// already handled above
				break;
			case INTERNAL_SPEAKER:
				return context.getResources().getString(R.string.device_internal_speaker);
			case GENERIC_BT:
			case GENERIC_WIRED:
				return getDeviceName();
			case GENERIC_WIRED_DEFAULT:
				return context.getResources().getString(R.string.device_headphones);
			case DLNA_RENDERER:
				return getDeviceName();
			default:
				break;
		}
		return "";
	}

	/**
	 * @param deviceName the device name to set
	 */
	public void setDeviceName(final String deviceName) {
		mDevice.setName(deviceName);
		triggerObservers("deviceName");
	}
	

	/**
	 * @return the supported device
	 */
	public SupportedDevice getSupportedDevice() {
		return mDevice.getSupportedDevice(); 
	}
	/**
	 * @param supportedDevice the supported device to set
	 */
	public void setSupportedDevice(final SupportedDevice supportedDevice) {
		// Equality comes from SupportedDevice.equals, so an equal but distinct object counts as
		// already set.
		boolean alreadySet = mDevice.getSupportedDevice().equals(supportedDevice);
		// On the first update the internal speaker is applied even when it equals the current device.
		boolean isResetConnection = !mInitialUpdate && alreadySet && supportedDevice.getType()== DeviceType.INTERNAL_SPEAKER;
		// Example: the first call passing the internal speaker while it is current gives
		// isResetConnection true and notifies "deviceType"; the same call repeated gives false and
		// stays silent.
		mInitialUpdate = true;
		
		if(!alreadySet || isResetConnection) {
			mDevice.setSupportedDevice(supportedDevice);
			triggerObservers("deviceType");
		}
	}
	
	public boolean getHeadsetPluggedState(){
		return mIsHeadsetPlugged;
	}
	
	public void setHeadsetPluggedState(final boolean isHeadsetPlugged){
		mIsHeadsetPlugged = isHeadsetPlugged;
		triggerObservers("headsetplgged");
	}

	public String getDeviceSettings() {
		return mDevice.getDeviceSettings();
	}

	/**
	 * Stored without notifying observers, as is the sound-settings setter below.
	 */
	public void setDeviceSettings(final String deviceSettings) {
		mDevice.setDeviceSettings(deviceSettings);
		
	}
	
	public String getDeviceSoundSettings() {
		return mDevice.getDeviceSoundSettings();
	}

	public void setDeviceSoundSettings(final String deviceSoundSettings) {
		mDevice.setDeviceSoundSettings(deviceSoundSettings);
	}
	
	public float[] getGainValue(){
		return mDevice.getGainValue();
	}
	
	public SoundSettings getDeviceAndSoundSettings() {
		return mDevice.getDeviceAndSoundSettings();
	}

	/**
	 * Package-private, so only this package reports headset state changes.
	 */
	void setBtHeadsetState(final int state, final String currentDeviceAddress) {
		mBtHeadsetState = state;
		mCuurentBTdeviceAddress = currentDeviceAddress;
		// Observers are not notified for the connecting state (1).
		if (state != 1) {
			triggerObservers("btheadsetstate");
		}


	}

	public void setBdAddress(final String btAddress) {
		mBtHeadsetAddress = btAddress;
	}

	public int getBtHeadsetState() {
		return mBtHeadsetState;
	}

	public String getBtHeadsetAddress() {
		return mBtHeadsetAddress;
	}
	
	public boolean isVirtualizerSupported(){

		// Goes through getInstance, which returns this same object.
		return (getInstance().getSupportedDevice().isMomentumDevice());		
	}
	
	String getCurrentBTdeviceAddress(){
		return mCuurentBTdeviceAddress;
	}
	
	/**
	 * setChanged is required, since Observable.notifyObservers delivers nothing unless the changed
	 * flag is set; observers run on the calling thread.
	 */
	void triggerObservers(final String data){
		setChanged();
		notifyObservers(data);
	}
	
	public int getVolume() {
		return mVolume;
	}

	public void setVolume(final int volume) {
		mVolume = volume;
		// The tag names a DLNA renderer, though any caller of setVolume sends it.
		triggerObservers("dlna_renderer_volume_changed");
	}
	
	/**
	 * Announces a volume change without storing a value.
	 */
	public void triggerVolumeChangeEvent() {
		triggerObservers("volume_changed");
	}
	

	public PlayerControllerService.State getPlayerState() {
		return mPlayerState;
	}

	public void setPlayerState(final PlayerControllerService.State playerState) {
		mPlayerState = playerState;
		triggerObservers("player_state_changed");
	}

	/**
	 * Announces new media info without storing any; the shuffle and repeat methods below do the
	 * same for their states.
	 */
	public void setPlayingMediaInfo(){
		triggerObservers("media_info");
	}
	
	public void setIsShuffled(){
		triggerObservers("shuffle_state_changed");
	}
	
	public void setRepeatMode(){
		triggerObservers("repeat_state_changed");
	}
	public String getNodesForDevicePreset(){
		return mDevice.getNodesForDevicePreset();
	}
	
	String getPreviousBtAddress(){
		return mPreviousBtAddress;
	}

	/**
	 * Stored only, with no notification.
	 */
	void setPreviousBtAddress(final String previousBtAddress){
		mPreviousBtAddress = previousBtAddress;
	}
	
	public void setNeworkStateChanged() {
		triggerObservers("network_state_changed");
	}
	/**
	 * @return the volumeMaxRange
	 */
	public int getVolumeMaxRange() {
	    return volumeMaxRange;
	}

	/**
	 * @param volumeMaxRange the volumeMaxRange to set
	 */
	public void setVolumeMaxRange(final int volumeMaxRange) {
	    // Stored without notifying observers, unlike setVolActionSupported below.
	    this.volumeMaxRange = volumeMaxRange;
	}
	
	/**
	 * @return the isVolActionSupported
	 */
	public boolean isVolActionSupported() {
	    return isVolActionSupported;
	}

	/**
	 * @param isVolActionSupported the isVolActionSupported to set
	 */
	public void setVolActionSupported(final boolean isVolActionSupported) {
	    this.isVolActionSupported = isVolActionSupported;
	    triggerObservers("vol_actions_supported");
	}
}
