/*
 * Builds the list of actions a menu may offer for a playlist, album, folder or track. Each public
 * getter chooses one static table by the object's exact runtime class (isSubClassEqual) and, for
 * tracks, by MusicCategoryType. The map helpers then copy that table into a mutable ArrayList and
 * remove or reorder entries based on track count, favorites membership and the playlist
 * PlaylistHelper reports as current. The static tables are left untouched because the helpers work
 * on copies, except getRightsForAlbum, which returns a view of one. Unless a rule moves an entry,
 * a table's order is the order of the returned list.
 */
package com.lordetro.captune.model.bo;

import com.lordetro.captune.model.bo.playlist.FavoritesPlaylist;
import com.lordetro.captune.model.bo.playlist.LastAddedPlaylist;
import com.lordetro.captune.model.bo.playlist.LocalCategoryPlaylists;
import com.lordetro.captune.model.bo.playlist.MostPlayedPlaylist;
import com.lordetro.captune.model.bo.playlist.PlayerViewPlaylist;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.playlist.RecentlyPlayedPlaylist;
import com.lordetro.captune.model.bo.playlist.UserGeneratedPlaylist;
import com.lordetro.captune.model.bo.track.DLNATrack;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.TidalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RightManager {

    /**
     * Shared by local category playlists and albums; imported playlists get
     * COPY_ALL_SONGS_TO_PLAYLISTS in place of ADD_ALL_SONGS_TO_PLAYLIST.
     */
    private static RightsOptions[] rightsLocalCategoryPlaylist = {RightsOptionsPlaylist.PLAY_NEXT_PLAYLIST,
            RightsOptionsPlaylist.PLAY_LAST_PLAYLIST, RightsOptionsPlaylist.ADD_ALL_SONGS_TO_PLAYLIST};

    private static RightsOptions[] rightsImportedPlaylist = {RightsOptionsPlaylist.PLAY_NEXT_PLAYLIST,
            RightsOptionsPlaylist.PLAY_LAST_PLAYLIST, RightsOptionsPlaylist.COPY_ALL_SONGS_TO_PLAYLISTS};

    private static RightsOptions[] rightsLastAddedPlaylist = {RightsOptionsPlaylist.PLAY_NEXT_PLAYLIST,
            RightsOptionsPlaylist.PLAY_LAST_PLAYLIST};

    private static RightsOptions[] rightsMostPlayedPlaylist = {RightsOptionsPlaylist.PLAY_NEXT_PLAYLIST,
            RightsOptionsPlaylist.PLAY_LAST_PLAYLIST, RightsOptionsPlaylist.CLEAR_PLAYLIST};

    private static RightsOptions[] rightsRecentlyPlayedPlaylist = {RightsOptionsPlaylist.PLAY_NEXT_PLAYLIST,
            RightsOptionsPlaylist.PLAY_LAST_PLAYLIST, RightsOptionsPlaylist.CLEAR_PLAYLIST};

    private static RightsOptions[] rightsUserGeneratedPlaylist = {RightsOptionsPlaylist.PLAY_NEXT_PLAYLIST,
            RightsOptionsPlaylist.PLAY_LAST_PLAYLIST, RightsOptionsPlaylist.EDIT_PLAYLIST,
            RightsOptionsPlaylist.RENAME_PLAYLIST, RightsOptionsPlaylist.DELETE_PLAYLIST};

    /**
     * DLNA and local tracks start from the same nine options; mapRightsTrack then trims them for
     * the track's context.
     */
    private static RightsOptions[] rightsDLNATrack = {RightsOptionsTrack.REMOVE_FROM_QUEUE_TRACK,
            RightsOptionsTrack.PLAY_NEXT_TRACK, RightsOptionsTrack.PLAY_LAST_TRACK,
            RightsOptionsTrack.ADD_TO_FAV_TRACK, RightsOptionsTrack.REMOVE_FROM_FAV_TRACK,
            RightsOptionsTrack.ADD_TO_PLAYLIST_TRACK, RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK,
            RightsOptionsTrack.ADD_ALL_SONGS_TO_PLAYLIST, RightsOptionsTrack.SHOW_INFO_TRACK
    };

    private static RightsOptions[] rightsLocalTracks = {RightsOptionsTrack.REMOVE_FROM_QUEUE_TRACK,
            RightsOptionsTrack.PLAY_NEXT_TRACK, RightsOptionsTrack.PLAY_LAST_TRACK,
            RightsOptionsTrack.ADD_TO_FAV_TRACK, RightsOptionsTrack.REMOVE_FROM_FAV_TRACK,
            RightsOptionsTrack.ADD_TO_PLAYLIST_TRACK, RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK,
            RightsOptionsTrack.ADD_ALL_SONGS_TO_PLAYLIST, RightsOptionsTrack.SHOW_INFO_TRACK
    };

    /**
     * Adds the four Tidal playlist and favorite options to the common track options, 13 entries in
     * all.
     */
    private static RightsOptions[] rightsTidalTracks = {RightsOptionsTrack.REMOVE_FROM_QUEUE_TRACK,
            RightsOptionsTrack.PLAY_NEXT_TRACK, RightsOptionsTrack.PLAY_LAST_TRACK,
            RightsOptionsTrack.ADD_TO_FAV_TRACK, RightsOptionsTrack.REMOVE_FROM_FAV_TRACK,
            RightsOptionsTrack.ADD_TO_PLAYLIST_TRACK, RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK,
            RightsOptionsTrack.ADD_TO_TIDAL_PLAYLIST_TRACK, RightsOptionsTrack.REMOVE_FROM_TIDAL_PLAYLIST_TRACK,
            RightsOptionsTrack.ADD_TO_TIDAL_FAV_TRACK, RightsOptionsTrack.REMOVE_FROM_TIDAL_FAV_TRACK,
            RightsOptionsTrack.ADD_ALL_SONGS_TO_PLAYLIST, RightsOptionsTrack.SHOW_INFO_TRACK
    };

    /**
     * Used for Tidal artist categories; checkFavorites leaves both entries alone because it only
     * filters ADD_TO_FAV_TRACK and REMOVE_FROM_FAV_TRACK.
     */
    private static RightsOptions[] rightsTidalArtists = {RightsOptionsTrack.ADD_TO_TIDAL_FAV_TRACK,
            RightsOptionsTrack.REMOVE_FROM_TIDAL_FAV_TRACK
    };

    /**
     * Its entries are RightsOptionsFolder values, so none of the RightsOptionsTrack removals in
     * mapRightsTrack can match them.
     */
    private static RightsOptions[] rightsFolder = {RightsOptionsFolder.PLAY_NEXT_FOLDER,
            RightsOptionsFolder.PLAY_LAST_FOLDER, RightsOptionsFolder.ADD_TO_PLAYLIST_FOLDER
    };


    /**
     * The class checks are exact, so a subclass of one of these playlist types, any other type, or
     * a null playlist all fall through to an empty list.
     */
    public static List<RightsOptions> getRightsForPlaylist(Playlist playlist) {
        if (isSubClassEqual(LocalCategoryPlaylists.class, playlist)) {
            // Inside LocalCategoryPlaylists only the TYPE_IMPORTED_PLAYLIST category switches to
            // the imported table; a null category uses the local category table.
            if (playlist != null && playlist.getMusicCategoryType() != null && playlist.getMusicCategoryType().equals(MusicCategoryType.TYPE_IMPORTED_PLAYLIST)) {
                return mapRightsPlaylist(rightsImportedPlaylist, playlist);
            } else {
                return mapRightsPlaylist(rightsLocalCategoryPlaylist, playlist);
            }
        } else if (isSubClassEqual(LastAddedPlaylist.class, playlist)) {
            return mapRightsPlaylist(rightsLastAddedPlaylist, playlist);
        } else if (isSubClassEqual(MostPlayedPlaylist.class, playlist)) {
            return mapRightsPlaylist(rightsMostPlayedPlaylist, playlist);
        } else if (isSubClassEqual(RecentlyPlayedPlaylist.class, playlist)) {
            return mapRightsPlaylist(rightsRecentlyPlayedPlaylist, playlist);
        } else if (isSubClassEqual(UserGeneratedPlaylist.class, playlist)) {
            return mapRightsPlaylist(rightsUserGeneratedPlaylist, playlist);
        } else {
            return new ArrayList<>();
        }
    }

    public static List<RightsOptions> getRightsForAlbum() {
        // Returns a fixed-size view backed by the shared static array, not a copy: add or remove
        // on it throws UnsupportedOperationException, and set would change the table that
        // getRightsForPlaylist also uses.
        return Arrays.asList(rightsLocalCategoryPlaylist);
    }

    /**
     * A TYPE_FOLDER category is checked before the track and returns the folder table unchanged,
     * since mapRightsTrack skips all filtering for a null track. A track whose exact class is not
     * DLNATrack, LocalTrack or TidalTrack, or a null track outside folders, gets an empty list.
     */
    public static List<RightsOptions> getRightsForTrack(MusicCategoryType categoryType, Track track) {
        List<RightsOptions> rights = new ArrayList<>();
        if (categoryType != null && categoryType.equals(MusicCategoryType.TYPE_FOLDER)) {
            rights = mapRightsTrack(rightsFolder, null);
        } else if (isSubClassEqual(DLNATrack.class, track)) {
            rights = mapRightsTrack(rightsDLNATrack, track);
        } else if (isSubClassEqual(LocalTrack.class, track)) {
            rights = mapRightsTrack(rightsLocalTracks, track);
        } else if (isSubClassEqual(TidalTrack.class, track)) {
            // Tidal artist categories get only the two Tidal favorite options; a null category
            // falls through to the full Tidal table.
            if ((categoryType != null &&  categoryType == MusicCategoryType.TYPE_TIDAL_ARTIST) ||
                    categoryType == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_ARTIST) {
                rights = mapRightsTrack(rightsTidalArtists, track);
            } else {
                rights = mapRightsTrack(rightsTidalTracks, track);
                // The local ADD_TO_FAV_TRACK stays only for the five track-level Tidal categories
                // listed, or for a null category; for example, a TidalTrack listed under
                // TYPE_TIDAL_ALBUM loses it, while REMOVE_FROM_FAV_TRACK is not touched here.
                if (categoryType != null && categoryType != MusicCategoryType.TYPE_TIDAL_TRACK && categoryType != MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK
                        && categoryType != MusicCategoryType.TYPE_TIDAL_WHATS_NEW_TRACK && categoryType != MusicCategoryType.TYPE_TIDAL_MY_MUSIC_TRACK
                        && categoryType != MusicCategoryType.TYPE_TIDAL_GENRE_TRACK) {
                    rights.remove(RightsOptionsTrack.ADD_TO_FAV_TRACK);
                }
            }
        }
        return rights;
    }

    private static List<RightsOptions> mapRightsPlaylist(RightsOptions[] rightsTable, Playlist inPlaylist) {
        List<RightsOptions> mapped = convertToArrayList(rightsTable);
        // Nothing to play from an empty playlist
        if (inPlaylist != null && inPlaylist.getTrackCount() <= 0 && inPlaylist.getMusicCategoryType() != null) {
            // Applies only when the playlist has a category type, so an empty playlist with a null
            // category still keeps both play options; a trackCount of 0 alone is not enough.
            mapped.remove(RightsOptionsPlaylist.PLAY_LAST_PLAYLIST);
            mapped.remove(RightsOptionsPlaylist.PLAY_NEXT_PLAYLIST);
        }

        return mapped;
    }

    private static List<RightsOptions> mapRightsTrack(RightsOptions[] rightsTable, Track inTrack) {
        List<RightsOptions> mapped = convertToArrayList(rightsTable);

        if (inTrack != null) {
            // checkFavorites may return a new list, so the result is reassigned; the later steps
            // change mapped in place.
            mapped = checkFavorites(mapped, inTrack);
            // The rules below depend on the playlist PlaylistHelper reports as current, not only
            // on the playlist the track belongs to.
            String playlistName = PlaylistHelper.getCurrentPlaylistName();
            boolean isMostPlayedOrRecentPlayed = PlaylistHelper.isGeneratedPlaylist(playlistName);

            // "Add all songs to playlist" is only offered in the player view
            if (!isSubClassEqual(PlayerViewPlaylist.class, inTrack.getInPlaylist())) {
                mapped = removeRight(mapped, RightsOptionsTrack.ADD_ALL_SONGS_TO_PLAYLIST);
            }

            // Remove Right.REMOVE_FROM_PLAYLIST
            if (isSubClassEqual(PlayerViewPlaylist.class, inTrack.getInPlaylist())
                    && (isMostPlayedOrRecentPlayed || "default#".equals(playlistName) || PlaylistHelper.isFavoritesPlaylist(playlistName))) {
                // In the player view the option is dropped when the current playlist is a
                // generated one, the "default#" playlist or favorites; the else branch drops it
                // for every owner except UserGeneratedPlaylist and PlayerViewPlaylist, so it
                // survives only in a user playlist or in the player view of any other playlist.
                mapped = removeRight(mapped, RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK);
            } else if (!isSubClassEqual(UserGeneratedPlaylist.class, inTrack.getInPlaylist()) && !isSubClassEqual(PlayerViewPlaylist.class, inTrack.getInPlaylist())) {
                mapped = removeRight(mapped, RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK);
            }

            // Remove Right.REMOVE_FROM_TIDAL_PLAYLIST
            if (!inTrack.isInPlaylist() || inTrack.getInPlaylist() instanceof UserGeneratedPlaylist
                     || inTrack.getInPlaylist() instanceof MostPlayedPlaylist || inTrack.getInPlaylist() instanceof RecentlyPlayedPlaylist
                     || inTrack.getInPlaylist() instanceof FavoritesPlaylist || inTrack.getInPlaylist() instanceof LastAddedPlaylist
                     || inTrack.getInPlaylist() instanceof PlayerViewPlaylist) {
                // Unlike the exact class checks elsewhere, instanceof here also matches
                // subclasses; the Tidal removal option survives only for a track that belongs to a
                // playlist of some other type.
                mapped = removeRight(mapped, RightsOptionsTrack.REMOVE_FROM_TIDAL_PLAYLIST_TRACK);
            }

            // Remove Right.REMOVE_FROM_QUEUE
            if (!isSubClassEqual(PlayerViewPlaylist.class, inTrack.getInPlaylist())
                    || (isSubClassEqual(PlayerViewPlaylist.class, inTrack.getInPlaylist()) && !"default#".equals(playlistName))) {
                // The condition reduces to "not (player view and current playlist "default#")", so
                // removing from the queue is offered in that one case only.
                mapped = removeRight(mapped, RightsOptionsTrack.REMOVE_FROM_QUEUE_TRACK);
            }

            if (isSubClassEqual(PlayerViewPlaylist.class, inTrack.getInPlaylist())) {
                mapped = removeRight(mapped, RightsOptionsTrack.PLAY_LAST_TRACK);
                mapped = removeRight(mapped, RightsOptionsTrack.PLAY_NEXT_TRACK);
            }
            if (inTrack.getCategoryType() == MusicCategoryType.TYPE_ARTIST || inTrack.getCategoryType() == MusicCategoryType.TYPE_ALBUM
                    || inTrack.getCategoryType() == MusicCategoryType.TYPE_GENRE || inTrack.getCategoryType() == MusicCategoryType.TYPE_TIDAL_PLAYLIST
                    || inTrack.getCategoryType() == MusicCategoryType.TYPE_TIDAL_ALBUM || inTrack.getCategoryType() == MusicCategoryType.TYPE_TIDAL_ARTIST
                    || inTrack.getCategoryType() == MusicCategoryType.TYPE_TIDAL_GENRE) {
                // Info is hidden for tracks listed under artist, album, genre and the Tidal
                // playlist, album, artist and genre categories; these are identity comparisons on
                // the enum.
                mapped = removeRight(mapped, RightsOptionsTrack.SHOW_INFO_TRACK);
            }

            // In the player view, move the playlist options to the top
            if (isSubClassEqual(PlayerViewPlaylist.class, inTrack.getInPlaylist()) && mapped.contains(RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK)) {
                // Moving ADD_TO_PLAYLIST_TRACK to index 0 first and then inserting
                // REMOVE_FROM_PLAYLIST_TRACK at 0 puts remove first and add second; for example,
                // [ADD_TO_FAV, ADD_TO_PLAYLIST, REMOVE_FROM_PLAYLIST, ADD_ALL] becomes
                // [REMOVE_FROM_PLAYLIST, ADD_TO_PLAYLIST, ADD_TO_FAV, ADD_ALL].
                if (mapped.contains(RightsOptionsTrack.ADD_TO_PLAYLIST_TRACK)) {
                    mapped.remove(RightsOptionsTrack.ADD_TO_PLAYLIST_TRACK);
                    mapped.add(0, RightsOptionsTrack.ADD_TO_PLAYLIST_TRACK);
                }

                mapped.remove(RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK);
                mapped.add(0, RightsOptionsTrack.REMOVE_FROM_PLAYLIST_TRACK);
            }
        }

        return mapped;
    }

    /**
     * Changes and returns the same list; List.remove(Object) drops only the first equal entry and
     * does nothing if none is present.
     */
    private static List<RightsOptions> removeRight(List<RightsOptions> rights, RightsOptionsTrack rightToRemove) {
        rights.remove(rightToRemove);
        return rights;
    }

    /**
     * Copies into a new mutable ArrayList, so callers and helpers can remove or insert entries
     * without touching the shared static tables.
     */
    private static List<RightsOptions> convertToArrayList(RightsOptions[] rightsTable) {
        List<RightsOptions> rights = new ArrayList<>();
        for (int i = 0; i < rightsTable.length; i++) {
            rights.add(rightsTable[i]);
        }
        return rights;
    }

    private static List<RightsOptions> checkFavorites(List<RightsOptions> list, Track track) {

        // Artist, album and genre listings drop both favorite options and return the input list
        // itself; any other category builds a new filtered list. track.getCategoryType() must be
        // non-null here.
        if (track.getCategoryType().equals(MusicCategoryType.TYPE_ARTIST) || track.getCategoryType().equals(MusicCategoryType.TYPE_ALBUM)
                || track.getCategoryType().equals(MusicCategoryType.TYPE_GENRE)) {
            list.remove(RightsOptionsTrack.REMOVE_FROM_FAV_TRACK);
            list.remove(RightsOptionsTrack.ADD_TO_FAV_TRACK);
            return list;
        }
        // Offer 'remove from favorites' only if the track is in the favorites playlist
        // Offer 'add to favorites' only if the track is not in the favorites playlist
        List<RightsOptions> rights = new ArrayList<>();
        for (RightsOptions rightsOption : list) {
            if (rightsOption.equals(RightsOptionsTrack.REMOVE_FROM_FAV_TRACK)) {
                // Membership is queried once for each favorite option found, so PlaylistHelper is
                // consulted at most twice per call.
                if (isTrackInFavPlaylist(track)) {
                    rights.add(rightsOption);
                }
            } else if (rightsOption.equals(RightsOptionsTrack.ADD_TO_FAV_TRACK)) {
                if (!isTrackInFavPlaylist(track)) {
                    rights.add(rightsOption);
                }
            } else {
                rights.add(rightsOption);
            }
        }
        return rights;
    }

    private static boolean isTrackInFavPlaylist(Track track) {
        return PlaylistHelper.isTrackInFavPlaylist(track);
    }

    public static boolean isSubClassEqual(Class referenceClass, Object object) {
        // Because the class must equal referenceClass, this is an exact match: unlike instanceof,
        // an instance of a subclass returns false, and a null object also returns false.
        return object != null && referenceClass.isAssignableFrom(object.getClass()) && object.getClass() == referenceClass;
    }

    public static void fitRightsForCurrentPlaylistTrack(List<RightsOptions> currentTrack) {
    }
}
