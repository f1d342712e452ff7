/*
 * Stores playlists, track metadata and per-track play statistics in SQLite, and reads them back as
 * Playlist and Track objects. table_playlist holds one row per playlist with its title and type.
 * table_track holds one row per track. table_track_playlist links a playlist _id to a track _id
 * with a 1-based trackposition. table_trackstats holds play counter, last-played time and resume
 * position keyed by the track _id. Most public methods swap a null or closed database handle for
 * DBHelper's writable one, then delegate to a private exec variant. Tracks are located by entryid,
 * or by path for DLNATrack, and checkTrackInDBReturnsID inserts a missing track so that link and
 * stats rows can reference its _id. Static migration methods move data from an older layout, in
 * which each playlist had a table named after its title.
 */
package com.lordetro.captune.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.AudioSourceModel;
import com.lordetro.captune.model.bo.playlist.FavoritesPlaylist;
import com.lordetro.captune.model.bo.playlist.LastAddedPlaylist;
import com.lordetro.captune.model.bo.playlist.MostPlayedPlaylist;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.playlist.RecentlyPlayedPlaylist;
import com.lordetro.captune.model.bo.playlist.UserGeneratedPlaylist;
import com.lordetro.captune.model.bo.track.DLNATrack;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.TidalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.PlaylistFactory;
import com.lordetro.captune.utilities.TrackFactory;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Only static members; apart from the shared mContext, every method works solely on the
 * SQLiteDatabase handle it is given or obtains.
 */
public class PlaylistHelper {

    private static final String TAG = "PlaylistHelper";
    /**
     * Most methods that take a Context store it here. Methods without a Context parameter read it:
     * getTracksCounter, checkTrackInDBReturnsID, isTrackInFavPlaylist and the name helpers at the
     * end. Those methods therefore depend on an earlier call having stored one.
     */
    private static Context mContext;

    /**
     * Holds the result of the cheap per-playlist lookup used for list previews: the number of link
     * rows and the track at the lowest trackposition. The track stays null when the playlist has
     * no links or the first linked track row is absent.
     */
    private final static class PlaylistPreviewData {
        private Track track;
        private int count;

        public final Track getTrack() {
            return track;
        }

        public final void setTrack(Track track) {
            this.track = track;
        }

        public final int getCount() {
            return count;
        }

        public final void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Creates a playlist row of the given type and optionally links tracks to it. The name passes
     * through AppUtils.checkPlaylistName first, so the stored title matches what the name-based
     * lookups later compare against. Returns false when a user-generated playlist already has the
     * name, when the playlist cap is reached, or when the insert fails.
     */
    public static boolean addNewPlaylistToDB(Context context,
                                      String name,
                                      List<Track> tracks,
                                      MusicCategoryType playlistType,
                                      SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        name = AppUtils.checkPlaylistName(mContext, name);
        mContext = context;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execAddNewPlaylistToDB(context, name, tracks, playlistType, sqLiteDatabase);
        return status;
    }

    /**
     * The duplicate-name check covers only user-generated playlists, because queryPlaylist is
     * called with isGeneratedOnly true. A name that matches a generated or profile playlist is not
     * caught here.
     */
    private static boolean execAddNewPlaylistToDB(Context context, String name,
            List<Track> tracks, MusicCategoryType playlistType,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        // A null result means no user-generated playlists exist, so both the duplicate check and
        // the cap check are skipped and the insert goes ahead.
        List<Playlist> playlists = queryPlaylist(context, true, sqLiteDatabase);
        if ((null != playlists)) {
            for (int i = 0; i < playlists.size(); i++) {
                if ((playlists.get(i).getName().equals(name))) {
                    return false;
                }
            }
            // The cap triggers only when exactly 999 user-generated playlists exist. For example,
            // with 998 the insert is allowed, bringing the total to 999, and the next call shows
            // playlists_max_reached_msg and returns false.
            if (playlists.size() == 999) {
                // Clearing the shared toast first keeps at most one toast message held in
                // AppUtils.sToastMessage at a time.
                AppUtils.clearToastMessage();
                AppUtils.sToastMessage = Toast.makeText(context, context
                        .getResources().getString(
                                R.string.playlists_max_reached_msg),
                        Toast.LENGTH_SHORT);
                AppUtils.sToastMessage.show();
                return false;
            }
        }
        // The link insertion below locates the new row again through its title, so this title must
        // be the same normalized name that was stored.
        String tableName = name;
        final ContentValues contentValues = new ContentValues();
        // entryid is left empty for playlist rows. They are identified by their autoincrement _id,
        // which getPlaylistIdByName resolves from the title.
        contentValues.put("entryid", "");
        contentValues.put("title", name);
        contentValues.put("type", playlistType.toString());
        // insert returns -1 on failure, which becomes false. If the row exists, true is returned
        // whatever addTracksToPlaylist reports, so a new playlist whose links fail still counts as
        // created.
        long location = sqLiteDatabase.insert("table_playlist",
                null, contentValues);
        if (location == -1)
            return false;
        else if (tracks != null)
            if (tracks.size() > 0)
                addTracksToPlaylist(tracks, tableName, context,
                        sqLiteDatabase);

        return true;
    }

    /**
     * Function to query the playlists exist in the system
     * 
     * @return All the playlists exist in the system
     */
    public static List<Playlist> queryPlaylist(Context context,
            boolean isGeneratedOnly, SQLiteDatabase sqLiteDatabase) {

        mContext = context;
        List<Playlist> list = null;

        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        list = execQueryPlaylist(context, isGeneratedOnly, sqLiteDatabase);
        return list;
    }

    /**
     * Runs in two passes. The first builds Playlist objects from table_playlist rows through
     * PlaylistFactory and sorts them. The second asks getTrackCountFromPlaylistFast for each
     * playlist's link count and first track, which sets icon, source, preview path and the info
     * text.
     */
    private static List<Playlist> execQueryPlaylist(Context context,
            boolean isGeneratedOnly, SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        Cursor mTrackCursor = null;
        final String[] PROJECTION = null;
        List<Playlist> list = null;
        String whereclause = null;
        try {

            // Type values are compared as the escaped enum names, because the type column stores
            // MusicCategoryType.toString() as written by execAddNewPlaylistToDB.
            if (isGeneratedOnly) {
                whereclause = "(type="
                        + DatabaseUtils.sqlEscapeString(MusicCategoryType.TYPE_USER_GENERATED
                                .toString()) + ")";
                mTrackCursor = sqLiteDatabase.query(
                        "table_playlist", PROJECTION, whereclause,
                        null, null, null, "title");
            }
            // Both a user-generated row and a Favorites row are excluded, so the Favorites
            // playlist never appears in the non-user list.
            if (!isGeneratedOnly) {
                whereclause = "(type!="
                        + DatabaseUtils.sqlEscapeString(MusicCategoryType.TYPE_USER_GENERATED
                                .toString())
                        + " AND type!="
                        + DatabaseUtils.sqlEscapeString(MusicCategoryType.TYPE_FAVORITES
                                .toString()) + ")";
                mTrackCursor = sqLiteDatabase.query(
                        "table_playlist", PROJECTION, whereclause,
                        null, null, null, "title");
            }
            // An empty result is closed and reported as null. Callers such as
            // execAddNewPlaylistToDB and execRenamePlaylist treat null as "no playlists".
            if ((mTrackCursor != null)) {
                if (!mTrackCursor.moveToFirst()) {
                    mTrackCursor.close();
                    return null;
                }
            }
        } catch (SQLiteException e) {
            return null;
        }
        if ((null != mTrackCursor) && (mTrackCursor.getCount() > 0)) {
            list = new ArrayList<>();

            do {
                // The stored type must be an exact MusicCategoryType constant name. Otherwise
                // Enum.valueOf throws IllegalArgumentException, which is not caught here.
                MusicCategoryType musicCategoryType = Enum
                        .valueOf(MusicCategoryType.class, mTrackCursor
                                .getString(mTrackCursor
                                        .getColumnIndex("type")));

                Playlist playlist = PlaylistFactory.getInstance().getPlaylist(
                        musicCategoryType);
                playlist.setName(mTrackCursor.getString(mTrackCursor
                        .getColumnIndex("title")));
                playlist.setMusicCategoryType(musicCategoryType);
                // The key is -1 in this list, not the real row id. execGetTracksFromPlaylist sets
                // the actual _id on the playlist it builds.
                playlist.setKey(-1);
                list.add(playlist);

            } while (mTrackCursor.moveToNext());
            mTrackCursor.close();
            // Orders the list by Playlist's own Comparable implementation after the SQL ordering
            // by title.
            Collections.sort(list);
        }

        // Each playlist here costs a full scan of table_playlist for its id, a link query and a
        // track query, so time grows with the number of playlists.
        if ((null != list) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                // general_cover is kept as the icon when the preview lookup fails or the playlist
                // is empty.
                list.get(i).setIcon(R.drawable.general_cover);
                PlaylistPreviewData previewData = getTrackCountFromPlaylistFast(
                        context, list.get(i).getName(), sqLiteDatabase);

                if (previewData != null) {

                    if (previewData.getTrack() != null) {
                        Track track = previewData.getTrack();
                        // The icon field is given the first track's album id, narrowed from long
                        // to int, so after this it holds an album id rather than a drawable
                        // resource id.
                        list.get(i).setIcon((int) track.getAlbumID());
                        list.get(i).setAudioSourceType(
                                track.getAudioSourceType());
                        list.get(i).setPreviewPath(track.getPreviewPath());

                    }
                    // The count is set even when no first track was found, so an empty playlist
                    // shows 0 tracks.
                    list.get(i).setTrackCount(previewData.getCount());
                    // The info text is the tracks_amount_of format filled with the count. For
                    // example, a playlist with 3 link rows gets that string formatted with 3.
                    list.get(i).setInfo(
                            String.format(
                                    context.getString(R.string.tracks_amount_of),
                                    previewData.getCount()));

                }

            }
        }

