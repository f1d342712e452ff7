/*
 * Turns app-level happenings into Firebase Analytics events: device connections, player and
 * equalizer toggles, profile changes and sound-check results. Most methods fill a Bundle with
 * predefined parameter keys and log a predefined event name. The constructor obtains one
 * FirebaseAnalytics handle from the context given to the static factory. Each public method checks
 * that handle and does nothing when it is null, so a wrapper built without a context logs nothing.
 * Free-text inputs such as device, genre and preset names go through one normalizer that
 * lowercases, replaces whitespace and caps the length, while fixed labels are sent as written. All
 * profile events share one helper that reduces a profile to a coarse category label instead of
 * sending its own name.
 */
package com.lordetro.captune.utilities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.StringDef;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.MyProfileModel;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.bo.track.Track;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AnalyticsWrapper {

    private static final String TAG = AnalyticsWrapper.class.getSimpleName();

    // Upper bound, in characters, on strings passed through formatForAnalytics. Any prefix added
    // before formatting counts toward it, so "hp_" plus a device name leaves 33 characters for the
    // name itself.
    private static final int MAX_PARAM_LENGTH = 36;

    /**
     * CUSTOM EVENTS PARAMS
     */
    // Audio Sources
    public static final String AUDIOSOURCE_AUDIOSOURCES = "sources";
    // These values are meant for sendEventViewAudioSources, which sends them as the item category
    // of a view-item-list event. The StringDef below lets lint flag calls that pass any other
    // string.
    public static final String AUDIOSOURCE_LOCAL = "sources_local";
    public static final String AUDIOSOURCE_PLAYLISTS = "sources_playlists";
    public static final String AUDIOSOURCE_FOLDERS = "sources_folders";
    public static final String AUDIOSOURCE_REMOTE = "sources_remote";
    public static final String AUDIOSOURCE_TIDAL = "sources_tidal";
    public static final String AUDIOSOURCE_MYPLAYLIST = "sources_playlist_songs";
    public static final String AUDIOSOURCE_FAVORITES = "sources_favorites";
    @StringDef({AUDIOSOURCE_AUDIOSOURCES, AUDIOSOURCE_LOCAL, AUDIOSOURCE_PLAYLISTS,
            AUDIOSOURCE_FOLDERS, AUDIOSOURCE_REMOTE, AUDIOSOURCE_TIDAL, AUDIOSOURCE_MYPLAYLIST,
            AUDIOSOURCE_FAVORITES})
    @Retention(RetentionPolicy.SOURCE)
    @interface AudioSourceCategories {
    }

    // Playlist
    public static final String PLAYLIST_APPEND = "sources_playlists_append";
    // These values are meant for sendEventPlaylist. Every one except PLAYLIST_CREATED becomes the
    // item id of a select-content event, while PLAYLIST_CREATED is logged as an achievement
    // instead.
    public static final String PLAYLIST_NEXT = "sources_playlists_next";
    public static final String PLAYLIST_CREATED = "sources_playlists_created";
    public static final String PLAYLIST_DELETE = "sources_playlists_delete";
    public static final String PLAYLIST_EDITED = "sources_playlists_save";
    public static final String PLAYLIST_RENAME = "sources_playlists_rename";
    @StringDef({PLAYLIST_APPEND, PLAYLIST_NEXT, PLAYLIST_CREATED, PLAYLIST_DELETE, PLAYLIST_EDITED,
            PLAYLIST_RENAME})
    @Retention(RetentionPolicy.SOURCE)
    @interface PlaylistAction {
    }

    // Devices
    public static final String DEVICES = "device";
    public static final String PROFILES = "profiles";
    public static final String EVEREST = "everest";
    public static final String PLAYLISTS = "playlist";
    public static final String DEVICE_ID_GENERIC_WIRED = "wired-device";
    public static final String DEVICE_ID_GENERIC_WIRELESS = "bluetooth-device";


    // EQ & EFX
    public static final String EQ = "equalizer";
    // Only EQ_VIEW_LINE and EQ_VIEW_DOTS belong to the EqViewStyle annotation used by
    // sendEventEqViewSelected, and they are sent unformatted.
    public static final String EQ_VIEW_LINE = "line";
    public static final String EQ_VIEW_DOTS = "dots";
    public static final String EVEREST_EQ = "everest_equalizer";
    @StringDef({EQ_VIEW_LINE, EQ_VIEW_DOTS})
    @Retention(RetentionPolicy.SOURCE)
    @interface EqViewStyle {
    }

    // Soundcheck
    public static final String SOUNDCHECK = "soundcheck";

    // Application generic
    private static final String EVENT_SONG_SECONDS_PLAYED = "songs_second_played";
    // Custom event and parameter names, used where the code logs its own event names instead of
    // predefined FirebaseAnalytics constants. One pair covers seconds played, the other
    // sound-check completion with one band_N parameter per gain.
    private static final String PARAM_SECONDS = "seconds";
    private static final String EVENT_SOUNDCHECK_DONE = "soundcheck_done";
    private static final String PARAM_BAND_PREFIX = "band_";



    /**
     * INSTANCE VARIABLES
     */
    private FirebaseAnalytics firebaseAnalyticsInstance;


    /**
     * PUBLIC API
     */
    @NonNull
    public static AnalyticsWrapper createAnalyticsWrapper(@Nullable Context context) {
        // The context may be null; a wrapper is still returned, but then every public method
        // returns early without logging or changing any setting.
        return new AnalyticsWrapper(context);
    }

    /***
     * PRIVATE METHODS
     *
     */
    private AnalyticsWrapper(Context context) {
        // Leaves the handle null when there is no context, which is the state each public method
        // tests before doing any work.
        if (context != null) {
            firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(context);
        }
    }

    // Normalizes free text. Null becomes "unknown"; otherwise the string is lowercased, each run
    // of whitespace becomes one underscore, and the result is cut to MAX_PARAM_LENGTH. For example
    // "  Deep House Mix" becomes "_deep_house_mix", because leading whitespace also turns into an
    // underscore. An empty string stays empty.
    private String formatForAnalytics(String paramToFormat) {
        if (paramToFormat == null) {
            return "unknown";
        }

        // Fetch the string and make it lower-case and replace all white-spaces with underscores '_' so that
        // its a one-liner string
        paramToFormat = paramToFormat.toLowerCase().replaceAll("\\s+", "_");

        // Ensure that the length is trimmed to the max length allowed
        paramToFormat = paramToFormat.substring(0, Math.min(paramToFormat.length(), MAX_PARAM_LENGTH));

        return paramToFormat;
    }

    /**
     * PUBLIC WRAPPER METHODS
     */
    @SuppressWarnings("SameParameterValue")
    public AnalyticsWrapper setAnalyticsEnabled(boolean state) {
        // Returns this even when no handle exists, so calls can be chained onto the factory result
        // whether or not a context was given.
        if (firebaseAnalyticsInstance != null) {
            firebaseAnalyticsInstance.setAnalyticsCollectionEnabled(state);
        }

        return this;
    }

    // Sets two user properties, app_environment and app_language, with the values passed in
    // unchanged. Like setAnalyticsEnabled it returns this for chaining and does nothing without a
    // handle.
    public AnalyticsWrapper setUserProperties(String appEnv, String appLanguage) {
        if (firebaseAnalyticsInstance != null) {
            firebaseAnalyticsInstance.setUserProperty("app_environment", appEnv);
            firebaseAnalyticsInstance.setUserProperty("app_language", appLanguage);
        }

        return this;
    }

    public void sendEventAppOpen() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        // Logs the predefined app-open event with no parameters.
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    // Logs a join-group event whose group id classifies the connected device. For a supported
    // device with a model it also logs a generate-lead event and an unlock-achievement event.
    // deviceInfo and its type must both be non-null, because the switch reads the type directly.
    public void sendEventDeviceConnected(SupportedDevice deviceInfo, @NonNull String deviceName) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        // Calculate the group name
        String groupName = "unknown";
        // Set only in the SUPPORTED_DEVICE branch when a model is present, and it alone decides
        // whether the two follow-up events are sent.
        boolean isDeviceSennheiser = false;

        switch (deviceInfo.getType()) {
            case GENERIC_BT:
                // Generic Bluetooth devices are grouped by their own name, formatted with the
                // prefix included. So "My Buds Pro" becomes "hp_my_buds_pro", and long names are
                // cut at 36 characters overall.
                groupName = formatForAnalytics("hp_" + deviceName);
                break;

            case GENERIC_WIRED:
            case GENERIC_WIRED_DEFAULT:
                groupName = "generic_wired";
                break;

            case SUPPORTED_DEVICE:
                if (deviceInfo.getModel() != null) {
                    isDeviceSennheiser = true;
                    // The model's id string is appended without formatting, so it is neither
                    // lowercased nor truncated. A supported device without a model keeps "unknown"
                    // and skips the extra events.
                    groupName = "hp_" + deviceInfo.getModel().getIdStr();
                }
                break;

            case DLNA_RENDERER:
                groupName = "dlna_renderer";
                break;

            case INTERNAL_SPEAKER:
                groupName = "internal_speaker";
                break;
            // Any type without its own case keeps the group id "unknown".
            default:
                break;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.GROUP_ID, groupName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, eventBundle);

        // If the device is a Sennheiser device, then fire an additional event for "generate_lead"
        if (isDeviceSennheiser) {
            // The lead and achievement events come after the join-group event and use separate
            // bundles; the lead event carries no parameters.
            firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, null);

            // Generate a trophy for this
            Bundle trophyBundle = new Bundle();
            trophyBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "sennheiser_connected");
            firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, trophyBundle);
        }
    }

    // Logs a join-group event keyed by the track's genre. A null track or null genre yields
    // "genre_invalid". Otherwise the prefix and genre are formatted together, so "Hip Hop" becomes
    // "genre_hip_hop".
    public void sendEventJoinGroupGenre(Track track) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        // Format to save data with
        String genreName = "genre_invalid";

        // Check for genre data being valid or not
        if (track != null && track.getGenre() != null) {
            genreName = formatForAnalytics("genre_" + track.getGenre());
        }

        // Store and transmit event
        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.GROUP_ID, genreName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, eventBundle);
    }

    // The category string is sent exactly as passed, with no formatting, as the item category of a
    // view-item-list event.
    public void sendEventViewAudioSources(@AudioSourceCategories String audioSourceName) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, audioSourceName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, eventBundle);
    }

    public void sendEventPlaylist(@PlaylistAction String eventAction) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();

        // eventAction must be non-null, since equals is called on it. A created playlist logs only
        // the unlock-achievement event and returns, so no select-content event is sent for that
        // action.
        if (eventAction.equals(PLAYLIST_CREATED)) {
            // Add trophy if a playlist was created
            eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "playlist_created");
            firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, eventBundle);
            return;
        }


        // Every other action is sent unformatted as the item id; for example PLAYLIST_RENAME gives
        // "sources_playlists_rename".
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventAction);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventDeviceListOpen() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "headphones");
        // This method and sendEventAddDeviceListOpen log the same view-item-list event and differ
        // only in the category label.
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, eventBundle);
    }

    public void sendEventAddDeviceListOpen() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "headphones_sennheiser");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, eventBundle);
    }

    // The device name is formatted before use, so a null name that slips past the annotation still
    // arrives as "unknown".
    public void sendEventAddDevice(@NonNull String deviceName) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "headphone_add");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, formatForAnalytics(deviceName));
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventHeadphoneDetails(@NonNull String deviceName) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // The formatted device name goes in the item id, while the item name is the fixed label
        // "my_headphone".
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, formatForAnalytics(deviceName));
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "my_headphone");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "headphones");

        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
    }

    // The player's effects, equalizer and volume icon methods share one pattern: a fixed content
    // type plus an item id taken from the flag, here "on" or "off".
    public void sendEventFxPlayerIconClick(boolean isFxEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "player_fx");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isFxEnabled ? "on" : "off");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventFxUnlock(boolean isEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // One achievement id per state, so enabling and disabling are counted separately.
        if (!isEnabled) {
            eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "fx_disabled");
        } else {
            eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "fx_enabled");
        }

        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, eventBundle);
    }

    public void sendEventEqPlayerIconClick(boolean isEqEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "player_eq");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isEqEnabled ? "on" : "off");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventVolumePlayerIconClick(boolean isVolumeEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "player_volume_toggle");
        // Here the flag chooses between "toggle_volume" and "toggle_progress" rather than on and
        // off.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isVolumeEnabled ? "toggle_volume" : "toggle_progress");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventVolumeAdjustment(@Size(max = 100L, min = 0L) int volumeValue) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        // The value is sent as a decimal string, so 75 gives "75". It is not clamped, so a value
        // outside 0 to 100 passes through as written.
        String volString = String.valueOf(volumeValue);

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "player_volume");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, volString);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    // Picks an item id and an item name from the three flags and always uses the category
    // "player".
    public void sendEventMusicPlayerViewItem(boolean isCollapsed, boolean isMaximized, boolean isCoverActive) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        String screenName = "player_default";
        String screenCategory = "player_default";

        // A collapsed player outranks the other two flags and reports player_default for both id
        // and name. An expanded, maximized player gets the name player_max, with id
        // player_big_cover when the cover is active and player_big_playlist otherwise. An expanded
        // player that is not maximized gets player_min_playlist and player_min, and the cover flag
        // is ignored.
        if (!isCollapsed) {
            if (isMaximized) {
                screenCategory = "player_big_playlist";

                if (isCoverActive) {
                    screenCategory = "player_big_cover";
                }
                screenName = "player_max";
            } else {
                screenCategory = "player_min_playlist";
                screenName = "player_min";
            }
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenCategory);
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "player");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
    }

    public void sendEventEqViewItem() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // The string "equalizer" fills the item id, name and category alike.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "equalizer");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "equalizer");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "equalizer");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
    }

    public void sendEventEqPresetSelected(String presetName) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "equalizer");
        // The preset name is sent unformatted, unlike in sendEventPresetSaved, so its spaces and
        // letter case are kept.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, presetName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventEqViewSelected(@EqViewStyle String viewStyle) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "eq_render");
        // viewStyle is sent as passed, so the item id is either "line" or "dots" when callers
        // respect EqViewStyle.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, viewStyle);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventEqActive(boolean isEqEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "eq_active");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isEqEnabled ? "on" : "off");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventEqFxActive(boolean isFxEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "eq_fx");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isFxEnabled ? "on" : "off");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventPresetSaved(@NonNull String presetName) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "eq_preset_save");
        // Here the name is normalized, so "My Preset 2" is logged as "my_preset_2".
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, formatForAnalytics(presetName));
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventPresetSavedUnlocked() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // Achievement only, with the fixed id preset_saved; no select-content event is sent from
        // this method.
        eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "preset_saved");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, eventBundle);
    }

    // The bass, treble and spatial slider methods send the level as a decimal string under a
    // content type ending in "_bar". Their toggle counterparts send "on" or "off" under the base
    // content type. For example, a bass level of 40 logs ef_bass_bar with item id "40".
    public void sendEventBassBoostAdjusted(@Size(max = 100L, min = 0L) int bassLevel) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ef_bass_bar");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(bassLevel));
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventBassBoostActive(boolean isBassEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ef_bass");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isBassEnabled ? "on" : "off");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventTrebleBoostAdjusted(@Size(max = 100L, min = 0L) int trebleLevel) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ef_highs_bar");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(trebleLevel));
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventTrebleBoostActive(boolean isTrebleEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ef_highs");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTrebleEnabled ? "on" : "off");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventSpatialBoostAdjusted(@Size(max = 100L, min = 0L) int spatialLevel) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ef_virtual_bar");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(spatialLevel));
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventSpatialBoostActive(boolean isSpatialEnabled) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ef_virtual");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, isSpatialEnabled ? "on" : "off");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventSpatialBoostUnlocked() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // The achievement id surround_sound is separate from the ef_virtual content types used by
        // the spatial slider and toggle.
        eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "surround_sound");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, eventBundle);
    }

    // Sends two events per step. The first is a view-item event whose id is built from the step
    // number, so step 3 gives "soundcheck_3". The second is a level-up event carrying the same
    // number as a long level value.
    public void sendEventSoundCheckStep(int stepNumber) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "soundcheck_" + stepNumber);
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, SOUNDCHECK);
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, SOUNDCHECK);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);

        Bundle levelBundle = new Bundle(); // Define a generic level up operation
        levelBundle.putLong(FirebaseAnalytics.Param.LEVEL, stepNumber);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.LEVEL_UP, levelBundle);
    }

    public void sendEventSoundCheckDone(float[] soundCheckGains) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        // Validate that we have items and the right count of data
        if (soundCheckGains == null ||
                (soundCheckGains.length <= 0 || soundCheckGains.length > 14)) {
            // A null array, an empty array or an array longer than 14 logs nothing at all,
            // including the lead event below.
            return;
        }

        // Create the bundle and put the data in
        Bundle eventBundle = new Bundle();

        // Loop through the array and put the bands in
        for (int index = 0; index < soundCheckGains.length; index++) {
            // Band keys start at 1 and each float is widened to double. For example, gains {2.5,
            // -1.0, 0.0} give band_1=2.5, band_2=-1.0 and band_3=0.0.
            eventBundle.putDouble(PARAM_BAND_PREFIX + String.valueOf(index + 1), soundCheckGains[index]);
        }

        // Fire the analytics event
        firebaseAnalyticsInstance.logEvent(EVENT_SOUNDCHECK_DONE, eventBundle);

        // Additionally, fire a "generate_lead" event
        Bundle trophyBundle = new Bundle();
        // The lead event is logged with an empty bundle, and only after the sound-check event has
        // been logged.
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, trophyBundle);
    }

    public void sendEventThemeSelectionView() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "colors");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, eventBundle);
    }

    public void sendEventThemeSelected(String themeName) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "color");
        // The theme name is sent unformatted as the item id.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, themeName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventThemeSelectedUnlock(boolean isSpecial) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();

        // The flag selects one of two achievement ids, so special and ordinary theme changes are
        // counted separately.
        if (isSpecial) {
            eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "color_changed_special");
        } else {
            eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "color_changed");
        }

        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, eventBundle);
    }

    public void sendEventSettingsView() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "configuration");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, eventBundle);
    }

    public void sendEventSettingsViewTidal() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // The item id and item name carry the same fixed string, under the configuration category
        // that sendEventSettingsView also uses.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "audio-sources_config_tidal");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "audio-sources_config_tidal");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "configuration");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface HelpViewCategories {
    }

    public void sendEventHelpScreenView(@NonNull String viewCategory, int itemId) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // itemId is sent as a decimal string and viewCategory as the item name, neither formatted,
        // under the fixed category "help".
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(itemId));
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, viewCategory);
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "help");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
    }

    public void sendEventProfileScreenView() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "profiles");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, eventBundle);
    }

    // Reduces a profile to a category label rather than its name. An id of -1 gives "manual"
    // whatever the device type. Otherwise a null device type gives "unknown", and internal speaker
    // and DLNA renderer get their own labels. Every other type is "wired" or "wireless", with a
    // fixed suffix appended when the device type's second boolean check is true.
    private String getProfileAnalyticsName(@NonNull MyProfileModel profile) {
        String profileName = "unknown";

        if (profile.getId() == -1) {
            profileName = "manual";
        } else {
            if (profile.getDeviceType() != null) {
                if (profile.getDeviceType().getType() == DeviceType.INTERNAL_SPEAKER) {
                    profileName = "internal_speaker";
                } else if (profile.getDeviceType().getType() == DeviceType.DLNA_RENDERER) {
                    profileName = "dlna_renderer";
                } else {
                    profileName = profile.getDeviceType().isWiredDevice() ? "wired" : "wireless";
                    profileName = profile.getDeviceType().isMomentumDevice() ? profileName + "_momentum" : profileName;
                }
            }
        }
        return profileName;
    }

    public void sendEventProfileSelected(@NonNull MyProfileModel profileInfo) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        // All four profile events (select, edit, overwrite and delete) use this helper, so they
        // report the same label for the same profile.
        String profileName = getProfileAnalyticsName(profileInfo);

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "profile_selected");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, profileName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventProfileEdit(@NonNull MyProfileModel profileInfo) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        String profileName = getProfileAnalyticsName(profileInfo);

        Bundle eventBundle = new Bundle();
        // Editing is logged as a view-item event in the profiles category. Select, overwrite and
        // delete use select-content events with distinct content types instead.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, profileName);
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "profiles");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "edit");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
    }

    public void sendEventProfileOverwritten(@NonNull MyProfileModel profileInfo) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        String profileName = getProfileAnalyticsName(profileInfo);

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "profile_overwritten");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, profileName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventProfileDeleted(@NonNull MyProfileModel profileInfo) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        String profileName = getProfileAnalyticsName(profileInfo);

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "profile_deleted");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, profileName);
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    public void sendEventProfileAdd() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // Opening the add screen logs a view item with id and name both "add"; a completed add is
        // reported separately by sendEventProfileAdded.
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "add");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "profiles");
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "add");
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
    }

    public void sendEventProfileAdded() {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "profile_added");
        // Logs the achievement first and then an empty-bundle lead event, the same pairing used
        // after a completed sound check.
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, eventBundle);

        // Additionally, fire a "generate_lead" event
        Bundle trophyBundle = new Bundle();
        firebaseAnalyticsInstance.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, trophyBundle);
    }

    public void sendEventSongsSecondsPlayed(long elapsedSeconds) {
        if (firebaseAnalyticsInstance == null) {
            return;
        }

        Bundle eventBundle = new Bundle();
        // The seconds are stored as a long under the custom parameter name without any check, so
        // zero or negative values pass through unchanged.
        eventBundle.putLong(PARAM_SECONDS, elapsedSeconds);
        firebaseAnalyticsInstance.logEvent(EVENT_SONG_SECONDS_PLAYED, eventBundle);
    }
}
