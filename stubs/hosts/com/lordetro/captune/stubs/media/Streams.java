// Host part written for this project: network streams and unscanned files for Robolectric's MediaPlayer, their length read from the WAV header they hold.
package com.lordetro.captune.stubs.media;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Robolectric's MediaPlayer knows only the sources registered with it (MusicFolder's files).
 * For an http(s) source or another file (one opened from another app) it asks this provider,
 * which reads the start of the stream as a player would, on the thread that sets the source: a
 * WAV gives its duration, so it prepares, plays and completes; a stream that can't be had or is no
 * WAV stays unknown, an error to the player.
 */
public final class Streams {

    private Streams() {
    }

    /** Called by the start when the application is installed. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(Streams::info);
    }

    private static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        String url = url(source);
        if (url.startsWith("/")) {
            url = new File(url).toURI().toString();
        }
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:")) {
            return null;
        }
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                long durationMs = MusicFolder.readWav(in, null);
                return durationMs > 0 ? new ShadowMediaPlayer.MediaInfo((int) durationMs, 0) : null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** The location a DataSource was made from (it keeps it as its only field). */
    private static String url(DataSource source) {
        return String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource"));
    }
}
