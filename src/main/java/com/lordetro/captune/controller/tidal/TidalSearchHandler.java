/*
 * Runs one TIDAL search over playlists, albums, artists and tracks through TidalsAsyncTask and
 * turns the response into a flat list with header rows for the view. searchTidalAllCategories
 * starts the task with mOnSearchCompleteCallback. On a successful response the callback stores the
 * playable tracks in the static sTrackList, builds the list with prepareSearchList and hands it to
 * the ITidalSearchInterface. Two static helpers act on a tapped result: one routes it to the
 * category click listener, the other queues tracks in the player service. cancelSearchTask stops
 * the task started last.
 */
package com.lordetro.captune.controller.tidal;

import android.app.Activity;
import android.content.Context;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.tidal.ITidalCategoryClickListener;
import com.lordetro.captune.view.audiosource.tidal.ITidalSearchInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Implementation for Tidal Category
 *
 */
public class TidalSearchHandler {

    /**
     * All four categories go out as one comma-separated request, so a single response fills every
     * section.
     */
    private static final String SEARCH_TYPES = "PLAYLISTS,ALBUMS,ARTISTS,TRACKS";

    private ITidalSearchInterface mSearchCallback;
    private TidalsAsyncTask mSearchTask;
    private Context mContext;
    /**
     * Static, so it is shared by every handler; each successful search overwrites it, and it stays
     * null until one succeeds.
     */
    private static List<Track> sTrackList;

    public TidalSearchHandler(ITidalSearchInterface searchInterface, Context context) {
        mSearchCallback = searchInterface;
        mContext = context;
    }

    /**
     * Returns null before any search has succeeded.
     */
    public static List<Track> getTrackList() {
        return sTrackList;
    }

    /**
     * Method handles the callback for the selected search category
     */
    public static void handleTidalSearchCallBack(TidalCategoryDetailModel model,
            ITidalCategoryClickListener onTidalCategoryClickListener) {
        // Only playlist, album and artist items open a detail view; headers, tracks and any other
        // type fall to default and do nothing.
        switch (model.getCategoryType()) {
            case TYPE_TIDAL_PLAYLIST:
                onTidalCategoryClickListener.onTidalDetailCategoryClick(MusicCategoryType.TYPE_TIDAL_PLAYLIST, false,
                        model, true);
                break;
            case TYPE_TIDAL_ALBUM:
                onTidalCategoryClickListener.onTidalDetailCategoryClick(MusicCategoryType.TYPE_TIDAL_ALBUM, false, model,
                        true);
                break;
            case TYPE_TIDAL_ARTIST:
                onTidalCategoryClickListener.onTidalDetailCategoryClick(MusicCategoryType.TYPE_TIDAL_ARTIST, false,
                        model, true);
                break;
            default:
                break;
        }
    }

    /**
     * Play the selected search track from Captune search
     */
    public static void playSearchTracks(TidalCategoryDetailModel selectedModel, Activity activityContext,
            List<Track> trackList) {
        // indexOf gives -1 when the converted track is not in trackList, and that value is passed
        // to the player unchanged.
        final Track track = TidalUtils.getTrackFromCategoryModel(selectedModel);
        int index = trackList.indexOf(track);
        // The activity must be a BaseActivity, or this cast throws ClassCastException.
        PlayerControllerService playerControllerService = ((BaseActivity) activityContext).getPlayerService();
        // With no player service available, the tap is ignored: nothing is queued and the mode and
        // profile stay unchanged.
        if (playerControllerService != null) {
            // trackList must really be an ArrayList; another List type makes this cast throw.
            playerControllerService.addTracksToCurrentPlaylist((ArrayList<Track>) trackList, index, true);
            // The playlist mode and the sound profile check run only after the tracks are queued.
            ContextMenuHelper.setPlaylistMode(activityContext, PlaylistMode.CONTENT_MODE, null);
            SoundProfilesHelper.checkForActiveProfile(activityContext);
        }
    }

    /**
     * Get all the categories of the search results
     */
    public void searchTidalAllCategories(String queryString, int limit) {
        mSearchTask = new TidalsAsyncTask(mOnSearchCompleteCallback, mContext);
        // The progress bar is turned off, so the task shows no progress bar of its own for search.
        mSearchTask.setProgressBarVisibilty(false);
        // Always asks for the first page of results.
        int offset = 0;
        mSearchTask.getTidalSearchResult(SEARCH_TYPES, queryString, limit, offset);
    }

