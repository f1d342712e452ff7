/*
 * Turns JSON text returned by the TIDAL service into the app's models: sub-category lists, artist,
 * album and playlist models, playable Track objects, paging figures, a stream URL, error codes and
 * the subscription level, most of them packed into a TidalResponse. Each public parse method
 * builds a JSONObject or JSONArray from the string, reads paging through parsePaginationFields,
 * and passes each entry of the "items" array to a private builder that fills a field only when its
 * key is present. Track parsing shares two static fields: the parse method sets
 * sTidalTrackRequiredUIUpdate before calling getTrackFromJSON, which then builds a display model
 * in sTidalTrackUI that the caller collects right after each call. The public parse methods catch
 * JSON errors, log or print them and return whatever was filled so far; parseTidalError instead
 * lets JSONException reach its caller.
 */
package com.lordetro.captune.utilities;

import android.content.Context;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.tidal.TidalAlbumModel;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalCategoryModel;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalSubCategoryModel;
import com.lordetro.captune.model.bo.track.TidalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parse methods, plus two instance accessors that read and write the static
 * display model, so no state belongs to an instance.
 */
public class TidalJsonParser {

    private final static String TAG = "TidalJsonParser";

    /**
     * Set from their argument by parseTidalTracks and parseTidalTrackSearch and read by
     * getTrackFromJSON. parseTidalFavoriteTrack does not set it, so it runs with whatever value
     * the last of those two calls left, which is false until one of them has run.
     */
    private static boolean sTidalTrackRequiredUIUpdate;
    /**
     * Display model for the track most recently built by getTrackFromJSON while the flag above is
     * true. Each such call replaces it with a new object, so a caller must read it right after the
     * call and before the next one. Because both fields are static, every caller of the parser
     * shares them.
     */
    private static TidalCategoryDetailModel sTidalTrackUI;

