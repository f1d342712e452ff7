/*
 * Browses the selected media server's ContentDirectory and turns the DIDL-Lite reply into lists of
 * Track or MediaItem objects. syncGetDirectory and syncGetItems hand the request to a
 * GetDirectoryItemThread, and every such thread shares one SyncronizedGetDLANFiles. syncGetItemsEx
 * runs its own thread and calls browse. browse finds the server through AllShareProxy, posts one
 * Browse action for the object's direct children and passes the Result string to parseDIDL.
 * parseDIDL walks the root's child elements and turns containers into folders and items into
 * playable tracks.
 */
package com.lordetro.captune.controller.dlna.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.dlna.upnp.MediaItem;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.TrackFactory;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Browses the selected media server's ContentDirectory. Results reach the callback on the main
 * thread: folders and tracks as Track objects (getItems), or folders as MediaItem for recursive
 * collection (syncGetItemsEx). A null list means the browse failed.
 */
public class BrowseDMSProxy {

    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    /**
     * ContentDirectory reserves object id "0" for the root container.
     */
    private static final String ROOT_ID = "0";

    /**
     * Shared by all browse threads, so submitting requests is serialised.
     */
    private static final SyncronizedGetDLANFiles sDlnaFiles = new SyncronizedGetDLANFiles();

    public interface BrowseRequestCallback {
        void onGetItems(final List<Object> list);
    }

    /**
     * Browses the root of the selected server.
     */
    public static void syncGetDirectory(Context context, BrowseRequestCallback callback) {
        syncGetItems(context, ROOT_ID, callback);
    }

    public static void syncGetItems(Context context, String id, BrowseRequestCallback callback) {
        new GetDirectoryItemThread(context, id, callback, sDlnaFiles).start();
    }

    /**
     * Like syncGetItems, but sub-folders come back as container MediaItems whose stringid is the
     * folder's object id.
     */
    public static void syncGetItemsEx(final Context context, final String id,
            final BrowseRequestCallback callback) {
        // The Handler is bound to the main looper, not to the caller's thread, so the callback
        // runs on the main thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // items stays null when browse throws, so the callback gets null for an exception
                // just as it does for the failures browse reports itself.
                List<Object> items = null;
                try {
                    items = browse(context, id, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<Object> result = items;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetItems(result);
                    }
                });
            }
        }.start();
    }

    /**
     * Direct children of the object id on the selected server, or null if the browse failed.
     */
    public static List<Object> getItems(Context context, String id) throws Exception {
        return browse(context, id, false);
    }

    /**
     * Each null return stands for a missing step: no selected server, no ContentDirectory service,
     * no Browse action, or a failed post.
     */
    private static List<Object> browse(Context context, String id, boolean containersAsItems)
            throws Exception {
        Device device = AllShareProxy.getInstance(context).getDMSSelectedDevice();
        if (device == null) {
            return null;
        }
        Service service = device.getService(CONTENT_DIRECTORY);
        if (service == null) {
            return null;
        }
        Action action = service.getAction("Browse");
        if (action == null) {
            return null;
        }
        action.setArgumentValue("ObjectID", id);
        action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
        action.setArgumentValue("Filter", "*");
        action.setArgumentValue("StartingIndex", "0");
        // A RequestedCount of 0 asks for all children from StartingIndex 0 in one reply, so no
        // paging is done.
        action.setArgumentValue("RequestedCount", "0");
        action.setArgumentValue("SortCriteria", "");
        if (!action.postControlAction()) {
            return null;
        }
        return parseDIDL(action.getArgumentValue("Result"), containersAsItems);
    }

    private static List<Object> parseDIDL(String didl, boolean containersAsItems) throws Exception {
        List<Object> list = new ArrayList<Object>();
        // A blank Result gives an empty list, not null, so callers can tell an empty folder from a
        // failed browse.
        if (didl == null || didl.trim().length() == 0) {
            return list;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness getLocalName returns null, and no "container", "item" or
        // "title" element would ever match.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(didl.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        // Only the root's direct child elements are read, and elements other than container and
        // item are skipped.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String title = childText(e, "title");
            if ("container".equals(e.getLocalName())) {
                if (containersAsItems) {
                    list.add(new MediaItem(e.getAttribute("id"), title, null, null, true));
                } else {
                    Track track = newTrack(e, title);
                    // The folder's path holds its container id, so it can be passed back as the id
                    // to getItems or syncGetItems to browse one level down.
                    track.setPath(e.getAttribute("id"));
                    track.setCategoryType(MusicCategoryType.TYPE_FOLDER);
                    track.setPlaylistType(MusicCategoryType.TYPE_FOLDER);
                    list.add(track);
                }
            } else if ("item".equals(e.getLocalName())) {
                Track track = newTrack(e, title);
                // Only the first res element is used; an item without one keeps no path, duration
                // or size.
                Element res = child(e, "res");
                if (res != null) {
                    track.setPath(res.getTextContent().trim());
                    // An absent duration attribute reads as "", which parseDurationMs turns into
                    // 0.
                    track.setSongDuration(parseDurationMs(res.getAttribute("duration")));
                    try {
                        // An absent size attribute reads as "", which parseLong rejects, so the
                        // size is left unset.
                        track.setSize(Long.parseLong(res.getAttribute("size")));
                    } catch (NumberFormatException ex) {
                        // size not given
                    }
                }
                track.setPreviewPath(childText(e, "albumArtURI"));
                track.setCategoryType(MusicCategoryType.TYPE_ALL_SONG);
                list.add(track);
            }
        }
        return list;
    }

    private static Track newTrack(Element e, String title) {
        Track track = TrackFactory.getInstance().getTrack(AudioSourceType.DLNA);
        track.setAudioSourceType(AudioSourceType.DLNA);
        track.setTitle(title);
        String artist = childText(e, "artist");
        // childText returns "" for a missing element, so one length check covers both a missing
        // and a blank artist before falling back to creator.
        track.setArtist(artist.length() > 0 ? artist : childText(e, "creator"));
        track.setAlbum(childText(e, "album"));
        return track;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? "" : e.getTextContent().trim();
    }

    /**
     * "H:MM:SS" or "H:MM:SS.fff" to milliseconds; 0 when absent or unreadable.
     */
    private static long parseDurationMs(String duration) {
        String[] parts = duration.split(":");
        // Any other shape gives 0, e.g. "03:25" splits into only 2 parts.
        if (parts.length != 3) {
            return 0;
        }
        try {
            // The seconds part is parsed as a double to keep fractions, e.g. "0:03:25.500" gives
            // 0*3600 + 3*60 + 25.5 = 205.5 s, rounded to 205500 ms.
            return Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
