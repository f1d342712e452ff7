/*
 * Base profile record holding a name, an icon name string, a SupportedDevice as the device type,
 * and a numeric id. SoundProfileModel extends it with sound and playlist data. There is no
 * validation, and fields start as null or 0 until they are set.
 */
package com.lordetro.captune.model;

public class MyProfileModel {

    private String mProfileName;
    private String mProfileIcon;
    private SupportedDevice mDeviceType;
    private int mId;


    public String getProfileName() {
        return mProfileName;
    }

    public void setProfileName(String mProfileName) {
        this.mProfileName = mProfileName;
    }

    public String getProfileIconName() {
        return mProfileIcon;
    }

    public void setProfileIconName(String mProfileIcon) {
        this.mProfileIcon = mProfileIcon;
    }

    public SupportedDevice getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(SupportedDevice mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

}