    /**
     * Prepare the result according to the display
     */
    private ArrayList<TidalCategoryDetailModel> prepareSearchList(List<TidalPlaylistModel> playList,
            List<TidalAlbumModel> trackListResponse, List<TidalCategoryDetailModel> tidalClickableTrackList,
            List<TidalCategoryDetailModel> artistListResponse, int totalNumberOfAlbumItems,
            int totalNumberOfArtistItems, int totalNumberOfPlaylistItems, int totalNumberOfTrackItems) {

        // Despite its name, this collects every section, not only tracks. The order is albums,
        // playlists, artists, then tracks, and a section appears only when its list is non-null
        // and non-empty.
        ArrayList<TidalCategoryDetailModel> trackList = new ArrayList<TidalCategoryDetailModel>();

        // prepare album list
        if (trackListResponse != null && trackListResponse.size() > 0) {
            TidalAlbumModel tidalAlbumHeaderModel = new TidalAlbumModel();
            tidalAlbumHeaderModel.setTitle(mContext.getResources().getString(R.string.local_lib_albums));
            tidalAlbumHeaderModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_ALBUM_HEADER);
            // A total of 3 turns "show more" off, while 4 leaves the flag at the model's default,
            // whatever TidalAlbumModel sets.
            if (totalNumberOfAlbumItems <= 3) {
                tidalAlbumHeaderModel.setShowMoreOption(false);
            }
            trackList.add(tidalAlbumHeaderModel);
            trackList.addAll(trackListResponse);
        }

        // prepare play list
        if (playList != null && playList.size() > 0) {
            TidalPlaylistModel tidalPlaylistHeaderModel = new TidalPlaylistModel();
            tidalPlaylistHeaderModel.setTitle(mContext.getResources().getString(R.string.tidal_category_play));
            tidalPlaylistHeaderModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_PLAYLIST_HEADER);
            if (totalNumberOfPlaylistItems <= 3) {
                tidalPlaylistHeaderModel.setShowMoreOption(false);
            }
            trackList.add(tidalPlaylistHeaderModel);
            trackList.addAll(playList);
        }

        // prepare artist list
        if (artistListResponse != null && artistListResponse.size() > 0) {
            TidalCategoryDetailModel artistHeaderModel = new TidalCategoryDetailModel();
            artistHeaderModel.setTitle(mContext.getResources().getString(R.string.local_lib_artists));
            artistHeaderModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_ARTIST_HEADER);
            if (totalNumberOfArtistItems <= 3) {
                artistHeaderModel.setShowMoreOption(false);
            }
            trackList.add(artistHeaderModel);
            trackList.addAll(artistListResponse);
        }

        // prepare clickable track list
        if (tidalClickableTrackList != null && tidalClickableTrackList.size() > 0) {
            TidalCategoryDetailModel trackListHeaderModel = new TidalCategoryDetailModel();
            trackListHeaderModel.setTitle(mContext.getResources().getString(R.string.tidal_tracks_header));
            // The tracks section reuses the genre track header type.
            trackListHeaderModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_GENRE_TRACK_HEADER);
            if (totalNumberOfTrackItems <= 3) {
                trackListHeaderModel.setShowMoreOption(false);
            }
            trackList.add(trackListHeaderModel);
            trackList.addAll(tidalClickableTrackList);
        }

        return trackList;
    }

    private TidalsAsyncTask.IOnTidalAsyncComplete mOnSearchCompleteCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse response) {
            // A failed response produces no callback, so the view keeps whatever it showed before.
            if (response.isSuccess()) {
                List<TidalPlaylistModel> playList = response.getTidalPlayList();
                List<TidalAlbumModel> trackListResponse = response.getListTidalAlbum();
                List<TidalCategoryDetailModel> tidalClickableTrackList = response.getListTidalTrack();
                List<TidalCategoryDetailModel> artistListResponse = response.getListTidalArtist();
                // Set before the list is built, so getTrackList matches the results delivered just
                // below.
                sTrackList = response.getTidalTrackList();
                int totalNumberOfAlbumItems = response.getTotalNumberOfAlbumItems();
                int totalNumberOfArtistItems = response.getTotalNumberOfArtistItems();
                int totalNumberOfPlaylistItems = response.getTotalNumberOfPlaylistItems();
                int totalNumberOfTrackItems = response.getTotalNumberOfTrackItems();

                ArrayList<TidalCategoryDetailModel> searchList = prepareSearchList(playList, trackListResponse,
                        tidalClickableTrackList, artistListResponse, totalNumberOfAlbumItems, totalNumberOfArtistItems,
                        totalNumberOfPlaylistItems, totalNumberOfTrackItems);

                mSearchCallback.onSearchCompletion(searchList);
            }
        }
    };

    /**
     * Cancels only when a task exists and is not already cancelled; the two log lines just record
     * which branch ran.
     */
    public void cancelSearchTask() {
        if (mSearchTask != null && !mSearchTask.isCancelled()) {
            Logger.e("SearchHandler", "cancelSearchTask");
            mSearchTask.cancel(true);
        } else {
            Logger.e("SearchHandler", "cancelSearchTask-not");
        }
    }
}
