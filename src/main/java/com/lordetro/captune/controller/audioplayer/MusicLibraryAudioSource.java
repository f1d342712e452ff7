/*
 * Reads the device's MediaStore audio tables and turns their rows into Track and Playlist objects
 * for the library screens. getAllCategoryByType lists the entries of one category (albums,
 * artists, genres, imported playlists, audiobook genres or podcast genres), and getAllTrackByType
 * then loads the tracks of one entry by its key. The static block builds three genre filters once
 * from keyword lists, which split genres into audiobooks, podcasts and all the rest. Album
 * listings normally leave out albums whose tracks belong to an audiobook or podcast genre. The
 * search methods build SQL selection text from the caller's query, and the helper that reads each
 * cursor also closes it.
 */
package com.lordetro.captune.controller.audioplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.support.annotation.NonNull;

import com.lordetro.captune.AppConstants.AudioBookGenre;
import com.lordetro.captune.AppConstants.PodcastGenre;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.generatedplaylists.LastAddedController;
import com.lordetro.captune.model.bo.playlist.LocalCategoryPlaylists;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.DBHelper;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps no state that changes; apart from the fixed projection arrays, each call queries the
 * content provider again, so the order of calls does not matter.
 */
public class MusicLibraryAudioSource implements IAudioSource, Serializable {

    private static final long       serialVersionUID = 1L;

    /**
     * Projection for plain track queries; it must contain every column readTracksFromCursor reads
     * (_ID, TITLE, ARTIST, ALBUM_ID, ALBUM, DATA, DURATION, TRACK, SIZE), or getColumnIndexOrThrow
     * throws while reading.
     */
    private final String[] mTrackColumns = AppUtils.getTrackColumnArray();

    /**
     * Projection for playlist member rows, which take the audio ID from
     * Playlists.Members.AUDIO_ID; getAllTracksForPlayList reads exactly these columns.
     */
    private final String[] mPlaylistTracksColumns = new String[] {
            Playlists.Members.AUDIO_ID,
            AudioColumns.TITLE,
            AudioColumns.ARTIST,
            AudioColumns.ALBUM,
            AudioColumns.ALBUM_ID,
            AudioColumns.DATA,
            AudioColumns.TRACK,
            AudioColumns.DURATION,
            AudioColumns.SIZE,
    };

    /**
     * obtainAlbumList reads _ID, ALBUM and ARTIST from this projection; the other columns are
     * fetched but not read there.
     */
    private String[] mAlbumColumns = {
            Albums._ID,
            Albums.ALBUM,
            Albums.ALBUM_KEY,
            Albums.ALBUM_ART,
            Albums.ARTIST
    };
    private String[] mPlaylistColumns = {
            Playlists._ID,
            Playlists.NAME
    };
    private String[] mGenreColumns = {
            Genres._ID,
            Genres.NAME
    };
    private String[] mArtistColumns = {
            Artists._ID,
            Artists.ARTIST,
            Artists.ARTIST_KEY,
    };

    /**
     * Genre "name" filters filled once by the static block below; an empty keyword list leaves the
     * matching string empty.
     */
    private static String  CATEGORY_GENRE_SELECTION = "";
    private static String  AUDIOBOOK_GENRE_SELECTION = "";
    private static String  PODCAST_GENRE_SELECTION = "";

    static {
        // Joins one NOT LIKE clause per keyword with AND, so only genres that match none of the
        // audiobook or podcast keywords pass. For example, audiobook keywords A and B with podcast
        // keyword P give "name NOT LIKE '%A%' AND name NOT LIKE '%B%' AND name NOT LIKE '%P%'".
        for(int i = 0 ; i < AudioBookGenre.KEYWORDS.length ; i++) {
            CATEGORY_GENRE_SELECTION += "name NOT LIKE '%" + AudioBookGenre.KEYWORDS[i] + "%'";
            // An AND goes after the last audiobook clause only when podcast clauses follow, so the
            // string never ends in a dangling AND.
            if(i < AudioBookGenre.KEYWORDS.length-1 || PodcastGenre.KEYWORDS.length > 0) {
                CATEGORY_GENRE_SELECTION += " AND ";
            }
        }

        for(int i = 0 ; i < PodcastGenre.KEYWORDS.length ; i++) {
            CATEGORY_GENRE_SELECTION += "name NOT LIKE '%" + PodcastGenre.KEYWORDS[i] + "%'";
            if(i < PodcastGenre.KEYWORDS.length-1) {
                CATEGORY_GENRE_SELECTION += " AND ";
            }
        }

        // Joins LIKE clauses with OR, so a genre whose name contains any one audiobook keyword
        // matches; keywords A and B give "name LIKE '%A%' OR name LIKE '%B%'".
        for(int i = 0 ; i < AudioBookGenre.KEYWORDS.length ; i++) {
            AUDIOBOOK_GENRE_SELECTION += "name LIKE '%" + AudioBookGenre.KEYWORDS[i] + "%'";
            if(i < AudioBookGenre.KEYWORDS.length-1) {
                AUDIOBOOK_GENRE_SELECTION += " OR ";
            }
        }

        // Builds the podcast filter the same way, from the podcast keywords.
        for(int i = 0 ; i < PodcastGenre.KEYWORDS.length ; i++) {
            PODCAST_GENRE_SELECTION += "name LIKE '%" + PodcastGenre.KEYWORDS[i] + "%'";
            if(i < PodcastGenre.KEYWORDS.length-1) {
                PODCAST_GENRE_SELECTION += " OR ";
            }
        }
    }