    /**
     * Expects a top-level JSON array of sub-category objects rather than an object with "items".
     * Each element becomes a TidalSubCategoryModel holding name, path and image where present. If
     * the text is not a JSON array the list comes back empty; if an element is not an object, only
     * the elements before it are returned.
     */
    public static List<TidalCategoryModel> parseTidalSubCategoryModel(String result) {
        List<TidalCategoryModel> listTidalCategoryModel = new ArrayList<TidalCategoryModel>();
        try {
            JSONArray arrayResponse = new JSONArray(result);
            int length = arrayResponse.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = arrayResponse.getJSONObject(index);
                listTidalCategoryModel.add(getSubCategoryModelFromJSON(jsonObject));
            }
        } catch (JSONException e) {
            Logger.e(TAG + ": parseTidalSubCategoryModel()",
                    Logger.getStackTraceString(e));
        }
        return listTidalCategoryModel;
    }

    /**
     * Reads a paged response in which each "items" entry wraps the artist in an "item" object. An
     * entry without "item" throws and ends parsing, so the response keeps its paging fields but no
     * artist list is set on it.
     */
    public static TidalResponse parseTidalArtist(String tidalArtistContent) {
        List<TidalCategoryDetailModel> listTidalArtist = new ArrayList<TidalCategoryDetailModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseObject = new JSONObject(tidalArtistContent);
            parsePaginationFields(responseObject, tidalResponse);
            // Paging is read before the items, so a response that lacks "items" still carries its
            // limit, total and offset.
            JSONArray itemsArray = responseObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = itemsArray.getJSONObject(index);
                JSONObject itemObject = jsonObject.getJSONObject("item");
                listTidalArtist.add(getArtisModelFromJSON(itemObject));
            }
            tidalResponse.setListTidalArtist(listTidalArtist);
        } catch (JSONException e) {
            Logger.e(TAG + ": parseTidalSubCategoryModel()",
                    Logger.getStackTraceString(e));
        }
        return tidalResponse;
    }

    // Search- Start********************************************************************************************************
    public static TidalResponse parseTidalSearch(String tidalSearchContent, Context context) {
        // Merges the four sections of one search response by running each section parser on the
        // same text. Each section parser parses the string again and swallows its own errors, so a
        // missing "albums" section, for example, leaves only the album list and album total unset
        // while the other three sections are filled. The totalNumberOfItems of each section goes
        // into the matching per-type total, not the shared one.
        TidalResponse tidalResponse = new TidalResponse();
        try {
            // Parsed only to reject invalid JSON up front. If this throws, no section is parsed
            // and an empty response comes back.
            JSONObject responseObject = new JSONObject(tidalSearchContent);

            TidalResponse tidalArtistResponse = parseTidalArtistSearch(tidalSearchContent);
            tidalResponse.setListTidalArtist(tidalArtistResponse.getListTidalArtist());
            tidalResponse.setTotalNumberOfArtistItems(tidalArtistResponse.getTotalNumberOfItems());

            TidalResponse tidalAlbumResponse = parseTidalAlbumSearch(tidalSearchContent);
            tidalResponse.setListTidalAlbum(tidalAlbumResponse.getListTidalAlbum());
            tidalResponse.setTotalNumberOfAlbumItems(tidalAlbumResponse.getTotalNumberOfItems());

            TidalResponse tidalPlaylistResponse = parseTidalPlaylistSearch(tidalSearchContent, context);
            tidalResponse.setTidalPlayList(tidalPlaylistResponse.getTidalPlayList());
            tidalResponse.setTotalNumberOfPlaylistItems(tidalPlaylistResponse.getTotalNumberOfItems());

            // Passing true makes the track parser also build the display list that is copied
            // below. It also leaves the shared static flag true for any later track parse that
            // does not set it.
            TidalResponse tidalTrackResponse = parseTidalTrackSearch(tidalSearchContent, true);
            tidalResponse.setTidalTrackList(tidalTrackResponse.getTidalTrackList());
            tidalResponse.setListTidalTrack(tidalTrackResponse.getListTidalTrack());
            tidalResponse.setTotalNumberOfTrackItems(tidalTrackResponse.getTotalNumberOfItems());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tidalResponse;
    }

    /**
     * Reads the "artists" section of a search response, where each item is the artist object
     * itself and not wrapped in "item". Every exception is dropped without logging, and the
     * response keeps whatever was set before the failure.
     */
    public static TidalResponse parseTidalArtistSearch(String tidalArtistContent) {
        List<TidalCategoryDetailModel> listTidalArtist = new ArrayList<TidalCategoryDetailModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseObject = new JSONObject(tidalArtistContent);
            // A response without "artists" throws here, so the caller gets an empty response.
            JSONObject artistObject = responseObject.getJSONObject("artists");

            parsePaginationFields(artistObject, tidalResponse);
            JSONArray itemsArray = artistObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject itemObject = itemsArray.getJSONObject(index);
                TidalCategoryDetailModel tidalArtistModel = getArtisModelFromJSON(itemObject);
                tidalArtistModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST);
                listTidalArtist.add(tidalArtistModel);

            }
            tidalResponse.setListTidalArtist(listTidalArtist);
        } catch (Exception e) {
        }
        return tidalResponse;
    }

    /**
     * Same shape as the artist search, for the "albums" section. Each item goes through
     * getAlbumsFromJSON, so every album carries TYPE_TIDAL_ALBUM and a creator label.
     */
    public static TidalResponse parseTidalAlbumSearch(String tidalAlbumContent) {
        List<TidalAlbumModel> listTidalAlbum = new ArrayList<TidalAlbumModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseObject = new JSONObject(tidalAlbumContent);
            JSONObject albumObject = responseObject.getJSONObject("albums");

            parsePaginationFields(albumObject, tidalResponse);

            JSONArray itemsArray = albumObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = itemsArray.getJSONObject(index);
                listTidalAlbum.add(getAlbumsFromJSON(jsonObject));

            }
            tidalResponse.setListTidalAlbum(listTidalAlbum);
        } catch (Exception e) {
        }
        return tidalResponse;
    }

    /**
     * Reads the "playlists" section. The context is only passed on, so that getPlayListFromJSON
     * can compare creators with the stored user id and load the localized label.
     */
    public static TidalResponse parseTidalPlaylistSearch(String playListSearch, Context context) {
        TidalResponse tidalResponse = new TidalResponse();
        try {

            List<TidalPlaylistModel> listTidalPlaylist = new ArrayList<TidalPlaylistModel>();
            JSONObject responseObject = new JSONObject(playListSearch);

            JSONObject playlistObject = responseObject.getJSONObject("playlists");
            parsePaginationFields(playlistObject, tidalResponse);
            JSONArray itemsArray = playlistObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = itemsArray.getJSONObject(index);
                listTidalPlaylist.add(getPlayListFromJSON(jsonObject, context));
            }
            tidalResponse.setTidalPlayList(listTidalPlaylist);
        } catch (Exception e) {
        }
        return tidalResponse;
    }

    public static TidalResponse parseTidalTrackSearch(String tidalTrackContent, boolean tidalTrackRequiredUIUpdate) {
        // Reads the "tracks" section into Track objects and, when the flag is true, into a
        // parallel list of display models in the same order, one per track. Each display entry is
        // the sTidalTrackUI object that getTrackFromJSON has just created, so the add must come
        // directly after that call. With the flag false, the display list is never set on the
        // response.
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseObject = new JSONObject(tidalTrackContent);
            List<Track> listTidalTrack = new ArrayList<Track>();
            List<TidalCategoryDetailModel> listTidalTrackUi = new ArrayList<TidalCategoryDetailModel>();
            //if tidalTrackRequiredUIUpdate return true, it will collect all UI Information to bind with UI
            sTidalTrackRequiredUIUpdate = tidalTrackRequiredUIUpdate;
            JSONObject trackObject = responseObject.getJSONObject("tracks");

            parsePaginationFields(trackObject, tidalResponse);
            JSONArray itemsArray = trackObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = itemsArray.getJSONObject(index);
                // Builds the Track and, while the flag is true, replaces sTidalTrackUI. The next
                // two lines overwrite the category that getTrackFromJSON sets.
                Track track = getTrackFromJSON(jsonObject);
                track.setAudioSourceType(AudioSourceType.TIDAL);
                track.setCategoryType(MusicCategoryType.TYPE_TIDAL_TRACK);
                listTidalTrack.add(track);
                if (sTidalTrackRequiredUIUpdate) {
                    listTidalTrackUi.add(sTidalTrackUI);
                }
            }

            tidalResponse.setTidalTrackList(listTidalTrack);
            // Set only under the flag, so with a false flag the response's display list keeps
            // whatever value TidalResponse gave it when it was created.
            if (sTidalTrackRequiredUIUpdate) {
                tidalResponse.setListTidalTrack(listTidalTrackUi);
            }
        } catch (Exception e) {
        }

        return tidalResponse;
    }

    // Search- End********************************************************************************************************

    private static TidalCategoryDetailModel getArtisModelFromJSON(JSONObject jsonObject) {
        // Builds an artist model from one artist object. getString turns a numeric id into its
        // decimal text. When a picture id is present, its dashes are turned into slashes and the
        // result is placed inside the fixed image address with size 160x160, so "ab-cd-ef" becomes
        // the path segment "ab/cd/ef".
        TidalCategoryDetailModel tidalCategoryDetailModel = new TidalCategoryDetailModel();
        try {
            if (jsonObject.has("id")) {
                tidalCategoryDetailModel.setId(jsonObject.getString("id"));
            }
            if (jsonObject.has("name")) {
                tidalCategoryDetailModel.setName(jsonObject.getString("name"));
            }

            if (jsonObject.has("picture")) {
                String pictureId = jsonObject.getString("picture");
                String imagePath = pictureId.replace('-', '/');
                imagePath = "http://resources.tidal.com/images/" + imagePath + "/160x160.jpg";
                tidalCategoryDetailModel.setImageUrl(imagePath);
            }

            // Applied even when none of the optional keys exist. parseTidalArtistSearch sets the
            // same category again after this returns.
            tidalCategoryDetailModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST);

        } catch (JSONException e) {
            Logger.i(TAG + "getSubCategoryModelFromJSON()",
                    Logger.getStackTraceString(e));
        }
        return tidalCategoryDetailModel;
    }

    private static TidalSubCategoryModel getSubCategoryModelFromJSON(JSONObject jsonObject) {
        // Every field is optional, and a missing key leaves the model's default value.
        TidalSubCategoryModel tidalSubCategoryModel = new TidalSubCategoryModel();
        try {
            if (jsonObject.has("name")) {
                tidalSubCategoryModel.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("path")) {
                tidalSubCategoryModel.setPathName(jsonObject.getString("path"));
            }

            if (jsonObject.has("image")) {
                tidalSubCategoryModel.setImagePath(jsonObject.getString("image"));
            }
        } catch (JSONException e) {
            Logger.i(TAG + "getSubCategoryModelFromJSON()",
                    Logger.getStackTraceString(e));
        }
        return tidalSubCategoryModel;
    }

    /**
     * Reads a paged list whose items are playlist objects themselves. They keep the
     * TYPE_TIDAL_PLAYLIST category that getPlayListFromJSON sets. An item that is not an object
     * ends the loop and leaves the playlist list unset.
     */
    public static TidalResponse parseTidalPlaylistModel(String result, Context context) {
        List<TidalPlaylistModel> listTidalPlayList = new ArrayList<TidalPlaylistModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseJSONObject = new JSONObject(result);
            parsePaginationFields(responseJSONObject, tidalResponse);
            JSONArray itemsArray = responseJSONObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = itemsArray.getJSONObject(index);
                listTidalPlayList.add(getPlayListFromJSON(jsonObject, context));
            }
            tidalResponse.setTidalPlayList(listTidalPlayList);
        } catch (JSONException e) {
            Logger.i(TAG + ":parseTidalSubCategoryModel()",
                    Logger.getStackTraceString(e));
        }
        return tidalResponse;
    }

    /**
     * Favorite playlists arrive wrapped, each entry holding its playlist under "item". After the
     * model is built, its category is replaced with the favorite type, overriding the
     * TYPE_TIDAL_PLAYLIST that getPlayListFromJSON sets. An entry without "item" ends the loop
     * before the list is set.
     */
    public static TidalResponse parseTidalFavoritePlaylist(String result, Context context) {
        List<TidalPlaylistModel> listTidalPlayList = new ArrayList<TidalPlaylistModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseJSONObject = new JSONObject(result);
            parsePaginationFields(responseJSONObject, tidalResponse);
            JSONArray itemsArray = responseJSONObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject itemJSON = itemsArray.getJSONObject(index);
                TidalPlaylistModel playListModel = getPlayListFromJSON(itemJSON.getJSONObject("item"), context);
                playListModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_FAVORITE);
                listTidalPlayList.add(playListModel);
            }
            tidalResponse.setTidalPlayList(listTidalPlayList);
        } catch (JSONException e) {
            Logger.i(TAG + ":parseTidalSubCategoryModel()",
                    Logger.getStackTraceString(e));
        }
        return tidalResponse;
    }

    /**
     * User playlists are plain items. Each is given the user-playlist category after it is built,
     * replacing the builder's default.
     */
    public static TidalResponse parseTidalUserPlaylist(String result, Context context) {
        List<TidalPlaylistModel> listTidalPlayList = new ArrayList<TidalPlaylistModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseJSONObject = new JSONObject(result);
            parsePaginationFields(responseJSONObject, tidalResponse);
            JSONArray itemsArray = responseJSONObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = itemsArray.getJSONObject(index);
                TidalPlaylistModel playListModel = getPlayListFromJSON(jsonObject, context);
                playListModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER);
                listTidalPlayList.add(playListModel);
            }
            tidalResponse.setTidalPlayList(listTidalPlayList);
        } catch (JSONException e) {
            Logger.i(TAG + ":parseTidalSubCategoryModel()",
                    Logger.getStackTraceString(e));
        }
        return tidalResponse;
    }

    /**
     * Parses one playlist object instead of a paged list and returns it as a one-element list with
     * the user-playlist category. No paging is read. On invalid JSON, the list is never set on the
     * response.
     */
    public static TidalResponse parseNewlyCreatedTidalUserPlaylist(String result, Context context) {
        List<TidalPlaylistModel> listTidalPlayList = new ArrayList<TidalPlaylistModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject itemsArray = new JSONObject(result);

            TidalPlaylistModel playListModel = getPlayListFromJSON(itemsArray, context);
            playListModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER);

            listTidalPlayList.add(playListModel);
            tidalResponse.setTidalPlayList(listTidalPlayList);
        } catch (JSONException e) {
            Logger.i(TAG + ":parseNewlyCreatedTidalUserPlaylist()",
                    Logger.getStackTraceString(e));
        }
        return tidalResponse;
    }

    private static TidalPlaylistModel getPlayListFromJSON(JSONObject jsonObject, Context context) {
        // Builds a playlist model from one playlist object. The id comes from "uuid", and from
        // "id" only when "uuid" is absent. Duration is scaled by 1000, so 1800 becomes 1800000.
        // With no "creator" key, the creator label is left unset.
        TidalPlaylistModel tidalPlaylistModel = new TidalPlaylistModel();
        try {
            if (jsonObject.has("uuid")) {
                tidalPlaylistModel.setId(jsonObject.getString("uuid"));
            } else if (jsonObject.has("id")) {
                tidalPlaylistModel.setId(jsonObject.getString("id"));
            }
            if (jsonObject.has("title")) {
                tidalPlaylistModel.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("numberOfTracks")) {
                tidalPlaylistModel.setNumberOfTrack(jsonObject.getInt("numberOfTracks"));
            }
            if (jsonObject.has("duration")) {
                tidalPlaylistModel.setDuration(jsonObject.getLong("duration") * 1000);
            }
            if (jsonObject.has("image")) {
                tidalPlaylistModel.setImagePath(jsonObject.getString("image"));
            }
            // The creator label is chosen in this order: the localized "me" string when the
            // creator id equals the stored user id, then the creator's name, then the literal
            // "TIDAL".
            if (jsonObject.has("creator")) {
                JSONObject creatorObject = jsonObject.getJSONObject("creator");
                if (creatorObject.has("id")) {
                    // The comparison is between strings. getString turns a numeric creator id such
                    // as 12345 into "12345", so it can still match the stored id.
                    String userId = TidalUserPreference.getTidalUserID(context);
                    String creatorId = creatorObject.getString("id");
                    if (creatorId.equals(userId)) {
                        tidalPlaylistModel.setCreatedBy(context.getResources().getString(R.string.tidal_user_playlist_me));
                    } else if (creatorObject.has("name")) {
                        tidalPlaylistModel.setCreatedBy(creatorObject.getString("name"));
                    } else {
                        tidalPlaylistModel.setCreatedBy("TIDAL");
                    }
                } else if (creatorObject.has("name")) {
                    tidalPlaylistModel.setCreatedBy(creatorObject.getString("name"));
                } else {
                    tidalPlaylistModel.setCreatedBy("TIDAL");
                }
            }

            // Set last, so a caller that wants a different category must set it after this method
            // returns, as the favorite and user parsers do.
            tidalPlaylistModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_PLAYLIST);

        } catch (JSONException e) {
            Logger.e(TAG + "getPlayListFromJSON()", Logger.getStackTraceString(e));
        }
        return tidalPlaylistModel;
    }

    /**
     * Reads a paged list of track objects that are not wrapped in "item", and can also build the
     * display list. Unlike the search variant, this method always calls setListTidalTrack, so with
     * the flag false the response receives null for the display list.
     */
    public static TidalResponse parseTidalTracks(String tidalTrackContent, boolean tidalTrackRequiredUIUpdate) {
        List<Track> listTidalTrack = new ArrayList<Track>();
        TidalResponse tidalResponse = new TidalResponse();
        //if tidalTrackRequiredUIUpdate return true, it will collect all UI Information to bind with UI
        sTidalTrackRequiredUIUpdate = tidalTrackRequiredUIUpdate;
        // Stays null when display models are not wanted. The loop adds to it only under the same
        // condition, so the null value is never used there.
        List<TidalCategoryDetailModel> listTidalTrackUi = null;
        if (sTidalTrackRequiredUIUpdate) {
            listTidalTrackUi = new ArrayList<TidalCategoryDetailModel>();
        }
        try {
            JSONObject itemsArray = new JSONObject(tidalTrackContent);

            parsePaginationFields(itemsArray, tidalResponse);

            JSONArray newArray = itemsArray.getJSONArray("items");
            int length = newArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = newArray.getJSONObject(index);
                Track track = getTrackFromJSON(jsonObject);
                track.setAudioSourceType(AudioSourceType.TIDAL);
                track.setCategoryType(MusicCategoryType.TYPE_TIDAL_TRACK);
                listTidalTrack.add(track);
                if (tidalTrackRequiredUIUpdate) {
                    // Tests the argument rather than the static field. The two hold the same value
                    // here, because the field was set from the argument above.
                    listTidalTrackUi.add(sTidalTrackUI);
                }
            }
            tidalResponse.setTidalTrackList(listTidalTrack);
            tidalResponse.setListTidalTrack(listTidalTrackUi);
        } catch (JSONException e) {
            Logger.i(TAG + "parseTidalMoodsPlaylistTrack", Logger.getStackTraceString(e));
        }
        return tidalResponse;
    }

    /**
     * Builds one TidalTrack and, while the static flag is true, copies id, title, duration, image,
     * artist names and category into a new sTidalTrackUI. Keys are read in a fixed order inside
     * one try block, so a JSONException stops at that key and leaves every later field unset. For
     * example, an "album" without "cover" leaves the album title, preview image, artists, track
     * number, publish date and streamable flag unset.
     */
    private static Track getTrackFromJSON(JSONObject jsonObject) {
        Track track = new TidalTrack();

        // A new object per track keeps each display entry in the caller's list distinct. Reusing
        // one object would make every entry the same instance.
        if (sTidalTrackRequiredUIUpdate) {
            sTidalTrackUI = new TidalCategoryDetailModel();
        }

        try {
            // Every caller in this class replaces this category with a Tidal-specific one after
            // the method returns.
            track.setCategoryType(MusicCategoryType.TYPE_ALL_SONG);

            if (jsonObject.has("id")) {
                // Read as a long for the Track and stored as its decimal string in the display
                // model.
                long id = jsonObject.getLong("id");
                track.setId(id);
                if (sTidalTrackRequiredUIUpdate) {
                    sTidalTrackUI.setId(String.valueOf(id));
                }
            }
            if (jsonObject.has("title")) {
                String title = jsonObject.getString("title");
                track.setTitle(title);
                if (sTidalTrackRequiredUIUpdate) {
                    sTidalTrackUI.setTitle(title);
                }
            }

            if (jsonObject.has("duration")) {
                // Scaled by 1000 before it is stored in both models, so 215 becomes 215000.
                long duration = jsonObject.getLong("duration") * 1000;
                track.setSongDuration(duration);
                if (sTidalTrackRequiredUIUpdate) {
                    sTidalTrackUI.setDuration(duration);
                }
            }
            if (jsonObject.has("album")) {
                JSONObject albumObject = jsonObject.getJSONObject("album");
                // Once "album" exists, both "cover" and "title" must be present. A missing one
                // throws and ends the parse of this track here.
                String pictureId = albumObject.getString("cover");
                track.setAlbum(albumObject.getString("title"));
                // Dashes become slashes to form the image path. The fixed host prefix and a
                // 320x320 size are then added, larger than the 160x160 used for artists.
                String paictureURL = pictureId.replace('-', '/');
                paictureURL = "http://resources.tidal.com/images/" + paictureURL + "/320x320.jpg";
                track.setPreviewPath(paictureURL);
                if (sTidalTrackRequiredUIUpdate) {
                    sTidalTrackUI.setImageUrl(paictureURL);
                }
            }
            // An "artists" array takes precedence over a single "artist" object. Names are joined
            // with ", ", and the separator is added for each position even when an entry has no
            // name, so the entries A, (no name), C give "A, , C".
            if (jsonObject.has("artists")) {
                JSONArray jsonArray = jsonObject.getJSONArray("artists");
                int length = jsonArray.length();
                String artistNames = "";
                for (int index = 0; index < length; index++) {
                    JSONObject jsonArtistObject = jsonArray.getJSONObject(index);
                    if (jsonArtistObject.has("name")) {
                        artistNames += jsonArtistObject.getString("name");
                    }
                    if (index != length - 1) {
                        artistNames += ", ";
                    }
                }
                track.setArtist(artistNames);
                if (sTidalTrackRequiredUIUpdate) {
                    sTidalTrackUI.setCreatedBy(artistNames);
                }

            } else if (jsonObject.has("artist")) {
                // Used only when there is no "artists" array. If this object has no name, the
                // artist stays unset.
                JSONObject artistObject = jsonObject.getJSONObject("artist");
                if (artistObject.has("name")) {
                    String artistName = artistObject.getString("name");
                    track.setArtist(artistName);
                    if (sTidalTrackRequiredUIUpdate) {
                        sTidalTrackUI.setCreatedBy(artistName);
                    }
                }
            }

            if (jsonObject.has("trackNumber")) {
                // Read with getString, so a numeric track number is stored as its decimal text.
                track.setTrackNumber(jsonObject.getString("trackNumber"));
            }
            if (jsonObject.has("copyright")) {
                track.setPublishDate(jsonObject.getString("copyright"));
            }

            // Both default to false, so a track that lacks either key is marked as not streamable.
            boolean allowStreaming = false;
            boolean streamReady = false;

            if (jsonObject.has("allowStreaming")) {
                allowStreaming = jsonObject.getBoolean("allowStreaming");
            }
            if (jsonObject.has("streamReady")) {
                streamReady = jsonObject.getBoolean("streamReady");
            }

            // A track is streamable only when both flags are true. For example, allowStreaming
            // true with streamReady false gives false.
            boolean streamable = allowStreaming && streamReady;
            track.setStreamable(streamable);

            if (sTidalTrackRequiredUIUpdate) {
                sTidalTrackUI.setCategoryType(MusicCategoryType.TYPE_TIDAL_TRACK);
            }

        } catch (JSONException e) {
            Logger.e(TAG + "getTrackFromJSON", Logger.getStackTraceString(e));
        }

        return track;
    }

    /**
     * Returns the "url" value of a stream response. It returns null when the key is missing or the
     * text is not a JSON object, so callers must handle null.
     */
    public static String parseStreamUrl(String streamURLResponce) {

        String streamURL = null;
        try {
            JSONObject itemsArray = new JSONObject(streamURLResponce);
            if (itemsArray.has("url")) {
                streamURL = itemsArray.getString("url");
            }

        } catch (JSONException e) {
            Logger.i(TAG + "parseStreamUrl()", Logger.getStackTraceString(e));
        }

        return streamURL;
    }

    /**
     * Paged list of album objects that are not wrapped in "item". Each is built by
     * getAlbumsFromJSON and keeps the default album category.
     */
    public static TidalResponse parseTidalAlbumModel(String result) {
        List<TidalAlbumModel> listTidalAlbum = new ArrayList<TidalAlbumModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseJSONObject = new JSONObject(result);
            parsePaginationFields(responseJSONObject, tidalResponse);
            JSONArray itemsArray = responseJSONObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = itemsArray.getJSONObject(index);
                listTidalAlbum.add(getAlbumsFromJSON(jsonObject));
            }
            tidalResponse.setListTidalAlbum(listTidalAlbum);
        } catch (JSONException e) {
            Logger.i(TAG + "parseTidalAlbumModel()", Logger.getStackTraceString(e));
        }

        return tidalResponse;
    }

    /**
     * Builds one flat list of header and entry rows from a JSON array of category objects. It
     * scans the array three times, for playlists, then albums, then tracks, so all playlist rows
     * come before album rows, and album rows come before track rows. Each pass looks only at fixed
     * array positions, and each element's own flag decides whether it adds a row. Every element
     * needs all three boolean keys: a missing key throws and ends all remaining scanning.
     */
    public static TidalResponse parseTidalWhatsNewCategories(String result, Context context) {
        TidalResponse tidalResponse = new TidalResponse();
        ArrayList<TidalCategoryDetailModel> listTidalCategoryDetailModel = new ArrayList<TidalCategoryDetailModel>();
        TidalPlaylistModel playListModel = new TidalPlaylistModel();
        try {
            JSONArray jsonObjectWhatsNew = new JSONArray(result);

            // Every element is read in this pass, not only the positions tested below, so each
            // element's "hasPlaylists" key must exist.
            for (int yy = 0; yy < jsonObjectWhatsNew.length(); yy++) {

                JSONObject jsonTemp = null;
                jsonTemp = jsonObjectWhatsNew.getJSONObject(yy);
                boolean has_playlist = jsonTemp.getBoolean("hasPlaylists");

                // The header depends only on element 0's flag. If element 0 lacks the flag, later
                // playlist entries are still added, but without a header before them.
                if (has_playlist && yy == 0) {            //for header
                    TidalCategoryDetailModel tidalCategoryDetailModelPlay = new TidalCategoryDetailModel();
                    // A header row is a bare model that holds only the localized label and the
                    // header category.
                    setCategoryHeaderlist(listTidalCategoryDetailModel, tidalCategoryDetailModelPlay, context.getResources().getString(R.string.tidal_category_play));
                }

                if (has_playlist && yy == 0) {
                    // Playlist rows use TidalPlaylistModel, album rows use TidalAlbumModel and
                    // track rows use the base class. Here "name" and "path" are required, and a
                    // missing one throws.
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalPlaylistModel();
                    String name = jsonTemp.getString("name");

                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    // setCategorylist replaces this title with the name, so the path remains only
                    // as the id.
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_PLAYLIST, path);
                }
                if (has_playlist && yy == 1) {
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalPlaylistModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_PLAYLIST, path);

                }

                if (has_playlist && yy == 3) {
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalPlaylistModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_PLAYLIST, path);

                }
                if (has_playlist && yy == 4) {

                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalPlaylistModel();
                    String name = jsonTemp.getString("name");

                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_PLAYLIST, path);

                }

            }

            // Second pass, adding album rows after all playlist rows. Its header uses the
            // local-library albums label.
            for (int yy = 0; yy < jsonObjectWhatsNew.length(); yy++) {
                JSONObject jsonTemp = null;
                jsonTemp = jsonObjectWhatsNew.getJSONObject(yy);
                boolean has_albums = jsonTemp.getBoolean("hasAlbums");

                // As in the first pass, this header depends only on element 0's "hasAlbums".
                if (has_albums && yy == 0) {            //for header

                    setCategoryHeaderlist(listTidalCategoryDetailModel, new TidalCategoryDetailModel(), context.getResources().getString(R.string.local_lib_albums));

                }

                if (has_albums && yy == 0) {

                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalAlbumModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_ALBUM, path);

                }

                if (has_albums && yy == 1) {

                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalAlbumModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_ALBUM, path);

                }

                if (has_albums && yy == 2) {
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalAlbumModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_ALBUM, path);

                }
                if (has_albums && yy == 3) {

                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalAlbumModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_ALBUM, path);

                }
            }

            // Third pass, adding track rows as plain TidalCategoryDetailModel objects after all
            // album rows.
            for (int yy = 0; yy < jsonObjectWhatsNew.length(); yy++) {
                JSONObject jsonTemp = null;
                jsonTemp = jsonObjectWhatsNew.getJSONObject(yy);

                boolean has_tracks = jsonTemp.getBoolean("hasTracks");

                if (has_tracks && yy == 0) {            //for header
                    setCategoryHeaderlist(listTidalCategoryDetailModel, new TidalCategoryDetailModel(), context.getResources().getString(R.string.tidal_tracks_header));

                }

                if (has_tracks && yy == 0) {
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalCategoryDetailModel();

                    String name = jsonTemp.getString("name");

                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_TRACK, path);
                }

                if (has_tracks && yy == 1) {
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalCategoryDetailModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_TRACK, path);
                }
                if (has_tracks && yy == 2) {
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalCategoryDetailModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_TRACK, path);

                }
                if (has_tracks && yy == 3) {
                    TidalCategoryDetailModel tidalCategoryDetailModel = new TidalCategoryDetailModel();
                    String name = jsonTemp.getString("name");
                    tidalCategoryDetailModel.setName(name);
                    String path = jsonTemp.getString("path");
                    tidalCategoryDetailModel.setTitle(path);
                    setCategorylist(listTidalCategoryDetailModel, tidalCategoryDetailModel, name, MusicCategoryType.TYPE_TIDAL_TRACK, path);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the catch, so a partial list still reaches the caller when a JSON error
        // stops the scan.
        tidalResponse.setTidalCategoryDetailModel(listTidalCategoryDetailModel);
        return tidalResponse;
    }

    /**
     * Appends a header row whose title is the given label and whose category marks it as a header.
     * All other fields keep their defaults.
     */
    private static void setCategoryHeaderlist(ArrayList<TidalCategoryDetailModel> listTidalCategoryDetailModel, TidalCategoryDetailModel tidalCategoryDetailModel, String header) {

        tidalCategoryDetailModel.setTitle(header);
        tidalCategoryDetailModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_HEADER);
        listTidalCategoryDetailModel.add(tidalCategoryDetailModel);
    }

    /**
     * Appends an entry row, storing the path as the id and the name as the title. This replaces
     * any title the caller set earlier.
     */
    private static void setCategorylist(ArrayList<TidalCategoryDetailModel> listTidalCategoryDetailModel, TidalCategoryDetailModel tidalCategoryDetailModel, String name, MusicCategoryType type, String path) {

        tidalCategoryDetailModel.setId(path);
        tidalCategoryDetailModel.setTitle(name);
        tidalCategoryDetailModel.setCategoryType(type);
        listTidalCategoryDetailModel.add(tidalCategoryDetailModel);
    }

    /**
     * Favorite albums arrive wrapped under "item" in each entry. After building, each album gets
     * the my-music album category. A missing "item" ends the loop and leaves the album list unset,
     * although the paging fields are already filled.
     */
    public static TidalResponse parseTidalFavoriteAlbums(String result) {
        List<TidalAlbumModel> listTidalAlbum = new ArrayList<TidalAlbumModel>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseJSONObject = new JSONObject(result);

            parsePaginationFields(responseJSONObject, tidalResponse);

            JSONArray itemsArray = responseJSONObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObjectItem = itemsArray.getJSONObject(index);

                JSONObject jsonObject = jsonObjectItem.getJSONObject("item");

                TidalAlbumModel albums = getAlbumsFromJSON(jsonObject);
                albums.setCategoryType(MusicCategoryType.TYPE_TIDAL_MY_MUSIC_ALBUM);

                listTidalAlbum.add(albums);
            }
            tidalResponse.setListTidalAlbum(listTidalAlbum);

        } catch (JSONException e) {
            Logger.i(TAG + "parseTidalAlbumModel()", Logger.getStackTraceString(e));
        }

        return tidalResponse;
    }

    /**
     * Used by getAlbumsFromJSON for the title, track count and duration; duration is scaled by
     * 1000, so 2400 becomes 2400000. It throws instead of catching, so a failure here falls to the
     * caller's try block and skips the caller's later fields.
     */
    private static void parseCommonFields(JSONObject jsonObject, TidalCategoryDetailModel albums) throws JSONException {
        if (jsonObject.has("title")) {
            albums.setTitle(jsonObject.getString("title"));
        }
        if (jsonObject.has("numberOfTracks")) {
            albums.setNumberOfTrack(jsonObject.getInt("numberOfTracks"));
        }
        if (jsonObject.has("duration")) {
            albums.setDuration(jsonObject.getLong("duration") * 1000);
        }
    }

    private static TidalAlbumModel getAlbumsFromJSON(JSONObject jsonObject) {
        // Builds an album model from one album object. When the model is built without error,
        // getAlbumsFromJSON always sets a creator label and the default album category.
        TidalAlbumModel albums = new TidalAlbumModel();

        try {

            if (jsonObject.has("id")) {
                albums.setId(jsonObject.getString("id"));
            }

            // Runs after the id, so a failure in the shared fields still leaves the id set, but
            // leaves cover, creator and category unset.
            parseCommonFields(jsonObject, albums);

            if (jsonObject.has("cover")) {
                // The cover id is stored as given, without the dash-to-slash conversion and
                // address building used for track and artist images.
                albums.setImagePath(jsonObject.getString("cover"));
            }

            // The creator label comes from a single "artist" object's name, else from the joined
            // "artists" array, else from the literal "TIDAL". An "artist" object without a name
            // also gives "TIDAL". Unlike track parsing, the single object is checked before the
            // array.
            if (jsonObject.has("artist")) {
                JSONObject jsonObjectTide = jsonObject
                        .getJSONObject("artist");
                if (jsonObjectTide.has("name")) {
                    String name = jsonObjectTide.getString("name");
                    albums.setCreatedBy(name);
                } else {
                    albums.setCreatedBy("TIDAL");
                }
            } else if (jsonObject.has("artists")) {
                // Names are joined with ", " by position, as in track parsing, so an entry with no
                // name still adds a separator.
                JSONArray artistsListArray = jsonObject.getJSONArray("artists");
                int length = artistsListArray.length();

                String artistNames = "";
                for (int index = 0; index < length; index++) {
                    JSONObject artistsJsonObject = artistsListArray.getJSONObject(index);
                    if (artistsJsonObject.has("name")) {
                        artistNames += artistsJsonObject.getString("name");
                    }
                    if (index != length - 1) {
                        artistNames += ", ";
                    }
                }
                albums.setCreatedBy(artistNames);

            } else {
                albums.setCreatedBy("TIDAL");
            }

            // Favorite album parsing overwrites this category after the method returns.
            albums.setCategoryType(MusicCategoryType.TYPE_TIDAL_ALBUM);

        } catch (JSONException e) {
            Logger.e("getMoodsPlaysListFromJSON",
                    Logger.getStackTraceString(e));
        }

        return albums;
    }

    /**
     * Copies limit, totalNumberOfItems and offset when present, in that order. All three share one
     * try block, so a value that cannot be read as an int stops the rest; for example, a bad limit
     * leaves total and offset unset. Callers pass the object that directly holds these keys, which
     * for search results is the section object.
     */
    public static void parsePaginationFields(JSONObject responseJSONObject, TidalResponse tidalResponse) {
        try {
            if (responseJSONObject.has("limit")) {
                tidalResponse.setLimit(responseJSONObject.getInt("limit"));
            }
            if (responseJSONObject.has("totalNumberOfItems")) {
                tidalResponse.setTotalNumberOfItems(responseJSONObject.getInt("totalNumberOfItems"));
            }
            if (responseJSONObject.has("offset")) {
                tidalResponse.setOffset(responseJSONObject.getInt("offset"));
            }
        } catch (JSONException e) {
            Logger.i(TAG + ": parseTidalPaginationFields()",
                    Logger.getStackTraceString(e));
        }
    }

    //*******************************************************************************************************************Error********************************************************************************************
    public static TidalResponse parseTidalError(String result) throws JSONException {
        // Reads an error body's status and subStatus as ints when present. Invalid JSON reaches
        // the caller as a JSONException, because this is the one parse method here that does not
        // catch it.
        TidalResponse tidalResponse = new TidalResponse();
        JSONObject responseObject = new JSONObject(result);

        if (responseObject.has("status")) {
            tidalResponse.setStatus(responseObject.getInt("status"));
        }

        if (responseObject.has("subStatus")) {
            tidalResponse.setSubStatus(responseObject.getInt("subStatus"));

        }
        return tidalResponse;

    }
