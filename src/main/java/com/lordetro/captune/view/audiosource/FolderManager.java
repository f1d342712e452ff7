package com.lordetro.captune.view.audiosource;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.content.ContextCompat;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class FolderManager is responsible for collecting tracks from the local
 * storage.
 */
class FolderManager {

    // Members
    /**
     * The Constant STORAGE.
     */
    private static final String STORAGE = "/storage";
    /**
     * The current path.
     */
    private static String currentPath = STORAGE;
    /**
     * The current path as integers - when a folder was clicked, this path saves
     * the position of it, so the back button knows where to go.
     */
    private static List<Integer> pathAsIntegers = new ArrayList<>();
    /**
     * The current shown level index - compared with the path depth to decide
     * how much of the path is used.
     */
    private static int currentShownIndex;
    /**
     * The Constant SUPPORTED_EXTENSIONS.
     */
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("mp3", "aac", "mp4", "ogg", "wav", "m4a", "flac");

    /**
     * Set by generateFirstLevel() to the last two segments of the primary external storage path,
     * so "/storage/emulated/0" gives "emulated/0". While it is still "", its split has one element
     * and getPathUntilIndex() merges nothing. Like all state here it is static and shared by every
     * caller.
     */
    private static String deviceDirectoryPart = "";

    /**
     * This method searches on current level for files that contain audio files
     * or directories that contain audio files.
     *
     * @param context the context
     * @return If the current path is the root path, a list with the external
     * physical storage devices is created and returned. Otherwise, all
     * items in the current level are retrieved.
     */
    static List<Track> getCurrentLevel(Context context) {
        // When the path is "/storage", no device has been chosen yet. Device entries are built
        // instead of listing that directory.
        String path = getPathUntilIndex();
        if (path.equals(STORAGE)) {
            return generateFirstLevel(context);
        } else {
            List<Track> folderTracks = new ArrayList<>();
            File dir = new File(path);
            File[] list = dir.listFiles();
            // listFiles() returns null when the path is not a readable directory. The level is
            // then shown empty.
            if (list == null) {
                return folderTracks;
            }

            // Every subdirectory becomes a folder entry without its contents being checked. A file
            // is kept only if it has a supported extension. The order follows listFiles(), which
            // is unspecified.
            for (File file : list) {
                if (file.isDirectory()) {
                    Track navigationTrack = new LocalTrack();
                    navigationTrack.setCategoryType(MusicCategoryType.TYPE_FOLDER);
                    navigationTrack.setPlaylistType(MusicCategoryType.TYPE_FOLDER);
                    navigationTrack.setAudioSourceType(AudioSourceType.LOCAL_FOLDER);
                    navigationTrack.setTitle(file.getName());
                    navigationTrack.setArtist("");
                    folderTracks.add(navigationTrack);
                } else {
                    Track fileTrack = getPlayableTrackFromStorage(file);
                    if (fileTrack != null) {
                        folderTracks.add(fileTrack);
                    }
                }
            }
            return folderTracks;
        }
    }