        return list;
    }

    /**
     * Counts a playlist's tracks and loads only the first one, without building every Track as
     * getTracksFromPlaylist does. Link rows are read ordered by trackposition, so the first cursor
     * row is the track at the lowest position. Returns null on a null cursor, a failed track query
     * or an SQLiteException.
     */
    private static PlaylistPreviewData getTrackCountFromPlaylistFast(
            Context context, String name, SQLiteDatabase sqLiteDatabase) {

        Cursor cur = null;
        // An unknown name gives -1, and the where clause then matches no link rows, so the count
        // is 0 and no track is set.
        int playListId = getPlaylistIdByName(context, name, sqLiteDatabase);
        PlaylistPreviewData previewData = new PlaylistPreviewData();

        final String[] PROJECTION = new String[] { "trackid", };

        final String whereClause = "(playlistid = " + playListId + ")";
        try {
            cur = sqLiteDatabase.query("table_track_playlist",
                    PROJECTION, whereClause, null, null, null,
                    "trackposition");
            if (cur == null) {
                return null;
            }
            // The count is the number of link rows, including any whose track row no longer
            // exists.
            previewData.setCount(cur.getCount());
            if (cur.getCount() > 0) {

                cur.moveToFirst();

                // trackid in the link table refers to table_track._id, which is why the track
                // lookup filters on _id.
                final String whereClause1 = "(_id = "
                        + cur.getInt(cur.getColumnIndex("trackid"))
                        + ")";

                Cursor trackCursor;
                try {
                    trackCursor = sqLiteDatabase.query("table_track", null,
                            whereClause1, null, null, null, null);
                } catch (SQLException e) {
                    return null;
                }
                if (trackCursor.getCount() > 0) {

                    Track track = null;
                    trackCursor.moveToFirst();
                    // audiosource can be null, in which case TrackFactory receives null and the
                    // track's source type stays null.
                    String audioSourceString = trackCursor.getString(trackCursor
                            .getColumnIndexOrThrow("audiosource"));
                    AudioSourceType audioSource = null;
                    if (audioSourceString != null) {
                        audioSource = Enum.valueOf(
                                AudioSourceType.class,
                                audioSourceString);
                    }
                    track = TrackFactory.getInstance().getTrack(
                            audioSource);

                    track.setAudioSourceType(audioSource);
                    track.setPreviewPath(trackCursor.getString(trackCursor
                            .getColumnIndexOrThrow("preview_path")));
                    // Only source type, preview path and album id are copied, because those are
                    // all the list preview reads.
                    track.setAlbumID(trackCursor.getLong(trackCursor
                            .getColumnIndexOrThrow("album_id")));
                    previewData.setTrack(track);

                }
                // trackCursor is closed here inside the try, while the outer link cursor is closed
                // in the finally block on every path.
                trackCursor.close();
            }
        } catch (SQLiteException sqle) {
            Log.getStackTraceString(sqle);
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return previewData;
    }

    /**
     * Loads the full track list with removeNotExistedFiles false, so unlike the add path it never
     * deletes links to missing files. Returns 0 when the list is null.
     */
    public static int getTrackcountOfPlaylist(Context context, String name,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        int size = 0;
        List<Track> tracks = getTracksFromPlaylist(context,
                AppUtils.checkPlaylistName(context, name), false,
                sqLiteDatabase);
        if (tracks != null) {
            size = tracks.size();
        }

        return size;
    }

    /**
     * Function to get the number of user generated playlists in the system
     * 
     * @return number of user generated playlists in the system
     */
    public static int getPlayListsCount(Context context,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        int count = 0;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        count = execGetPlayListsCount(context, sqLiteDatabase);
        return count;
    }

    private static int execGetPlayListsCount(Context context,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        int count = 0;
        String tableName = "table_playlist";
        // SELECT COUNT(*) always yields exactly one row, so moveToFirst succeeds and column 0
        // holds the count, 0 when none match.
        String queryStr = "SELECT COUNT(*) FROM " + tableName + " WHERE (type = "
                + DatabaseUtils.sqlEscapeString(MusicCategoryType.TYPE_USER_GENERATED
                        .toString()) + ");";
        Cursor cursor = sqLiteDatabase.rawQuery(queryStr, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            cursor = null;
        }
        return count;
    }

    /**
     * Inserts a track and its stats row if absent, switching to DBHelper's writable database when
     * the handle is unusable.
     */
    private static boolean addTrackToDatabase(Context context, Track track,
            SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        mContext = context;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execAddTrackToDatabase(context, track, sqLiteDatabase);
        return status;
    }

    /**
     * Looks the track up by path for DLNATrack and by entryid for every other type. It inserts the
     * table_track row and then a table_trackstats row only when no match exists. An existing track
     * is left unchanged and true is returned. If the lookup throws SQLiteException the cursor
     * stays null, nothing is inserted and the method still returns true.
     */
    private static boolean execAddTrackToDatabase(Context context,
            Track track, SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        long trackLocation = 0;
        Cursor mTrackCursor = null;
        try {
            if (track instanceof DLNATrack) {
                final String[] PROJECTION = new String[] { "path", };

                final String whereClause = "(path="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(track.getPath())) + ")";
                mTrackCursor = sqLiteDatabase.query("table_track",
                        PROJECTION, whereClause, null, null, null, null);

            } else {
                final String[] PROJECTION = new String[] { "entryid", };

                final String whereClause = "(entryid="
                        + track.getId() + ")";
                mTrackCursor = sqLiteDatabase.query("table_track",
                        PROJECTION, whereClause, null, null, null, null);

            }

        } catch (SQLiteException sqle) {
            // lookup failed, the track is not added
        }

        if (mTrackCursor != null) {
            // Only a zero-row lookup leads to an insert, which keeps a single table_track row per
            // entryid or path as long as this path is used.
            if (mTrackCursor.getCount() == 0) {
                String tableName = "table_track";
                final ContentValues contentValues = new ContentValues();
                final ContentValues contentValuesStats = new ContentValues();
                contentValues.put("title", track.getTitle());
                contentValues.put("entryid", track.getId());

                // audiosource and categorytype are written only when set. A null source is read
                // back later as null and passed to TrackFactory as such.
                if (track.getAudioSourceType() != null) {
                    contentValues.put("audiosource",
                            String.valueOf(track.getAudioSourceType()));
                }

                if (track.getCategoryType() != null) {
                    contentValues.put("categorytype",
                            String.valueOf(track.getCategoryType()));
                }
                contentValues.put("duration",
                        track.getSongDuration());
                contentValues.put("artist", track.getArtist());
                contentValues.put("album", track.getAlbum());
                contentValues.put("album_id",
                        track.getAlbumID());
                contentValues.put("path", track.getPath());
                contentValues.put("genre", track.getGenre());
                contentValues.put("genre_id",
                        track.getGenreID());
                contentValues.put("preview_path",
                        track.getPreviewPath());
                contentValues.put("track_number",
                        track.getTrackNumber());
                contentValues.put("track_size",
                        track.getSize());
                contentValues.put("track_published",
                        track.getPublishDate());
                // The boolean lands in SQLite as an integer, which execGetTracksFromPlaylist turns
                // back into a boolean by comparing it with 1.
                contentValues.put("track_streamable",
                        track.isStreamable());

                trackLocation = sqLiteDatabase.insert(tableName, null,
                        contentValues);
                // After a successful insert the new row's _id is fetched again through
                // checkTrackInDBReturnsID, which now finds the row and returns its _id. The stats
                // row needs that id as its trackid.
                if ((int) trackLocation != -1) {
                    track.setDbID(checkTrackInDBReturnsID(track,
                            sqLiteDatabase));
                } else {
                    mTrackCursor.close();
                    return false;
                }
                // The stats row starts from the counter, last-played time and resume position
                // already on the Track. execUpdateStatsTable and updateStatsTablePlayTime set
                // counter and lastplayed before calling here.
                contentValuesStats.put("trackid",
                        track.getDbID());
                contentValuesStats.put("counter",
                        track.getCounter());
                contentValuesStats.put("lastplayed",
                        track.getLastPlayed());
                contentValuesStats.put(
                        "current_play_time",
                        track.getCurrentPlayTime());

                // The handle is reopened if it was closed between the two inserts, because the
                // stats insert must run on an open database.
                if (!sqLiteDatabase.isOpen()) {

                    sqLiteDatabase = DBHelper.getInstance(mContext)
                            .getWritableDB();
                }
                trackLocation = sqLiteDatabase.insert(
                        "table_trackstats", null,
                        contentValuesStats);
                if (trackLocation == -1) {
                    mTrackCursor.close();
                    return false;
                }

            }
            mTrackCursor.close();
        }
        return true;
    }

    /**
     * @param context
     *            The context from which its responsible.
     * @param tracks
     *            A list of {@link Track}.
     * @param playlistName
     *            A name for it.
     */

    public static boolean addTracksToPlaylist(List<Track> tracks,
            String playlistName, Context context, SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        mContext = context;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execAddTracksToPlaylist(tracks, playlistName, context,
                sqLiteDatabase);
        return status;
    }

