/*
 * Declares what an audio source must provide: an initialize call returning an int, then queries
 * that each take an Android Context and return playlists or tracks. Lookups go by music category,
 * by search text, by album id, by artist id and name, or by podcast name.
 */
package com.lordetro.captune.controller.audioplayer;

import android.content.Context;

import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.util.List;

public interface IAudioSource {

    int initialize();

    /**
     * Get all the categories of the given type from the selected audio source.
     */
    List<Playlist> getAllCategoryByType(Context context, MusicCategoryType category);

    /**
     * The album id narrows the tracks returned within the given category.
     */
    List<Track> getAllTrackByType(Context context, MusicCategoryType category, long albumId);

    List<Track> findAllTracks(Context context, final String strSearchQuery, MusicCategoryType category);

    /**
     * Unlike the other search methods this one takes no category, only a flag for device search.
     */
    List<Playlist> findAlbums(Context context, final String strSearchQuery, boolean deviceSearch);

    List<Playlist> findArtists(Context context, final String strSearchQuery);

    List<Playlist> findGenres(Context context, final String strSearchQuery, MusicCategoryType category);

    List<Playlist> getAudioBookGenreList(Context context);

    List<Playlist> getPodcastAlbumList(Context context, String podcastName);

    /**
     * Both the id and the name of the artist are passed in.
     */
    List<Playlist> getAlbumsForArtist(Context context, final String artistId,
                                      final String artistName);

}
