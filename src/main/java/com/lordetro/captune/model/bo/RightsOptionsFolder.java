/*
 * Folder-level actions used by RightManager's folder table, each carrying a fixed integer code
 * returned by getValue.
 */
package com.lordetro.captune.model.bo;

public enum RightsOptionsFolder implements RightsOptions {
    NONE (0),
    PLAY_NEXT_FOLDER (1),
    PLAY_LAST_FOLDER (2),
    ADD_TO_PLAYLIST_FOLDER (3);

    private final int value;

    RightsOptionsFolder(int aValue) {
        value = aValue;
    }

    public final int getValue() {
        return value;
    }
}