    /**
     * Loads the playlist's current tracks to get its length, resolves the playlist id, then
     * inserts one link row per track at increasing positions after the existing ones.
     */
    private static boolean execAddTracksToPlaylist(List<Track> tracks,
            String playlistName, Context context, SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        List<Track> tracksFromPlayList = null;
        // removeNotExistedFiles is true here, so links to local tracks whose files are gone are
        // deleted first, and the count used for positions excludes them.
        tracksFromPlayList = getTracksFromPlaylist(context, playlistName,
                true, sqLiteDatabase);

        // The add is refused only when the playlist already holds exactly 999 tracks, and
        // playlists_max_tracks_msg is shown. Refusal also happens when the list is null.
        if ((null == tracksFromPlayList)
                || (tracksFromPlayList.size() == 999)) {
            AppUtils.clearToastMessage();
            AppUtils.sToastMessage = Toast.makeText(context, context
                    .getResources().getString(
                            R.string.playlists_max_tracks_msg),
                    Toast.LENGTH_SHORT);
            AppUtils.sToastMessage.show();
            return false;
        }

        if (tracks == null) {
            return false;
        }

        int playListId = getPlaylistIdByName(context, playlistName,
                sqLiteDatabase);
        // An unknown playlist name yields -1, and no link rows are written.
        if (playListId == -1) {
            return false;
        }
        List<Boolean> results = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            final ContentValues contentValues = new ContentValues();
            Track track = tracks.get(i);
            // Resolving the db id inserts the track into table_track when it is absent, so any
            // supported track type can be linked. Other track types get id 0.
            track.setDbID(checkTrackInDBReturnsID(tracks.get(i), sqLiteDatabase));
            contentValues.put("playlistid", playListId);
            contentValues.put("trackid",
                    tracks.get(i).getDbID());
            // Positions continue from the current length. For example, with 4 existing tracks and
            // 2 new ones, the new links get positions 5 and 6.
            contentValues.put("trackposition",
                    tracksFromPlayList.size() + i + 1);

            if (!sqLiteDatabase.isOpen()) {
                sqLiteDatabase = DBHelper.getInstance(mContext)
                        .getWritableDB();
            }
            long trackLocation = sqLiteDatabase.insert(
                    "table_track_playlist", null, contentValues);
            if (trackLocation == -1) {
                results.add(false);
            } else {
                results.add(true);
            }

        }

        // Returns true if any single insert succeeded. It returns false only when every insert
        // failed or the list was empty.
        for (boolean result : results) {
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets trackposition for the link rows matching this track and playlist. If the same track is
     * linked twice in one playlist, both rows receive the same position.
     */
    private static void updatePlaylistTrackOrder(Context context,
            String playlistName, long trackID, int position,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        int playListId = getPlaylistIdByName(context, playlistName,
                sqLiteDatabase);
        final String whereClause = "(trackid="
                + trackID + " AND playlistid="
                + playListId + ")";
        final ContentValues updateValues = new ContentValues();
        updateValues.put("trackposition", position);
        sqLiteDatabase.update("table_track_playlist", updateValues,
                whereClause, null);

    }

    /**
     * Normalizes the name with AppUtils.checkPlaylistName, then returns the matching playlist _id
     * or -1 when no title equals it.
     */
    private static int getPlaylistIdByName(Context context, String name,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        int id = -1;
        name = AppUtils.checkPlaylistName(context, name);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        id = execGetPlaylistIdByName(context, name, sqLiteDatabase);
        return id;
    }

    /**
     * Reads the type column for the given _id and converts it to MusicCategoryType. When no row
     * matches, the default string is not an enum constant, and valueOf throws. A null column
     * throws too. Both exceptions end in null being returned. For example, id -1 yields null.
     */
    private static MusicCategoryType getPlaylistTypeById(Context context,
            long playlistId, SQLiteDatabase sqLiteDatabase) {
        Cursor cur = null;
        String playlistTypeString = "";
        mContext = context;
        final String[] PROJECTION = new String[] { "type", };

        final String whereClause = "(_id = " + playlistId
                + ")";
        try 
        {

            cur = sqLiteDatabase.query("table_playlist", PROJECTION,
                    whereClause, null, null, null, null);

            if ((cur != null) && (cur.getCount() > 0)) 
            {
                cur.moveToFirst();
                playlistTypeString = cur.getString(cur
                        .getColumnIndex("type"));   
                 
            }
        } catch (SQLiteException sqle) 
        {
            Log.getStackTraceString(sqle);
        } finally 
        {
            if (cur != null) 
            {
                cur.close();
                cur = null;
            }
        }
        
        MusicCategoryType playlistType = null;
        try 
        {
            playlistType = MusicCategoryType.valueOf(playlistTypeString);
        } catch (Exception e) 
        {    
            return null;
        }

        return playlistType;
    }

    /**
     * Scans every table_playlist row in Java and compares titles with case-sensitive equals. If
     * two rows share a title, the id of the later cursor row wins. The scan happens inside the
     * finally block, so it runs after a successful query. If the query threw, finally runs with a
     * null cursor and -1 is kept.
     */
    private static int execGetPlaylistIdByName(Context context, String name,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        Cursor cur = null;
        int ret = -1;
        final String[] PROJECTION = new String[] { "_id",
                "title", };

        try {
            cur = sqLiteDatabase.query("table_playlist", PROJECTION,
                    null, null, null, null, null);
            if (cur == null) {

                return -1;
            }

        } catch (SQLiteException sqle) {
            Log.getStackTraceString(sqle);
           
            return -1;
        } finally {
            if (cur == null) {
                ret = -1;
            } else {
                if (cur.getCount() > 0) {

                    cur.moveToFirst();
                    do {
                        String enteredString = cur
                                .getString(cur
                                        .getColumnIndex("title"));
                        if (enteredString.equals(name))
                            ret = cur.getInt(cur
                                    .getColumnIndex("_id"));
                    } while (cur.moveToNext());
                }
                cur.close();
                cur = null;
            }
        }
        return ret;
    }

    /**
     * Records one play of a track. The stats row counter is incremented and lastplayed is set to
     * now, or the track is inserted with counter 1. Then Most Played and Recently Played are
     * updated. Both branches run the same two steps and differ only in how the database is
     * obtained. Returns false for a null track or if either step reports failure.
     */
    public static boolean updateStatsTable(Context context, Track track,
            SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        if (track == null) {
            return false;
        }
        boolean isCounterUpdated = false;
        boolean isPlaylistsUpdated = false;

        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
            isCounterUpdated = execUpdateStatsTable(context, track,
                    sqLiteDatabase);
            isPlaylistsUpdated = updateGeneratedPlaylists(context, track,
                    sqLiteDatabase);
            if (isPlaylistsUpdated == false || isCounterUpdated == false) {
                return false;
            }
        } else {
            isCounterUpdated = execUpdateStatsTable(context, track,
                    sqLiteDatabase);
            isPlaylistsUpdated = updateGeneratedPlaylists(context, track,
                    sqLiteDatabase);
            if (isPlaylistsUpdated == false || isCounterUpdated == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Saves the track's resume position into table_trackstats. The track's db id is resolved first
     * when not positive, which inserts the track if needed. Existence is then checked by entryid
     * for every track type. When no row is found, counter and lastplayed are initialized and the
     * track is inserted along with its current play time.
     */
    public static boolean updateStatsTablePlayTime(Context context,
            @NonNull Track track, SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
           
        }
        // A db id of 0 or below means the id has not been resolved for this Track instance yet.
        if (track.getDbID() <= 0) {
            track.setDbID(checkTrackInDBReturnsID(track, sqLiteDatabase));

        }

        boolean isAvailableInDatabase = isTrackInDatabase(track.getId(),
                sqLiteDatabase);

        if (isAvailableInDatabase == true) {
            final ContentValues updateValues = new ContentValues();
            // Stats rows are keyed by table_track._id, not by the track's entryid.
            final String mWhereclause = "(trackid = "
                    + track.getDbID() + ")";
            updateValues.put("current_play_time",
                    track.getCurrentPlayTime());

            long updated = sqLiteDatabase.update("table_trackstats",
                    updateValues, mWhereclause, null);
            if (updated == -1) {
                return false;
            }
        } else {
            // new track. Initialize statistic data and add track into database
            track.setCounter(getTracksCounter(track.getDbID(), sqLiteDatabase) + 1);
            track.setLastPlayed(System.currentTimeMillis());
            addTrackToDatabase(context, track, sqLiteDatabase);
        }
        return true;
    }

    /**
     * trackId here is the table_track _id used as trackid in table_trackstats. Returns 0 when no
     * stats row exists or the query throws SQLiteException. Only a null handle is replaced, so a
     * closed one is queried as it is.
     */
    public static long getCurrentPlayTimeByTrackID(Context context,
            long trackId, SQLiteDatabase sqLiteDatabase) {
        long currentPlayTime = 0;
        mContext = context;
        if ((sqLiteDatabase == null)) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }

        final String mWhereClause = "(trackid = "
                + trackId + ")";
        Cursor cur = null;

        try 
        {

            cur = sqLiteDatabase.query("table_trackstats",
                    new String[] { "current_play_time" },
                    mWhereClause, null, null, null, null);

            if ((cur != null) && (cur.getCount() > 0)) {

                cur.moveToFirst();
                currentPlayTime = cur.getLong(cur
                        .getColumnIndex("current_play_time"));
            }
            if (cur != null) {
                cur.close();
                cur = null;
            }
        } catch (SQLiteException sqle) 
        {
            Log.getStackTraceString(sqle);
        }
        return currentPlayTime;
    }

    /**
     * Looks the track up by path for DLNATrack and by entryid otherwise. An existing track gets
     * counter set to stored + 1 and lastplayed set to now. For example, a stored counter of 4 is
     * written as 5, and the Track's counter becomes 5 as well. The stats update filters on the db
     * id already on the Track. A track not found is treated as new and inserted with counter
     * stored + 1 and the current time.
     */
    private static boolean execUpdateStatsTable(Context context,
            @NonNull Track track, SQLiteDatabase sqLiteDatabase) 
    {
        mContext = context;     
        boolean isAvailableInDatabase = false;
        if ( track instanceof DLNATrack ) 
        {
            isAvailableInDatabase = isTrackInDatabase ( track.getPath ( ),
                    sqLiteDatabase );
        }
        else 
        {
            isAvailableInDatabase = isTrackInDatabase ( track.getId ( ),
                    sqLiteDatabase );

        }
        
        if ( isAvailableInDatabase ) {
            final ContentValues updateValues = new ContentValues ( );
            final String mWhereclause = "(trackid = "
                    + track.getDbID ( ) + ")";
            // The stored counter is read once for the update and once again for the Track, so both
            // see the same value only when nothing changes the row between the two reads.
            updateValues.put ( "counter" ,
                    getTracksCounter ( track.getDbID ( ), sqLiteDatabase ) + 1 );

            updateValues.put ( "lastplayed" ,
                    System.currentTimeMillis ( ) );
            track.setCounter ( getTracksCounter ( track.getDbID ( ),
                    sqLiteDatabase ) + 1 );
            long updated = sqLiteDatabase.update ( "table_trackstats" ,
                    updateValues ,
                    mWhereclause ,
                    null );

            if ( updated == -1 ) {
                return false;
            }
        }
        else {
            // new track. Initialize statistic data and add track into database
            track.setCounter ( getTracksCounter ( track.getDbID ( ),
                    sqLiteDatabase ) + 1 );
            track.setLastPlayed ( System.currentTimeMillis ( ) );
            addTrackToDatabase ( context , track , sqLiteDatabase );
        }
        return true;
    }

    /**
     * Resolves a missing db id first, because the generated-playlist updates work with the track's
     * row id. MostPlayedPlaylist.update and RecentlyPlayedPlaylist.update both always run, and the
     * result is true only when both return true.
     */
    private static boolean updateGeneratedPlaylists(Context context,
            Track track, SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        boolean updatedMostPlayed = false;
        boolean updatedRecentlyPlayed = false;
        if (track != null && (track.getDbID() <= 0)) {
            track.setDbID(checkTrackInDBReturnsID(track, sqLiteDatabase));
        }

        updatedMostPlayed = MostPlayedPlaylist.update(context, track,
                sqLiteDatabase);
        updatedRecentlyPlayed = RecentlyPlayedPlaylist.update(context, track,
                sqLiteDatabase);
        if (updatedMostPlayed && updatedRecentlyPlayed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches on the track's class: LocalTrack and TidalTrack are matched by entryid, and
     * DLNATrack by path. Any other type is reported as absent without a query.
     */
    private static boolean isTrackInDatabase(Track track,
            SQLiteDatabase sqLiteDatabase) {

        if ( track instanceof LocalTrack || track instanceof TidalTrack) {
            return isTrackInDatabase ( track.getId ( ) , sqLiteDatabase );
        }
        else if ( track instanceof DLNATrack ) {
            return isTrackInDatabase ( track.getPath ( ) , sqLiteDatabase );
        }
        else {
            return false;
        }
    }

    /**
     * True when at least one table_track row has this entryid. Only IllegalStateException is
     * caught, so an SQLiteException from the query propagates to the caller.
     */
    private static boolean isTrackInDatabase(long id,
            SQLiteDatabase sqLiteDatabase) {
        Cursor cur = null;
        boolean trackAvailable = false;
        try 
        {

            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
                sqLiteDatabase = DBHelper.getInstance(mContext)
                        .getWritableDB();
            }

            cur = sqLiteDatabase.query("table_track", new String[] { "entryid" },
                    "(entryid" + " = " + id + ")", null, null, null, null);

            if (cur != null && cur.getCount() != 0) {
                trackAvailable = true;
            }
        } catch (IllegalStateException e) 
        {
            e.getMessage();
        } finally 
        {
            if (cur != null) 
            {
                cur.close();
                cur = null;
            }

        }
        return trackAvailable;
    }

    /**
     * Same check as the entryid variant but matches the path column, with the value escaped into a
     * quoted SQL string literal.
     */
    private static boolean isTrackInDatabase(String filePath,
            SQLiteDatabase sqLiteDatabase) {
        Cursor cur = null;

        boolean trackAvailable = false;
        try 
        {

            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
                sqLiteDatabase = DBHelper.getInstance(mContext)
                        .getWritableDB();
            }

            cur = sqLiteDatabase.query("table_track", new String[] { "path" },
                    "(path = "
                            + DatabaseUtils.sqlEscapeString(filePath) + ")",
                    null, null, null, null);

            if (cur != null && cur.getCount() != 0) {
                trackAvailable = true;
            }
        } catch (IllegalStateException e) 
        {
            e.getMessage();
        } finally 
        {
            if (cur != null) 
            {
                cur.close();
                cur = null;
            }
        }
        return trackAvailable;
    }

    /**
     * Returns the play counter stored for a table_track _id, or 0 when there is no stats row. A
     * closed handle is reopened with the shared mContext.
     */
    public static int getTracksCounter(int trackDbID,
            SQLiteDatabase sqLiteDatabase) {
        int counter = 0;
        Cursor cur = null;
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(mContext).getWritableDB();
        }

        cur = sqLiteDatabase.query("table_trackstats", new String[] { "counter" },
                "(trackid=" + trackDbID + ")", null, null, null,
                null);
        if (cur != null) 
        {
            if (cur.getCount() != 0) 
            {
                cur.moveToFirst();
                counter = cur.getInt(cur
                        .getColumnIndex("counter"));

            }
            cur.close();
            cur = null;
        }

        return counter;
    }

