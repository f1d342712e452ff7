package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * TidalUserPreference maintains all the user related information
 *
 */
public class TidalUserPreference {

    /**
     * File name for all Tidal values below. Renaming it or any key leaves values already stored
     * unread.
     */
    public static final String TIDAL_PREFERENCES = "TidalPrefs";

    // Session Id and User Id will be saved for Tidal App
    private static final String SESSION_ID_KEY = "sessionId";
    private static final String USER_ID_KEY = "userID";

    private static final String CCOUNRTY_ID_KEY = "countryId";
    private static final String USER_NAME = "user_name";

    private static final String USER_SUBSCRIPTION_TYPE = "type";

    private static final String QUALITY_WIFI = "qualityWifi";
    private static final String QUALITY_CELLULAR = "qualityCellular";

    private static final String USE_CELLULAR_DATA = "useCellularData";

    private static final String SHOW_IN_AS_AS = "showInAsValue";

    /**
     * It saves values of Tidal prefs like User ID, Session Id, Country Id in
     * SharedPreferences.
     */
    public static void setTidalPrefernces(Context asConext, String userId, String sessionId, String countryId,
            String userName) {
        // All four login values are written in one commit, so they are saved together.
        SharedPreferences.Editor editor = getEditor(asConext);
        editor.putString(SESSION_ID_KEY, sessionId);
        editor.putString(USER_ID_KEY, userId);
        editor.putString(CCOUNRTY_ID_KEY, countryId);
        editor.putString(USER_NAME, userName);
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }

    /**
     * This will return the user id of Tidal Login User.
     * 
     * @param asContext
     *            Application context.
     * @return String User Id.
     */

    public static String getTidalUserID(Context asContext) {

        SharedPreferences mTidalPrefsContext = getSPObject(asContext);
        // Returns "NA" when no login has been stored, so callers must check for that value and not
        // null.
        String returnUserId = mTidalPrefsContext.getString(USER_ID_KEY, "NA");

        return returnUserId;
    }

    /**
     * This will return the Session ID of Tidal Login User.
     * 
     * @param asContext
     *            Application context.
     * @return String Session Id.
     */
    public static String getTidalSessionID(Context asContext) {

        SharedPreferences mTidalPrefsContext = getSPObject(asContext);
        // Returns "NA" until a session has been stored.
        String returnsessionID = mTidalPrefsContext.getString(SESSION_ID_KEY, "NA");

        return returnsessionID;
    }

    /**
     * This will return the username of Tidal Login User.
     * 
     * @param asContext
     *            Application context.
     * @return String username of user.
     */

    public static String getTidalUserName(Context asContext) {

        SharedPreferences mTidalPrefsContext = getSPObject(asContext);
        // Returns an empty string rather than "NA" when no name is stored.
        String userName = mTidalPrefsContext.getString(USER_NAME, "");
        return userName;
    }

    /**
     * This will return the Country Code of Tidal Login User.
     * 
     * @param asContext
     *            Application context.
     * @return String Country Code.
     */
    public static String getTidalCountryCode(Context asContext) {

        SharedPreferences mTidalPrefsContext = getSPObject(asContext);
        // Returns "NA" until a login has stored a country.
        String countryID = mTidalPrefsContext.getString(CCOUNRTY_ID_KEY, "NA");

        return countryID;
    }

    private static SharedPreferences getSPObject(Context asConext) {

        // MODE_PRIVATE keeps the file readable only by this app.
        return asConext.getSharedPreferences(TIDAL_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * It will return the editor Object
     */
    private static SharedPreferences.Editor getEditor(Context asConext) {
        return getSPObject(asConext).edit();
    }

    /**
     * It will remove all the user details saved in SharedPreferences.
     */
    public static void clear(Context asContext) {
        // Clears every key in the file, including quality, cellular and display settings, so they
        // return to their defaults.
        getEditor(asContext).clear().commit();

    }


    /**
     * Used to set user variable for type of account.
     * 
     * @param type
     *            the subscription type
     */
    public static void setTidalUserSubscriptionType(Context mContext, int type) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putInt(USER_SUBSCRIPTION_TYPE, type);
        editor.commit();
    }

    /**
     * Used to get user variable for type of account
     * 
     */
    public static int getTidalUserSubscriptionType(Context mContext) {
        SharedPreferences settings = getSPObject(mContext);
        // Returns 0 when no type has been stored.
        int type = settings.getInt(USER_SUBSCRIPTION_TYPE, 0);
        return type;
    }

    /**
     * Holds current value set for Stream quality.
     * 
     * @param qualityModeVal
     *            the mode of the stream quality.
     */
    public static void setTidalQualityWifi(final Context appContext, final int qualityModeVal) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putInt(QUALITY_WIFI, qualityModeVal);
        editor.commit();
    }

    public static int getTidalQualityWifi(final Context appContext) {
        SharedPreferences settings = getSPObject(appContext);
        // Returns 1 when no Wi-Fi quality has been stored.
        int qualityModeVal = settings.getInt(QUALITY_WIFI, 1);
        return qualityModeVal;
    }

    /**
     * Holds current value set for Stream quality.
     * 
     * @param qualityModeVal
     *            the mode of the stream quality.
     */
    public static void setTidalQualityCellular(final Context appContext, final int qualityModeVal) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putInt(QUALITY_CELLULAR, qualityModeVal);
        editor.commit();
    }

    public static int getTidalQualityCellular(final Context appContext) {
        SharedPreferences settings = getSPObject(appContext);
        // Returns 2 when no cellular quality has been stored.
        int qualityModeVal = settings.getInt(QUALITY_CELLULAR, 2);
        return qualityModeVal;

    }

    /**
     * Holds current value set for Show in audio source screen. True represent
     * on
     */
    public static void setShowInAsAudioSourceValue(Context appContext, boolean showInAs) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putBoolean(SHOW_IN_AS_AS, showInAs);
        editor.commit();
    }

    public static boolean getShowInAsAudioSourceValue(Context appContext) {
        SharedPreferences settings = getSPObject(appContext);
        // Returns true until a value is stored, so the source is shown by default.
        boolean ShowInAsVal = settings.getBoolean(SHOW_IN_AS_AS, true);
        return ShowInAsVal;
    }

    /**
     * Holds settings to use 3G while using Tidal Irrespective of Wifi
     * connectivity. Default allow 'false'
     */
    public static void setTidalUseCellularData(Context appContext, boolean useCellularData) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putBoolean(USE_CELLULAR_DATA, useCellularData);
        editor.commit();
    }

    /**
     * Holds settings to use 3G while using Tidal Irrespective of Wifi
     * connectivity. Default allow 'false'
     */
    public static boolean getTidalUseCellularData(Context appContext) {
        SharedPreferences settings = getSPObject(appContext);
        // Returns false until enabled, so cellular data is not used by default.
        boolean useCellularData = settings.getBoolean(USE_CELLULAR_DATA, false);
        return useCellularData;
    }

}