    /**
     * This method cares about the first level in the folders hierarchy when the
     * current hierarchy level folders and tracks are requested. This is needed
     * because paths may look different on different devices. The first folder
     * can be extracted on all devices by calling
     * {@link Environment#getExternalStorageDirectory()}. In case another SD
     * exists, it may be found at "SECONDARY_STORAGE" path, otherwise methods
     * from the support library can be used.
     *
     * @param context the context
     * @return List of folders at root level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static List<Track> generateFirstLevel(Context context) {
        List<Track> folderTracks = new ArrayList<>();

        Track navigationTrack = new LocalTrack();
        navigationTrack.setCategoryType(MusicCategoryType.TYPE_FOLDER);
        navigationTrack.setPlaylistType(MusicCategoryType.TYPE_FOLDER);
        navigationTrack.setAudioSourceType(AudioSourceType.LOCAL_FOLDER);

        // Worked example: "/storage/emulated/0" gives the postfix "/0", then "/storage/emulated",
        // then "emulated", so the title is "emulated/0". That title counts as one level although
        // it spans two directories.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String postfix = path.substring(path.lastIndexOf("/"), path.length());

        path = path.substring(0, path.lastIndexOf("/"));
        path = path.substring(path.lastIndexOf("/") + 1, path.length());

        deviceDirectoryPart = path + postfix;

        navigationTrack.setTitle(deviceDirectoryPart);
        navigationTrack.setArtist("");

        folderTracks.add(navigationTrack);

        // The secondary card is listed only if its directory has at least one entry. Its title is
        // the last segment, so "/storage/sdcard1" gives "sdcard1". foldersCount can only reach 1.
        String sec_storage_env = System.getenv("SECONDARY_STORAGE");
        int foldersCount = 0;
        if (sec_storage_env != null) {
            File storage = new File(sec_storage_env);
            File[] secondaryStorages = storage.listFiles();
            if (secondaryStorages != null && secondaryStorages.length > 0) {
                Track navigationTrackSD = new LocalTrack();
                navigationTrackSD.setCategoryType(MusicCategoryType.TYPE_FOLDER);
                navigationTrackSD.setPlaylistType(MusicCategoryType.TYPE_FOLDER);
                navigationTrackSD.setAudioSourceType(AudioSourceType.LOCAL_FOLDER);

                String sdPath = sec_storage_env.substring(sec_storage_env.lastIndexOf("/") + 1, sec_storage_env.length());
                navigationTrackSD.setTitle(sdPath);
                navigationTrackSD.setArtist("");

                folderTracks.add(navigationTrackSD);

                foldersCount++;
            }
        }
        // This fallback runs only when no secondary card was found. Index 0 of
        // getExternalFilesDirs() is primary storage. Index 1 is the first secondary volume and may
        // be null when that volume is unavailable.
        if (foldersCount == 0) {
            File path2 = null;
            File[] externalFiles = ContextCompat.getExternalFilesDirs(context, null);
            if (externalFiles.length >= 2) {
                path2 = externalFiles[1];
            }
            if (path2 != null) {
                Track navigationTrackSD = new LocalTrack();

                // The title is the segment after "storage", so
                // "/storage/XXXX-XXXX/Android/data/..." gives "XXXX-XXXX". Without such a segment
                // the title stays unset.
                String[] split = path2.getPath().split("/");
                for (int i = 0; i < split.length; i++) {
                    if (split[i].equals("storage") && i != split.length - 1) {
                        navigationTrackSD.setTitle(split[i + 1]);
                    }
                }
                navigationTrackSD.setCategoryType(MusicCategoryType.TYPE_FOLDER);
                navigationTrackSD.setPlaylistType(MusicCategoryType.TYPE_FOLDER);
                navigationTrackSD.setAudioSourceType(AudioSourceType.LOCAL_FOLDER);
                navigationTrackSD.setArtist("");

                folderTracks.add(navigationTrackSD);
            }
        }

        return folderTracks;
    }

    /**
     * Gets the playable track from storage.
     *
     * @param file the file
     * @return the playable track from storage
     */
    private static Track getPlayableTrackFromStorage(File file) {
        // Returns null for an unsupported file. The id stays -1 until fillTrackDataIfAvailable()
        // looks the file up in the media store.
        Track playableTrack = null;
        if (fileHasPlayableExtension(file)) {
            playableTrack = new LocalTrack();
            playableTrack.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
            playableTrack.setCategoryType(MusicCategoryType.TYPE_ALL_SONG);
            playableTrack.setSize(file.length());
            playableTrack.setPath(file.getAbsolutePath());
            playableTrack.setTitle(file.getName());
            playableTrack.setId(-1L);
        }
        return playableTrack;
    }

    /**
     * Compare file extension to predefined extensions.
     *
     * @param musicFile the music file
     * @return true, if successful
     */
    private static boolean fileHasPlayableExtension(File musicFile) {
        String name = musicFile.getName();
        // Only the text after the last dot counts, compared in lower case. "a.b.MP3" matches
        // "mp3", "name." gives "", and a name without a dot never matches.
        int index = name.lastIndexOf(".");
        if (index != -1) {
            index += 1;
            String substring = name.substring(index).toLowerCase();
            return SUPPORTED_EXTENSIONS.contains(substring);
        }
        return false;
    }

