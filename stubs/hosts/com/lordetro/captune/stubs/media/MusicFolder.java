// Stand-in written for this project: the device's media scan, for the start and the tests: fills the media provider stand-in from the audio and playlist files of a folder and makes the tracks playable under Robolectric; the phone's storage that holds the folder.
package com.lordetro.captune.stubs.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans a folder and its subfolders for audio files (the extensions the app plays), each added when
 * it was last changed, and for playlist files (.m3u). A WAV file is
 * read as a scanner would: its duration from the fmt and data chunks, title (INAM), artist (IART),
 * album (IPRD), genre (IGNR) and track number (ITRK) from its LIST/INFO chunk. Other files, and
 * missing tags, take "Artist - Title.ext" from the file name, the folder name as album. Each file is
 * registered with Robolectric's MediaPlayer (its duration, so it prepares, plays and completes) and
 * MediaMetadataRetriever (the same tags).
 */
public final class MusicFolder {

    private static final List<String> AUDIO = Arrays.asList("mp3", "aac", "mp4", "ogg", "wav", "m4a", "flac");

    private MusicFolder() {
    }

    /** Installs the media provider stand-in and fills it from the folder: its audio files, then its playlist files. */
    public static MediaProviderStandIn install(String folder) throws IOException {
        MediaProviderStandIn provider = MediaProviderStandIn.install();
        List<File> playlists = new ArrayList<>();
        scan(provider, onPhone(new File(folder)), playlists);
        for (File playlist : playlists) {
            addPlaylist(provider, playlist);
        }
        return provider;
    }

    /**
     * Puts the folder on the phone's storage as a phone has it: external storage is
     * /storage/emulated/0 (made where the machine lacks it) and holds the folder, as a link that
     * goes at exit; returns the folder's path there.
     */
    public static File onPhone(File folder) throws IOException {
        Path storage = Paths.get("/storage/emulated/0");
        Files.createDirectories(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        Path real = folder.getAbsoluteFile().toPath().normalize();
        if (real.startsWith(storage)) {
            return real.toFile();
        }
        Path link = storage.resolve(real.getFileName());
        if (Files.isSymbolicLink(link)) {
            Files.delete(link);
        }
        Files.createSymbolicLink(link, real);
        link.toFile().deleteOnExit();
        return link.toFile();
    }

    private static void scan(MediaProviderStandIn provider, File dir, List<File> playlists) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isDirectory()) {
                scan(provider, file, playlists);
            } else if (dot > 0 && AUDIO.contains(name.substring(dot + 1).toLowerCase())) {
                add(provider, file, name.substring(0, dot));
            } else if (name.toLowerCase().endsWith(".m3u")) {
                playlists.add(file);
            }
        }
    }

    /**
     * A playlist file becomes a playlist of the media store, named after the file: one path a line,
     * relative to the file, # lines skipped; a path that is no scanned track is left out.
     */
    private static void addPlaylist(MediaProviderStandIn provider, File file) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, file.getName().substring(0, file.getName().length() - 4));
        values.put(MediaStore.Audio.Playlists.DATA, file.getPath());
        long playlist = ContentUris.parseId(provider.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        int order = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String path = file.getParentFile().toPath().resolve(line.trim()).normalize().toString();
            try (Cursor track = provider.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null)) {
                if (track.moveToFirst()) {
                    ContentValues member = new ContentValues();
                    member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, track.getLong(0));
                    member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
                    provider.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), member);
                }
            }
        }
    }

    private static void add(MediaProviderStandIn provider, File file, String baseName) throws IOException {
        Map<String, String> tags = new HashMap<>();
        long durationMs = file.getName().toLowerCase().endsWith(".wav") ? readWav(file, tags) : 0;
        int dash = baseName.indexOf(" - ");
        String title = tags.getOrDefault("INAM", dash > 0 ? baseName.substring(dash + 3) : baseName);
        String artist = tags.getOrDefault("IART", dash > 0 ? baseName.substring(0, dash) : null);
        String album = tags.getOrDefault("IPRD", file.getParentFile().getName());
        int track = 0;
        try {
            track = Integer.parseInt(tags.getOrDefault("ITRK", "0").trim());
        } catch (NumberFormatException ignored) {
            // a track number that is not a number counts as none
        }
        String path = file.getAbsolutePath();
        long id = provider.addTrack(path, title, artist, album, track, durationMs, file.length());
        if (tags.containsKey("IGNR")) {
            provider.addToGenre(id, tags.get("IGNR"));
        }
        playable(path, durationMs, title, artist, album, tags.get("IGNR"));
    }

    /** Registers a file with Robolectric's MediaPlayer and MediaMetadataRetriever. */
    public static void playable(String path, long durationMs, String title, String artist, String album, String genre) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        if (album != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
        if (genre != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
        }
    }

    private static long readWav(File file, Map<String, String> tags) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return readWav(in, tags);
        }
    }

    /**
     * Reads a WAV's chunks in order, its INFO tags into the map, and returns its duration in ms (0
     * when the bytes are no WAV). Without a map it stops at the data chunk, as a player starting a stream.
     */
    static long readWav(InputStream stream, Map<String, String> tags) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) {
            return 0;
        }
        in.skipNBytes(4);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, StandardCharsets.US_ASCII))) {
            return 0;
        }
        long byteRate = 0, dataSize = 0;
        try {
            while (true) {
                in.readFully(id);
                String chunk = new String(id, StandardCharsets.US_ASCII);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                long left = size + (size & 1);
                if ("fmt ".equals(chunk)) {
                    in.skipNBytes(8);
                    byteRate = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                    left -= 12;
                } else if ("data".equals(chunk)) {
                    dataSize = size;
                    if (tags == null) {
                        break;
                    }
                } else if ("LIST".equals(chunk)) {
                    in.readFully(id);
                    left -= 4;
                    if (tags != null && "INFO".equals(new String(id, StandardCharsets.US_ASCII))) {
                        left = readInfo(in, left, tags);
                    }
                }
                in.skipNBytes(left);
            }
        } catch (EOFException end) {
            // the last chunk was read
        }
        return byteRate == 0 ? 0 : dataSize * 1000 / byteRate;
    }

    /** Reads the tags of an INFO list of that length; returns what is left of it. */
    private static long readInfo(DataInputStream in, long length, Map<String, String> tags) throws IOException {
        byte[] id = new byte[4];
        for (; length >= 8; length -= 8) {
            in.readFully(id);
            int size = Integer.reverseBytes(in.readInt());
            byte[] text = new byte[size];
            in.readFully(text);
            in.skipNBytes(size & 1);
            length -= size + (size & 1);
            String value = new String(text, StandardCharsets.UTF_8).replace("\0", "").trim();
            if (!value.isEmpty()) {
                tags.put(new String(id, StandardCharsets.US_ASCII), value);
            }
        }
        return length;
    }
}