//*******************************************************************************************************************Error********************************************************************************************

    public static TidalResponse parseTidalFavoriteTrack(String result) {
        // Favorite tracks arrive wrapped under "item" and get the my-music track category. This
        // method does not set the static flag. If the last track parse left it true,
        // getTrackFromJSON still builds display models, this method never collects them, and
        // sTidalTrackUI ends up holding the model of the last favorite track.
        List<Track> listTidalTrack = new ArrayList<Track>();
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject responseJSONObject = new JSONObject(result);

            parsePaginationFields(responseJSONObject, tidalResponse);

            JSONArray itemsArray = responseJSONObject.getJSONArray("items");
            int length = itemsArray.length();
            for (int index = 0; index < length; index++) {
                JSONObject jsonObjectItem = itemsArray.getJSONObject(index);

                JSONObject jsonObject = jsonObjectItem.getJSONObject("item");

                Track track = getTrackFromJSON(jsonObject);
                track.setAudioSourceType(AudioSourceType.TIDAL);
                track.setCategoryType(MusicCategoryType.TYPE_TIDAL_MY_MUSIC_TRACK);

                listTidalTrack.add(track);
            }

            tidalResponse.setTidalTrackList(listTidalTrack);

        } catch (JSONException e) {
            Logger.i(TAG + "parseTidalMoodsPlaylistTrack", Logger.getStackTraceString(e));
        }
        return tidalResponse;
    }

    /**
     * Stores "highestSoundQuality" as the subscription type. If the key is missing, getString
     * throws, the error is logged and the type stays unset.
     */
    public static TidalResponse parseUserSubscription(String subscriptionContent) {
        TidalResponse tidalResponse = new TidalResponse();
        try {
            JSONObject jsonObject = new JSONObject(subscriptionContent);
            tidalResponse.setSubscriptionType(jsonObject.getString("highestSoundQuality"));
        } catch (JSONException e) {
            Logger.i(TAG + "parseTidalMoodsPlaylistTrack", Logger.getStackTraceString(e));
        }

        return tidalResponse;
    }

    /**
     * Instance accessor for the static display model, so every instance sees the same object. The
     * next track parse with the flag true replaces it.
     */
    public TidalCategoryDetailModel getTidalTrack() {
        return sTidalTrackUI;
    }

    /**
     * Replaces the shared display model for every caller. The next getTrackFromJSON call with the
     * flag true overwrites this value.
     */
    public void setTidalTrack(TidalCategoryDetailModel tidalTrackUI) {
        TidalJsonParser.sTidalTrackUI = tidalTrackUI;
    }
}
