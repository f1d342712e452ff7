package com.lordetro.captune.configuration;

import android.support.annotation.NonNull;

/**
 * A class that encapsulates all the configurable parameters through the application.
 */
public class Configuration {
    /**
     * The only configurable value. equals and copyFromConfiguration compare and copy just this
     * field, so any new field must be added to both.
     */
    private int themeId = 0;

    Configuration(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Gives the caller an independent object, which lets ConfigurationManager hand out copies
     * without exposing its own instance.
     */
    Configuration(Configuration configuration) {
        copyFromConfiguration(configuration);
    }

    /**
     * @return theme id
     */
    public int getThemeId() {
        return themeId;
    }

    /**
     * Update item of Configuration using fluent mechanism
     *
     * @param themeId theme id
     * @return Configuration updated Configuration object
     */
    public Configuration setThemeId(int themeId) {
        this.themeId = themeId;
        // Returns this so setters can be chained.
        return this;
    }

    /**
     * Copies all Configurable params from given Configuration argument
     *
     * @param configuration Configuration to copy from
     */
    void copyFromConfiguration(@NonNull Configuration configuration) {
        this.themeId = configuration.themeId;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Configuration) {
            return ((Configuration) obj).themeId == this.themeId;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Configuration {" + themeId + "}";
    }
}
