// Stand-in written for this project: Android's media provider (authority "media") for Robolectric, over SQLite, with the audio URIs, tables and columns that the app queries.
package com.lordetro.captune.stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The audio part of the media store. Tracks live in audio_meta; inserting one finds or creates the
 * ids of its artist and album by name, as the system's scanner does. Albums and artists are views
 * over the tracks (album_info, artist_info). Genres (audio_genres, audio_genres_map) and playlists
 * (audio_playlists, audio_playlists_map) are filled by inserts on their URIs. Selections and sort
 * orders are SQL, so "LIMIT n" in a sort order and joins in a selection work as on a device. Album
 * art has no files: opening it throws FileNotFoundException, the default of ContentProvider.
 *
 * URIs, all below content://media/external/audio/: media, media/#, media/#/genres, albums,
 * albums/#, artists, artists/#, genres, genres/#, genres/#/members, playlists, playlists/#,
 * playlists/#/members.
 */
public class MediaProviderStandIn extends ContentProvider {

    private static final int MEDIA = 1, MEDIA_ID = 2, MEDIA_GENRES = 3, ALBUMS = 4, ALBUM_ID = 5,
            ARTISTS = 6, ARTIST_ID = 7, GENRES = 8, GENRE_ID = 9, GENRE_MEMBERS = 10,
            PLAYLISTS = 11, PLAYLIST_ID = 12, PLAYLIST_MEMBERS = 13;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"media", "media/#", "media/#/genres", "albums", "albums/#", "artists", "artists/#",
                "genres", "genres/#", "genres/#/members", "playlists", "playlists/#", "playlists/#/members"};
        for (int i = 0; i < paths.length; i++) {
            // Only the audio paths are registered, under any volume name, so a URI of the media
            // authority for images, video or files throws IllegalArgumentException in this stub,
            // unlike Android's media provider, which serves them.
            MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/" + paths[i], i + 1);
        }
    }

    private static final String TRACK_COLUMNS = "a._id AS _id, a._data AS _data, a._size AS _size, "
            + "a.mime_type AS mime_type, a.title AS title, a.artist AS artist, a.artist_id AS artist_id, "
            + "a.album AS album, a.album_id AS album_id, a.track AS track, a.duration AS duration, "
            + "a.year AS year, a.is_music AS is_music, a.is_podcast AS is_podcast, a.date_added AS date_added";

    private SQLiteOpenHelper helper;

    /** Creates the provider and registers it with the content resolver under "media". */
    public static MediaProviderStandIn install() {
        return Robolectric.buildContentProvider(MediaProviderStandIn.class).create(MediaStore.AUTHORITY).get();
    }

    /** Adds a music track, added when its file was last changed, as a scan keeps it, and returns its id. */
    public long addTrack(String path, String title, String artist, String album, int trackNumber, long durationMs, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DATE_ADDED, new File(path).lastModified() / 1000);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.TRACK, trackNumber);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, size);
        return ContentUris.parseId(insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** Puts the track into the genre of that name, created when new, and returns the genre id. */
    public long addToGenre(long audioId, String genre) {
        long genreId = idOf("audio_genres", "name", genre);
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, audioId);
        insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
        return genreId;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
                db.execSQL("CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                        + " mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                        + " track INTEGER DEFAULT 0, duration INTEGER, year INTEGER, is_music INTEGER DEFAULT 1,"
                        + " is_podcast INTEGER DEFAULT 0, date_added INTEGER)");
                // In this stub album_key holds the plain album name, and artist_key below holds
                // the plain artist name, unlike Android, which stores a collation key derived from
                // the name.
                db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, album AS album_key, NULL AS album_art,"
                        + " artist, artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear"
                        + " FROM audio_meta GROUP BY album_id");
                db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist AS artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio_meta GROUP BY artist_id");
                db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE audio_genres_map (audio_id INTEGER, genre_id INTEGER, UNIQUE(audio_id, genre_id))");
                db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                        + " playlist_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String id = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                builder.appendWhere("_id=" + Long.parseLong(id));
            case MEDIA:
                builder.setTables("audio_meta");
                break;
            case MEDIA_GENRES:
                builder.setTables("audio_genres JOIN audio_genres_map ON audio_genres._id = audio_genres_map.genre_id");
                builder.appendWhere("audio_id=" + Long.parseLong(id));
                break;
            case ALBUM_ID:
                builder.appendWhere("_id=" + Long.parseLong(id));
            case ALBUMS:
                builder.setTables("album_info");
                break;
            case ARTIST_ID:
                builder.appendWhere("_id=" + Long.parseLong(id));
            case ARTISTS:
                builder.setTables("artist_info");
                break;
            case GENRE_ID:
                builder.appendWhere("_id=" + Long.parseLong(id));
            case GENRES:
                builder.setTables("audio_genres");
                break;
            case GENRE_MEMBERS:
                builder.setTables("(SELECT " + TRACK_COLUMNS + ", a._id AS audio_id, m.genre_id AS genre_id"
                        + " FROM audio_meta a JOIN audio_genres_map m ON a._id = m.audio_id)");
                builder.appendWhere("genre_id=" + Long.parseLong(id));
                break;
            case PLAYLIST_ID:
                builder.appendWhere("_id=" + Long.parseLong(id));
            case PLAYLISTS:
                builder.setTables("audio_playlists");
                break;
            case PLAYLIST_MEMBERS:
                builder.setTables("(SELECT " + TRACK_COLUMNS.replace("a._id AS _id", "m._id AS _id")
                        + ", m.audio_id AS audio_id, m.playlist_id AS playlist_id, m.play_order AS play_order"
                        + " FROM audio_playlists_map m JOIN audio_meta a ON a._id = m.audio_id)");
                builder.appendWhere("playlist_id=" + Long.parseLong(id));
                if (sortOrder == null) {
                    sortOrder = "play_order";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        String table;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                table = "audio_meta";
                row.put("artist_id", idOf("artists", "artist", row.getAsString("artist")));
                row.put("album_id", idOf("albums", "album", row.getAsString("album")));
                if (!row.containsKey("date_added")) {
                    row.put("date_added", System.currentTimeMillis() / 1000);
                }
                break;
            case GENRES:
                table = "audio_genres";
                break;
            case GENRE_MEMBERS:
                table = "audio_genres_map";
                row.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
                break;
            case PLAYLISTS:
                table = "audio_playlists";
                row.put("date_added", System.currentTimeMillis() / 1000);
                break;
            case PLAYLIST_MEMBERS:
                table = "audio_playlists_map";
                row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insert(table, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives a null type in this stub, unlike Android's media provider, which returns
        // a MIME type for its audio URIs.
        return null;
    }

    private static String tableOf(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return "audio_meta";
            case GENRES:
                return "audio_genres";
            case PLAYLISTS:
                return "audio_playlists";
            case PLAYLIST_MEMBERS:
                return "audio_playlists_map";
            default:
                // Delete and update on an item URI such as media/# or playlists/# throw here,
                // unlike Android's media provider, which accepts them.
                throw new IllegalArgumentException("Cannot change " + uri + " directly");
        }
    }

    /** The id of the row whose column holds that name, inserted when there is none. */
    private long idOf(String table, String column, String name) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String key = name == null ? MediaStore.UNKNOWN_STRING : name;
        try (Cursor c = db.query(table, null, column + "=?", new String[] {key}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(column, key);
        return db.insert(table, null, values);
    }
}