    /**
     * Returns the tracks of one category entry, where key is the playlist, album, artist or genre
     * ID taken from a Playlist produced by getAllCategoryByType. Some cases return their own order
     * at once; all songs, genre and podcasts fall through to the natural Track sort at the end.
     */
    @Override
    public List<Track> getAllTrackByType(Context context, MusicCategoryType categoryType, long key) {
        List<Track> resultList = new ArrayList<Track>();
        List<Track> tracksList;
        switch (categoryType) {
            // Playlist tracks are returned in the provider's member order and are not sorted.
            case TYPE_IMPORTED_PLAYLIST:
                return getAllTracksForPlayList(context, key);
            case TYPE_LAST_ADDED:
                LastAddedController lastAdded = new LastAddedController();
                return lastAdded.getLastAddedPlaylist(context).getTrackList();
            // resultList and tracksList point to the same list; album tracks are put in
            // track-number order, not the natural order.
            case TYPE_ALBUM:
                resultList = getAllTracksForAlbum(context, key);
                tracksList = resultList;
                Collections.sort(tracksList, Track.Comparators.TRACK_NUMBER);
                return tracksList;
            // Returns null when the provider gives no cursor, so callers of this case must handle
            // null as well as an empty list.
            case TYPE_ARTIST:
                return getAllTracksForArtist(context, key);
            case TYPE_ALL_SONG:
                resultList = getAllTracks(context, categoryType);
                break;
            case TYPE_GENRE:
                resultList = getAllTracksForGenre(context, key);
                break;
            case TYPE_RECENTLY_PLAYED:
                // These two lists come from the app's own playlists, looked up by fixed name, and
                // not from MediaStore.
                return PlaylistHelper.getTracksFromPlaylist(context, "Recently Played", false, null);
            case TYPE_MOST_PLAYED:
                return PlaylistHelper.getTracksFromPlaylist(context, "Most Played", false, null);
            // Walks every audiobook genre; the returned tracks are the genre members collected in
            // resultList and then given the natural sort.
            case TYPE_AUDIOBOOKS:
                List<Playlist> audioBookGenreList = getAudioBookGenreList(context);
                List<Track> tracks = new ArrayList<Track>();
                for(Playlist playlist : audioBookGenreList) {
                    List<Track> tracks_album = getAllTracksForAlbum(context, playlist.getKey());
                    if(tracks_album.size() > 0) {
                        for(int i = 0 ; i < tracks_album.size() ; i++) {
                            tracks.add(tracks_album.get(i));
                        }
                    }

                    // Genre keys and album keys are different ID spaces; only the genre lookup
                    // here fills the returned list.
                    List<Track> tracks_genre = getAllTracksForGenre(context, playlist.getKey());
                    for(int i = 0 ; i < tracks_genre.size() ; i++) {
                        resultList.add(tracks_genre.get(i));
                    }
                }
                Collections.sort(resultList);
                return resultList;
            // Sums the members of every non-empty podcast genre; a track in two podcast genres
            // appears twice.
            case TYPE_PODCASTS:
                List<Playlist> podcastAlbumList = getPodcastAlbumList(context, null);
                if(podcastAlbumList != null && !podcastAlbumList.isEmpty()) {
                    for(Playlist playlist : podcastAlbumList) {
                        resultList.addAll(getAllTracksForGenre(context, playlist.getKey()));
                    }
                }
                break;
        }
        // Reached only by the all songs, genre and podcast cases; any other enum value also ends
        // here with an empty list.
        Collections.sort(resultList);
        return resultList;
    }

