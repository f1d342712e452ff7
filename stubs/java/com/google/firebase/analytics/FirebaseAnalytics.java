/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics: a small replacement written for
 * this project (the library is not served by any registry here). It keeps events and user
 * properties in memory, honours setAnalyticsCollectionEnabled (kept across starts like the
 * library does) and sends nothing over the network.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final String PREFS = "firebase_analytics_standin";
    private static final String KEY_ENABLED = "collection_enabled";

    private static FirebaseAnalytics sInstance;

    private final Context mAppContext;
    private final SharedPreferences mPrefs;
    private final List<LoggedEvent> mEvents = new ArrayList<LoggedEvent>();
    private final Map<String, String> mUserProperties = new HashMap<String, String>();

    /** One event as logged: its name and a copy of its parameters (null when none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics(Context context) {
        mAppContext = context.getApplicationContext();
        mPrefs = mAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One instance per application (a new application, e.g. in the next test, gets a new one). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null || sInstance.mAppContext != context.getApplicationContext()) {
            sInstance = new FirebaseAnalytics(context);
        }
        return sInstance;
    }

    /** Collection is on until switched off; the choice is kept across starts. */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public boolean isAnalyticsCollectionEnabled() {
        return mPrefs.getBoolean(KEY_ENABLED, true);
    }

    /** Records the event only while collection is enabled. */
    public synchronized void logEvent(String name, Bundle params) {
        if (!isAnalyticsCollectionEnabled()) {
            return;
        }
        mEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        Log.d(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    /** Records the property only while collection is enabled; a null value removes it. */
    public synchronized void setUserProperty(String name, String value) {
        if (!isAnalyticsCollectionEnabled()) {
            return;
        }
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<LoggedEvent>(mEvents));
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new HashMap<String, String>(mUserProperties));
    }

    public synchronized void clearLoggedEvents() {
        mEvents.clear();
    }

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String GENERATE_LEAD = "generate_lead";
        public static final String JOIN_GROUP = "join_group";
        public static final String LEVEL_UP = "level_up";
        public static final String SELECT_CONTENT = "select_content";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String VIEW_ITEM = "view_item";
        public static final String VIEW_ITEM_LIST = "view_item_list";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String GROUP_ID = "group_id";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String LEVEL = "level";

        private Param() {
        }
    }
}
