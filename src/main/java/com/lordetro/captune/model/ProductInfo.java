package com.lordetro.captune.model;

import java.util.Date;

/**
 * Build information read from the productinfo.xml asset by ProductInfoXMLHandler. A date that is
 * missing or unparsable in the file stays null.
 */
public class ProductInfo {

    private String mVersionInfo;
    private String mServerMarking;
    private String mRepositoryMarking;
    private String mDate;
    private String mTime;
    // null means the build does not expire.
    private Date mExpiryDate;
    // null means there is no promo period.
    private Date mTidalPromo;

    public String getVersionInfo() {
        return mVersionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.mVersionInfo = versionInfo;
    }

    public void setServerMarking(String serverMarking) {
        this.mServerMarking = serverMarking;
    }

    public String getRepositoryMarking() {
        return mRepositoryMarking;
    }

    public void setRepositoryMarking(String repositoryMarking) {
        this.mRepositoryMarking = repositoryMarking;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public Date getExpiryDate() {
        return mExpiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.mExpiryDate = expiryDate;
    }

    public Date getTidalPromo() {
        return mTidalPromo;
    }

    public void setTidalPromo(Date tidalPromo) {
        this.mTidalPromo = tidalPromo;
    }
}
