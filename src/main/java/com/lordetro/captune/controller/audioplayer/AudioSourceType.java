/*
 * Lists the five kinds of audio source, local and networked.
 */
package com.lordetro.captune.controller.audioplayer;

public enum AudioSourceType {
    LOCAL_MUSIC, TIDAL, DLNA, DLNA_RENDERER, LOCAL_FOLDER
}