    /**
     * Fill track data if available.
     *
     * @param localTrack the local track
     * @param context    the context
     * @return the track
     */
    static Track fillTrackDataIfAvailable(Track localTrack, Context context) {
        // Returns a new track and leaves the argument unchanged. If there is no path, or the
        // retriever cannot open it, only the copied fields are set and no ids are looked up.
        Track localTracktoPlay = new LocalTrack();

        localTracktoPlay.setAudioSourceType(localTrack.getAudioSourceType());
        localTracktoPlay.setCategoryType(localTrack.getCategoryType());
        localTracktoPlay.setSize(localTrack.getSize());
        localTracktoPlay.setPath(localTrack.getPath());

        localTracktoPlay.setTitle(localTrack.getTitle());

        if (localTracktoPlay.getPath() != null) {
            MediaMetadataRetriever metaDataRetriver = new MediaMetadataRetriever();
            try {
                metaDataRetriver.setDataSource(localTracktoPlay.getPath());
            } catch (Exception e) {
                releaseRetriever(metaDataRetriver);
                return localTracktoPlay;
            }
            String time = metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            localTracktoPlay.setAlbum(metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            localTracktoPlay.setArtist(metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            localTracktoPlay.setGenre(metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

            // A missing or non-numeric duration leaves 0, because parseLong throws on null and on
            // bad text.
            long duration = 0;
            try {
                duration = Long.parseLong(time);
            } catch (Exception e) {

            }
            localTracktoPlay.setSongDuration(duration);
            localTracktoPlay.setTrackNumber(metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            localTracktoPlay.setPublishDate(metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
            localTracktoPlay.setTrackNumber(metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            releaseRetriever(metaDataRetriver);

            //SettingId
            setAlbumID(localTracktoPlay, context);
            // Each id comes from a separate media store query on the exact path. A file unknown to
            // the media store gets 0 for both album id and id.
            setID(localTracktoPlay, context);

        }
        return localTracktoPlay;
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the id.
     *
     * @param localTracktoPlay the local trackto play
     * @param context          the context
     */
    private static void setID(Track localTracktoPlay, Context context) {
        long mediaID = getMediaID(localTracktoPlay, context, BaseColumns._ID);
        localTracktoPlay.setId(mediaID);
    }

    /**
     * Sets the album id.
     *
     * @param localTracktoPlay the local track to play
     * @param context          the context
     */
    private static void setAlbumID(Track localTracktoPlay, Context context) {
        long mediaID = getMediaID(localTracktoPlay, context, AudioColumns.ALBUM_ID);
        localTracktoPlay.setAlbumID(mediaID);
    }

    /**
     * Gets the media id.
     *
     * @param localTrackToPlay the local track to play
     * @param context          the context
     * @param colName          the col name
     * @return the media id
     */
    private static long getMediaID(Track localTrackToPlay, Context context, String colName) {
        // Matches the DATA column exactly and reads only the first row. colName must be one of the
        // columns returned by AppUtils.getTrackColumnArray(), or getColumnIndexOrThrow throws. A
        // null cursor or no matching row gives 0.
        long id = 0;
        String selection = AudioColumns.DATA + "=?";
        Cursor musicCursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                AppUtils.getTrackColumnArray(), selection, new String[]{localTrackToPlay.getPath()}, null);
        if (musicCursor != null && musicCursor.getCount() != 0) {
            musicCursor.moveToFirst();
            int idIndex = musicCursor.getColumnIndexOrThrow(colName);
            id = musicCursor.getLong(idIndex);
            musicCursor.close();
        } else {
            if (musicCursor != null) {
                musicCursor.close();
            }
        }
        return id;
    }

    /**
     * This method provides all tracks in a folder with some filter.
     *
     * @param navigationTrack the navigation folder in which tracks are
     * @param justOneTrack    if only one item from the folder is needed to be returned.
     * @return Returns the children tracks.
     */
    static List<Track> getTracksFromFolder(Track navigationTrack, boolean justOneTrack) {
        // Lists only the files directly inside the folder named by the title under the shown path;
        // subfolders are not entered. With justOneTrack, the first playable file ends the scan.
        List<Track> children = new ArrayList<>();
        String path = getPathUntilIndex();
        path += "/" + navigationTrack.getTitle();

        File dir = new File(path);
        File[] list = dir.listFiles();
        if (list != null) {
            for (File file : list) {
                if (!file.isDirectory()) {
                    Track playableTrackFromStorage = getPlayableTrackFromStorage(file);
                    if (playableTrackFromStorage != null) {
                        children.add(playableTrackFromStorage);
                        if (justOneTrack) {
                            return children;
                        }
                    }
                }
            }
        }
        return children;
    }

    /**
     * This method is needed to obtain tracks in current level and below. If a
     * navigation directory is given, the media store is queried for all tracks
     * below the current path, otherwise the items of the current level are
     * returned.
     *
     * @param activity            the activity
     * @param navigationDirectory the navigation directory which is currently selected
     * @return list of tracks below the current path, or the items of the
     * current level.
     */
    static List<Track> getAllTracksCurrentLevel(Activity activity, String navigationDirectory) {
        // Beyond this null or empty check, the value of navigationDirectory is not used. The query
        // prefix comes from getPathUntilIndex().
        if (navigationDirectory == null || navigationDirectory.isEmpty()) {
            return getCurrentLevel(activity);
        }

        List<Track> tracks = new ArrayList<>();
        // This is a prefix match. "/storage/emulated/0/Music/%" returns every track at any depth
        // below that folder; "%" and "_" in the folder path are escaped so they match literally.
        String selection = AudioColumns.DATA + " LIKE ? ESCAPE '\\'";

        List<String> trackColumnsList = new ArrayList<>();
        String[] columns = AppUtils.getTrackColumnArray();
        trackColumnsList.addAll(Arrays.asList(columns));
        // DATA is appended so the path column can be read below. Arrays.copyOf with String[].class
        // turns the Object[] from toArray() into the String[] that query() takes.
        trackColumnsList.add(AudioColumns.DATA);
        columns = Arrays.copyOf(trackColumnsList.toArray(), trackColumnsList.size(), String[].class);

        Cursor musicCursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, selection,
                new String[]{getPathUntilIndex().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%"}, null);

        if (musicCursor == null) {
            return tracks;

        }
        if (musicCursor.getCount() != 0) {
            musicCursor.moveToFirst();
            do {
                Track trackDetails = new LocalTrack();

                int idIndex = musicCursor.getColumnIndexOrThrow(BaseColumns._ID);
                String id = musicCursor.getString(idIndex);
                int albumidIndex = musicCursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID);
                String albumID = musicCursor.getString(albumidIndex);
                // A null or empty album id or track number becomes "0", so Long.valueOf below does
                // not throw.
                if (albumID == null || albumID.isEmpty()) {
                    albumID = "0";
                }
                int trackNoIndex = musicCursor.getColumnIndexOrThrow(AudioColumns.TRACK);
                String trackNo = musicCursor.getString(trackNoIndex);
                if (trackNo == null || trackNo.isEmpty()) {
                    trackNo = "0";
                }
                int sizeIndex = musicCursor.getColumnIndexOrThrow(AudioColumns.SIZE);
                int size = musicCursor.getInt(sizeIndex);

                int titleColumn = musicCursor.getColumnIndexOrThrow(AudioColumns.TITLE);
                String trackName = musicCursor.getString(titleColumn);

                trackDetails.setTitle(trackName);
                trackDetails.setId(Long.valueOf(id));
                int artistColumn = musicCursor.getColumnIndexOrThrow(AudioColumns.ARTIST);
                int albumColumn = musicCursor.getColumnIndexOrThrow(AudioColumns.ALBUM);

                trackDetails.setArtist(musicCursor.getString(artistColumn));
                trackDetails.setAlbum(musicCursor.getString(albumColumn));
                trackDetails.setAlbumID(Long.valueOf(albumID));
                int pathColumn = musicCursor.getColumnIndexOrThrow(AudioColumns.DATA);
                trackDetails.setPath(musicCursor.getString(pathColumn));
                trackDetails.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
                // Each track adds two more queries, for the genre name and the genre id. One call
                // therefore issues 1 + 2n queries for n tracks.
                trackDetails.setGenre(getGenreNameForTrack(activity, id));
                trackDetails.setGenreID(getGenreIDForTrack(activity, id));

                trackDetails.setTrackNumber(trackNo);
                int timeIndex = musicCursor.getColumnIndexOrThrow(AudioColumns.DURATION);
                long time = musicCursor.getLong(timeIndex);
                trackDetails.setSongDuration(time);
                trackDetails.setSize(size);
                trackDetails.setCategoryType(MusicCategoryType.TYPE_ALL_SONG);
                tracks.add(trackDetails);
            }
            while (musicCursor.moveToNext());
        }
        musicCursor.close();
        return tracks;
    }

    /**
     * Add a level to current path. If a level becomes needed, the provided index is saved so the
     * back button knows where to go.
     *
     * @param index        the index
     * @param musicSubPath the music sub path
     */
    static void addLevel(int index, String musicSubPath) {
        // The path, the index list and the shown index grow together. removeLevel() and
        // resetLevelTo() rely on the list size matching the number of segments added here.
        currentPath += "/" + musicSubPath;
        pathAsIntegers.add(index);
        currentShownIndex++;
    }

    /**
     * Reset drawer level to.
     *
     * @param level the level
     */
    static void resetLevelTo(int level) {
        // Pops levels until pathAsIntegers holds level entries; a level at or above the current
        // size removes nothing. currentShownIndex is left unchanged.
        int containerDepth = pathAsIntegers.size() - level;
        for (int i = 0; i < containerDepth; i++) {
            removeLevel();
        }
    }

    /*
     * Sets current shown level index, needed to clean the path
     */
    static void setLevelTo(int level) {
        // Moves only the index. currentPath keeps its deeper segments, and getPathUntilIndex()
        // drops (pathAsIntegers.size() minus this value) segments from its end.
        currentShownIndex = level;
    }

    /**
     * Removes the top level from path. Also removes top path level position from the list with
     * positions.
     */
    private static void removeLevel() {
        // The primary storage root was added as one level ("emulated/0"). Leaving it therefore
        // jumps straight to "/storage" instead of stopping at "/storage/emulated". The list must
        // not be empty, or remove(-1) throws; resetLevelTo() never calls this more times than the
        // list size.
        if (currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            currentPath = STORAGE;
        } else {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
        }
        pathAsIntegers.remove(pathAsIntegers.size() - 1);
    }

    /**
     * Checks whether the title matches a folder of the current path, either a
     * single folder name or two consecutive folder names joined by "/".
     *
     * @param title title of the drawers item
     * @return True, if title represents a folder.
     */
    static boolean isTitleFolder(String title) {
        // Splitting an absolute path yields a leading "", so an empty title always matches. The
        // pair check covers two-segment titles, such as "emulated/0" in
        // "/storage/emulated/0/Music".
        List<String> titleFolders = Arrays.asList(currentPath.split("/"));
        boolean isFolder = titleFolders.contains(title);
        if (!isFolder) {
            for (int i = 0; i < titleFolders.size() - 1; i++) {
                String concat = titleFolders.get(i) + "/" + titleFolders.get(i + 1);
                if (concat.equals(title)) {
                    isFolder = true;
                    break;
                }
            }
        }
        return isFolder;
    }

    /**
     * This method returns path until desired index location.
     *
     * @return The requested part of the local path.
     */
    private static String getPathUntilIndex() {
        // Worked example: path "/storage/emulated/0/Music/Rock", device part "emulated/0", three
        // levels added, shown index 1. Merging gives ["storage", "emulated/0", "Music", "Rock"].
        // count is 3 - 1 = 2, so the result is "/storage/emulated/0".
        String[] fullPathFolders = currentPath.split("/");
        List<String> pathPieces = new ArrayList<>();

        String[] devPartSplit = deviceDirectoryPart.split("/");

        // Merging makes the device root a single piece, so trimming by level count never separates
        // "emulated" from "0". The loop starts at 1, which drops the leading "".
        if (devPartSplit.length == 2) {
            for (int i = 1; i < fullPathFolders.length; i++) {
                String data = fullPathFolders[i];
                if (fullPathFolders[i - 1].equals(devPartSplit[0]) && data.equals(devPartSplit[1])) {
                    pathPieces.remove(pathPieces.size() - 1);
                    pathPieces.add(deviceDirectoryPart);
                } else {
                    pathPieces.add(data);
                }
            }
            fullPathFolders = pathPieces.toArray(new String[pathPieces.size()]);
        }

        String path = "";
        int count = pathAsIntegers.size() - currentShownIndex;

        // A shown index above the number of added levels would make count negative. Clamping it to
        // 0 keeps the whole path.
        if (count < 0) {
            count = 0;
        }

        for (int i = 0; i < fullPathFolders.length - count; i++) {
            String subFolder = fullPathFolders[i];
            if (!subFolder.isEmpty()) {
                path += "/" + subFolder;
            }
        }
        return path;
    }

    /**
     * A new folder is selected, container reset.
     */
    static void newFolderSelected() {
        // Drops the levels deeper than the shown one, so a folder picked after going back branches
        // from the level on screen.
        resetLevelTo(currentShownIndex);
    }

    /**
     * Gets the genre name for track.
     *
     * @param context         the context
     * @param songTableRowIDs the song table row i ds
     * @return the genre name for track
     */
    private static String getGenreNameForTrack(Context context, String songTableRowIDs) {

        String genreName = "";

        // --columns to query
        String[] COLUMNS = {Audio.Genres.NAME, Audio.Genres._ID};

        // getContentUriForAudioId takes an int, so an id outside int range throws
        // NumberFormatException. The loop keeps the last row: a track with several genres gets the
        // last one, and a track with none gets "".
        Uri genreUrTi = Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(songTableRowIDs));
        Cursor genreCursor = context.getContentResolver().query(genreUrTi, COLUMNS, null, null, null);

        if (genreCursor != null) {
            int genrecolumnIndex = genreCursor.getColumnIndexOrThrow(Audio.Genres.NAME);

            if (genreCursor.moveToFirst()) {
                do {
                    genreName = genreCursor.getString(genrecolumnIndex);
                } while (genreCursor.moveToNext());
            }
            genreCursor.close();
        }
        return genreName;
    }

    /**
     * Gets the genre id for track.
     *
     * @param context         the context
     * @param songTableRowIDs the song table row i ds
     * @return the genre id for track
     */
    private static int getGenreIDForTrack(Context context, String songTableRowIDs) {
        int genreIDLocalVar = 0;
        // --columns to query
        String[] COLUMNS = {Audio.Genres.NAME, Audio.Genres._ID};

        // Runs the same query as getGenreNameForTrack(). The last row's id wins, and a track with
        // no genre gets 0.
        Uri genreUrTi = Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(songTableRowIDs));
        Cursor genreCursor = context.getContentResolver().query(genreUrTi, COLUMNS, null, null, null);

        if (genreCursor != null) {
            int genrecolumnIndex = genreCursor.getColumnIndexOrThrow(Audio.Genres._ID);
            if (genreCursor.moveToFirst()) {
                do {
                    genreIDLocalVar = genreCursor.getInt(genrecolumnIndex);
                } while (genreCursor.moveToNext());
            }
            genreCursor.close();
        }
        return genreIDLocalVar;
    }

    /**
     * Gets the current path.
     *
     * @return the current path
     */
    static String getCurrentPath() {
        return currentPath;
    }

    /**
     * Sets the current path.
     *
     * @param currentPath the new current path
     */
    static void setCurrentPath(String currentPath) {
        // Replaces only the path. pathAsIntegers and currentShownIndex are not adjusted, so the
        // caller must keep them consistent.
        FolderManager.currentPath = currentPath;
    }

    /**
     * Gets the current path as integers.
     *
     * @return the current path as integers
     */
    static List<Integer> getPathAsIntegers() {
        // Returns the live list, not a copy. Changes made by the caller alter the navigation
        // state.
        return pathAsIntegers;
    }

    /**
     * Sets the current path as integers.
     *
     * @param currentPathAsIntegers the new current path as integers
     */
    static void setCurrentPathAsIntegers(List<Integer> currentPathAsIntegers) {
        // Stores the given list itself, so later changes to it by the caller apply here too.
        FolderManager.pathAsIntegers = currentPathAsIntegers;
    }

}