    /**
     * Resolves the track's db id, inserting the track if it is absent, then checks for a link row
     * between that id and the named playlist. sqLiteDatabase must not be null, since isOpen is
     * called on it directly. An unknown playlist gives id -1, which matches no link rows, so the
     * result is false.
     */
    public static boolean isTrackInPlaylist(Context context, String name,
            Track track, SQLiteDatabase sqLiteDatabase) {
        mContext = context;
        long trackId = -1;
        String playlistName = AppUtils.checkPlaylistName(context, name);

        if (!sqLiteDatabase.isOpen()) {

            sqLiteDatabase = DBHelper.getInstance(mContext).getWritableDB();
        }

        int playListId = getPlaylistIdByName(context, playlistName,
                sqLiteDatabase);
        track.setDbID(checkTrackInDBReturnsID(track, sqLiteDatabase));
        trackId = track.getDbID();
        boolean returnValue = false;
        Cursor cursor = null;

        if (!sqLiteDatabase.isOpen()) {

            sqLiteDatabase = DBHelper.getInstance(mContext).getWritableDB();
        }
        cursor = sqLiteDatabase.query("table_track_playlist", new String[] { "trackid" },
                "(trackid = " + trackId + " AND playlistid = "
                        + playListId + ")", null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                returnValue = true;

            }
            cursor.close();
            cursor = null;
        }
        return returnValue;
    }

    /**
     * Uses the shared mContext and looks up the playlist titled "Favorites". Unlike
     * isTrackInPlaylist, the id is resolved only after the track is found in table_track, so this
     * check never inserts a track. Track types other than Local, Tidal and DLNA are always
     * reported as not favorite.
     */
    public static boolean isTrackInFavPlaylist(Track track) {
        SQLiteDatabase sqLiteDatabase = DBHelper.getInstance(mContext)
                .getWritableDB();

        int playListId = getPlaylistIdByName(mContext,
                "Favorites", sqLiteDatabase);
        boolean isTrackFavPlaylist = false;
        if (isTrackInDatabase(track, sqLiteDatabase)) {
            track.setDbID(checkTrackInDBReturnsID(track, sqLiteDatabase));
            if (!sqLiteDatabase.isOpen()) {
                sqLiteDatabase = DBHelper.getInstance(mContext)
                        .getWritableDB();
            }
            Cursor cursor = sqLiteDatabase.query("table_track_playlist", new String[] { "trackid" },
                            "(trackid = "
                            + track.getDbID() + " AND playlistid = "
                            + playListId + ")", null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isTrackFavPlaylist = true;

                }
                cursor.close();
                cursor = null;
            }
        }
        return isTrackFavPlaylist;
    }

    /**
     * Query tracks from a playlist
     * 
     * @param context
     *            context
     * @param name
     *            name of the playlist to query
     * @return list of songs under that playlist
     */
    public static List<Track> getTracksFromPlaylist(Context context,
            String name, boolean removeNotExistedFiles,
            SQLiteDatabase sqLiteDatabase) {
        List<Track> list = null;
        name = AppUtils.checkPlaylistName(mContext, name);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        list = execGetTracksFromPlaylist(context, name, removeNotExistedFiles,
                sqLiteDatabase);
        return list;
    }

    /**
     * Resolves the playlist id and type, builds a matching Playlist object, and walks the link
     * rows in trackposition order. For each link it loads the table_track row and its stats row
     * into a new Track. Missing local files are collected in listMissing, and their links are
     * deleted after the link cursor is closed.
     */
    @SuppressWarnings("resource")
    private static List<Track> execGetTracksFromPlaylist(Context context,
            String playlistName, boolean removeNotExistedFiles,
            SQLiteDatabase sqLiteDatabase) {

        Cursor cur = null;
        Cursor cursor = null;

        ArrayList<Track> list = new ArrayList<>();
        ArrayList<Track> listMissing = new ArrayList<>();
        Track track = null;
        int plId = getPlaylistIdByName(context, playlistName,
                sqLiteDatabase);
        MusicCategoryType playlistType = getPlaylistTypeById(context,
                plId, sqLiteDatabase);
        Playlist playList = null;

        // The playlist type selects the Playlist subclass attached to every track. A null or
        // unmatched type, including TYPE_PROFILE, falls back to UserGeneratedPlaylist.
        if (playlistType == MusicCategoryType.TYPE_MOST_PLAYED) {
            playList = new MostPlayedPlaylist();
        } else if (playlistType == MusicCategoryType.TYPE_RECENTLY_PLAYED) {
            playList = new RecentlyPlayedPlaylist();
        } else if (playlistType == MusicCategoryType.TYPE_LAST_ADDED) {
            playList = new LastAddedPlaylist();
        } else if (playlistType == MusicCategoryType.TYPE_FAVORITES) {
            playList = new FavoritesPlaylist();
        } else
            playList = new UserGeneratedPlaylist();

        // Unlike queryPlaylist, the real _id is stored as the key here, or -1 when the name was
        // not found.
        playList.setKey(plId);
        playList.setName(playlistName);

        final String[] PROJECTION = new String[] { "trackid", };

        final String whereClause = "(playlistid = " + plId + ")";

        try {

            // Ordering by trackposition makes the returned list follow playlist order.
            cur = sqLiteDatabase.query("table_track_playlist",
                    PROJECTION, whereClause, null, null, null,
                    "trackposition");
            if ((null != cur) && (cur.getCount() > 0)) {
                cur.moveToFirst();
                list = new ArrayList<>();

                do {

                    final String whereClause1 = "(_id = "
                            + cur.getInt(cur
                                    .getColumnIndex("trackid"))
                            + ")";

                    try {
                        cursor = sqLiteDatabase.query("table_track", null,
                                whereClause1, null, null, null, null);
                    } catch (SQLException e) {
                        // A failed track query returns the tracks gathered so far, and the finally
                        // block still closes the link cursor.
                        return list;
                    }

                    // Link rows whose track row is absent are skipped, so the list can be shorter
                    // than the link count.
                    if (cursor.getCount() > 0) {

                        boolean fileMissing = false;
                        cursor.moveToFirst();
                        String audioSourceString = cursor.getString(cursor.getColumnIndexOrThrow("audiosource"));
                    
                        AudioSourceType audioSource = null;
                        if (audioSourceString != null) {
                            audioSource = Enum.valueOf(AudioSourceType.class,audioSourceString);
                        }
                        
                        track = TrackFactory.getInstance().getTrack(
                                audioSource);

                        track.setDbID(cursor.getInt(cursor
                                .getColumnIndexOrThrow("_id")));
                        track.setId(cursor.getLong(cursor
                                .getColumnIndexOrThrow("entryid")));
                        track.setTitle(cursor.getString(cursor
                                .getColumnIndexOrThrow("title")));
                        track.setAudioSourceType(audioSource);
                        // Every track read through a playlist gets TYPE_SONGS_FROM_USER_PLAYLIST,
                        // whatever the playlist's own type.
                        track.setCategoryType(MusicCategoryType.TYPE_SONGS_FROM_USER_PLAYLIST);
                        track.setSongDuration(cursor.getInt(cursor
                                .getColumnIndexOrThrow("duration")));
                        track.setArtist(cursor.getString(cursor
                                .getColumnIndexOrThrow("artist")));
                        track.setAlbum(cursor.getString(cursor
                                .getColumnIndexOrThrow("album")));
                        track.setAlbumID(cursor.getLong(cursor
                                .getColumnIndexOrThrow("album_id")));
                        track.setPath(cursor.getString(cursor
                                .getColumnIndexOrThrow("path")));
                        track.setGenre(cursor.getString(cursor
                                .getColumnIndexOrThrow("genre")));
                        track.setGenreID(cursor.getInt(cursor
                                .getColumnIndexOrThrow("genre_id")));
                        track.setPreviewPath(cursor.getString(cursor
                                .getColumnIndexOrThrow("preview_path")));
                        // The index is the same table_track _id as the db id set above.
                        track.setIndex(cursor.getLong(cursor
                                .getColumnIndexOrThrow("_id")));
                        track.setPlaylistType(getPlaylistTypeById(context,
                                plId, sqLiteDatabase));
                        track.setTrackNumber(DBHelper.getStringFromCursor(
                                context, cursor,
                                "track_number"));
                        // The size column is read as text through DBHelper. The track_unknown
                        // resource text leaves the size unset, and any other value must parse as a
                        // long, or NumberFormatException escapes.
                        String strTrackSize = DBHelper.getStringFromCursor(
                                context, cursor, "track_size");
                        if (!strTrackSize.equals(context.getResources()
                                .getString(R.string.track_unknown))) {
                            track.setSize(Long.parseLong(strTrackSize));
                        }
                        track.setPublishDate(DBHelper.getStringFromCursor(
                                context, cursor,
                                "track_published"));

                        track.setInPlaylist(true);
                        track.setInPlaylist(playList);

                        // The column is used only when its index is above 0. A missing column (-1)
                        // makes the track streamable by default. With the column present, the
                        // track is streamable only if its value is 1.
                        int streamableResult = cursor
                                .getColumnIndex("track_streamable");
                        if (streamableResult > 0) {
                            track.setStreamable(cursor
                                    .getInt(streamableResult) == 1);
                        } else {
                            track.setStreamable(true);
                        }

                        // A failed stats query is logged and the track keeps its default counter,
                        // last-played time and resume position.
                        Cursor statsCursor = null;
                        try {
                            statsCursor = sqLiteDatabase
                                    .query("table_trackstats",
                                            new String[] {
                                                    "lastplayed",
                                                    "counter",
                                                    "current_play_time" },
                                            "(trackid = "
                                                    + track.getDbID() + ")",
                                            null, null, null, null, null);
                        } catch (SQLiteException sqle) {
                            Log.getStackTraceString(sqle);
                        }

                        if ((null != statsCursor) && (statsCursor.getCount() > 0)) {

                            statsCursor.moveToFirst();

                            track.setCounter(statsCursor.getInt(statsCursor
                                    .getColumnIndex("counter")));
                            track.setLastPlayed(statsCursor.getLong(statsCursor
                                    .getColumnIndex("lastplayed")));
                            track.setCurrentPlayTime(statsCursor.getInt(statsCursor
                                    .getColumnIndex("current_play_time")));
                        }
                        if (statsCursor != null) {
                            statsCursor.close();
                        }

                        // The file check runs for any track with a path. Only LOCAL_MUSIC tracks
                        // with a missing file are left out, so a track of another source whose
                        // path is not a local file stays in the list.
                        if (removeNotExistedFiles) {
                            if (track.getPath() != null) {

                                File mFile = new File(track.getPath());
                                if (!mFile.exists()) {

                                    fileMissing = true;
                                }

                            }

                            if (((track.getAudioSourceType() == AudioSourceType.LOCAL_MUSIC) && (fileMissing == true))) {
                                listMissing.add(track);
                            } else {
                                list.add(track);
                            }

                        } else {
                            list.add(track);
                        }

                    }
                    cursor.close();

                } while (cur.moveToNext());
            }
        } catch (SQLiteException sqle) {
            Log.getStackTraceString(sqle);
            return list;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // deleteTracks resolves each missing track's id and removes its link, and the remaining
        // positions in the playlist are renumbered.
        if (removeNotExistedFiles) {
            deleteTracks(context, playlistName, listMissing,
                    sqLiteDatabase);

        }

        return list;
    }

    /**
     * Function to delete the playlist from the system
     * 
     * @param context
     * @param name
     *            Target playlist name to be deleted
     * @return flag indicating the result of deletion
     */
    public static boolean deletePlaylist(Context context, String name, SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        name = AppUtils.checkPlaylistName(mContext, name);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execDeletePlaylist(context ,  name, sqLiteDatabase);
        return status;
    }

    /**
     * Links are deleted by playlist id first, so no link row is left pointing at a removed
     * playlist. The playlist row is then deleted by its escaped title, which also removes any
     * other row with the same title.
     */
    private static boolean execDeletePlaylist(Context context, String name, SQLiteDatabase sqLiteDatabase) {
        int plId = getPlaylistIdByName(context, name, sqLiteDatabase);

        if (plId == -1) {
            return false;
        }
        try {
            final String whereClause = "(playlistid = " + plId + ")";
            sqLiteDatabase.delete("table_track_playlist",
                    whereClause, null);
        } catch (SQLException sqle) {
            return false;
        }

        final String whereClause1 = "(title = "
                + DatabaseUtils.sqlEscapeString(name) + ")";
        long deleted = sqLiteDatabase.delete("table_playlist", whereClause1, null);
        if (deleted == -1) {
            return false;

        }

        // An empty name is passed to SoundProfilesHelper as the replacement for the deleted
        // playlist.
        SoundProfilesHelper.updateProfileOnPlaylistChange(context, name, "");

        return true;
    }

    /**
     * Function to rename a playlist.
     * 
     * @param context
     *            The associated context
     * @param oldPlayList
     *            Previous name of the playlist
     * @param newPlayList
     *            New name of the playlist
     * @return return true on success
     */
    public static boolean renamePlaylist(Context context, String oldPlayList,
            String newPlayList, SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execRenamePlaylist(context, oldPlayList, newPlayList, sqLiteDatabase);
        return status;
    }

    /**
     * A null name fails. An unchanged name succeeds without writing. A new name already used by a
     * user-generated playlist is refused. Otherwise the title column of every row with the old
     * title is rewritten. An old name with no row updates nothing and still reports true.
     */
    private static boolean execRenamePlaylist(Context context,
            String oldPlayList, String newPlayList, SQLiteDatabase sqLiteDatabase) {
        if ((null == oldPlayList) || (null == newPlayList)) {
            return false;
        }

        if (oldPlayList.equals(newPlayList)) {
            return true;
        }

        List<Playlist> list = queryPlaylist(context, true, sqLiteDatabase);
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(newPlayList)) {
                    return false;
                }
            }
        }

        final ContentValues updateValues = new ContentValues();
        updateValues.put("title", newPlayList);
        // CONFLICT_FAIL makes a constraint violation abort this statement, reported as -1, instead
        // of replacing or ignoring rows.
        long updated = sqLiteDatabase.updateWithOnConflict("'table_playlist'",
                updateValues, "title" + "="
                + DatabaseUtils.sqlEscapeString(oldPlayList), null,
                SQLiteDatabase.CONFLICT_FAIL);
        if (updated == -1) {
            return false;
        }

        return true;
    }

    /**
     * Delete a track from the given playlist based on track index
     * 
     * @param context
     *            Context associated with the calling function
     * @param name
     *            Which playlist to update
     * @param id
     *            Database id of the track to be deleted from the list
     * @return Flag indicating the status of deletion
     */

    public static boolean deleteTrackFromPlaylistByIndex(Context context,
            String name, long id, SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        name = AppUtils.checkPlaylistName(mContext, name);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execDeleteTrackFromPlaylistByIndex(context, name, id, sqLiteDatabase);
        return status;
    }

    /**
     * Reads every link row of every playlist ordered by trackposition. For this playlist it
     * records trackid and position, and it remembers the position of the track being removed. It
     * then deletes that track's link and decrements each recorded position greater than the
     * removed one. For example, A1 B2 C3 D4 with B removed becomes A1 C2 D3.
     */
    private static boolean execDeleteTrackFromPlaylistByIndex(Context context,
            String name, long id, SQLiteDatabase sqLiteDatabase) {


        Cursor cursor = null;
        String trackPlaylistPlaylistID = null;
        String trackPlaylistTrackPosition = null;
        String trackID = null;
        int currentPrimaryKeyPosition = 0;
        LongSparseArray<Integer> positionComparer = new LongSparseArray<Integer>();
        name = AppUtils.checkPlaylistName(mContext, name);

        try {
            cursor = sqLiteDatabase.query(
                    "table_track_playlist", null, null, null, null,
                    null, "trackposition");
        } catch (SQLException sqle) {
            Log.getStackTraceString(sqle);
            return false;
        }

        try {
            if (cursor != null) {

                // An empty link table returns false. The cursor is still closed by the finally
                // block because the return is inside the try.
                if (!cursor.moveToFirst()) {
                    return false;

                }
                if (cursor.getCount() > 0) {
                    long playlistId = getPlaylistIdByName(context, name,
                            sqLiteDatabase);
                    do {

                        trackID = cursor
                                .getString(cursor
                                        .getColumnIndex("trackid"));
                        trackPlaylistPlaylistID = cursor
                                .getString(cursor
                                        .getColumnIndex("playlistid"));
                        trackPlaylistTrackPosition = cursor
                                .getString(cursor
                                        .getColumnIndex("trackposition"));
                        if ((trackID.equals(id + "")) && trackPlaylistPlaylistID.equals(playlistId + "")) {
                            currentPrimaryKeyPosition = Integer.parseInt(cursor.getString(cursor
                                    .getColumnIndex("trackposition")));          
                        }
                            
                        if ((trackPlaylistPlaylistID.equals(playlistId + ""))) {
                            
                            // The map is keyed by trackid, so if a track appears twice in a
                            // playlist, only the later position is kept.
                            positionComparer.put(Long.parseLong(trackID),
                                    Integer.parseInt(trackPlaylistTrackPosition));
                         
                        }

                    } while (cursor.moveToNext());
                }

            }

            final String whereClause = "(trackid = " + id
                    + " AND playlistid = "
                    + getPlaylistIdByName(context, name, sqLiteDatabase)
                    + ")";

            sqLiteDatabase.delete("table_track_playlist",
                    whereClause, null);

            // Each shifted entry triggers its own update through updatePlaylistTrackOrder, which
            // also resolves the playlist id again by name.
            for (int i = 0; i < positionComparer.size(); i++) {
                Integer integer = (Integer)positionComparer.valueAt(i);
                Long longValue = positionComparer.keyAt(i);
                if (positionComparer.valueAt(i) > currentPrimaryKeyPosition) {
                    updatePlaylistTrackOrder(context, name, longValue,
                            integer -1,
                            sqLiteDatabase);
                }
            }
        } catch (SQLException sqle) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Add a track to a playlist
     * 
     * @param context
     *            Associated context
     * @param playListName
     *            Which playlist to be updated
     * @param audio
     *            Which track to be added
     * @return Status indicating the update is success/fail
     */
    public static boolean addTrackToPlaylist(Context context,
            String playListName, Track audio, SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        playListName = AppUtils.checkPlaylistName(mContext, playListName);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execAddTrackToPlaylist(context, playListName, audio, sqLiteDatabase);
        return status;
    }

    private static boolean execAddTrackToPlaylist(Context context,
            String playListName, Track audio, SQLiteDatabase sqLiteDatabase) {
        ArrayList<Track> list = new ArrayList<>(1);
        list.add(audio);
        return PlaylistHelper.addTracksToPlaylist(list, playListName, context,
                sqLiteDatabase);
    }

    /**
     * Function to delete collection of tracks
     * 
     * @param context
     *            The associated context
     * @param name
     *            Name of the playlist
     * @param list
     *            Collection of tracks to be deleted
     */
    public static boolean deleteTracks(Context context, String name, List<Track> list,
            SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        name = AppUtils.checkPlaylistName(mContext, name);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execDeleteTracks(context, name, list, sqLiteDatabase);
        return status;
    }

    /**
     * Resolving the db id inserts tracks that are absent from table_track. The per-track delete
     * results are ignored, so the method returns true for any non-null list.
     */
    private static boolean execDeleteTracks(Context context, String name, List<Track> list,
            SQLiteDatabase sqLiteDatabase) {
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            list.get(i).setDbID(checkTrackInDBReturnsID(list.get(i), sqLiteDatabase));
            deleteTrackFromPlaylistByIndex(context, name, list.get(i).getDbID(), sqLiteDatabase);
        }
        return true;
    }

    /**
     * Delete all tracks from playlist
     * 
     * @param context
     * @param name
     * @return Flag indicating the status of deletion
     */
    public static boolean deleteAllTracks(Context context, String name, SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        name = AppUtils.checkPlaylistName(mContext, name);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execDeleteAllTracks(context, name, sqLiteDatabase);
        return status;
    }

    private static boolean execDeleteAllTracks(Context context, String name, SQLiteDatabase sqLiteDatabase) {
        int plId = getPlaylistIdByName(context, name, sqLiteDatabase);
        if (plId == -1) {
            return false;
        }
        try {
            final String whereClause = "(playlistid = " + plId + ")";
            sqLiteDatabase.delete("table_track_playlist",
                    whereClause, null);
        } catch (SQLException sqle) {
            return false;
        }

        return true;
    }

    /**
     * True when any table_playlist row, of any type, has exactly the normalized title.
     */
    public static boolean isPlaylistExists(Context context, String playlistName, SQLiteDatabase sqLiteDatabase) 
    {
        boolean status = false;
        playlistName = AppUtils.checkPlaylistName(mContext, playlistName);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execIsPlaylistExists(context, playlistName, sqLiteDatabase);
        return status;
    }

    private static boolean execIsPlaylistExists(Context context, String playlistName, SQLiteDatabase sqLiteDatabase) {
        int plId = getPlaylistIdByName(context, playlistName, sqLiteDatabase);
        if (plId == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Function to re-order tracks in a playlist
     * 
     * @param context
     *            The associated context
     * @param playlistName
     *            Where playlist resides
     * @param list
     *            The input list
     * @return Flag indicating the re-order is success/fail
     */

    public static boolean changePlaylistOrder(Context context,
            String playlistName, List<Track> list, SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        playlistName = AppUtils.checkPlaylistName(mContext, playlistName);
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execChangePlaylistOrder(context, playlistName, list, sqLiteDatabase);
        return status;
    }

    private static boolean execChangePlaylistOrder(Context context,
            String playlistName, List<Track> list, SQLiteDatabase sqLiteDatabase) {

        // The playlist id is resolved again by name for every element, with a full table_playlist
        // scan each time.
        for (int i = 0; i < list.size(); i++) {
            final ContentValues updateValues = new ContentValues();
            updateValues.put("trackposition", i + 1);
            long updated = sqLiteDatabase.update("table_track_playlist",
                    updateValues, "trackid = " + list.get(i).getDbID()
                            + " AND " + "playlistid = "
                            + getPlaylistIdByName(context, playlistName ,sqLiteDatabase),
                    null);

            if (updated == -1) {
                return false;
            }

        }
        return true;
    }

    /**
     * Update the Current Playing Playlist For all types of Music Files
     */
    public static boolean updatePlayingPlaylist(Context context,
            ArrayList<Track> track) {
        PlayerControllerService serv = ((BaseActivity) context)
                .getPlayerService();
        if (serv != null) {

            ArrayList<Track> tracks = new ArrayList<>();
            tracks.addAll(track);
            serv.addTracksToCurrentPlaylist(tracks, CurrentPlayList
                    .getInstance().getPlayingTrackPosition(), false);
        }
        return true;
    }

    /**
     * Stores the refresh-needed flag in the private "IsTrackModified" preferences file. apply
     * writes asynchronously, so the value is visible in memory at once even before it reaches
     * disk.
     */
    public static void setTracksModifiedInStorage(Context mContext,
            boolean value) {
        SharedPreferences.Editor preferencesEditor = mContext
                .getSharedPreferences(
                        "IsTrackModified",
                        Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(
                "IsRefreshNeeded", value);
        preferencesEditor.apply();
    }

    /**
     * Reads the flag written by setTracksModifiedInStorage, defaulting to false when it was never
     * set.
     */
    public static boolean isTracksRefreshNeeded(Context mContext) {
        return mContext.getSharedPreferences(
                "IsTrackModified",
                Context.MODE_PRIVATE).getBoolean(
                "IsRefreshNeeded", false);
    }

    /**
     * Deletes every user-generated playlist through deletePlaylist. Generated, favorites and
     * profile playlists are left alone, and true is returned whatever each delete reports.
     */
    public static boolean clearAllPlaylist(Context context,
            SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execClearAllPlaylist(context, sqLiteDatabase);
        return status;
    }

    private static boolean execClearAllPlaylist(Context context,
            SQLiteDatabase sqLiteDatabase) {
        List<Playlist> topList = queryPlaylist(context, true, sqLiteDatabase);
        if ((topList != null) && (topList.size() > 0)) {
            for (int i = 0; i < topList.size(); i++) {
                deletePlaylist(context, topList.get(i).getName(), sqLiteDatabase);

            }

        }
        return true;
    }

    /**
     * Creates the three fixed generated playlists after switching to DBHelper's writable database
     * if needed. The schema migration uses this after copying old playlists.
     */
    static boolean createGeneratedPlaylists(Context context,
            SQLiteDatabase sqLiteDatabase) {
        boolean status = false;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        status = execCreateGeneratedPlaylists(context, sqLiteDatabase);
        return status;
    }

    /**
     * Resets Most Played and Recently Played. The Favorites playlist is not touched.
     */
    public static boolean clearGeneratedPlaylists(Context context,
            SQLiteDatabase sqLiteDatabase) {
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        boolean status = execClearGeneratedPlaylists(context, sqLiteDatabase);

        return status;
    }

    /**
     * Empties the Favorites playlist by removing its links. The playlist row itself stays.
     */
    public static boolean clearFavoritePlaylist(Context context,
            SQLiteDatabase sqLiteDatabase) {
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        boolean status = deleteAllTracks(context, "Favorites",
                sqLiteDatabase);

        return status;
    }

    /**
     * Both resets run, and the result is true only when both report success.
     */
    private static boolean execClearGeneratedPlaylists(Context context,
            SQLiteDatabase sqLiteDatabase) {
        boolean isMostPlayedCleared = false;
        boolean isRecentlyPlayedCleared = false;

        isMostPlayedCleared = execClearMostPlayedPlaylist(context,
                sqLiteDatabase);
        isRecentlyPlayedCleared = execClearRecentlyPlayedPlaylist(context,
                sqLiteDatabase);
        if (isMostPlayedCleared && isRecentlyPlayedCleared) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets counter to 0 in every stats row, then removes all links from the playlist titled "Most
     * Played". The returned value depends on the counter update.
     */
    public static boolean execClearMostPlayedPlaylist(Context context,
            SQLiteDatabase sqLiteDatabase) {
        int updated = -1;
        boolean status = false;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        final ContentValues updateValues1 = new ContentValues();

        updateValues1.put("counter", 0);
        updated = sqLiteDatabase.update("table_trackstats",
                updateValues1, null, null);

        status = deleteAllTracks(context, "Most Played",
                sqLiteDatabase);

        if (updated == -1) {
            status = false;
        } else {
            status = true;
        }

        return status;
    }

    /**
     * Sets lastplayed to 0 in every stats row, then removes all links from the playlist titled
     * "Recently Played". The returned value depends on the timestamp update.
     */
    public static boolean execClearRecentlyPlayedPlaylist(Context context,
            SQLiteDatabase sqLiteDatabase) {
        int updated = -1;
        boolean status = false;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(context).getWritableDB();
        }
        final ContentValues updateValues1 = new ContentValues();
        updateValues1.put("lastplayed", 0);
        updated = sqLiteDatabase.update("table_trackstats",
                updateValues1, null, null);

        status = deleteAllTracks(context, "Recently Played", sqLiteDatabase);

        if (updated == -1) {
            status = false;
        } else {
            status = true;
        }

        return status;
    }

    /**
     * Inserts the Most Played, Recently Played and Favorites rows under fixed English titles and
     * with no tracks. All three inserts are attempted, and true is returned only if each
     * succeeded.
     */
    private static boolean execCreateGeneratedPlaylists(Context context,
            SQLiteDatabase sqLiteDatabase) {
        boolean isMostPlayedCreated = false;
        boolean isRecentlyPlayedCreated = false;
        boolean isFavoritesCreated = false;

        isMostPlayedCreated = addNewPlaylistToDB(context,
                "Most Played", null,
                MusicCategoryType.TYPE_MOST_PLAYED, sqLiteDatabase);
        isRecentlyPlayedCreated = addNewPlaylistToDB(context,
                "Recently Played", null,
                MusicCategoryType.TYPE_RECENTLY_PLAYED, sqLiteDatabase);
        isFavoritesCreated = addNewPlaylistToDB(context,
                "Favorites", null,
                MusicCategoryType.TYPE_FAVORITES, sqLiteDatabase);

        if (isMostPlayedCreated && isRecentlyPlayedCreated
                && isFavoritesCreated) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Schema upgrade for the older layout, in which every playlist had its own table named by its
     * title. Each title in table_playlist gets a track_streamable INTEGER column defaulting to 1,
     * so existing tracks read as streamable. AudioSourceModel serves only as a holder for the
     * title.
     */
    static void alterTrackTables(SQLiteDatabase sqLiteDatabase) {
        String tableName;
        Cursor mTrackCursor = null;
        final String[] PROJECTION = null;
        List<AudioSourceModel> list = null;
        String whereclause = null;

        try {

            mTrackCursor = sqLiteDatabase.query("table_playlist",
                    PROJECTION, whereclause, null, null, null,
                    "title");
            // An empty table_playlist means there are no per-playlist tables to alter.
            if ((mTrackCursor != null)) {
                if (!mTrackCursor.moveToFirst()) {
                    mTrackCursor.close();
                    return;
                }
            }
        } catch (SQLiteException e) {
            if (mTrackCursor != null) {
                mTrackCursor.close();
            }
            return;
        }
        if ((null != mTrackCursor) && (mTrackCursor.getCount() > 0)) {
            list = new ArrayList<>();

            do {
                AudioSourceModel model = new AudioSourceModel(mTrackCursor
                        .getString(mTrackCursor
                                .getColumnIndex("title")));
                list.add(model);

            } while (mTrackCursor.moveToNext());

            mTrackCursor.close();
        }

        if ((null != list) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                tableName = list.get(i).getName();

                // The title is placed in single quotes as the table name. execSQL throws if that
                // table already has the column, and the exception is not caught here.
                sqLiteDatabase
                        .execSQL("ALTER TABLE '"
                                + tableName
                                + "' ADD COLUMN track_streamable INTEGER DEFAULT 1");
            }

        }

    }

    /**
     * Adds a current_play_time column with default 0 to the stats table, so existing rows read as
     * no saved position. Any exception is ignored, so running this twice is harmless.
     */
    static void alterStatsTablesByAddingCurrentPlayTime(
            SQLiteDatabase sqLiteDatabase) {

        try {

            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
                sqLiteDatabase = DBHelper.getInstance(mContext)
                        .getWritableDB();
            }

            sqLiteDatabase.execSQL("ALTER TABLE 'table_trackstats' ADD COLUMN current_play_time INTEGER DEFAULT 0");

        } catch (Exception e) 
        {
            // the column may already exist
        }

    }

    /**
     * Converts the per-playlist-table layout to the linked tables. The old index table is renamed,
     * and the new tables are created from DatabaseConstants. Each old playlist table is read into
     * Track objects and written back through addNewPlaylistToDB, which inserts track rows and link
     * rows. Then the renamed table is dropped, the generated playlists are created, and sound
     * profiles are migrated. The old per-playlist tables are dropped at the end of
     * migrateSoundprofiles.
     */
    static void migrateToVersion7(Context context,
            SQLiteDatabase sqLiteDatabase) {
        String tableName = "old_table_playlist";
        String oldPlaylist = "table_playlist";
        // The rename frees the name table_playlist for the new schema, while the old rows stay
        // readable under old_table_playlist.
        sqLiteDatabase
                .execSQL("ALTER TABLE " + oldPlaylist + " RENAME TO "
                        + tableName);

        // Create new tables
        sqLiteDatabase
                .execSQL(DatabaseConstants.PlayList
                        .createTable());
        sqLiteDatabase
                .execSQL(DatabaseConstants.Tracks
                        .createTable());
        sqLiteDatabase
                .execSQL(DatabaseConstants.TrackStats
                        .createTable());
        sqLiteDatabase
                .execSQL(DatabaseConstants.TrackPlaylist
                        .createTable());

        final String[] PROJECTION = new String[] { "title", "entryid" };
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.query(tableName, PROJECTION, null, null,
                    null, null, null);
        } catch (SQLiteException sqle) {

            return;
        }
        // Collects every title whose table was copied, so migrateSoundprofiles can drop those
        // tables once all copies are done.
        Set<String> listMigration = new HashSet<>();
        String playlistName;
        if (null != cursor) 
        {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) 
            {
                do 
                {
                    playlistName = cursor
                            .getString(cursor
                                    .getColumnIndex("title"));
                    listMigration.add(playlistName);

                    List<Track> list = new ArrayList<>();

                    // sqlEscapeString wraps the title in single quotes, and the quoted form is
                    // then used as the table name to query.
                    String playlistTable = DatabaseUtils
                            .sqlEscapeString(playlistName);

                    Track track = null;
                    Cursor cur = null;

                    cur = sqLiteDatabase.query(playlistTable, null, null,
                            null, null, null, null);

                    if (cur != null) {
                        if (cur.moveToFirst()) {

                            do {
                                // Here audiosource must hold a valid AudioSourceType name. A null
                                // or unknown value throws, because there is no null check.
                                AudioSourceType audioSource = Enum
                                        .valueOf(AudioSourceType.class,
                                                cur.getString(cur
                                                        .getColumnIndexOrThrow("audiosource")));

                                track = TrackFactory.getInstance().getTrack(
                                        audioSource);
                                track.setAudioSourceType(audioSource);

                                track.setId(cur.getLong(cur
                                        .getColumnIndexOrThrow("entryid")));
                                track.setTitle(cur.getString(cur
                                        .getColumnIndexOrThrow("title")));
                                track.setCategoryType(MusicCategoryType.TYPE_SONGS_FROM_USER_PLAYLIST);
                                track.setSongDuration(cur.getInt(cur
                                        .getColumnIndexOrThrow("duration")));
                                track.setArtist(cur.getString(cur
                                        .getColumnIndexOrThrow("artist")));
                                track.setAlbum(cur.getString(cur
                                        .getColumnIndexOrThrow("album")));
                                track.setAlbumID(cur.getLong(cur
                                        .getColumnIndexOrThrow("album_id")));
                                track.setPath(cur.getString(cur
                                        .getColumnIndexOrThrow("path")));
                                track.setGenre(cur.getString(cur
                                        .getColumnIndexOrThrow("genre")));
                                track.setGenreID(cur.getInt(cur
                                        .getColumnIndexOrThrow("genre_id")));
                                track.setPreviewPath(cur.getString(cur
                                        .getColumnIndexOrThrow("preview_path")));
                                track.setIndex(cur.getLong(cur
                                        .getColumnIndexOrThrow("_id")));

                                track.setTrackNumber(DBHelper.getStringFromCursor(
                                        context, cur,
                                        "track_number"));
                                String strTrackSize = DBHelper.getStringFromCursor(
                                        context, cur, "track_size");
                                if (!strTrackSize.equals(context.getResources()
                                        .getString(R.string.track_unknown))) {
                                    track.setSize(Long.parseLong(strTrackSize));
                                }
                                track.setPublishDate(DBHelper.getStringFromCursor(context, cur,
                                        "track_published"));
                                int streamableColumnIndex = cur.getColumnIndex("track_streamable");
                                // A track is non-streamable only when the column exists at an
                                // index above 0 and holds a value other than 1. For example, 0
                                // gives false, while a missing column gives true.
                                track.setStreamable(!(streamableColumnIndex > 0 &&  cur.getInt(streamableColumnIndex)!=1));
                                list.add(track);

                            } while (cur.moveToNext());

                        }
                        // A refused insert, caused by a duplicate user-generated name, the 999 cap
                        // or a failed write, ends the whole migration. old_table_playlist is kept,
                        // and the generated playlists and sound profile migration are skipped.
                        boolean isInserted = PlaylistHelper.addNewPlaylistToDB(
                                context,
                                playlistName,
                                list,
                                MusicCategoryType.TYPE_USER_GENERATED,
                                sqLiteDatabase);
                        if (!isInserted) {
                            cur.close();
                            cursor.close();
                            return;
                        }
                        cur.close();
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            // Dropped only after every old playlist was copied, because the loop returns early on
            // the first failed insert.
            sqLiteDatabase.execSQL("DROP TABLE " + tableName);
            createGeneratedPlaylists(context, sqLiteDatabase);

        }

        migrateSoundprofiles(context, sqLiteDatabase, listMigration);
    }

    /**
     * Copies the playlist named by each sound profile into a TYPE_PROFILE playlist, reading that
     * playlist's old table. Profiles with no name or the name "default#" are skipped. Afterwards
     * every table named in listMigration, plus the "default#" table, is dropped if it exists.
     */
    private static void migrateSoundprofiles(Context context,
            SQLiteDatabase sqLiteDatabase, Set<String> listMigration) {
        String tableName = "table_soundprofiles";
        final String[] PROJECTION = new String[] { "playlistname", };
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.query(tableName, PROJECTION, null, null,
                    null, null, null);
        } catch (SQLiteException sqle) {

            return;
        }

        String playlistName;
        if (null != cursor) {
            cursor.moveToFirst();
            do {
                playlistName = cursor
                        .getString(cursor
                                .getColumnIndex("playlistname"));

                if (playlistName == null
                        || playlistName
                                .equals("default#")) {
                    // In a do-while, continue jumps to the moveToNext condition, so skipped
                    // profiles still advance the cursor.
                    continue;
                }
                listMigration.add(playlistName);

                List<Track> list = new ArrayList<>();

                String playlistTable = DatabaseUtils
                        .sqlEscapeString(playlistName);

                Track track = null;
                Cursor cur = null;

                cur = sqLiteDatabase
                        .query(playlistTable, null, null, null, null, null,
                                null);

                if (cur != null) {
                    cur.moveToFirst();
                    if (cur.getCount() > 0) {

                        do {
                            AudioSourceType audioSource = Enum
                                    .valueOf(AudioSourceType.class,
                                            cur.getString(cur
                                                    .getColumnIndexOrThrow("audiosource")));

                            track = TrackFactory.getInstance().getTrack(
                                    audioSource);
                            track.setAudioSourceType(audioSource);
                            track.setId(cur.getLong(cur
                                    .getColumnIndexOrThrow("entryid")));
                            track.setTitle(cur.getString(cur
                                    .getColumnIndexOrThrow("title")));
                            track.setCategoryType(MusicCategoryType.TYPE_SONGS_FROM_USER_PLAYLIST);
                            track.setSongDuration(cur.getInt(cur
                                    .getColumnIndexOrThrow("duration")));
                            track.setArtist(cur.getString(cur
                                    .getColumnIndexOrThrow("artist")));
                            track.setAlbum(cur.getString(cur
                                    .getColumnIndexOrThrow("album")));
                            track.setAlbumID(cur.getLong(cur
                                    .getColumnIndexOrThrow("album_id")));
                            track.setPath(cur.getString(cur
                                    .getColumnIndexOrThrow("path")));
                            track.setGenre(cur.getString(cur
                                    .getColumnIndexOrThrow("genre")));
                            track.setGenreID(cur.getInt(cur
                                    .getColumnIndexOrThrow("genre_id")));
                            track.setPreviewPath(cur.getString(cur
                                    .getColumnIndexOrThrow("preview_path")));
                            track.setIndex(cur.getLong(cur
                                    .getColumnIndexOrThrow("_id")));

                            track.setTrackNumber(DBHelper.getStringFromCursor(
                                    context, cur,
                                    "track_number"));
                            String strTrackSize = DBHelper.getStringFromCursor(
                                    context, cur, "track_size");
                            if (!strTrackSize.equals(context.getResources()
                                    .getString(R.string.track_unknown))) {
                                track.setSize(Long.parseLong(strTrackSize));
                            }
                            track.setPublishDate(DBHelper.getStringFromCursor(context, cur,
                                    "track_published"));
                            int streamableColumnIndex = cur.getColumnIndex("track_streamable");
                            track.setStreamable(!(streamableColumnIndex > 0 &&  cur.getInt(streamableColumnIndex)!=1));
                            list.add(track);

                        } while (cur.moveToNext());

                    }
                    // The result is ignored. A profile name that already became a user-generated
                    // playlist in the first pass is refused by the duplicate check, and the old
                    // table is still dropped below.
                    PlaylistHelper.addNewPlaylistToDB(
                            context, playlistName, list,
                            MusicCategoryType.TYPE_PROFILE, sqLiteDatabase);
                    cur.close();
                }

            } while (cursor.moveToNext());
            // Tables are dropped by their escaped names. IF EXISTS keeps a name collected twice,
            // or never backed by a table, from failing.
            Iterator<String> curator = listMigration.iterator();
            while (curator.hasNext()) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
                        + DatabaseUtils
                                .sqlEscapeString(curator.next()));
            }

            sqLiteDatabase
                    .execSQL("DROP TABLE IF EXISTS "
                            + DatabaseUtils
                                    .sqlEscapeString("default#"));

            cursor.close();
        }
    }

    /**
     * @param track
     *            The {@link Track} to look up, added to the database if missing.
     * @return A tracks db id.
     */
    public static int checkTrackInDBReturnsID(Track track,
            SQLiteDatabase sqLiteDatabase) {
        boolean checkResult = false;
        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(mContext).getWritableDB();
        }
        if ((track instanceof LocalTrack) || (track instanceof TidalTrack)) {
            checkResult = isTrackInDatabase(track.getId(), sqLiteDatabase);
            if (checkResult) {
                return getTrackID(track.getId(), sqLiteDatabase);

            } else {
                if (addTrackToDatabase(mContext, track, sqLiteDatabase)) {
                    return getTrackID(track.getId(), sqLiteDatabase);

                } else {
                    return 0;
                }
            }
        } else if (track instanceof DLNATrack) {
            checkResult = isTrackInDatabase(track.getPath(), sqLiteDatabase);
            if (checkResult) {
                return getTrackID(track.getPath(), sqLiteDatabase);

            } else {
                if (addTrackToDatabase(mContext, track, sqLiteDatabase)) {
                    return getTrackID(track.getPath(), sqLiteDatabase);
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the _id of a table_track row with this entryid, or 0 when none exists. The loop
     * overwrites id on each row, so with several matches the last row's _id is returned.
     */
    private static int getTrackID(long entryId, SQLiteDatabase sqLiteDatabase) {
        int id = 0;
        Cursor cur = null;

        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(mContext).getWritableDB();
        }

        final String[] PROJECTION = new String[] { "_id",
                "entryid" };

        cur = sqLiteDatabase.query("table_track", PROJECTION,
                "(entryid = " + entryId + ")", null, null, null, null);
        if (cur != null) {
            cur.moveToFirst();
            if (cur.getCount() > 0) {

                do {

                    id = cur.getInt(0);

                } while (cur.moveToNext());
            }
            cur.close();
        }

        return id;
    }

    /**
     * Path-based counterpart of the entryid lookup, used for DLNATrack. The path is escaped into a
     * quoted literal, and with several matches the last row's _id wins.
     */
    private static int getTrackID(String path, SQLiteDatabase sqLiteDatabase) {
        int id = 0;
        Cursor cur = null;

        if ((sqLiteDatabase == null) || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DBHelper.getInstance(mContext).getWritableDB();
        }

        final String[] PROJECTION = new String[] { "_id",
                "path" };

        cur = sqLiteDatabase.query("table_track", PROJECTION,
                "(path = " + DatabaseUtils.sqlEscapeString(path) + ")", null,
                null, null, null);
        if (cur != null) {
            cur.moveToFirst();
            if (cur.getCount() > 0) {

                do {

                    id = cur.getInt(0);

                } while (cur.moveToNext());
            }
            cur.close();
        }
        return id;
    }

    /**
     * Delegates to ContextMenuHelper with the Context stored by the most recent call that set
     * mContext.
     */
    public static String getCurrentPlaylistName() {
        return ContextMenuHelper.getCurrentPlaylist(mContext);
    }

    /**
     * Checks whether the given name belongs to a generated playlist.
     * 
     * @param name
     *            The name that needs to check.
     * @return True if it is a generated name.
     */

    public static boolean isGeneratedPlaylist(String name) 
    {
        return AppUtils.isGeneratedPlaylistName(mContext, name);
    }

    /**
     * Compares against the localized playlists_favorites_name resource from the shared mContext. A
     * null name throws NullPointerException, since equals is called on it.
     */
    public static boolean isFavoritesPlaylist(String name) 
    {
        return name.equals(mContext.getString(R.string.playlists_favorites_name));
    }
}
