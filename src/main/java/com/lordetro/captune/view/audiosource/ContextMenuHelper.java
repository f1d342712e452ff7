/*
 * Builds pop-up context menus for tracks, playlists, folders, library categories and Tidal items,
 * and carries out whichever entry the user picks, matching both by the entry's view id. A picked
 * entry may queue tracks through the PlayerControllerService, edit local playlists through
 * PlaylistHelper and text-entry dialogs, open PlayListSourcesActivity with an AddType extra, or
 * send a Tidal request through TidalsAsyncTask. Queueing paths usually switch the stored playlist
 * mode to TEMP_QUEUE afterwards. That mode, the current playlist name and the last track index
 * live in one private SharedPreferences file shared by all handlers. Handlers cast the Context to
 * BaseActivity, AudioSourcesActivity or Activity, so callers must pass such an activity.
 */
package com.lordetro.captune.view.audiosource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.dlna.proxy.BrowseDMSProxy;
import com.lordetro.captune.controller.dlna.upnp.MediaItem;
import com.lordetro.captune.controller.generatedplaylists.LastAddedController;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.RightsOptions;
import com.lordetro.captune.model.bo.RightsOptionsFolder;
import com.lordetro.captune.model.bo.RightsOptionsPlaylist;
import com.lordetro.captune.model.bo.RightsOptionsTrack;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class helps adding the contextmenu options and getting the
 * selections.
 */
public class ContextMenuHelper {

    /**
     * Receives the tracks collected by getAllTracksForDirectory once its recursive DLNA browse has
     * finished; the list handed over is the shared static mTracksList itself.
     */
    interface BrowseTracksCallback {

        public void onTrackItems(List<Track> mTrackList);

    }

    /** PlaylistMode
     * Constants
     */
    private static final String PLAYLIST_MODE = "PlaylistMode";
    /**
     * Keys inside the PLAYLIST_MODE preferences file: the mode's int value, the name of the
     * managed playlist being played, and the last playing track index.
     */
    private static final String KEY_MODE = "Mode";
    private static final String KEY_PLAYLIST_NAME = "PlaylistName";
    private static final String KEY_LASTTRACK = "LastTrackIndex";

    /**
     * Shared accumulator for the DLNA directory walk; handleContextMenu for DLNA items clears it,
     * and getAllTracksForDirectory appends to it.
     */
    private  static List<Track> mTracksList = new ArrayList<Track>();
    /**
     * Number of DLNA browse requests started but not yet answered; it reaching zero marks the end
     * of a directory walk.
     */
    private  static int mDLNADirectoryCount = 0;

    /**
     * Shorthand for the overload below with hideExtraOptions false, so the Tidal favourite removal
     * and "add all songs" track entries are offered.
     */
    public static void createContextMenu(Context context, AlertMenu menu, List<RightsOptions> rightsOptions) {
        prepareContextMenu(context, menu, rightsOptions, false);
    }

    /**
     * With hideExtraOptions true, REMOVE_FROM_TIDAL_FAV_TRACK and ADD_ALL_SONGS_TO_PLAYLIST
     * produce no menu item; every other option is unaffected.
     */
    public static void createContextMenu(Context context, AlertMenu menu, List<RightsOptions> rightsOptions,
            boolean hideExtraOptions) {
        prepareContextMenu(context, menu, rightsOptions, hideExtraOptions);
    }