    /**
     * Returns the entries of a category for the browse screens, or null for types that only have
     * tracks (most played, recently played, all songs, last added and any other type).
     */
    @Override
    public List<Playlist> getAllCategoryByType(Context context, MusicCategoryType category) {
        switch (category) {
            case TYPE_IMPORTED_PLAYLIST:
                return getAllPlayList(context);
            case TYPE_ALBUM:
                return getAlbumList(context);
            case TYPE_ARTIST:
                return getArtistList(context);
            case TYPE_GENRE:
                return getGenreList(context);
            case TYPE_AUDIOBOOKS:
                return getAudioBookGenreList(context);
            case TYPE_PODCASTS:
                return getPodcastAlbumList(context, null);
            case TYPE_MOST_PLAYED:
            case TYPE_RECENTLY_PLAYED:
            case TYPE_ALL_SONG:
            default:
                return null;
        }
    }

    /**
     * Loads all albums sorted by name; passing false makes obtainAlbumList also drop albums that
     * hold audiobook or podcast genre tracks.
     */
    private List<Playlist> getAlbumList(Context context){
        List<Playlist> list = new ArrayList<Playlist>();
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder= Albums.ALBUM;
        Uri uri = Albums.EXTERNAL_CONTENT_URI;
        String selection = "";
        Cursor cursor = contentResolver.query(uri, mAlbumColumns, selection, null, sortOrder);
        list = obtainAlbumList(context, cursor, false);
        return list;
    }

