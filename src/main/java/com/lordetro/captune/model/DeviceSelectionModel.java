/*
 * Holds one entry of a device selection list: display name, info text, icon id, Bluetooth address,
 * editable flag, theme id and SupportedDevice, plus two packed strings of sound and device
 * settings. Most members only store and return fields. getGainValue, getDeviceAndSoundSettings and
 * getNodesForDevicePreset parse the packed sound string again on every call. That string must keep
 * a fixed layout: preset at field 0, fourteen gains at 1 to 14, boost and state values at 15 to
 * 20, and optionally a "Nodes" section after them. toString returns only the name.
 */
package com.lordetro.captune.model;

public class DeviceSelectionModel {

    private String name;
    private String info;
    private String bdAddress;
    private int icon;
    private boolean isEditable;
    /**
     * Comma-separated sound data read by position. Field 0 is the preset, fields 1 to 14 are
     * gains, fields 15 to 20 are boost and state values, and any text after a "Nodes" marker is
     * node data.
     */
    private String mSoundSettings;
    /**
     * Semicolon-separated entries, each "key,value". getDeviceAndSoundSettings expects the
     * virtualizer state entry first and the virtualizer value entry second.
     */
    private String mDeviceSettings;
    private int mThemeId;
    private SupportedDevice mSupportedDevice;

    public DeviceSelectionModel() {
    }

    /**
     * icon is an Integer that is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public DeviceSelectionModel(Integer icon, String deviceName, String deviceInfo, boolean isEditable, String bdAddress,
                                String soundSettings, String deviceSettings, int themeId, SupportedDevice mSupportedDevice) {
        this.icon = icon;
        this.name = deviceName;
        this.info = deviceInfo;
        this.isEditable = isEditable;
        this.bdAddress = bdAddress;
        this.mSoundSettings = soundSettings;
        this.mDeviceSettings = deviceSettings;
        this.mThemeId = themeId;
        this.mSupportedDevice = mSupportedDevice;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public int getThemeID() {
        return mThemeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public String getBdAddress() {
        return bdAddress;
    }

    public void setBdAddress(String bdAddress) {
        this.bdAddress = bdAddress;
    }

    public String getDeviceSoundSettings() {
        return mSoundSettings;
    }

    public void setDeviceSoundSettings(String mSoundSettings) {
        this.mSoundSettings = mSoundSettings;
    }

    public String getDeviceSettings() {
        return mDeviceSettings;
    }

    public void setDeviceSettings(String mDeviceSettings) {
        this.mDeviceSettings = mDeviceSettings;
    }

    /**
     * Parses fields 1 to 14 of the sound string as floats into a 14-slot array, for example
     * "P,1,2,...,14" gives gain[0]=1.0 through gain[13]=14.0. An empty string leaves all gains at
     * 0. Fewer than 15 fields throws ArrayIndexOutOfBoundsException.
     */
    public float[] getGainValue() {
        String deviceSetInfo = mSoundSettings;
        float gain[] = new float[14];
        // The split runs before the emptiness test, so mSoundSettings must not be null here. An
        // empty string splits into a single empty field, which is never read because the loop is
        // skipped.
        String[] splitInfo = deviceSetInfo.split(",");
        if (deviceSetInfo.length() != 0) {
            for (int index = 0; index < 14; index++) {
                gain[index] = Float.parseFloat(splitInfo[index + 1]);
            }
        }
        return gain;
    }

    /**
     * Returns a new SoundSettings on each call. Each packed string is applied only when it is
     * present, and any field it doesn't set keeps SoundSettings' defaults (false, 0 or null).
     */
    public SoundSettings getDeviceAndSoundSettings() {
        SoundSettings deviceSoundSettingsModel = new SoundSettings();
        if (mSoundSettings != null && mSoundSettings.length() != 0) {
            String[] soundSettings = mSoundSettings.split(",");

            // Field 0 is the preset name and fields 15 to 20 hold bass, treble, equalizer and
            // effects values; fields 1 to 14 are the gains and are skipped here.
            deviceSoundSettingsModel.setCurrentPreset(soundSettings[0]);
            deviceSoundSettingsModel.setBassBoostState(Boolean.parseBoolean(soundSettings[15]));
            deviceSoundSettingsModel.setBassBoostLevel(Integer.parseInt(soundSettings[16]));
            deviceSoundSettingsModel.setTrebleBoostState(Boolean.parseBoolean(soundSettings[17]));
            deviceSoundSettingsModel.setTrebleBoostLevel(Integer.parseInt(soundSettings[18]));
            deviceSoundSettingsModel.setEqualizerState(Boolean.parseBoolean(soundSettings[19]));
            deviceSoundSettingsModel.setEffectsState(Boolean.parseBoolean(soundSettings[20]));
        }

        if (mDeviceSettings != null) {
            // Each entry is applied only if its key matches, so a wrong key leaves the default. A
            // non-empty string still needs at least two entries, or the second index throws.
            String[] deviceSettings = mDeviceSettings.split(";");
            if (mDeviceSettings.length() != 0) {
                String[] virtualizerEnabledInfo = deviceSettings[0].split(",");
                if (virtualizerEnabledInfo[0].equals("virtualizerState"))
                    deviceSoundSettingsModel.setVirtualizerState(Boolean.parseBoolean(virtualizerEnabledInfo[1]));

                String[] virtualizerValueInfo = deviceSettings[1].split(",");
                if (virtualizerValueInfo[0].equals("virtualizerValue"))
                    deviceSoundSettingsModel.setVirtualizerSpeakerDistance(Integer.parseInt(virtualizerValueInfo[1]));
            }

        }
        return deviceSoundSettingsModel;
    }

    /**
     * Returns the text after "Nodes" plus one separator character, for example "...,Nodes,0.1,0.2"
     * gives "0.1,0.2". If the marker is absent it returns a fixed list of eight values, and if
     * there are no sound settings it returns "".
     */
    public String getNodesForDevicePreset() {
        String nodeValues = "";
        if (mSoundSettings != null) {
            String nodeString = "Nodes";
            int index = mSoundSettings.indexOf(nodeString);
            if (index >= 0) {
                nodeValues = mSoundSettings.substring(index + nodeString.length() + 1);
            } else {
                nodeValues = "0.0,0.5,0.25,0.5,0.5,0.5,1.0,0.5";
            }
        }
        return nodeValues;
    }

    public SupportedDevice getSupportedDevice() {
        return mSupportedDevice;
    }

    public void setSupportedDevice(SupportedDevice supportedDevice) {
        this.mSupportedDevice = supportedDevice;
    }
}
