// Stand-in written for this project: the content of the stand-in media server (three folders, five generated WAV tones).
package com.lordetro.captune.stubs.dlna;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Object tree of the stand-in ContentDirectory: root "0" holds the folders "1" ("Music") and "2"
 * ("More") and item "a"; "Music" holds items "b" and "c"; "More" holds the folder "3" ("Inner")
 * and item "d", "Inner" item "e". Each item is a mono 8 kHz 16-bit sine WAV served at
 * /media/&lt;id&gt;.wav.
 */
final class StandInLibrary {

    static final class Item {
        final String id, parentId, title, artist, album;
        final int seconds;
        final byte[] wav;

        Item(String id, String parentId, String title, String artist, String album, int seconds, int hz) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.seconds = seconds;
            this.wav = wav(seconds, hz);
        }
    }

    /** Folder id to its parent id and title. */
    private static final String[][] FOLDERS = {{"1", "0", "Music"}, {"2", "0", "More"}, {"3", "2", "Inner"}};

    final Map<String, Item> items = new LinkedHashMap<>();

    StandInLibrary() {
        add(new Item("a", "0", "Tone A", "Stand-in Artist", "Stand-in Album", 10, 440));
        add(new Item("b", "1", "Tone B", "Stand-in Artist", "Stand-in Album", 20, 523));
        add(new Item("c", "1", "Tone C", "Other Artist", "Other Album", 30, 659));
        add(new Item("d", "2", "Tone D", "Other Artist", "Other Album", 5, 587));
        add(new Item("e", "3", "Tone E", "Other Artist", "Other Album", 5, 698));
    }

    private void add(Item item) {
        items.put(item.id, item);
    }

    /** Direct children of a container as DIDL-Lite, or null for an unknown id. */
    String browseChildren(String objectId, String baseUrl, int[] count) {
        List<String> entries = new ArrayList<>();
        if (!"0".equals(objectId) && folder(objectId) == null) {
            return null;
        }
        for (String[] folder : FOLDERS) {
            if (folder[1].equals(objectId)) {
                entries.add(container(folder));
            }
        }
        for (Item item : items.values()) {
            if (item.parentId.equals(objectId)) {
                entries.add(item(item, baseUrl));
            }
        }
        count[0] = entries.size();
        return didl(String.join("", entries));
    }

    /** The object itself as DIDL-Lite, or null for an unknown id. */
    String browseMetadata(String objectId, String baseUrl) {
        if ("0".equals(objectId)) {
            return didl("<container id=\"0\" parentID=\"-1\" restricted=\"1\" childCount=\"3\">"
                    + "<dc:title>Root</dc:title><upnp:class>object.container</upnp:class></container>");
        }
        if (folder(objectId) != null) {
            return didl(container(folder(objectId)));
        }
        Item item = items.get(objectId);
        return item == null ? null : didl(item(item, baseUrl));
    }

    private static String[] folder(String id) {
        for (String[] folder : FOLDERS) {
            if (folder[0].equals(id)) {
                return folder;
            }
        }
        return null;
    }

    private static String container(String[] folder) {
        return "<container id=\"" + folder[0] + "\" parentID=\"" + folder[1] + "\" restricted=\"1\">"
                + "<dc:title>" + folder[2] + "</dc:title>"
                + "<upnp:class>object.container.storageFolder</upnp:class></container>";
    }

    private static String item(Item item, String baseUrl) {
        return "<item id=\"" + item.id + "\" parentID=\"" + item.parentId + "\" restricted=\"1\">"
                + "<dc:title>" + item.title + "</dc:title>"
                + "<dc:creator>" + item.artist + "</dc:creator>"
                + "<upnp:artist>" + item.artist + "</upnp:artist>"
                + "<upnp:album>" + item.album + "</upnp:album>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<res protocolInfo=\"http-get:*:audio/wav:*\" size=\"" + item.wav.length + "\" duration=\""
                + DlnaStandIn.hms(item.seconds * 1000L) + ".000\">" + baseUrl + "/media/" + item.id + ".wav</res>"
                + "</item>";
    }

    private static String didl(String body) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" + body + "</DIDL-Lite>";
    }

    /** RIFF/WAVE, PCM, mono, 8000 Hz, 16 bit, a sine at hz with quarter amplitude. */
    static byte[] wav(int seconds, int hz) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }

    /** Duration in ms of a PCM WAV file, or -1 when the bytes are not one. */
    static long wavDurationMs(byte[] data) {
        if (data.length < 44 || !new String(data, 0, 4).equals("RIFF") || !new String(data, 8, 4).equals("WAVE")) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = b.getInt(28);
        return byteRate <= 0 ? -1 : (data.length - 44) * 1000L / byteRate;
    }
}
