/*
 * Decides whether a track is a podcast or an audiobook. It first loads the track's genre from the
 * Android media store, then searches that genre for the keyword lists in AppConstants.
 */
package com.lordetro.captune.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.model.bo.track.Track;

public class TrackGenreHelper {

    private static final String TAG = "TrackGenreHelper";

    /**
     * Returns true when the lowercased genre contains any podcast keyword or any audiobook
     * keyword, and false when the track or its genre is null. The genre lookup runs before the
     * null check; with a null track it fails inside setGenreAttribute, where the exception is
     * caught and logged.
     */
    public static boolean isTrackAudiobook(Track track, Context context) {

        setGenreAttribute(track, context);

        String podcastGenre = null;
        String audioBookGenre = null;

        if(track != null && track.getGenre() != null) {
            for (int i = 0; i < AppConstants.PodcastGenre.KEYWORDS.length; i++) {
                podcastGenre = AppConstants.PodcastGenre.KEYWORDS[i];
                if (track.getGenre().toLowerCase().contains(podcastGenre)) {
                    return true;
                }
            }

            for (int j = 0; j < AppConstants.AudioBookGenre.KEYWORDS.length; j++) {
                audioBookGenre = AppConstants.AudioBookGenre.KEYWORDS[j];
                if (track.getGenre().toLowerCase().contains(audioBookGenre)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void setGenreAttribute(Track track, Context context) {
        try {
            final String[] GENRE_CURSOR_COLS = new String[] { MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID };

            // Queries the genres linked to the track's media store id on external storage. When
            // several genre rows come back, each one overwrites the previous, so the last row's
            // name is kept. Any failure leaves the genre as it was.
            Uri genresUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) track.getId());
            Cursor cursor = context.getContentResolver().query(genresUri, GENRE_CURSOR_COLS, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int genreColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                    do {
                        track.setGenre(cursor.getString(genreColumn));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            String exceptionMessage = e.getMessage();
            Logger.e(TAG, exceptionMessage);
        }
    }
}
