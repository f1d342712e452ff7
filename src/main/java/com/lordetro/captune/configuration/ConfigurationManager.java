package com.lordetro.captune.configuration;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.lordetro.captune.utilities.AppUtils;

/**
 * Manager class that syncs configurations handled in the application
 */
public class ConfigurationManager {

    /**
     * Broadcast action that notifies the change in the existing configuration.
     */
    public static final String ACTION_CONFIGURATION_CHANGED =
            "com.lordetro.captune.action.BROADCAST_CONFIGURATION_CHANGED";
    /**
     * Holds the Application wide configuration value.
     */
    private static Configuration globalConfiguration;

    /**
     * @param context Context to get global Configuration from
     * @return Global Configuration (clone of globalConfiguration field).
     * If globalConfiguration hasn't initialized. initializes globalConfiguration with default values.
     */
    public static Configuration getGlobalConfiguration(@NonNull Context context) {
        // Created lazily on first call from the stored theme id, which defaults to 0.
        if (ConfigurationManager.globalConfiguration == null) {

            int lastSelectedThemeId = AppUtils.getIntFromPref(context, "com.lordetro.captune.pref.prev_theme_id", 0);
            ConfigurationManager.globalConfiguration = new Configuration(lastSelectedThemeId);
        }
        // Returns a copy, so callers' edits take effect only through applyGlobalConfiguration.
        return new Configuration(ConfigurationManager.globalConfiguration);
    }

    /**
     * Notifies the new configuration to all listeners registered with Local Broadcast Manager.
     *
     * @param context       Context to apply global Configuration to
     * @param configuration Configuration that should be applied.
     */
    public static void applyGlobalConfiguration(@NonNull Context context, @NonNull Configuration configuration) {

        // Persisted first so the next lazy load after a restart picks up this theme.
        AppUtils.putIntToPref(context, "com.lordetro.captune.pref.prev_theme_id", configuration.getThemeId());

        // getGlobalConfiguration must have been called at least once before this point, or
        // globalConfiguration is still null.
        ConfigurationManager.globalConfiguration.copyFromConfiguration(configuration);
        // The broadcast carries no data, so receivers re-read the values through
        // getGlobalConfiguration.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CONFIGURATION_CHANGED));
    }
}
