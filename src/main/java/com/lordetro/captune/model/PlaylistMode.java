package com.lordetro.captune.model;

/**
 * This enum defines the playlist mode
 * which used in captune application.
 */
public enum PlaylistMode {

    /**
     * The numbers are explicit rather than taken from ordinal(), so reordering the constants keeps
     * them.
     */
    NONE(0),
    CONTENT_MODE(1),
    MANAGED_PLAYLIST(2),
    TEMP_QUEUE(3);

    private final int value;

    PlaylistMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
