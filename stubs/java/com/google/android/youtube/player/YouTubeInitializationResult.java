/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult: a small replacement
 * written for this project (no registry serves the YouTube player library). The stand-in
 * fragment always initialises successfully, so only SUCCESS is ever reached.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR
}