    /**
     * Adds the menu items for the given rights options. The type of the first
     * option decides whether track, playlist or folder options are added.
     */
    private static void prepareContextMenu(Context context, AlertMenu menu, List<RightsOptions> rightsOptions,
            boolean hideExtraOptions) {
        // The list must not be empty, since get(0) is read first, and only the first element's
        // class picks the enum used for all of them; an option of another class whose name is not
        // a constant of that enum makes valueOf throw IllegalArgumentException.
        if (rightsOptions.get(0).getClass().equals(RightsOptionsTrack.class)) {
            for (int index = 0; index < rightsOptions.size(); index++) {
                // Each option is mapped back to its enum constant by name, and items are added in
                // list order, so the caller's list order is the menu order.
                switch (RightsOptionsTrack.valueOf(rightsOptions.get(index).toString())) {
                    case SHOW_INFO_TRACK:
                        menu.addMenuItem(R.string.context_show_info, R.id.trackdetails);
                        break;
                    case PLAY_NEXT_TRACK:
                        menu.addMenuItem(R.string.play_next, R.id.playnext);
                        break;
                    case PLAY_LAST_TRACK:
                        menu.addMenuItem(R.string.play_last, R.id.playlast);
                        break;
                    case ADD_TO_PLAYLIST_TRACK:
                        menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
                        break;
                    case REMOVE_FROM_PLAYLIST_TRACK:
                        menu.addMenuItem(R.string.context_remove_from_playlist, R.id.removefromplaylist);
                        break;
                    case ADD_TO_FAV_TRACK:
                        menu.addMenuItem(R.string.context_add_to_favorites, R.id.add_to_favorites);
                        break;
                    case REMOVE_FROM_FAV_TRACK:
                        menu.addMenuItem(R.string.context_remove_from_favorites, R.id.remove_from_favorites);
                        break;
                    case ADD_TO_TIDAL_PLAYLIST_TRACK:
                        menu.addMenuItem(R.string.context_add_to_tidal_playlist, R.id.add_tidal_playlist);
                        break;
                    case REMOVE_FROM_TIDAL_PLAYLIST_TRACK:
                        menu.addMenuItem(R.string.context_remove_from_playlist, R.id.remove_tidal_track_playlist);
                        break;
                    case ADD_TO_TIDAL_FAV_TRACK:
                        menu.addMenuItem(R.string.context_add_to_tidal_favorite, R.id.add_tidal_favorite);
                        break;
                    case REMOVE_FROM_TIDAL_FAV_TRACK:
                        // Only this track option and ADD_ALL_SONGS_TO_PLAYLIST below depend on
                        // hideExtraOptions.
                        if (!hideExtraOptions) {
                            menu.addMenuItem(R.string.context_remove_from_tidal_favorite, R.id.remove_tidal_favorite);
                        }
                        break;
                    case REMOVE_FROM_QUEUE_TRACK: {
                        // Generated playlists can not be modified from the queue
                        String currentPlaylist = getCurrentPlaylist(context);
                        // When no playlist name is stored, getCurrentPlaylist yields "default#",
                        // which matches none of the three generated names, so the entry is shown.
                        if (!currentPlaylist.equals(context.getString(R.string.playlists_most_played_name))
                                && !currentPlaylist.equals(context.getString(R.string.playlists_recently_played_name))
                                && !currentPlaylist.equals(context.getString(R.string.playlists_last_added_name))) {
                            menu.addMenuItem(R.string.remove_from_queue, R.id.remove_from_queue);
                        }
                    }
                        break;
                    case ADD_ALL_SONGS_TO_PLAYLIST:
                        if (!hideExtraOptions) {
                            menu.addMenuItem(R.string.add_all_songs_playlist, R.id.add_all_songs_to_playlist);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (rightsOptions.get(0).getClass().equals(RightsOptionsPlaylist.class)) {
            // Playlist options map one-to-one to menu items; ADD_ALL_SONGS_TO_PLAYLIST here reuses
            // the plain "add to playlist" label but keeps the add_all_songs_to_playlist id.
            for (int index = 0; index < rightsOptions.size(); index++) {
                switch (RightsOptionsPlaylist.valueOf(rightsOptions.get(index).toString())) {
                    case DELETE_PLAYLIST:
                        menu.addMenuItem(R.string.context_delete_playlist, R.id.delete);
                        break;
                    case CLEAR_PLAYLIST:
                        menu.addMenuItem(R.string.context_clear_playlist, R.id.clear_playlist);
                        break;
                    case RENAME_PLAYLIST:
                        menu.addMenuItem(R.string.playlists_rename_title, R.id.rename);
                        break;
                    case EDIT_PLAYLIST:
                        menu.addMenuItem(R.string.context_edit_palylist, R.id.edit_playlist);
                        break;
                    case PLAY_NEXT_PLAYLIST:
                        menu.addMenuItem(R.string.play_next, R.id.playnext);
                        break;
                    case PLAY_LAST_PLAYLIST:
                        menu.addMenuItem(R.string.play_last, R.id.playlast);
                        break;
                    case ADD_ALL_SONGS_TO_PLAYLIST:
                        menu.addMenuItem(R.string.context_add_to_playlist, R.id.add_all_songs_to_playlist);
                        break;
                    case COPY_ALL_SONGS_TO_PLAYLISTS:
                        menu.addMenuItem(R.string.context_copy_to_myplaylist, R.id.copytomyplaylists);
                        break;
                    case DELETE_TIDAL_PLAYLIST:
                        menu.addMenuItem(R.string.context_remove_tidal_playlist, R.id.remove_tidal_playlist);
                        break;
                    default:
                        break;
                }
            }
        } else if (rightsOptions.get(0).getClass().equals(RightsOptionsFolder.class)) {
            // Folder options offer only queueing and adding to a playlist; any other constant
            // falls to default and adds nothing.
            for (int index = 0; index < rightsOptions.size(); index++) {
                switch (RightsOptionsFolder.valueOf(rightsOptions.get(index).toString())) {
                    case PLAY_NEXT_FOLDER:
                        menu.addMenuItem(R.string.play_next, R.id.playnext);
                        break;
                    case PLAY_LAST_FOLDER:
                        menu.addMenuItem(R.string.play_last, R.id.playlast);
                        break;
                    case ADD_TO_PLAYLIST_FOLDER:
                        menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Category menus built through here always pass true for both showPlayOptions and
     * showExtraOptions, so only hideAddAllSongs varies.
     */
    public static void createContextMenu(Context context, AlertMenu menu, MusicCategoryType musicCategoryType,
            AudioSourceType sourceType, boolean hideAddAllSongs) {
        prepareContextMenu(context, menu, musicCategoryType, sourceType, true, hideAddAllSongs, true);
    }

    /**
     * Always asks for the full track options; the private overload's false case is not reached
     * from this entry point.
     */
    public static void createTidalContextMenu(AlertMenu menu, MusicCategoryType musicCategoryType, Track track) {
        createTidalContextMenu(menu, musicCategoryType, true, track);
    }

    /**
     * Builds Tidal menus from the category alone; the track argument is read only to choose
     * between adding to and removing from local favourites, and a null track drops both.
     */
    private static void createTidalContextMenu(AlertMenu menu, MusicCategoryType musicCategoryType,
            boolean showTrackOptions, Track track) {
        // Logs the category name on every call; musicCategoryType must not be null, since name()
        // is called on it here before the switch.
        Logger.d("createTidalContetMenu()", "" + musicCategoryType.name());
        // Example: TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER gets play next, play last, add to playlist,
        // remove Tidal playlist and add Tidal favourite, but no "add to Tidal playlist";
        // TYPE_TIDAL_ALBUM gets play next, play last, add to playlist, add to Tidal playlist and
        // add Tidal favourite.
        switch (musicCategoryType) {
            case TYPE_TIDAL_ALBUM:
            case TYPE_TIDAL_PLAYLIST:
            case TYPE_TIDAL_MY_MUSIC_ALBUM:
            case TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER:
            case TYPE_TIDAL_MY_MUSIC_PLAYLIST_FAVORITE:
                menu.addMenuItem(R.string.play_next, R.id.playnext);
                menu.addMenuItem(R.string.play_last, R.id.playlast);
                menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
                // A user's own Tidal playlist is not offered as a source for adding into a Tidal
                // playlist; the four other collection types are.
                if (musicCategoryType != MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER) {
                    menu.addMenuItem(R.string.context_add_to_tidal_playlist, R.id.add_tidal_playlist);
                }
                // Collections already in the user's Tidal favourites get the removal entry instead
                // of the add entry; user playlists additionally get a delete entry before the
                // add-favourite entry.
                if (musicCategoryType == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_FAVORITE
                        || musicCategoryType == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_ALBUM) {
                    menu.addMenuItem(R.string.context_remove_from_tidal_favorite, R.id.remove_tidal_favorite);
                } else {
                    if (musicCategoryType == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER) {
                        menu.addMenuItem(R.string.context_remove_tidal_playlist, R.id.remove_tidal_playlist);
                    }
                    menu.addMenuItem(R.string.context_add_to_tidal_favorite, R.id.add_tidal_favorite);
                }
                break;

            // Example: TYPE_TIDAL_TRACK whose track is in local favourites gives play next, play
            // last, remove from favourites, add to playlist, add to Tidal playlist, add Tidal
            // favourite and show info, in that order.
            case TYPE_TIDAL_TRACK:
            case TYPE_TIDAL_MY_MUSIC_TRACK:
            case TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK:
                // With showTrackOptions false only the removal entries for My Music tracks and
                // user playlist tracks would remain.
                if (showTrackOptions) {
                    menu.addMenuItem(R.string.play_next, R.id.playnext);
                    menu.addMenuItem(R.string.play_last, R.id.playlast);
                    // PlaylistHelper is asked whether the track is already in the local favourites
                    // playlist, so the menu shows exactly one of add or remove.
                    if (track != null) {
                        if (PlaylistHelper.isTrackInFavPlaylist(track)) {
                            menu.addMenuItem(R.string.context_remove_from_favorites, R.id.remove_from_favorites);
                        } else {
                            menu.addMenuItem(R.string.context_add_to_favorites, R.id.add_to_favorites);
                        }
                    }
                    menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
                    menu.addMenuItem(R.string.context_add_to_tidal_playlist, R.id.add_tidal_playlist);
                }
                // A favourited My Music track can only be removed from Tidal favourites, a track
                // inside a user's Tidal playlist can only be removed from that playlist, and other
                // tracks get the add-favourite entry.
                if (musicCategoryType == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_TRACK) {
                    menu.addMenuItem(R.string.context_remove_from_tidal_favorite, R.id.remove_tidal_favorite);
                } else if (musicCategoryType == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK) {
                    menu.addMenuItem(R.string.context_remove_from_playlist, R.id.remove_tidal_track_playlist);
                } else if (showTrackOptions) {
                    menu.addMenuItem(R.string.context_add_to_tidal_favorite, R.id.add_tidal_favorite);
                }
                if (showTrackOptions) {
                    menu.addMenuItem(R.string.context_show_info, R.id.trackdetails);
                }
                break;

            // Artists only get a favourites toggle: removal when listed under My Music, adding
            // when found elsewhere.
            case TYPE_TIDAL_MY_MUSIC_ARTIST:
                menu.addMenuItem(R.string.context_remove_from_tidal_favorite, R.id.remove_tidal_favorite);
                break;

            case TYPE_TIDAL_ARTIST:
                menu.addMenuItem(R.string.context_add_to_tidal_favorite, R.id.add_tidal_favorite);
                break;

            default:
                break;
        }
    }

    /**
     * Chooses menu entries from the category of the item pressed; the final else covers every
     * category not named above, such as queue entries, and there the stored playlist mode decides
     * which removal entry is offered.
     */
    private static void prepareContextMenu(Context context, AlertMenu menu, MusicCategoryType musicCategoryType,
            AudioSourceType sourceType, boolean showPlayOptions, boolean hideAddAllSongs, boolean showExtraOptions) {
        // Collection-style categories, including local directories, only offer queueing and adding
        // to a playlist.
        if (musicCategoryType == MusicCategoryType.TYPE_ARTIST
                || musicCategoryType == MusicCategoryType.TYPE_ALBUM
                || musicCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS
                || musicCategoryType == MusicCategoryType.TYPE_GENRE
                || musicCategoryType == MusicCategoryType.TYPE_AUDIOBOOKS
                || musicCategoryType == MusicCategoryType.TYPE_PODCASTS
                || musicCategoryType == MusicCategoryType.TYPE_DIRECTORY) {
            menu.addMenuItem(R.string.play_next, R.id.playnext);
            menu.addMenuItem(R.string.play_last, R.id.playlast);
            menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
        } else if (musicCategoryType == MusicCategoryType.TYPE_USER_GENERATED) {
            // User playlists can always be edited, renamed and deleted; the play entries depend on
            // showPlayOptions.
            if (showPlayOptions) {
                menu.addMenuItem(R.string.play_next, R.id.playnext);
                menu.addMenuItem(R.string.play_last, R.id.playlast);
            }
            menu.addMenuItem(R.string.context_edit_palylist, R.id.edit_playlist);
            menu.addMenuItem(R.string.playlists_rename_title, R.id.rename);
            menu.addMenuItem(R.string.context_delete_playlist, R.id.delete);
        } else if (musicCategoryType == MusicCategoryType.TYPE_IMPORTED_PLAYLIST) {
            // Imported playlists are read-only here; they can only be copied into the user's own
            // playlists.
            if (showPlayOptions) {
                menu.addMenuItem(R.string.play_next, R.id.playnext);
                menu.addMenuItem(R.string.play_last, R.id.playlast);
            }
            // Handled by the copytomyplaylists branch of handleContextMenu, which asks for a new
            // name.
            menu.addMenuItem(R.string.context_copy_to_myplaylist, R.id.copytomyplaylists);
        } else if (musicCategoryType == MusicCategoryType.TYPE_ALL_SONG
                || musicCategoryType == MusicCategoryType.TYPE_SONGS_FROM_IMPORTED_PLAYLIST) {
            // Single songs from the full list or an imported playlist get queueing, adding and
            // track details, but no removal.
            menu.addMenuItem(R.string.play_next, R.id.playnext);
            menu.addMenuItem(R.string.play_last, R.id.playlast);
            menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
            menu.addMenuItem(R.string.context_show_info, R.id.trackdetails);
        } else if (musicCategoryType == MusicCategoryType.TYPE_SONGS_FROM_USER_PLAYLIST) {
            // Songs shown inside a user playlist can always be removed from it; the other entries
            // need showExtraOptions, and the Tidal entries also need a Tidal source.
            if (showExtraOptions) {
                menu.addMenuItem(R.string.play_next, R.id.playnext);
                menu.addMenuItem(R.string.play_last, R.id.playlast);
            }
            menu.addMenuItem(R.string.context_remove_from_playlist, R.id.removefromplaylist);
            if (showExtraOptions) {
                menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
                if (sourceType == AudioSourceType.TIDAL) {
                    menu.addMenuItem(R.string.context_add_to_tidal_playlist, R.id.add_tidal_playlist);
                    menu.addMenuItem(R.string.context_add_to_tidal_favorite, R.id.add_tidal_favorite);
                }
                menu.addMenuItem(R.string.context_show_info, R.id.trackdetails);
            }
        } else {
            // Example: while a managed playlist plays, the entry removes the song from that
            // playlist; in any other mode it removes the song from the temporary queue.
            if (getPlaylistMode(context) == PlaylistMode.MANAGED_PLAYLIST) {
                menu.addMenuItem(R.string.context_remove_from_playlist, R.id.removefromplaylist);
            } else {
                menu.addMenuItem(R.string.remove_from_queue, R.id.remove_from_queue);
            }
            if (showExtraOptions) {
                menu.addMenuItem(R.string.context_add_to_playlist, R.id.addtoplaylist);
                if (sourceType == AudioSourceType.TIDAL) {
                    menu.addMenuItem(R.string.context_add_to_tidal_playlist, R.id.add_tidal_playlist);
                    menu.addMenuItem(R.string.context_add_to_tidal_favorite, R.id.add_tidal_favorite);
                }
                if (!hideAddAllSongs) {
                    menu.addMenuItem(R.string.add_all_songs_playlist, R.id.add_all_songs_to_playlist);
                }
                menu.addMenuItem(R.string.context_show_info, R.id.trackdetails);
            }
        }
    }

    /**
     * Handles a context menu selection made on a playlist or a music category item.
     */
    static boolean handleContextMenu(Context context, IAudioSource audioSource, MusicCategoryType type,
            TextView item, Playlist playlist, BaseAdapter adapter) {

        // The playlist must not be null; its key identifies the category item for
        // getAllTrackByType and is forwarded to PlayListSourcesActivity for additions. Every path
        // returns true.
        long key = playlist.getKey();
        // Both play entries share one path; addTracksToPlayer decides between inserting after the
        // current track and appending, from the view id.
        if ((item.getId() == R.id.playlast) || (item.getId() == R.id.playnext)) {
            // Library categories load their tracks through the audio source by key, queue them,
            // then make sure the mode is TEMP_QUEUE so playback is no longer treated as a managed
            // playlist.
            if (type == MusicCategoryType.TYPE_ARTIST 
                    || type == MusicCategoryType.TYPE_ALBUM
                    || type == MusicCategoryType.TYPE_GENRE
                    || type == MusicCategoryType.TYPE_AUDIOBOOKS
                    || type == MusicCategoryType.TYPE_PODCASTS
                    || type == MusicCategoryType.TYPE_IMPORTED_PLAYLIST) {
                // Get all Tracks
                List<Track> tracksList = audioSource.getAllTrackByType(context, type, key);
                // Add the Tracks to the queue.
                ContextMenuHelper.addTracksToPlayer(context, false, tracksList, 0, item.getId());

                // The mode is written only when it differs, which avoids rewriting the preferences
                // and leaves the stored playlist name in place when already in queue mode.
                if (ContextMenuHelper.getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                    ContextMenuHelper.setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                }
                // The previous toast held in AppUtils.sToastMessage is cleared first, and the new
                // one is stored there so the next message can clear it in turn.
                AppUtils.clearToastMessage();
                AppUtils.sToastMessage = showMessage(context, context.getResources().getString(R.string.tracks_added_to_queue_msg));
            } else if (type == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
                // Get all Tracks
                List<Track> tracksList = audioSource.getAllTrackByType(context, MusicCategoryType.TYPE_ARTIST, key);
                // Add the Tracks to the queue.
                ContextMenuHelper.addTracksToPlayer(context, false, tracksList, 0, item.getId());

                // The tracks for this category are requested with TYPE_ARTIST and the same key, so
                // everything under that key is queued, not a single album.
                if (ContextMenuHelper.getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                    ContextMenuHelper.setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);

                }
                // Same toast handling as above: clear the held toast, then store the new one.
                AppUtils.clearToastMessage();
                AppUtils.sToastMessage = showMessage(context, context.getResources().getString(R.string.tracks_added_to_queue_msg));

            } else if (type == MusicCategoryType.TYPE_USER_GENERATED) {
                // Get all Tracks
                List<Track> tracksList = PlaylistHelper.getTracksFromPlaylist(context, playlist.getName(), true, null);

                // Add the Tracks to the queue.
                ContextMenuHelper.addTracksToPlayer(context, false, tracksList, 0, item.getId());

                if (ContextMenuHelper.getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                    ContextMenuHelper.setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                }

                // Unlike the branches above, this toast is not kept in AppUtils.sToastMessage, so
                // clearToastMessage cannot cancel it.
                showMessage(context, context.getResources().getString(R.string.tracks_added_to_queue_msg));
                // Analytics records whether the user playlist was queued next or appended.
                if(item.getId() == R.id.playnext)
                    AnalyticsWrapper.createAnalyticsWrapper(context).sendEventPlaylist("sources_playlists_next");
                else
                    AnalyticsWrapper.createAnalyticsWrapper(context).sendEventPlaylist("sources_playlists_append");
            } else if (type == MusicCategoryType.TYPE_RECENTLY_PLAYED
                    || type == MusicCategoryType.TYPE_MOST_PLAYED) {
                // Generated playlists are read by their stored name, like user playlists.
                List<Track> tracksList = PlaylistHelper.getTracksFromPlaylist(context, playlist.getName(), true, null);
                ContextMenuHelper.addTracksToPlayer(context, false, tracksList, 0, item.getId());

                if (ContextMenuHelper.getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                    ContextMenuHelper.setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                }

                showMessage(context, context.getResources().getString(R.string.tracks_added_to_queue_msg));

            } else if (type == MusicCategoryType.TYPE_LAST_ADDED) {
                // "Last added" is built fresh by LastAddedController on each use instead of being
                // read from the playlist store.
                LastAddedController lastAddedController = new LastAddedController();
                // getLastAddedPlaylist must return a non-null playlist here, since getTrackList is
                // called on it directly.
                List<Track> tracksList = lastAddedController.getLastAddedPlaylist(context).getTrackList();

                ContextMenuHelper.addTracksToPlayer(context, false, tracksList, 0, item.getId());

                if (ContextMenuHelper.getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                    ContextMenuHelper.setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                }

                showMessage(context, context.getResources().getString(R.string.tracks_added_to_queue_msg));
            }
        } else if (item.getId() == R.id.delete) {
            // Check If it is currently playing then clear the playlist
            PlaylistHelper.deletePlaylist(context, playlist.getName(), null); // delete
                                                                              // Playlist
            ((AudioSourcesActivity) context).updateTabsOnPlaylistChange(audioSource, item, playlist, null);
            // The adapter is refreshed only when it is a PlayListAdapter; other adapters are left
            // to the tab update above.
            if (adapter != null && adapter instanceof PlayListAdapter) {
                ((PlayListAdapter) adapter).updateAdapterOnPlaylistChange();
            }
            
            // If the deleted playlist is the managed one being played, the service's current
            // playlist is cleared and the mode falls back to TEMP_QUEUE, so no stored name points
            // at a playlist that no longer exists.
            if (ContextMenuHelper.getPlaylistMode(context) == PlaylistMode.MANAGED_PLAYLIST) {
                // The stored name is compared with the deleted playlist's name before clearing
                // playback.
                String playlistName = getCurrentPlaylist(context);
                if (playlistName.equals(playlist.getName())) {
                    // A missing player service only skips clearing playback; the mode is still
                    // reset.
                    PlayerControllerService mService = ((BaseActivity) context).getPlayerService();
                    if (mService != null)
                        mService.clearCurrentPlaylist();
                    // Passing null for the name removes the stored name, so getCurrentPlaylist
                    // reports "default#" afterwards.
                    ContextMenuHelper.setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                }

            }
            // Shown after every delete; the result of deletePlaylist is not checked.
            showMessage(context, context.getResources().getString(R.string.playlists_deleted_msg));
            AnalyticsWrapper.createAnalyticsWrapper(context).sendEventPlaylist("sources_playlists_delete");
        } else if (item.getId() == R.id.addtoplaylist || item.getId() == R.id.add_all_songs_to_playlist) {
            // Both add entries open the playlist picker for a local-library category; the picker
            // receives the source, category name, AddType 3 and the numeric key and loads the
            // tracks itself.
            Intent launchPlaylistSources = new Intent(context, PlayListSourcesActivity.class);
            launchPlaylistSources.putExtra("curr_src", AudioSourceType.LOCAL_MUSIC.name());
            launchPlaylistSources.putExtra("music_cat", type.name());
            launchPlaylistSources.putExtra("AddType", 3);
            // The key travels as a long here, while the DLNA handler puts a String under the same
            // name, so the receiver must read it by the matching type.
            launchPlaylistSources.putExtra("key", key);
            context.startActivity(launchPlaylistSources);
        } else if (item.getId() == R.id.copytomyplaylists) {
            // Get all Tracks
            final ArrayList<Track> tracksList = (ArrayList<Track>)audioSource.getAllTrackByType(context, MusicCategoryType.TYPE_IMPORTED_PLAYLIST, key);
            // Need to show a dialog.
            AppUtils.showAlert(new CustomAlertDialog(R.string.context_copy_to_myplaylist, 0, context, R.string.popup_ok,
                    R.string.popup_cancel, true, playlist.getName(), null) {

                // Rejects a name already in use and keeps returning false on failure; true is
                // returned only after the new playlist was stored. What the boolean does to the
                // dialog is decided by CustomAlertDialog.
                @Override
                public boolean alertPositiveBtnClickListener() {

                    // The text field comes prefilled with the source playlist's name, so pressing
                    // OK without editing always hits the duplicate check.
                    String enteredtext = getDialogEdtTxt().getText().toString();
                    // Check for same playlist name
                    if (PlaylistHelper.isPlaylistExists(context, enteredtext, null)) {
                        showMessage(context, context.getResources().getString(R.string.playlists_exists_msg));
                        return false;
                    }

                    // Add the new playlist with the copied tracks
                    boolean success = PlaylistHelper.addNewPlaylistToDB(context, enteredtext, tracksList,
                            MusicCategoryType.TYPE_USER_GENERATED, null);
                    // On success only a PlayListAdapter is refreshed; other adapter types are left
                    // untouched.
                    if (success) {
                        // Need to refresh the list
                        if (adapter instanceof PlayListAdapter) {
                            ((PlayListAdapter) adapter).updateAdapterOnPlaylistChange();
                        }
                    } else {
                        // A failed insert is reported with the same "already exists" message as a
                        // duplicate name.
                        AppUtils.clearToastMessage();
                        AppUtils.sToastMessage = showMessage(context, context.getResources().getString(R.string.playlists_exists_msg));
                        return false;
                    }

                    // The copy-succeeded toast replaces any held toast through
                    // AppUtils.sToastMessage.
                    AppUtils.clearToastMessage();
                    AppUtils.sToastMessage = showMessage(context, context.getResources().getString(R.string.playlists_copied_msg));
                    // True is reached only after a successful insert into the playlist store.
                    return true;
                }

                // Cancelling needs no cleanup, since nothing was written before OK.
                @Override
                public void alertNegativeBtnClickListener() {

                }
            });

        } else if (item.getId() == R.id.rename) {
            // Check for unique name if not show error else update the db
            AppUtils.showAlert(new CustomAlertDialog(R.string.playlists_rename_title, 0, context, R.string.popup_ok,
                    R.string.popup_cancel, true, playlist.getName(), null) {

                // Renames through PlaylistHelper, then keeps the stored managed-playlist name, the
                // tabs, the adapter and the sound profiles pointing at the new name; a duplicate
                // name returns false before anything is written.
                @Override
                public boolean alertPositiveBtnClickListener() {

                    // The field starts with the current name, so confirming unchanged text is
                    // rejected as a duplicate.
                    String renameText = getDialogEdtTxt().getText().toString();

                    // Check for same playlist name
                    if (PlaylistHelper.isPlaylistExists(context, renameText, null)) {
                        showMessage(context, context.getResources().getString(R.string.playlists_exists_msg));
                        return false;
                    }

                    // The old name from the playlist object and the new text are both passed; the
                    // playlist object itself keeps the old name, which the later steps rely on.
                    boolean success = PlaylistHelper.renamePlaylist(context, playlist.getName(), renameText,
                            null);

                    // The follow-up updates below run only when the store reports success.
                    if (success) {

                        // Keep the managed playlist name in sync if the renamed playlist is being played
                        if (ContextMenuHelper.getPlaylistMode(context) == PlaylistMode.MANAGED_PLAYLIST) {

                            // Example: renaming "Road" to "Trip" while "Road" plays in managed
                            // mode stores "Trip", so later comparisons against the current
                            // playlist still match.
                            String playlistName = getCurrentPlaylist(context);
                            if (playlistName.equals(playlist.getName())) {
                                // The mode is rewritten as MANAGED_PLAYLIST with the new name,
                                // keeping playback unchanged.
                                ContextMenuHelper.setPlaylistMode(context, PlaylistMode.MANAGED_PLAYLIST,
                                        renameText);
                            }
                        }

                        // UpdateTabs
                        ((AudioSourcesActivity) context).updateTabsOnPlaylistChange(audioSource, item, playlist, renameText);
                        // here directly accessing the adapter.
                        if (adapter instanceof PlayListAdapter) {
                            ((PlayListAdapter) adapter).updateAdapterOnPlaylistChange();
                        }

                        // Sound profiles linked to the old playlist name are moved to the new one;
                        // the old name is still available from playlist at this point.
                        SoundProfilesHelper.updateProfileOnPlaylistChange(context, playlist.getName(), renameText);

                        // The rename toast replaces any held one through AppUtils.sToastMessage.
                        AppUtils.clearToastMessage();
                        AppUtils.sToastMessage = showMessage(context, context.getResources().getString(R.string.playlists_renamed_msg));
                        AnalyticsWrapper.createAnalyticsWrapper(context).sendEventPlaylist("sources_playlists_rename");
                    } else {
                        AppUtils.clearToastMessage();
                        AppUtils.sToastMessage = showMessage(context, context.getResources().getString(R.string.playlists_exists_msg));
                        return false;
                    }

                    // True is returned only after a successful rename and all follow-up updates.
                    return true;

                }

                // Cancelling the rename leaves everything as it was.
                @Override
                public void alertNegativeBtnClickListener() {

                }
            });

        } else if (item.getId() == R.id.clear_playlist) {

            // The confirmation only appears when clear reports success, but the adapter below is
            // refreshed either way.
            if (playlist.clear(context , null)) {
                showMessage(context, context.getResources().getString(R.string.playlists_playlist_cleared));
            }
            // here directly accessing the adapter.
            if (adapter != null && adapter instanceof PlayListAdapter) {
                ((PlayListAdapter) adapter).updateAdapterOnPlaylistChange();
            }
        }
        return true;
    }

    /**
     * Handles an entry picked on a single track. At most one of the three adapters is used for the
     * details dialog, in the order given, and any of them may be null.
     */
    static void handleContextMenu(Context context,  TextView item, Track track, TrackAdapter trackAdapter,
            TempQueueAdapter tempQueueAdapter, LibrarySearchAdapter librarySearchAdapter) {
        // Starts as a one-element list; for local folder items it is replaced by the folder's
        // tracks.
        List<Track> tracksList = new ArrayList<Track>(1);
        tracksList.add(track);

        // A LOCAL_FOLDER item is expanded into its tracks, while any other track is queued on its
        // own.
        if ((item.getId() == R.id.playlast) || (item.getId() == R.id.playnext)) {
            // Add the Tracks to the queue.
            if(track.getAudioSourceType().equals(AudioSourceType.LOCAL_FOLDER))
            {
                // The folder's tracks are listed, then each is completed through
                // fillTrackDataIfAvailable; a null result drops that track, so an empty folder
                // queues an empty list.
                List<Track> audioObjects = FolderManager.getTracksFromFolder(track, false);
                tracksList = new ArrayList<Track>();
                for(Track trackObject : audioObjects)
                {
                    Track updatedTrack = FolderManager.fillTrackDataIfAvailable(trackObject,context);
                    if(updatedTrack != null)
                    {
                        tracksList.add(updatedTrack);
                    }
                }
                // The folder branch does not touch the playlist mode, unlike the single-track
                // branch below.
                addTracksToPlayer(context, false, tracksList, 0, item.getId());
            }else
            {
                // A single track is queued next or last according to the view id.
                addTracksToPlayer(context, false, tracksList, 0, item.getId());                
                // Switching to TEMP_QUEUE can change how list rows are drawn, so the track adapter
                // is refreshed only when the mode actually changed.
                if (getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                    setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                    if(trackAdapter != null)
                        trackAdapter.notifyDataSetChanged();
                }
            }
        } else if (item.getId() == R.id.addtoplaylist) {

            // Folders go to the picker as a whole list of tracks, a single track goes as one
            // Parcelable or Serializable extra.
            if(track.getAudioSourceType().equals(AudioSourceType.LOCAL_FOLDER))
            {
                List<Track> audioObjects = FolderManager.getTracksFromFolder(track, false);
                tracksList = new ArrayList<Track>();
                for(Track trackObject : audioObjects)
                {
                    Track updatedTrack = FolderManager.fillTrackDataIfAvailable(trackObject,context);
                    if(updatedTrack != null)
                    {
                        tracksList.add(updatedTrack);
                    }
                }
                // The list is always a fresh ArrayList here, so the cast succeeds.
                addTracksToPlaylist(context, (ArrayList<Track>)tracksList);
            }else
            {
                // Opens the picker with AddType 1 and this single track.
                addSongToPlaylist(context, track);
            }
        } else if (item.getId() == R.id.add_all_songs_to_playlist) {
            // Opens the picker with AddType 2 and no track data.
            addAllSongsToPlaylist(context);
        } else if (item.getId() == R.id.add_tidal_playlist) {
            // Opens the picker with AddType 4 for choosing a Tidal playlist.
            addToTidalPlaylist(context, track);
        } else if (item.getId() == R.id.add_tidal_favorite) {
            // Adds the track to the user's Tidal favourites without showing a progress bar; the
            // track id goes out as text under the "trackId" field.
            String userid = TidalUserPreference.getTidalUserID(context);
            TidalsAsyncTask tidalAsync = new TidalsAsyncTask(context);
            tidalAsync.setProgressBarVisibilty(false);
            tidalAsync.postAddToFavorite(TidalRequestType.REQUEST_ADD_FAVORITE_TRACK, userid, "trackId",
                    track.getId() + "");
        } else if (item.getId() == R.id.add_to_favorites) {
            // Writes to the local playlist stored under the literal name "Favorites".
            PlaylistHelper.addTrackToPlaylist(context, "Favorites", track, null);
            // If the favourites playlist is the one playing, the track is also appended to the
            // in-memory current playlist, so the queue shows it without reloading.
            String currentPlaylist = getCurrentPlaylist(context);
            if (currentPlaylist != null && currentPlaylist.equals(context.getString(R.string.playlists_favorites_name))) {
                // CurrentPlayList is the shared singleton that also backs the player service's
                // queue.
                CurrentPlayList mCurrentPlayList = CurrentPlayList.getInstance();
                mCurrentPlayList.appendTrackToCurrentPlaylist(track);
                if (tempQueueAdapter != null)
                    tempQueueAdapter.notifyDataSetChanged();
            }
        } else if (item.getId() == R.id.remove_from_favorites) {
            // The track is removed by passing a one-element list, which is also used for removing
            // it from playback below.
            List<Track> tracksToBeDeleted = new ArrayList<Track>();
            tracksToBeDeleted.add(track);
            // The stored favourites list changes first; the activity then refreshes its favourites
            // view.
            PlaylistHelper.deleteTracks(context, "Favorites", tracksToBeDeleted,
                    null);
            ((AudioSourcesActivity) context).updateTracksInFavorites();
            // Only while the favourites playlist plays are the tracks removed from the running
            // player.
            String currentPlaylist = getCurrentPlaylist(context);
            if (currentPlaylist != null && currentPlaylist.equals(context.getString(R.string.playlists_favorites_name))) {
                // Removal goes through the service by track id; without a service only the stored
                // playlist changes.
                PlayerControllerService mService = ((BaseActivity) context).getPlayerService();
                if (mService != null)
                    mService.removeTracksbyId(tracksToBeDeleted);
                // After a removal positions shift, so the queue adapter reselects the row of the
                // track now playing.
                if (tempQueueAdapter != null) {
                    CurrentPlayList mCurrentPlayList = CurrentPlayList.getInstance();
                    tempQueueAdapter.setItemSelected(mCurrentPlayList.getPlayingTrackPosition());
                }

            }
        } else if (item.getId() == R.id.trackdetails) {
            // The dialog is kept in the adapter's mDialog field, so the adapter holding it can
            // reach it later; the first non-null adapter wins.
            if (trackAdapter != null) {
                trackAdapter.mDialog = new Dialog(context, R.style.customDialog);
                showTrackInfo(context, track, trackAdapter.mDialog);
            } else if (tempQueueAdapter != null) {
                // Used only when there is no track adapter.
                tempQueueAdapter.mDialog = new Dialog(context, R.style.customDialog);
                showTrackInfo(context, track, tempQueueAdapter.mDialog);
            } else if(librarySearchAdapter != null) {
                // Used only when neither of the other two adapters is given; with none, no details
                // dialog is shown.
                librarySearchAdapter.mDialog = new Dialog(context, R.style.customDialog);
                showTrackInfo(context, track, librarySearchAdapter.mDialog);
            }

        }
    }

    /**
     * Handles an entry picked on a single Tidal track. The listener may be null and is notified
     * only for Tidal favourite removal.
     */
    public static void handleTidalContextMenu(Context context, TextView item, Track track, IOnRemovalFromTidalFavorites mListener) {
        // One-element list for queueing the single Tidal track.
        List<Track> tracksList = new ArrayList<Track>(1);
        tracksList.add(track);

        // The Tidal track is queued next or last, then the mode switches to TEMP_QUEUE if needed.
        if ((item.getId() == R.id.playlast) || (item.getId() == R.id.playnext)) {
            addTracksToPlayer(context, false, tracksList, 0, item.getId());

            if (getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
            }
        } else if (item.getId() == R.id.addtoplaylist) {
            // Adding to a local playlist uses the same single-track picker as library tracks.
            addSongToPlaylist(context, track);
        } else if (item.getId() == R.id.add_tidal_playlist) {
            addToTidalPlaylist(context, track);
        } else if (item.getId() == R.id.add_tidal_favorite) {
            // The request posts the track id as text under "trackId" with the progress bar hidden.
            String userid = TidalUserPreference.getTidalUserID(context);
            TidalsAsyncTask tidalAsync = new TidalsAsyncTask(context);
            tidalAsync.setProgressBarVisibilty(false);
            tidalAsync.postAddToFavorite(TidalRequestType.REQUEST_ADD_FAVORITE_TRACK, userid, "trackId",
                    track.getId() + "");
        } else if (item.getId() == R.id.remove_tidal_favorite) {
            // The numeric track id is passed as the favourite key.
            removeFromTidalFavorites(context, TidalRequestType.REQUEST_DELETE_FAVORITE_TRACK, String.valueOf(track.getId()));
            // The listener runs as soon as the request has been started, not when the server has
            // answered it.
            if (mListener != null)
                mListener.onRemoveFromTidalFavorite();
        } else if (item.getId() == R.id.add_to_favorites) {
            // Local favourites use the literal playlist name "Favorites", as in the library
            // handler.
            PlaylistHelper.addTrackToPlaylist(context, "Favorites", track, null);
        } else if (item.getId() == R.id.remove_from_favorites) {
            // Removal from local favourites uses a one-element list, then refreshes the activity's
            // favourites view.
            List<Track> tracksToBeDeleted = new ArrayList<Track>();
            tracksToBeDeleted.add(track);
            PlaylistHelper.deleteTracks(context, "Favorites", tracksToBeDeleted,
                    null);
            ((AudioSourcesActivity) context).updateTracksInFavorites();
        } else if (item.getId() == R.id.trackdetails) {

            // A new dialog is created for each request, since no adapter holds it here.
            showTrackInfo(context, track, new Dialog(context, R.style.customDialog));
        }
    }

    /**
     * Sets the playlist mode. PlaylistMode used to specify whether a playlist
     * is play from queue or Managed playlist
     * 
     * @param context
     * @param mode
     * @param playlistName
     *            Pass null for TEMP_QUEUE mode
     */
    public static void setPlaylistMode(Context context, PlaylistMode mode, String playlistName) {
        // Mode and name go to one private preferences file; apply writes to disk in the
        // background, but later reads through getPlaylistMode see the values at once.
        SharedPreferences playlistPref = context.getSharedPreferences(PLAYLIST_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playlistPref.edit();
        // The mode is stored as its int value, which getPlaylistMode later uses as an array index.
        editor.putInt(KEY_MODE, mode.getValue());
        // A null name removes the key, so getCurrentPlaylist falls back to "default#".
        editor.putString(KEY_PLAYLIST_NAME, playlistName);
        editor.apply();
    }

    /**
     * Returns the playlist mode. PlaylistMode used to specify whether
     * a playlist is play from queue or Managed playlist.
     * 
     * @param context
     * @return PlaylistMode
     */
    public static PlaylistMode getPlaylistMode(Context context) {
        // Reads the mode from the shared preferences file, falling back to NONE when nothing has
        // been stored yet.
        SharedPreferences playlistPref = context.getSharedPreferences(PLAYLIST_MODE, Context.MODE_PRIVATE);
        // Without a stored value, the int of NONE is used.
        int mode = playlistPref.getInt(KEY_MODE, PlaylistMode.NONE.getValue());
        // The stored int indexes values() directly, so this relies on every mode's getValue
        // matching its declaration position; a value out of range would throw.
        return PlaylistMode.values()[mode];
    }

    /**
     * Returns the current Playlist name. Returns default# if no playlist
     * playing
     * 
     * @param context
     * @return String
     */
    public static String getCurrentPlaylist(Context context) {
        // Reads the name saved by setPlaylistMode from the same preferences file.
        SharedPreferences playlistPref = context.getSharedPreferences(PLAYLIST_MODE, Context.MODE_PRIVATE);
        // "default#" stands in when no name is stored, for example after setPlaylistMode with
        // null.
        return playlistPref.getString(KEY_PLAYLIST_NAME, "default#");
    }

    /**
     * Saves the last track of the current playlist to shared preference
     * 
     * @param context
     * @param track
     */
    public static void setLastPlayingTrack(Context context, int track) {
        // The index is written to the same preferences file as the mode, using apply.
        SharedPreferences.Editor editor = context.getSharedPreferences(PLAYLIST_MODE, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_LASTTRACK, track);
        editor.apply();
    }

    /**
     * Returns 0 when no index has been saved yet.
     */
    public static int getLastPlayingTrack(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MODE, Context.MODE_PRIVATE);
        // Default 0 applies before any setLastPlayingTrack call.
        return prefs.getInt(KEY_LASTTRACK, 0);
    }

    /**
     * Shows a short toast and returns it, so callers can store it in AppUtils.sToastMessage for
     * later clearing.
     */
    private static Toast showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * A new local album-art loader is created for each details dialog; the HTTP loader below is
     * created once and reused.
     */
    private static ImageLoader mImageLoader;
    /**
     * Created on first use with the context of that first call and kept for all later dialogs.
     */
    private static ImageHttpLoader mImageHttpLoader;

    /**
     * Shows the details of the given track in the dialog.
     */
    private static void showTrackInfo(final Context context,final Track track, final Dialog dialog) {
        // Labels for Tidal streaming quality, indexed later by the stored quality preference.
        String [] strArrayQuality = context.getResources().getStringArray(R.array.tidal_streaming_quality);
        // The layout must be set before any findViewById on the dialog, otherwise the lookups
        // return null.
        dialog.setContentView(R.layout.layout_track_info);
        ImageView imgViewAlbumArt = (ImageView) dialog.findViewById(R.id.img_view_popup_album_art);
        AudioSourceType audiotype = track.getAudioSourceType();
        // DLNA and Tidal artwork is fetched by URL from the preview path; local tracks load art
        // from the album id.
        if (audiotype.equals(AudioSourceType.DLNA) || audiotype.equals(AudioSourceType.TIDAL)) {

            if (mImageHttpLoader == null) {
                mImageHttpLoader = new ImageHttpLoader(context);
            }
            // The third argument is passed as true for every remote track.
            mImageHttpLoader.displayImage(track.getPreviewPath(), imgViewAlbumArt, true);
            // Tidal tracks have no file size, so the size row is hidden.
            if (audiotype == AudioSourceType.TIDAL)
                dialog.findViewById(R.id.trow_size).setVisibility(View.GONE);
        } else {

            // Any previous loader is dropped and a new one starts the download for this album id.
            if (mImageLoader != null) {
                mImageLoader = null;
            }
            mImageLoader = new ImageLoader();
            mImageLoader.download(track.getAlbumID(), imgViewAlbumArt, context);
        }

        TextView trackTitle = (TextView) dialog.findViewById(R.id.txt_popup_track_title);
        trackTitle.setText(track.getTitle());

        TextView trackAlbumName = (TextView) dialog.findViewById(R.id.txt_popup_track_album_name);
        // Unknown or missing album names show "--" instead of the placeholder text.
        if ((track.getAlbum() != null) && (!track.getAlbum().equals(context.getString(R.string.track_unknown)))) {
            trackAlbumName.setText(track.getAlbum().trim());
        } else {
            trackAlbumName.setText("--");
        }

        TextView trackArtistName = (TextView) dialog.findViewById(R.id.txt_popup_track_artist_name);
        // Both the app's own unknown string and the literal "<unknown>" are treated as missing
        // artists.
        if ((track.getArtist() != null) && (!track.getArtist().equals(context.getString(R.string.track_unknown)))
                && (!track.getArtist().equals("<unknown>"))) {
            trackArtistName.setText(track.getArtist().trim());
        } else {
            trackArtistName.setText("--");
        }

        TextView trackNo = (TextView) dialog.findViewById(R.id.txt_popup_track_no_text);
        // The track number and duration come from the Track first; the duration may be replaced
        // from the stream format below.
        String trackNoText = track.getTrackNumber();
        long duration = track.getSongDuration();

        TextView trackDuration = (TextView) dialog.findViewById(R.id.txt_popup_track_duration_text);
        // Set now from the Track, so a failed metadata read still shows a duration.
        trackDuration.setText(AppUtils.convertTimeToString(duration));

        TextView trackGenere = (TextView) dialog.findViewById(R.id.txt_popup_track_genre_text);
        TextView trackPublishedDate = (TextView) dialog.findViewById(R.id.txt_popup_track_pulished_text);
        TextView trackFileType = (TextView) dialog.findViewById(R.id.txt_popup_track_filetype_text);
        TextView trackSampleRate = (TextView) dialog.findViewById(R.id.txt_popup_track_sample_rate_text);
        TextView trackSize = (TextView) dialog.findViewById(R.id.txt_popup_track_size_text);
        TextView locationText = (TextView) dialog.findViewById(R.id.txt_popup_track_location_text);

        // Sample rate and publish date start unset; genre starts with the Track's own value and
        // may be replaced by the file's metadata.
        String sampleRate = null;
        String genre = track.getGenre();
        String published = null;

        // The extractor is created even when the path is null and is released after the try block.
        MediaExtractor mediaextractor = new MediaExtractor();

        try {
            // Without a path no metadata is read, and the fields keep the values known from the
            // Track.
            if (track.getPath() != null) {
                mediaextractor.setDataSource(track.getPath());

                // Only the first track of the container is inspected.
                MediaFormat mediaFormat = mediaextractor.getTrackFormat(0);

                // Example: a sample rate of 44100 becomes 44 through integer division before being
                // formatted into the kilohertz string.
                if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    int SampleRateValue = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    sampleRate = String.format(context.getResources().getString(R.string.unit_kilohertz),
                            (SampleRateValue / 1000));
                    trackSampleRate.setText(sampleRate);
                } else {
                    trackSampleRate.setText("--");
                }

                // Streamed tracks take the duration from the stream format
                if ((track.getAudioSourceType() == AudioSourceType.DLNA)
                        || (track.getAudioSourceType() == AudioSourceType.TIDAL)) {

                    // MediaFormat durations are in microseconds; dividing by 1000 gives
                    // milliseconds, so 180,000,000 becomes 180,000. Without the key the Track's
                    // duration is kept.
                    if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
                    }
                    trackDuration.setText(AppUtils.convertTimeToString(duration));
                    // Streamed tracks take their publish date from the Track, not from the file.
                    published = track.getPublishDate();

                } else {
                    // Local files read genre and year from the file's own metadata, and these
                    // replace the Track's genre.
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(track.getPath());
                    genre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                    published = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                    metadataRetriever.release();
                }
            }
        } catch (IOException e) {
            // Metadata not readable, the values known from the track are shown
        } catch (IllegalArgumentException e) {
            // Metadata not readable, the values known from the track are shown
        }

        // Runs after the try block whether or not one of the two caught exceptions occurred.
        mediaextractor.release();

        // The file type shown is the extension taken from the path.
        String fileExt = AppUtils.getTrackExtension(track.getPath());
        long trackSizeVal = track.getSize();

        // Zero means unknown size and shows "--"; otherwise the size is made readable by
        // readableFileSize.
        if (trackSizeVal != 0) {
            setViewInfo(trackSize, readableFileSize(trackSizeVal));
        } else {
            setViewInfo(trackSize, "--");
        }

        // Each field goes through setViewInfo, which shows "--" for null, empty or the text
        // "null".
        setViewInfo(trackNo, trackNoText);
        setViewInfo(locationText, track.getPath());
        setViewInfo(trackGenere, genre);
        setViewInfo(trackPublishedDate, published);
        setViewInfo(trackFileType, fileExt);
        // If the sample-rate text holds the unknown placeholder, it is replaced by "--".
        if (trackSampleRate.getText().equals(context.getResources().getString(R.string.track_unknown))) {
            trackSampleRate.setText("--");
        }

        // For Tidal the quality row shows the configured streaming quality instead of a sample
        // rate, and the date, location, file type and genre are replaced from Tidal's side.
        if (audiotype == AudioSourceType.TIDAL) {
            // Wi-Fi wins over mobile data; with neither connected the row shows "--".
            boolean isWifiEnabled = AppUtils.IsWifiEnabled(context);
            if (isWifiEnabled) {
                // The stored quality index picks a label from the tidal_streaming_quality array,
                // so it must be within that array's bounds.
                int qualityTypePos = TidalUserPreference.getTidalQualityWifi(context);
                setViewInfo(trackSampleRate, strArrayQuality[qualityTypePos]);
            } else if (AppUtils.isConnectedMobile(context)) {
                // The cellular preference is used only when mobile data is connected and Wi-Fi is
                // not.
                int qualityTypePos = TidalUserPreference.getTidalQualityCellular(context);
                setViewInfo(trackSampleRate, strArrayQuality[qualityTypePos]);
            } else {
                setViewInfo(trackSampleRate, "--");
            }

            // The Tidal publish date overrides any value read earlier.
            setViewInfo(trackPublishedDate, track.getPublishDate());
            setViewInfo(locationText, context.getString(R.string.brandname_tidal));
            setViewInfo(trackFileType, "--");
            setViewInfo(trackGenere, "--");
        }

        TextView btnClose = (TextView) dialog.findViewById(R.id.txt_track_infoclose);
        // The close label dismisses the same dialog passed in.
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }

        });

        // The dialog is shown only after all fields are filled.
        dialog.show();

    }

    /**
     * A missing view is ignored; null, empty or the literal "null" show "--".
     */
    private static void setViewInfo(TextView trackInfoText, String info) {
        if (trackInfoText == null) {
            return;
        }

        // String.valueOf of a null value yields "null", so that text is treated as missing as
        // well.
        if ((info == null) || ("null".equals(info)) || (info.equals(""))) {
            trackInfoText.setText("--");
        } else {
            trackInfoText.setText(info);
        }
    }

    /**
     * Handles a context menu selection made on a DLNA item.
     */
    public static boolean handleContextMenu(final Context context, MusicCategoryType musicCategoryType,
            TextView item, String itemId) {
        // Resets the shared browse state before any DLNA action. getAllTracksForDirectory counts
        // its pending browses from zero and adds to the empty list.
        mDLNADirectoryCount=0;
        // Clearing here means a new walk never sees tracks left from an earlier one.
        mTracksList.clear();
        // Only DLNA directories are queued here; other categories picked with a play entry do
        // nothing. Every path returns true.
        if ((item.getId() == R.id.playlast) || (item.getId() == R.id.playnext)) {
            if (musicCategoryType == MusicCategoryType.TYPE_DIRECTORY) {
                // The walk collects all tracks below itemId before anything is queued.
                getAllTracksForDirectory(context, itemId, new BrowseTracksCallback() {

                    @Override
                    public void onTrackItems(List<Track> mTrackList) {
                        // The view id decides insert or append inside addTracksToPlayer; item is
                        // read from this callback, so the enclosing method's parameter is
                        // captured.
                        ContextMenuHelper.addTracksToPlayer(context, false, mTrackList, 0, item.getId());
                        // The mode is set to TEMP_QUEUE unconditionally once the tracks arrive.
                        ContextMenuHelper.setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.clearToastMessage();
                                AppUtils.sToastMessage = showMessage(context,context.getResources()
                                        .getString(R.string.tracks_added_to_queue_msg));
                            }

                        });
                    }

                });
                // Runs right after the walk has been started, whether or not its callback has
                // fired yet.
                if (getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                    setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
                }

            }

        } else if (item.getId() == R.id.addtoplaylist) {
           
                // Opens the playlist picker for the DLNA category, with AddType 3 and the item id
                // as the key.
                Intent launchPlaylistSources = new Intent(context, PlayListSourcesActivity.class);
                launchPlaylistSources.putExtra("curr_src", AudioSourceType.DLNA.name());
                launchPlaylistSources.putExtra("music_cat", musicCategoryType.name());
                launchPlaylistSources.putExtra("AddType", 3);
                // The DLNA item id goes as a String, unlike the long key used for the local
                // library.
                launchPlaylistSources.putExtra("key", itemId);
                context.startActivity(launchPlaylistSources);
            
        }
        // Always reports the selection as handled.
        return true;
    }

    /**
     * Collects every track below a DLNA directory by browsing it recursively. Found tracks build
     * up in the static mTracksList, and mDLNADirectoryCount tracks how many browses are still
     * pending. Because this state is static, only one directory collection can run at a time. The
     * callback fires once the last pending browse has answered and tracks were found.
     */
    static void getAllTracksForDirectory(final Context context, final String id, final BrowseTracksCallback callback) {
        // Each call, including every recursive one, is pending until its response arrives.
        mDLNADirectoryCount += 1;

        // The id is turned into text before browsing; the callback handles one container's
        // listing.
        BrowseDMSProxy.syncGetItemsEx(context, "" + id, new BrowseDMSProxy.BrowseRequestCallback() {

            @Override
            public void onGetItems(List<Object> itemList) {
                // Both null and an empty listing go to the else branch.
                List<Object> listTracks = itemList;
                // A non-empty listing first starts browses for all sub-containers, then adds its
                // own tracks to the shared list.
                if (listTracks != null && listTracks.size() > 0) {

                    for (Object mediaObjectTemp : itemList) {
                        // MediaItem entries are treated as containers to browse further, and Track
                        // entries as playable items.
                        if (mediaObjectTemp instanceof MediaItem) {
                            MediaItem mediaObject = (MediaItem) mediaObjectTemp;

                            // Each sub-container is browsed with the same callback, and counts as
                            // pending until its own response.
                            getAllTracksForDirectory(context, mediaObject.stringid, callback);

                        } else if (mediaObjectTemp instanceof Track) {

                            mTracksList.add((Track) mediaObjectTemp);

                        }
                    }

                    // This response is in; its sub-folders were counted above.
                    mDLNADirectoryCount -= 1;

                    // With three sub-folders, the third one's response brings the count from 1 to
                    // 0, and the collected list is handed over. If the root itself holds only
                    // tracks, the count goes from 1 to 0 and the callback fires at once.
                    if (mDLNADirectoryCount <= 0) {
                        callback.onTrackItems(mTracksList);
                    }

                } else {
                    // An empty or failed response also finishes a branch; if it was the last one
                    // pending, the tracks found elsewhere are handed over.
                    mDLNADirectoryCount -= 1;
                    if (mDLNADirectoryCount <= 0 && !mTracksList.isEmpty()) {
                        callback.onTrackItems(mTracksList);
                    }
                }

            }
        });

    }

    /**
     * Adds the given tracks to the current playlist and plays
     * from the startFrom position.
     * 
     * @param context
     * @param tracksList
     * @param startFrom
     * 
     */
    public static void addTracksToPlayer(Context context, boolean forceTempAdd, List<Track> tracksList, int startFrom,
            int actionID) {
        // The context must be a BaseActivity; without a running service nothing is queued, but the
        // sound profile check below still runs.
        PlayerControllerService mService = ((BaseActivity) context).getPlayerService();
        if (mService != null) {
            CurrentPlayList currentList = CurrentPlayList.getInstance();
            // Example: with an empty queue the tracks load from index startFrom and play; with
            // five queued tracks, playnext inserts after the current one and any other id appends.
            // forceTempAdd takes the loading path whatever the queue holds.
            if (forceTempAdd || currentList.getCurrentPlayListSize() <= 0) {
                // The third argument is always true from here.
                mService.addTracksToCurrentPlaylist(tracksList, startFrom, true);
                
            } else {

                if (actionID == R.id.playnext) {
                    // Insertion needs an ArrayList; the lists built in this class are ArrayLists.
                    mService.insertTracksToCurrentPlaylist((ArrayList<Track>) tracksList);
                } else {
                    // Every action id other than playnext appends, including playlast.
                    mService.appendTracksToCurrentPlaylist(tracksList);
                }
            }
        }
        // After the queue changes, SoundProfilesHelper checks for an active profile.
        SoundProfilesHelper.checkForActiveProfile(context);
    }

    /**
     * Returns "0" for zero or negative sizes; otherwise scales by powers of 1024.
     */
    private static String readableFileSize(long size) {
        if (size <= 0)
            return "0";
        // Unit names for 1024 raised to the powers 0 to 4.
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // Example: 1536 gives log10 1536 / log10 1024 ≈ 1.06, so the group is 1; 5,000,000 gives ≈
        // 2.23, so the group is 2.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Example: 1536 / 1024 = 1.5 prints "1.5 KB"; 5,000,000 / 1048576 ≈ 4.77 prints "4.8 MB",
        // as the pattern keeps one decimal.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " "
                + units[digitGroups];
    }

    /**
     * Handles entries picked on the player screen, acting on the track at the service's current
     * position; the service must be available, as it is used without a null check.
     */
    public static void handlePlayerContextMenu(Context context, TextView item) {

        // The context must be a BaseActivity that holds a running player service.
        PlayerControllerService playerService = ((BaseActivity) context).getPlayerService();
        // The current position picks the track from the shared CurrentPlayList.
        int trackPosition = playerService.getCurrentTrackPosition();
        CurrentPlayList mCurrentPlayList = CurrentPlayList.getInstance();
        // This looked-up track serves every case except track details, which asks the service for
        // its playing track.
        Track track = mCurrentPlayList.getTrackByPos(trackPosition);
        // Unknown ids fall through the switch without action.
        switch (item.getId()) {
            case R.id.removefromplaylist:
                ((AudioSourcesActivity) context).removeTrack(trackPosition);

                break;

            case R.id.trackdetails:
                Dialog dialog = new Dialog(context, R.style.customDialog);
                // The details dialog shows the service's playing track, not the one looked up by
                // position.
                showTrackInfo(context, playerService.getPlayingTrack(), dialog);
                break;

            case R.id.addtoplaylist:
                // Opens the single-track playlist picker.
                addSongToPlaylist(context, track);

                break;

            case R.id.remove_from_queue:
                // The service removes the playing track from the queue itself.
                playerService.removeCurrentlyPlaylingTrack();
                break;

            case R.id.add_to_favorites:

                // Adds the track to the local "Favorites" playlist.
                PlaylistHelper.addTrackToPlaylist(context, "Favorites",
                        track, null);
                break;

            case R.id.remove_from_favorites:

                List<Track> tracksToBeDeleted = new ArrayList<Track>();
                tracksToBeDeleted.add(track);
                PlaylistHelper.deleteTracks(context, "Favorites",
                        tracksToBeDeleted, null);
                // The stored favourites are changed first; if they are what plays, the track also
                // leaves the running queue by id.
                String currentPlaylist = getCurrentPlaylist(context);
                if (currentPlaylist != null
                        && currentPlaylist.equals(context.getString(R.string.playlists_favorites_name))) {
                    // Keeps playback in step with the stored favourites when they are the current
                    // playlist.
                    playerService.removeTracksbyId(tracksToBeDeleted);

                }
                ((AudioSourcesActivity) context).updateTracksInFavorites();
                break;

            case R.id.add_tidal_playlist:
                addToTidalPlaylist(context, track);
                break;

            case R.id.add_tidal_favorite:
                // Adds the track to Tidal favourites without a progress bar; the id goes as text
                // under "trackId".
                String userid = TidalUserPreference.getTidalUserID(context);
                TidalsAsyncTask tidalAsync = new TidalsAsyncTask(context);
                tidalAsync.setProgressBarVisibilty(false);
                tidalAsync.postAddToFavorite(TidalRequestType.REQUEST_ADD_FAVORITE_TRACK, userid, "trackId",
                        track.getId() + "");

                break;

        }

    }

    /**
     * The picker opens with AddType 2 and no tracks.
     */
    private static void addAllSongsToPlaylist(Context context) {

        Intent launchPlaylistSources = new Intent(context, PlayListSourcesActivity.class);
        // AddType values used in this class: 1 one track, 2 all songs or a track list, 3 a
        // category key, 4 a Tidal track, 5 a Tidal collection.
        launchPlaylistSources.putExtra("AddType", 2);
        context.startActivity(launchPlaylistSources);

    }

    /**
     * Sends the whole track list to the picker under "tracks", with the same AddType 2 used for
     * adding all songs.
     */
    private static void addTracksToPlaylist(Context context, ArrayList<Track> tracksToBeAdded) {
        Intent launchPlaylistSources = new Intent(context, PlayListSourcesActivity.class);
        launchPlaylistSources.putExtra("AddType", 2);
        // An ArrayList of tracks goes as one extra, so Track must be serialisable or parcelable.
        launchPlaylistSources.putExtra("tracks", tracksToBeAdded);
        context.startActivity(launchPlaylistSources);
        
    }

    /**
     * Sends one track to the picker under "track" with AddType 1.
     */
    private static void addSongToPlaylist(Context context, Track track) {
        Intent launchPlaylistSources = new Intent(context, PlayListSourcesActivity.class);
        launchPlaylistSources.putExtra("AddType", 1);
        // The track is put as an extra, so it must be serialisable or parcelable.
        launchPlaylistSources.putExtra("track", track);
        context.startActivity(launchPlaylistSources);

    }

    /**
     * Sends one track to the picker with AddType 4, which selects the Tidal playlist path.
     */
    private static void addToTidalPlaylist(Context context, Track tracktidal) {
        Intent intAddTidalPlaylist = new Intent(context, PlayListSourcesActivity.class);
        // Same "track" extra as addSongToPlaylist; only the AddType differs.
        intAddTidalPlaylist.putExtra("AddType", 4);
        intAddTidalPlaylist.putExtra("track", tracktidal);
        context.startActivity(intAddTidalPlaylist);

    }

    /**
     * Handles entries picked on a Tidal album, playlist or artist, identified by requestType and
     * key.
     */
    public static void handleTidalContextMenu(Context context, TidalRequestType requestType, String key, TextView item,
            TidalsAsyncTask.IOnTidalAsyncComplete tidalAsyncListener) {
        // Ids not listed here fall through the switch without action.
        switch (item.getId()) {
            case R.id.playlast:
            case R.id.playnext: {
                // Fetched tracks go to tidalAsyncListener; onFetchingTracks below turns such a
                // response into queued tracks.
                TidalsAsyncTask tidalAsync = new TidalsAsyncTask(tidalAsyncListener, context);
                // The request asks for the collection's tracks by requestType and key with the
                // arguments 9999 and 0.
                tidalAsync.getTracks(requestType, key, 9999, 0);
            }
                break;

            case R.id.addtoplaylist:
            case R.id.add_all_songs_to_playlist: {

               
                    // The picker gets the Tidal source, the request type's name as the category,
                    // and the key, but no AddType extra.
                    Intent launchPlaylistSources = new Intent(context, PlayListSourcesActivity.class);
                    launchPlaylistSources.putExtra("curr_src", AudioSourceType.TIDAL.name());
                    // The category extra holds the TidalRequestType name, not a MusicCategoryType
                    // name.
                    launchPlaylistSources.putExtra("music_cat", requestType.name());
                    launchPlaylistSources.putExtra("key", key);
                    context.startActivity(launchPlaylistSources);
                

            }
                break;

            // Started for a result with request code 5, so the context must be an Activity that
            // handles that result.
            case R.id.add_tidal_playlist: {
                Intent intAddTidalPlaylist = new Intent(context, PlayListSourcesActivity.class);
                // AddType 5 marks a whole Tidal collection being added to a Tidal playlist.
                intAddTidalPlaylist.putExtra("AddType", 5);
                intAddTidalPlaylist.putExtra("curr_src", AudioSourceType.TIDAL.name());
                intAddTidalPlaylist.putExtra("music_cat", requestType.name());
                intAddTidalPlaylist.putExtra("key", key);
                ((Activity) context).startActivityForResult(intAddTidalPlaylist, 5);

            }
                break;

            case R.id.add_tidal_favorite:

                // Maps the collection's request type to the matching favourite type and id field;
                // other request types send nothing.
                String userid = TidalUserPreference.getTidalUserID(context);
                TidalsAsyncTask tidalAsync = new TidalsAsyncTask(context);
                tidalAsync.setProgressBarVisibilty(false);
                // Albums go as "albumId", playlists as "uuid" and artists as "artistId".
                if (requestType == TidalRequestType.REQUEST_ALBUM_TRACKS) {
                    tidalAsync.postAddToFavorite(TidalRequestType.REQUEST_ADD_FAVORITE_ALBUM, userid, "albumId", ""
                            + key);
                } else if (requestType == TidalRequestType.REQUEST_PLAYLIST_TRACK) {
                    tidalAsync.postAddToFavorite(TidalRequestType.REQUEST_ADD_FAVORITE_PLAYLIST, userid, "uuid", ""
                            + key);
                } else if (requestType == TidalRequestType.REQUEST_MY_MUSIC_ARTISTS) {
                    tidalAsync.postAddToFavorite(TidalRequestType.REQUEST_ADD_FAVORITE_ARTIST, userid, "artistId",
                            "" + key);
                }

                break;
            // Removal uses the delete type matching the request type; other types do nothing.
            case R.id.remove_tidal_favorite:
                // Albums, playlists and My Music artists each map to their own delete request.
                if (requestType == TidalRequestType.REQUEST_ALBUM_TRACKS) {
                    removeFromTidalFavorites(context, TidalRequestType.REQUEST_DELETE_FAVORITE_AlBUMS, key);
                } else if (requestType == TidalRequestType.REQUEST_PLAYLIST_TRACK) {
                    removeFromTidalFavorites(context, TidalRequestType.REQUEST_DELETE_FAVORITE_PLAYLIST, key);

                } else if (requestType == TidalRequestType.REQUEST_MY_MUSIC_ARTISTS) {
                    removeFromTidalFavorites(context, TidalRequestType.REQUEST_DELETE_FAVORITE_ARTISTS, key);
                }

                break;

        }

    }

    /**
     * Queues the tracks from a successful Tidal fetch and switches to the temporary queue;
     * failures show an alert instead.
     */
    public static void onFetchingTracks(Context context, TidalResponse response, int actionID) {
        // Both a null response and an unsuccessful one go to the error branch.
        if (response != null && response.isSuccess()) {
            // Tracks load from index 0, and the view id passed in picks insert or append.
            addTracksToPlayer(context, false, response.getTidalTrackList(), 0, actionID);
            // Switch to the temporary queue
            if (getPlaylistMode(context) != PlaylistMode.TEMP_QUEUE) {
                setPlaylistMode(context, PlaylistMode.TEMP_QUEUE, null);
            }
            AppUtils.clearToastMessage();
            AppUtils.sToastMessage = showMessage(context,context.getResources().getString(R.string.tracks_added_to_queue_msg));

        } else {
            // A null response gets the general network error; otherwise the message comes from the
            // response's sub-status.
            int errorMsg = response == null ? R.string.network_dialog_error_msg
                    : TidalUtils.getErrorMesssage(response.getSubStatus());
            // The alert uses the Tidal network error title and an OK button.
            AppUtils.showAlert(R.string.tidal_nw_error_title, errorMsg, R.string.fw_dialog_ok_btn, context);
        }
    }

    /**
     * Fires a favourite deletion for the current Tidal user without a listener and with the
     * progress bar hidden.
     */
    private static void removeFromTidalFavorites(Context context, TidalRequestType removeType, String key) {
        String userid = TidalUserPreference.getTidalUserID(context);
        TidalsAsyncTask tidalAsync = new TidalsAsyncTask(context);
        tidalAsync.setProgressBarVisibilty(false);
        // The result is not reported back to this class.
        tidalAsync.deleteFromFavorite(removeType, userid, key);
    }

    /**
     * Tells the screen that a Tidal favourite or playlist has been removed so it can refresh
     * itself.
     */
    public interface IOnRemovalFromTidalFavorites {
        /**
         * Called directly after starting a track favourite removal, or after a successful playlist
         * action.
         */
        public void onRemoveFromTidalFavorite();
    }

    /**
     * Deletes a user's Tidal playlist or adds it to favourites; other view ids send nothing, and
     * without a network connection an alert is shown instead.
     */
    public static void handleTidalContextMenu(final Context context,final IOnRemovalFromTidalFavorites mListener,
            final int textViewID, final String tidPlalistUUID,final String playlistName) {
        // The network check happens before any request is created.
        if (AppUtils.isNetworkConnected(context)) {
            // Runs when the Tidal request completes and acts only on success.
            TidalsAsyncTask.IOnTidalAsyncComplete listener = new TidalsAsyncTask.IOnTidalAsyncComplete() {
                @Override
                public void onTaskCompletion(TidalResponse response) {
                    // A null or unsuccessful response is ignored silently.
                    if (response != null && response.isSuccess()) {
                        if (mListener != null) {
                            // The tab update runs only for deletions, and only when a listener is
                            // set.
                            if (textViewID == R.id.remove_tidal_playlist) {
                                ((AudioSourcesActivity) context).updateTabOnTidalPlaylistDelete(playlistName);
                            }
                            mListener.onRemoveFromTidalFavorite();
                        }
                    }
                }
            };

            // The progress bar is shown here, unlike the other Tidal requests in this class.
            TidalsAsyncTask tidalAsync = new TidalsAsyncTask(listener,context);
            tidalAsync.setProgressBarVisibilty(true);
            // Deletion uses the playlist's uuid directly.
            if (textViewID == R.id.remove_tidal_playlist) {
                tidalAsync.deleteUserPlaylist(tidPlalistUUID);
            } else if (textViewID == R.id.add_tidal_favorite) {
                Logger.i("ContextMenuHelper", "Adding to favorite");
                // The playlist is added to favourites by its uuid under the "uuid" field.
                tidalAsync.postAddToFavorite(TidalRequestType.REQUEST_ADD_FAVORITE_PLAYLIST,
                        TidalUserPreference.getTidalUserID(context), "uuid", ""+ tidPlalistUUID);
            }

        } else {
            // Shown when no network is connected; no request is made.
            AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg, R.string.fw_dialog_ok_btn, context);
        }

    }

}