    /**
     * Lists MediaStore playlists sorted by name and loads each one's tracks to fill its cover,
     * count and info text. This costs one extra query per playlist.
     */
    private List<Playlist> getAllPlayList(Context context) {
        List<Playlist> list = new ArrayList<Playlist>();

        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder= Playlists.NAME;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, mPlaylistColumns, null, null, sortOrder);
        list = obtainPlayList(context, cursor);
        // obtainPlayList returns null when the provider has no playlists or no cursor, and this
        // method passes that null on.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // The default cover stays in place only for empty playlists; otherwise it is
                // replaced below.
                list.get(i).setIcon(R.drawable.general_cover);
                List<Track> songList = getAllTracksForPlayList(context, list.get(i).getKey());
                if (songList.size() > 0) {
                    Collections.sort(songList);
                    // After the natural sort, the first track's album ID, cast to int, becomes the
                    // icon value, and its source type and preview path are copied onto the
                    // playlist.
                    list.get(i).setIcon((int)songList.get(0).getAlbumID());
                    list.get(i).setAudioSourceType(songList.get(0).getAudioSourceType());
                    list.get(i).setPreviewPath(songList.get(0).getPreviewPath());
                }
                list.get(i).setTrackCount(songList.size());
                // Formats the track count into the tracks_amount_of string, so that resource must
                // take a single number argument.
                list.get(i).setInfo(String.format(context.getString(R.string.tracks_amount_of), songList.size()));
                list.get(i).setMusicCategoryType(MusicCategoryType.TYPE_IMPORTED_PLAYLIST);
            }
        }

        return list;
    }

    /**
     * Lists the ordinary genres, those matching no audiobook or podcast keyword, by applying
     * CATEGORY_GENRE_SELECTION.
     */
    private List<Playlist> getGenreList(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder= Genres.NAME;
        String selection = "";
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        selection = CATEGORY_GENRE_SELECTION;
        Cursor cursor = contentResolver.query(uri, mGenreColumns, selection, null, sortOrder);
        List<Playlist> list = obtainGenreList(context, cursor);
        return list;
    }

    /**
     * Turns genre rows into playlists marked as genres, skipping any genre with no member tracks.
     * It runs one member query per row, replaces blank names with the "unknown" string, sorts by
     * the natural Playlist order and closes the cursor. A null cursor gives an empty list.
     */
    private List<Playlist> obtainGenreList(Context context, Cursor cursor){
        List<Playlist> list = new ArrayList<Playlist>();
        if (cursor == null) {
            return list;
        }
        if(cursor.getCount() > 0){
            // gather
            cursor.moveToFirst();
            do {
                String genreName = null ;
                genreName = cursor.getString(cursor.getColumnIndexOrThrow(Genres.NAME));
                int genreKey = cursor.getInt(cursor.getColumnIndexOrThrow(Genres._ID));
                // Empty genres are filtered here rather than in SQL; MediaStore can keep genre
                // rows whose tracks are gone.
                List<Track> tracksForGenre = getAllTracksForGenre(context, genreKey);
                if(tracksForGenre.size() > 0) {
                    Playlist playlist = new LocalCategoryPlaylists();
                    if (genreName == null || genreName.trim().equals("")){
                        genreName = context.getResources().getString(R.string.track_unknown);
                    }
                    playlist.setName(genreName);
                    playlist.setKey(genreKey);
                    playlist.setIsGenre(true);
                    list.add(playlist);
                }
            } while (cursor.moveToNext());
            // sort
            if (list.size() > 0) {
                Collections.sort(list);
            }
        }
        cursor.close();
        return list;
    }

    private List<Playlist> getArtistList(Context context){
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder= Artists.ARTIST;
        Uri uri = Artists.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, mArtistColumns, null, null, sortOrder);
        List<Playlist> list = obtainArtistList(context, cursor);
        return list;
    }

    /**
     * Loads an artist's tracks with artist_id equal to the key, ordered by album name ignoring
     * case. It returns null, not an empty list, when the query gives no cursor.
     */
    private List<Track> getAllTracksForArtist(Context context, long artistId) {
        ArrayList<Track> listOfTracks = new ArrayList<Track>();

        ContentResolver contentResolver = context.getContentResolver();
        String selection = Media.ARTIST_ID + "=" +String.valueOf(artistId);
        Cursor cursor = contentResolver
                .query(Media.EXTERNAL_CONTENT_URI,
                        mTrackColumns, selection, null,
                        Media.ALBUM + " COLLATE NOCASE");

        if (cursor == null) return null;

        readTracksFromCursor(listOfTracks, cursor, null);
        return listOfTracks;
    }

    /**
     * Reads the members of genre "key" from the external volume; it never returns null, and a
     * missing cursor gives an empty list.
     */
    @NonNull
    private List<Track> getAllTracksForGenre(Context context, long key) {
        ArrayList<Track> listOfTracks = new ArrayList<Track>();

        Cursor cursor = context.getContentResolver().query(Genres.Members.getContentUri("external", key),
                mTrackColumns, null, null, null);

        if (cursor == null) return listOfTracks;
        readTracksFromCursor(listOfTracks, cursor, null);
        return listOfTracks;
    }

    /**
     * Builds tracks from playlist member rows in provider order and marks each as
     * TYPE_SONGS_FROM_IMPORTED_PLAYLIST. It keeps the same missing-value defaults as
     * readTracksFromCursor and closes the cursor after reading.
     */
    @NonNull
    private List<Track> getAllTracksForPlayList(Context context, long playlistKey) {
        List<Track> listOfTracks = new ArrayList<Track>();
        Cursor cursor = null;
        cursor = context.getContentResolver().query(
                Playlists.Members.getContentUri("external", playlistKey),
                mPlaylistTracksColumns,
                null,
                null,
                null);

        if (cursor == null) return listOfTracks;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Track track = new LocalTrack();
                String songName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE));
                // Member rows have their own _ID for the membership entry, so the track ID is
                // taken from AUDIO_ID.
                String song_id = cursor.getString(cursor.getColumnIndexOrThrow(Playlists.Members.AUDIO_ID));
                String artistName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST));
                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM));
                String albumId = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID));
                // A missing album ID or track number becomes "0", so the Long.valueOf calls below
                // still get a number.
                if (albumId == null || albumId.isEmpty()) {
                    albumId = "0";
                }
                String path = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.DATA));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.DURATION));
                String trakcNumber = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TRACK));
                if (trakcNumber == null || trakcNumber.isEmpty()) {
                    trakcNumber = "0";
                }
                // Size is read as text here and parsed as a long, while readTracksFromCursor reads
                // it as an int.
                String size = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.SIZE));
                track.setTitle(songName);
                track.setId(Long.valueOf(song_id));
                track.setArtist(artistName);
                track.setAlbum(albumName);
                track.setAlbumID(Long.valueOf(albumId));
                track.setPath(path);
                track.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
                track.setTrackNumber(trakcNumber);
                track.setSize(Long.parseLong(size));
                track.setSongDuration(duration);
                track.setCategoryType(MusicCategoryType.TYPE_SONGS_FROM_IMPORTED_PLAYLIST);
                listOfTracks.add(track);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listOfTracks;
    }

    /**
     * Loads music or podcast rows sorted by title; any other category leaves the selection null,
     * which returns every audio row of the external volume.
     */
    @NonNull
    private List<Track> getAllTracks(Context context, MusicCategoryType category) {
        ArrayList<Track> listOfTracks = new ArrayList<Track>();

        ContentResolver contentResolver = context.getContentResolver();
        String selection = null;
        if(category == MusicCategoryType.TYPE_ALL_SONG) {
            selection = "is_music!= 0";
        }
        else if(category == MusicCategoryType.TYPE_PODCASTS) {
            selection = "is_podcast!= 0";
        }
        Cursor cursor = contentResolver
                .query(Media.EXTERNAL_CONTENT_URI, mTrackColumns, selection,
                        null, Media.TITLE);

        if (cursor != null) {
            readTracksFromCursor(listOfTracks, cursor, null);
        }

        return listOfTracks;
    }

    /**
     * Loads the tracks whose album_id equals the key, in provider order; callers sort the result.
     */
    @NonNull
    private List<Track> getAllTracksForAlbum(Context context, long albumKey) {
        ArrayList<Track> listOfTracks = new ArrayList<Track>();

        ContentResolver contentResolver = context.getContentResolver();

        String selection = AudioColumns.ALBUM_ID + "=" +String.valueOf(albumKey);
        Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, mTrackColumns,
                selection, null, null);

        if (cursor != null) {
            readTracksFromCursor(listOfTracks, cursor, null);
        }

        return listOfTracks;
    }

    /**
     * Appends one LocalTrack per row to the caller's list and closes the cursor, including when it
     * is empty; a null cursor adds nothing. The type argument only switches the marked category:
     * TYPE_IMPORTED_PLAYLIST gives TYPE_SONGS_FROM_IMPORTED_PLAYLIST, and anything else, null
     * included, gives TYPE_ALL_SONG.
     */
    private void readTracksFromCursor(List<Track> listOfTracks, Cursor cursor, MusicCategoryType type) {
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        // The cursor is known to hold at least one row here, so the do/while reads the first row
        // before advancing.
        cursor.moveToFirst();
        do {
            Track track = new LocalTrack();
            String song_id = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            String songName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE));
            String artistName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST));
            String albumId = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID));
            if (albumId == null || albumId.isEmpty()) {
                albumId = "0";
            }
            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.DATA));
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.DURATION));
            String trackNumber = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TRACK));
            if (trackNumber == null || trackNumber.isEmpty()) {
                trackNumber = "0";
            }
            // SIZE is read as an int, so a value above Integer.MAX_VALUE does not survive the
            // conversion.
            int size = cursor.getInt(cursor.getColumnIndexOrThrow(AudioColumns.SIZE));
            track.setTitle(songName);
            track.setId(Long.valueOf(song_id));
            track.setArtist(artistName);
            track.setAlbum(albumName);
            track.setAlbumID(Long.valueOf(albumId));
            track.setPath(path);
            track.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
            track.setTrackNumber(trackNumber);
            track.setSongDuration(duration);
            track.setSize(size);
            if (type == MusicCategoryType.TYPE_IMPORTED_PLAYLIST) {
                track.setCategoryType(MusicCategoryType.TYPE_SONGS_FROM_IMPORTED_PLAYLIST);
            }else {
                track.setCategoryType(MusicCategoryType.TYPE_ALL_SONG);
            }
            listOfTracks.add(track);

        } while (cursor.moveToNext());

        if(cursor != null)
            cursor.close();

    }

    /**
     * Returns up to count music tracks in title order, with count raised to at least 1.
     */
    @NonNull
    public List<Track> findTracks(@NonNull Context context, int count) {
        // A count of 0 or below becomes 1, so the LIMIT clause never gets zero or a negative
        // number.
        count = Math.max(1, count);

        ArrayList<Track> listOfTracks = new ArrayList<>();

        String selection = "is_music!= 0";
        // The limit rides on the sort-order argument, which the provider puts after ORDER BY;
        // count 25 gives "ORDER BY title LIMIT 25".
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, mTrackColumns,
                selection, null, Media.TITLE + " LIMIT " + count);
        if (cursor != null) {
            readTracksFromCursor(listOfTracks, cursor, MusicCategoryType.TYPE_ALL_SONG);
        }

        return listOfTracks;
    }

    /**
     * Finds albums whose name contains the query anywhere, sorted by name; "rock" becomes album
     * LIKE '%rock%'. The query passes through DBHelper.replaceSingleQuote before it is placed
     * inside the quoted literal.
     */
    @Override
    public List<Playlist> findAlbums(Context context, String queryString, boolean fullList) {
        queryString = DBHelper.replaceSingleQuote(queryString);
        // fullList does not change the selection; it only decides, in obtainAlbumList, whether
        // audiobook and podcast albums are removed.
        if(fullList) {
            queryString = "album" + " LIKE '%" + queryString + "%'";
        }else {
            queryString = "album" + " LIKE '%" + queryString + "%'";
        }

        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder = Albums.ALBUM;
        Uri uri = Albums.EXTERNAL_CONTENT_URI;

        Cursor cursor = contentResolver.query(uri, mAlbumColumns, queryString, null, sortOrder);
        List<Playlist> list = obtainAlbumList(context, cursor, fullList);

        return list;
    }

    /**
     * Finds artists whose name contains the query, sorted by ARTISTS_PL. It returns null when the
     * cursor is null or no artist matches.
     */
    @Override
    public List<Playlist> findArtists(Context context, String queryString){
        List<Playlist> list = null;
        queryString = DBHelper.replaceSingleQuote(queryString);
        // The prefix test is OR-ed with a substring test that already covers it, so this matches
        // any name containing the query.
        String selection = Artists.ARTIST + " LIKE '" + queryString + "%'"
                + " OR " + Artists.ARTIST + " LIKE '%" + queryString + "%'";
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder = Artists.ARTIST;
        Uri uri = Artists.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, mArtistColumns, selection, null, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                list = new ArrayList<Playlist>();
                cursor.moveToFirst();
                do {
                    Playlist item = new LocalCategoryPlaylists();
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(Artists.ARTIST));
                    int key = cursor.getInt(cursor.getColumnIndexOrThrow(Artists._ID));
                    if (name == null || name.trim().equals("")){
                        name = context.getResources().getString(R.string.track_unknown);
                    }
                    item.setName(name);
                    item.setKey(key);
                    list.add(item);
                } while (cursor.moveToNext());
                if (list.size() > 0) {
                    Collections.sort(list, Comparators.ARTISTS_PL);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Lists albums whose artist equals artistName exactly; a non-empty albumName adds a substring
     * filter on the album name. For example, artist X with album "" gives artist='X', and with
     * album "live" it adds AND album LIKE '%live%'. Audiobook and podcast albums are left out.
     */
    @Override
    public List<Playlist> getAlbumsForArtist(Context context, @NonNull String artistName, @NonNull String albumName) {
        artistName = DBHelper.replaceSingleQuote(artistName);
        albumName = DBHelper.replaceSingleQuote(albumName);
        String selection = Albums.ARTIST + "=" + "'"+artistName+"'" +  (albumName.isEmpty() ? "" : " AND " + Albums.ALBUM + " LIKE '%" + albumName + "%'");
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder= Albums.ALBUM;
        Uri uri = Albums.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, mAlbumColumns, selection, null, sortOrder);
        return obtainAlbumList(context, cursor, false);
    }

    /**
     * Finds ordinary genres whose name starts with the query; "ja" gives name LIKE 'ja%' AND the
     * audiobook/podcast exclusions. Genres with no tracks are dropped by obtainGenreList.
     */
    @Override
    public List<Playlist> findGenres(Context context, String queryString, MusicCategoryType categoryType){
        queryString = DBHelper.replaceSingleQuote(queryString);
        queryString = Genres.NAME + " LIKE '" + queryString + "%'"+ " AND " + CATEGORY_GENRE_SELECTION ;
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder = Genres.NAME;
        Uri uri = Genres.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, mGenreColumns, queryString, null, sortOrder);
        List<Playlist> list = obtainGenreList(context, cursor);
        return list;
    }

    /**
     * Maps playlist rows to playlists tagged with the "imported" type string, keeping the cursor
     * order. It returns null, not an empty list, when there are no rows or no cursor.
     */
    private List<Playlist> obtainPlayList(Context context, Cursor cursor) {
        List<Playlist> list = null;
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                list = new ArrayList<Playlist>();
                do {
                    Playlist item = new LocalCategoryPlaylists();
                    int key = cursor.getInt(cursor.getColumnIndexOrThrow(Playlists._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(Playlists.NAME));
                    if (name == null || name.trim().equals("")){
                        name = context.getResources().getString(R.string.track_unknown);
                    }
                    item.setName(name);
                    item.setKey(key);
                    item.setPlaylistType(context.getResources().getString(R.string.playlists_imported));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Maps artist rows to playlists sorted by ARTISTS_PL; like obtainPlayList, it returns null
     * when there is nothing to read.
     */
    private List<Playlist> obtainArtistList(Context context, Cursor cursor){
        List<Playlist> list = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<Playlist>();
                cursor.moveToFirst();
                do {
                    Playlist item = new LocalCategoryPlaylists();
                    int key = cursor.getInt(cursor.getColumnIndexOrThrow(Artists._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(Artists.ARTIST));
                    if (name == null || name.trim().equals("")){
                        name = context.getResources().getString(R.string.track_unknown);
                    }
                    item.setName(name);
                    item.setKey(key);
                    list.add(item);
                } while (cursor.moveToNext());
                if (list.size() > 0) {
                    Collections.sort(list, Comparators.ARTISTS_PL);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Finds music or podcast tracks whose title contains the query, sorted by title. Other
     * categories leave the selection null and match every audio row, whatever the query. The
     * prefix and substring tests are OR-ed, so any title containing the query matches.
     */
    @Override
    public List<Track> findAllTracks(Context context, String queryString, MusicCategoryType category){
        queryString = DBHelper.replaceSingleQuote(queryString);
        String selection = null;
        if(category == MusicCategoryType.TYPE_ALL_SONG) {
            selection = "(is_music!= 0 AND title LIKE '" + queryString + "%') OR (is_music!= 0 AND title LIKE '%" + queryString + "%')";
        }else if(category == MusicCategoryType.TYPE_PODCASTS) {
            selection = "(is_podcast!= 0 AND title LIKE '" + queryString + "%') OR (is_podcast!= 0 AND title LIKE '%" + queryString + "%')";
        }
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder = Media.TITLE;
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, mTrackColumns, selection, null, sortOrder);
        ArrayList<Track> list = new ArrayList<Track>();
        // readTracksFromCursor accepts a null cursor, so a failed query yields an empty list here.
        readTracksFromCursor(list, cursor, null);
        return list;
    }
    /**
     * Returns the non-empty genres matching any audiobook keyword, as built by obtainGenreList.
     */
    private List<Playlist> getAudioBooksGenreList(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder= Genres.NAME;
        String selection = "";
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        selection = AUDIOBOOK_GENRE_SELECTION;
        Cursor cursor = contentResolver.query(uri, mGenreColumns, selection, null, sortOrder);
        List<Playlist> list = obtainGenreList(context, cursor);

        return list;
    }
    /**
     * Public form of the audiobook genre list: it copies the entries into a new list, makes sure
     * each has a name and sorts them; it never returns null.
     */
    @Override
    public List<Playlist> getAudioBookGenreList(Context context) {
        List<Playlist> playlist = new ArrayList<Playlist>();
        List<Playlist> list = getAudioBooksGenreList(context);
        if(list != null && list.size() > 0) {
            int length = list.toArray().length;
            for (int i = 0; i < length; i++) {
                Playlist item = list.get(i);
                String name = item.getName();
                if (name == null || name.trim().equals("")) {
                    name = context.getResources().getString(R.string.track_unknown);
                }
                item.setName(name);
                playlist.add(item);
            }
        }

        if (playlist.size() > 0) {
            Collections.sort(playlist);
        }
        return playlist;
    }

    /**
     * Maps album rows to playlists holding the album ID as key and the album artist as info, in
     * natural order, and closes the cursor. When fulllist is false, it then removes albums that
     * contain tracks of any audiobook or podcast genre. A null cursor returns an empty list before
     * any filtering.
     */
    private List<Playlist> obtainAlbumList(Context context, Cursor cursor, boolean fulllist) {

        List<Playlist> list = new ArrayList<Playlist>();

        if (cursor == null) {
            return list;
        }

        if (cursor.getCount() > 0) {
            list = new ArrayList<Playlist>();
            cursor.moveToFirst();
            do {
                Playlist item = new LocalCategoryPlaylists();
                int key = cursor.getInt(cursor.getColumnIndexOrThrow(Albums._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(Albums.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(Albums.ARTIST));
                if (name == null || name.trim().equals("")){
                    name = context.getResources().getString(R.string.track_unknown);
                }
                item.setName(name);
                item.setKey(key);
                item.setInfo(artist);
                list.add(item);
            } while (cursor.moveToNext());

            if (list.size() > 0) {
                Collections.sort(list);
            }
        }
        cursor.close();

        // Builds the removal list with one query per audiobook or podcast genre; each query yields
        // the album names of that genre's tracks.
        if(!fulllist) {
            //audio books
            List<Playlist> audioBooksGenreList = getAudioBooksGenreList(context);
            //podcasts
            List<Playlist> podcastAlbumList = getPodcastAlbumList(context, null);
            List<Playlist> audioBooksAndPodcastsList = new ArrayList<Playlist>();
            if(audioBooksGenreList != null && !audioBooksGenreList.isEmpty()) {
                audioBooksAndPodcastsList.addAll(audioBooksGenreList);
            }

            if(podcastAlbumList != null && !podcastAlbumList.isEmpty()) {
                audioBooksAndPodcastsList.addAll(podcastAlbumList);
            }

            // albums holding tracks of an audiobook or podcast genre are left out
            List<Playlist> removeList = new ArrayList<Playlist>();
            for (Playlist playlist : audioBooksAndPodcastsList) {
                int genre_key = playlist.getKey();
                Cursor genre_cursor = null;
                final String[] STAR = {"album"};
                try {
                    // Selects the albums with a track mapped to the genre, using MediaStore's
                    // internal tables album_info, audio_meta and audio_genres_map; the genre ID is
                    // bound as a ? argument.
                    final String where = "album_info._id IN (SELECT (audio_meta.album_id) album_id FROM audio_meta, audio_genres_map WHERE audio_genres_map.audio_id=audio_meta._id AND audio_genres_map.genre_id=?)";
                    Uri uri = MediaStore.Audio.Albums.getContentUri("external");
                    String[] whereArgs = {String.valueOf(genre_key)};

                    // addAlbumNames closes this cursor itself; the finally block closes it as
                    // well.
                    genre_cursor = context.getContentResolver().query(uri, STAR, where, whereArgs, null);
                    addAlbumNames(context, genre_cursor, removeList);

                }catch (Exception e) {
                    // The provider may refuse that selection; the albums are then read from the
                    // genre members instead.
                    addAlbumNames(context, context.getContentResolver().query(
                            Genres.Members.getContentUri("external", genre_key), STAR, null, null, null), removeList);
                }finally {
                    if (genre_cursor != null) {
                        genre_cursor.close();
                    }
                }
            }
            // removeAll matches with Playlist.equals, so which albums drop out depends on how that
            // compares these name-only items with the full album entries.
            list.removeAll(removeList);
        }
        return list;
    }

    /**
     * Adds a name-only item for each album name in the cursor's first column ("Unknown" for an
     * empty one), then closes the cursor; a null cursor adds nothing.
     */
    private static void addAlbumNames(Context context, Cursor cursor, List<Playlist> list) {
        if (cursor != null) {
            // A new cursor is positioned before the first row, so moveToNext alone visits every
            // row, and an empty cursor adds nothing.
            while (cursor.moveToNext()) {
                Playlist item = new LocalCategoryPlaylists();
                String name = cursor.getString(0);
                if (name == null || name.trim().equals("")){
                    name = context.getResources().getString(R.string.track_unknown);
                }
                item.setName(name);
                list.add(item);
            }
            cursor.close();
        }
    }
    /**
     * Lists the non-empty podcast genres, sorted. A non-blank key keeps only genres whose name
     * contains it (case-sensitive), so key "Tech" keeps "Tech Talk" but not "tech news". Null or
     * blank keeps all of them.
     */
    @Override
    public List<Playlist> getPodcastAlbumList(Context context, String key) {
        List<Playlist> list = new ArrayList<Playlist>();

        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder= Genres.NAME;
        String selection = "";
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        selection = PODCAST_GENRE_SELECTION;
        Cursor cursor = contentResolver.query(uri, mGenreColumns, selection, null, sortOrder);

        if (cursor == null) {
            return list;
        }

        // An empty result returns early, but only after closing the cursor.
        if (cursor.getCount() == 0) {
            cursor.close();
            return list;
        }

        cursor.moveToFirst();

        do {
            Playlist playlist = new LocalCategoryPlaylists();
            String name = cursor.getString(cursor.getColumnIndexOrThrow(Genres.NAME));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(Genres._ID));
            // Each candidate genre costs one member query; genres with no tracks are skipped
            // before any name check.
            if(getAllTracksForGenre(context, id).size() > 0) {
                if (name == null || name.trim().equals("")) {
                    name = context.getResources().getString(R.string.track_unknown);
                }
                // The blank-name default is applied first, so with a key a nameless genre is
                // tested against the "unknown" string.
                if(key != null && key.trim().length() > 0) {
                    if(name.contains(key)) {
                        playlist.setName(name);
                        playlist.setKey(id);
                        playlist.setIsGenre(true);
                        list.add(playlist);
                    }
                }else {
                    playlist.setName(name);
                    playlist.setKey(id);
                    playlist.setIsGenre(true);
                    list.add(playlist);
                }
            }
        } while (cursor.moveToNext());

        if (list.size() > 0) {
            Collections.sort(list);
        }
        cursor.close();
        return list;
    }
    /**
     * Sort orders for Playlist lists that the natural order does not give.
     */
    private static final class Comparators {
        static final Comparator<Playlist> ARTISTS_PL = new Comparator<Playlist>() {
            @Override
            public final int compare(Playlist p1, Playlist p2) {
                // Null playlists or names compare as "", and names are trimmed before comparing.
                String n1 = p1 != null && p1.getName() != null ? p1.getName().trim() : "";
                String n2 = p2 != null && p2.getName() != null ? p2.getName().trim() : "";

                // One leading "The " is dropped before comparing, so "The Beatles" sorts as
                // "Beatles", after "Abba". The check is case-sensitive, so "the beatles" keeps its
                // article.
                if (n1.startsWith("The ")) {
                    n1 = n1.replaceFirst("The ", "");
                }
                if (n2.startsWith("The ")) {
                    n2 = n2.replaceFirst("The ", "");
                }

                // The final comparison ignores case, so "abba" and "ABBA" compare as equal.
                return n1.compareToIgnoreCase(n2);
            }
        };
    }

    /**
     * Has nothing to prepare, since each call queries MediaStore directly, and always returns 0.
     */
    @Override
    public int initialize() {
        return 0;
    }
}
