/*
 * Lets the user choose a playlist and adds one track or a list of tracks to it, either a local
 * playlist or a Tidal playlist. onCreate calls manageTracks, which reads the intent extras into
 * mTrack or mTrackList; a Tidal track list arrives later through onTaskCompletion. It then calls
 * initFragment, which shows a Tidal playlist fragment for AddType 4 or 5 and a local category
 * fragment otherwise. A local pick returns through onAudioSourceDetailsClick, which writes through
 * PlaylistHelper. A Tidal pick, or a newly created Tidal playlist, first gets an ETag and then
 * calls addTrackToTidalPlaylist to send the track ids. In every add path a non-null mTrack wins
 * over mTrackList.
 */
package com.lordetro.captune.view.audiosource;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.tidal.ITidalTracklistListener;
import com.lordetro.captune.view.audiosource.tidal.TidalMyMusicPlaylistFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayListSourcesActivity extends BaseActivity implements
        TidalsAsyncTask.IOnTidalAsyncComplete, MusicCategoryFragment.AudioSourceDetailsListener,
        ITidalTracklistListener {

    /**
     * Single track to add; set by manageTracks for AddType 1 and 4.
     */
    private Track mTrack;

    /**
     * Tracks to add. The Tidal and folder paths fill this from callbacks, so it can still be null
     * when the user picks a playlist.
     */
    private List<Track> mTrackList;

    /**
     * Always a MusicLibraryAudioSource, set in manageTracks. It queries local tracks and is handed
     * to the category fragment as "category_name".
     */
    private IAudioSource mSourceType;

    /**
     * AddType extra, or 0 when the extra is absent. 1 and 4 carry one track, 2 carries a list or
     * the now-playing queue, and any other value loads a category. 4 and 5 route the pick and
     * new-playlist creation to Tidal.
     */
    private int mAddType;

    /**
     * The toast currently showing; cancelToastMessage cancels it before each new toast and in
     * onPause, so messages don't queue up.
     */
    public Toast mToastMessage;

    /**
     * Id of the Tidal playlist to add to. onTidalPlayListClick or the create callback must set it
     * before addTrackToTidalPlaylist reads it.
     */
    private String mSelectedPlaylist;

    /**
     * Kept as a field because the ETag callback reads the response headers from this same task
     * object.
     */
    private TidalsAsyncTask mGetETagTask;

    private TidalsAsyncTask mCreateNewPlaylistTask;

    /**
     * Last step of the Tidal add. On success it returns RESULT_OK and closes. On failure it shows
     * a dialog whose OK button closes with result 1 when a single track was being added and 0
     * otherwise.
     */
    private TidalsAsyncTask.IOnTidalAsyncComplete mAddTracksToPlaylistCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse mTidalResponse) {
            if (mTidalResponse != null && mTidalResponse.isSuccess()) {
                setResult(RESULT_OK);
                finish();

            } else {
                AppUtils.showAlert(new CustomAlertDialog(
                        R.string.tidal_nw_error_title,
                        R.string.tidal_error_add_to_palylist_,
                        PlayListSourcesActivity.this,
                        R.string.fw_dialog_ok_btn, 0, false, null, null) {

                    @Override
                    public void alertNegativeBtnClickListener() {

                    }

                    @Override
                    public boolean alertPositiveBtnClickListener() {
                        if(mTrack != null) {
                            PlayListSourcesActivity.this.setResult(1);
                        } else {
                            PlayListSourcesActivity.this.setResult(0);
                        }
                        PlayListSourcesActivity.this.finish();
                        return true;
                    }

                });
            }
        }
    };
    /**
     * Runs after the ETag request for an existing Tidal playlist. The ETag read from the headers
     * is passed into the add request.
     */
    private TidalsAsyncTask.IOnTidalAsyncComplete mETagPlaylistCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse mTidalResponse) {
            if (mTidalResponse != null && mTidalResponse.isSuccess()) {
                // This only works if mGetETagTask is the task that produced this response, which
                // holds because onTidalPlayListClick assigns it before starting.
                String eTagString = mGetETagTask.getETagFromHeaders();
                addTrackToTidalPlaylist(eTagString);

            } else {
                // No alert once the activity is finishing. A null response is reported with
                // sub-status 999.
                if (!isFinishing()) {
                    AppUtils.showAlert(
                            R.string.tidal_nw_error_title,
                            TidalUtils
                                    .getErrorMesssage(mTidalResponse != null ? mTidalResponse
                                            .getSubStatus() : 999),
                            R.string.fw_dialog_ok_btn,
                            PlayListSourcesActivity.this);
                }
            }
        }

    };

    /**
     * Runs after a new Tidal playlist is created. It takes the playlist's id and the ETag from
     * this response and goes straight on to adding the tracks.
     */
    private TidalsAsyncTask.IOnTidalAsyncComplete mCreateNewPlaylistCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

        @Override
        public void onTaskCompletion(TidalResponse mTidalResponse) {
            if (mTidalResponse != null && mTidalResponse.isSuccess()) {
                String eTagString = mCreateNewPlaylistTask.getETagFromHeaders();
                // The cast assumes the first entry of the returned playlist list is the newly
                // created playlist, as a TidalPlaylistModel.
                TidalPlaylistModel playlistModel = (TidalPlaylistModel) mTidalResponse
                        .getTidalPlayList().get(0);
                // Must be set before addTrackToTidalPlaylist, which sends the request to
                // mSelectedPlaylist.
                mSelectedPlaylist = playlistModel.getId();
                addTrackToTidalPlaylist(eTagString);

            } else {
                if (!isFinishing()) {
                    AppUtils.showAlert(
                            R.string.tidal_nw_error_title,
                            TidalUtils
                                    .getErrorMesssage(mTidalResponse != null ? mTidalResponse
                                            .getSubStatus() : 999),
                            R.string.fw_dialog_ok_btn,
                            PlayListSourcesActivity.this);
                }
            }
        }

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_playlistsources);

        final ImageView addNewPlaylist = (ImageView) findViewById(R.id.img_add_playlist);
        AppUtils.setActiveFilter(addNewPlaylist);
        ImageView cancelImage = (ImageView) findViewById(R.id.img_cancel);
        AppUtils.setActiveFilter(cancelImage);

        addNewPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A single track is wrapped into a one-element list so addToNewPlaylist always
                // receives a list. This replaces any earlier mTrackList.
                if (mTrack != null) {
                    mTrackList = new ArrayList<Track>(1);
                    mTrackList.add(mTrack);
                }
                addToNewPlaylist(PlayListSourcesActivity.this, mTrackList);
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Must run before initFragment, which picks the fragment from the mAddType set here. It
        // runs on every creation, so track data is reloaded after recreation.
        manageTracks();

        // After recreation the FragmentManager restores the existing fragment, so adding another
        // would stack a duplicate in the container.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelToastMessage();

    }

    @Override
    public void cancelToastMessage() {
        if (mToastMessage != null) {
            mToastMessage.cancel();
        }
    }

    /**
     * Adds the playlist chooser to the container. AddType 4 or 5 shows the user's Tidal playlists,
     * using the stored Tidal user id. Anything else shows the local category fragment.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        if (mAddType == 4
                || mAddType == 5) {
            TidalMyMusicPlaylistFragment tidalPlaylistFragment = TidalMyMusicPlaylistFragment
                    .getInstance(TidalRequestType.REQUEST_MY_MUSIC_PLAYLIST,
                            TidalUserPreference
                                    .getTidalUserID(PlayListSourcesActivity.this),
                            true);
            fragmentTransaction.add(R.id.frgament_container,
                    tidalPlaylistFragment);
        } else {
            MusicCategoryFragment fragment = new MusicCategoryFragment();
            fragmentTransaction.add(R.id.frgament_container, fragment);

            // Add the details of the fragment
            Bundle bundle = new Bundle();
            // The local chooser is told to list only user-generated playlists, not generated ones.
            bundle.putBoolean("AddToPlaylist", false);
            bundle.putBoolean("show_generated_playlists", false);
            bundle.putSerializable("request_type",
                    MusicCategoryType.TYPE_USER_GENERATED);
            bundle.putSerializable("category_name",
                    (Serializable) mSourceType);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.commit();
    }

    /**
     * Based on the requested track type, gets the track data
     */
    @SuppressWarnings("unchecked")
    private void manageTracks() {
        // When there are no extras, mAddType stays 0 and nothing is loaded. Each later add path
        // then finds no track and only closes.
        final Bundle extras = getIntent().getExtras();
        mSourceType = new MusicLibraryAudioSource();
        if (extras != null) {
            mAddType = extras.getInt("AddType");
            if (mAddType == 1) {
                mTrack = (Track) getIntent().getSerializableExtra(
                        "track");
            } else if (mAddType == 2) {
            	// An explicit "tracks" extra takes priority over the now-playing queue. Elements
            	// that are not Track objects are skipped, so a list of 5 with 1 stray object
            	// yields 4 tracks.
            	if(getIntent().getExtras().containsKey("tracks")) {
            		List<?> serList = (List<?>) getIntent().getSerializableExtra("tracks");
                    mTrackList = new ArrayList<Track>();
                    for (Object object : serList) {
                        if(object instanceof Track){
                            mTrackList.add((Track) object);
                        }
                    }
            	} else {
            		mTrackList = CurrentPlayList.getInstance().getAllTracksFromNowPlayList();
            	}
            } else if (mAddType == 4) {
                mTrack = (Track) getIntent().getSerializableExtra(
                        "track");
            } else {
                // Category route, including AddType 5. enum valueOf throws if "curr_src" or
                // "music_cat" is missing or names no constant.
                final String categoryName = extras
                        .getString("curr_src");
                AudioSourceType sourceType = AudioSourceType
                        .valueOf(categoryName);
                if (sourceType == AudioSourceType.LOCAL_MUSIC) {
                    MusicCategoryType requestType = MusicCategoryType
                            .valueOf(extras
                                    .getString("music_cat"));
                    long key = extras.getLong("key");
                    // An album's all-songs request is run as an artist query with the same key.
                    if (requestType != MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
                        mTrackList = mSourceType.getAllTrackByType(this,
                                requestType, key);
                    } else {
                        mTrackList = mSourceType.getAllTrackByType(this,
                                MusicCategoryType.TYPE_ARTIST, key);
                    }
                } else if (sourceType == AudioSourceType.TIDAL) {
                    TidalRequestType requestType = TidalRequestType
                            .valueOf(extras
                                    .getString("music_cat"));
                    String key = extras.getString("key");
                    // Requests up to 9999 tracks from offset 0. The list arrives later in
                    // onTaskCompletion, and this activity is its callback.
                    int count = 9999;
                    TidalsAsyncTask tidalAsynTask = new TidalsAsyncTask(this,
                            this);
                    tidalAsynTask.getTracks(requestType, key, count, 0);
                } else {
                    // Folder sources collect their tracks through a callback that assigns
                    // mTrackList.
                    ContextMenuHelper.getAllTracksForDirectory(
                            this, extras.getString("key"),
                            new ContextMenuHelper.BrowseTracksCallback() {

                                @Override
                                public void onTrackItems(List<Track> trackList) {
                                    mTrackList = trackList;
                                }
                            });
                }
            }
        }
    }

    /**
     * AudioSourceDetailsListener interface Method Override
     */
    @Override
    public void onAudioSourceDetailsClick(final IAudioSource sourceType,
            final MusicCategoryType requestType, Playlist playlist) {

        // Handles a local playlist pick. A single track is tried first, then the list. When
        // neither exists the activity just closes, for example while a Tidal list is still
        // loading.
        final String playlistName = playlist.getName();

        if (mTrack != null) {
            boolean canAddToPlaylist = false;
            // A local-folder track is expanded into the tracks of its folder with full metadata.
            // Entries that fillTrackDataIfAvailable returns as null are dropped before the batch
            // insert.
            if (mTrack.getAudioSourceType().equals(
                    AudioSourceType.LOCAL_FOLDER)) {
                final List<Track> tracks = FolderManager.getTracksFromFolder(
                        mTrack, false);
                final List<Track> fullTracks = new ArrayList<Track>();
                for (Track track : tracks) {
                    final Track fullTrack = FolderManager
                            .fillTrackDataIfAvailable(track, getBaseContext());
                    if (fullTrack != null) {
                        fullTracks.add(fullTrack);
                    }
                }
                canAddToPlaylist = PlaylistHelper.addTracksToPlaylist(
                        fullTracks, playlistName, this, null);
            } else {
                canAddToPlaylist = PlaylistHelper.addTrackToPlaylist(
                        PlayListSourcesActivity.this, playlistName, mTrack,
                        null);
            }
            // On failure the activity stays open so another playlist can be chosen.
            if (!canAddToPlaylist) {
                cancelToastMessage();
                mToastMessage = Toast
                        .makeText(
                                PlayListSourcesActivity.this,
                                PlayListSourcesActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.playlist_tracks_not_added),
                                Toast.LENGTH_LONG);
                mToastMessage.show();
                return;
            } else {
                cancelToastMessage();
                mToastMessage = Toast
                        .makeText(
                                PlayListSourcesActivity.this,
                                PlayListSourcesActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.tracks_added_to_playlist_msg),
                                Toast.LENGTH_LONG);
                mToastMessage.show();
                // The playing queue is updated only when playlist mode is MANAGED_PLAYLIST and the
                // current playlist matches the chosen name, ignoring case. It is skipped when the
                // player service is not bound.
                if (ContextMenuHelper
                        .getPlaylistMode(PlayListSourcesActivity.this) == PlaylistMode.MANAGED_PLAYLIST
                        && ContextMenuHelper.getCurrentPlaylist(
                                PlayListSourcesActivity.this)
                                .equalsIgnoreCase(playlistName)) {
                    PlayerControllerService playerService = getPlayerService();
                    if (playerService != null) {
                        playerService.appendTrackToCurrentPlaylist(mTrack);
                    }
                }
            }
            finish();

        } else if (mTrackList != null) {
            // Same flow for a list: toast, optional queue append, then close on success, or a
            // toast and stay open on failure.
            if (PlaylistHelper.addTracksToPlaylist(mTrackList, playlistName,
                    this, null)) {
                cancelToastMessage();
                mToastMessage = Toast
                        .makeText(
                                PlayListSourcesActivity.this,
                                PlayListSourcesActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.tracks_added_to_playlist_msg),
                                Toast.LENGTH_LONG);
                mToastMessage.show();
                if (ContextMenuHelper
                        .getPlaylistMode(PlayListSourcesActivity.this) == PlaylistMode.MANAGED_PLAYLIST
                        && ContextMenuHelper.getCurrentPlaylist(
                                PlayListSourcesActivity.this)
                                .equalsIgnoreCase(playlistName)) {
                    PlayerControllerService playerService = getPlayerService();
                    if (playerService != null) {
                        playerService.appendTracksToCurrentPlaylist(mTrackList);
                    }
                }
                finish();
            } else {
                cancelToastMessage();
                mToastMessage = Toast
                        .makeText(
                                PlayListSourcesActivity.this,
                                PlayListSourcesActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.playlist_tracks_not_added),
                                Toast.LENGTH_LONG);
                mToastMessage.show();
                return;
            }
        } else {
            finish();
        }
    }

    /**
     * Shows a short toast through mToastMessage, so the next message or onPause cancels it.
     */
    private void showMessage(Context context, final String msg) {
        cancelToastMessage();
        mToastMessage = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToastMessage.show();
    }

    /**
     * Asks for a playlist name and creates the playlist locally or on Tidal. The positive handler
     * returns false when the name is taken or the local insert fails, and true once creation is
     * done or has been started.
     */
    private void addToNewPlaylist(final Context context, final List<Track> mTracks) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(
                R.string.playlists_create_title, R.string.playlists_create_msg,
                context, R.string.popup_create, R.string.popup_cancel, true,
                null, null) {
            @Override
            public void alertNegativeBtnClickListener() {

            }

            @Override
            public boolean alertPositiveBtnClickListener() {

                String playlistName = getDialogEdtTxt().getText().toString();

                // The local database is checked for an existing name even when the new playlist
                // will be created on Tidal.
                if (PlaylistHelper.isPlaylistExists(
                        PlayListSourcesActivity.this, playlistName, null)) {
                    showMessage(
                            context,
                            context.getResources().getString(
                                    R.string.playlists_exists_msg));
                    return false;
                } else if(mAddType == 4 || mAddType == 5) {
                    createTidalPlaylist(playlistName);
                    return true;
                } else if (PlaylistHelper.addNewPlaylistToDB(context,
                        playlistName.trim(), mTracks,
                        MusicCategoryType.TYPE_USER_GENERATED, null)) {
                    showMessage(
                            context,
                            context.getResources().getString(
                                    R.string.tracks_added_to_playlist_msg));
                    ((Activity) context).finish();

                    return true;
                } else {
                    // A failed insert is reported with the same message as a name clash.
                    showMessage(
                            context,
                            context.getResources().getString(
                                    R.string.playlists_exists_msg));
                    return false;
                }

            }
        };
        AppUtils.showAlert(alertDialog);
    }

    @Override
    public void onPlayerServiceReady() {
    }

    /**
     * Receives the Tidal track list requested in manageTracks. On failure it shows the Tidal error
     * for the sub-status, or for 999 when the response is null.
     */
    @Override
    public void onTaskCompletion(TidalResponse mTidalResponse) {
        if (mTidalResponse != null && mTidalResponse.isSuccess()) {
            mTrackList = mTidalResponse.getTidalTrackList();
        } else {
            if (!isFinishing()) {
                AppUtils.showAlert(R.string.tidal_nw_error_title,
                        TidalUtils.getErrorMesssage(mTidalResponse != null ? mTidalResponse
                                .getSubStatus() : 999), R.string.fw_dialog_ok_btn,
                        this);
            }
        }
    }

    @Override
    public void onTidalTrackListClick(boolean isSuccess) {

    }

    /**
     * Tidal playlist pick. The playlist's ETag is fetched first, and mETagPlaylistCallback then
     * sends the tracks with it.
     */
    @Override
    public void onTidalPlayListClick(TidalCategoryDetailModel categoryModel) {
        mSelectedPlaylist = categoryModel.getId();
        mGetETagTask = new TidalsAsyncTask(mETagPlaylistCallback, this);
        mGetETagTask.getETagForPlaylist(categoryModel.getId());
    }

    /**
     * Sends mTrack's id, or all list ids joined by commas: ids 11, 22 and 33 give "11,22,33". With
     * no track and an empty or null list, no request is sent and the activity stays open.
     */
    private void addTrackToTidalPlaylist(String eTagString) {
        TidalsAsyncTask addTrackTask = new TidalsAsyncTask(
                mAddTracksToPlaylistCallback, this);
        if (mTrack != null) {
            addTrackTask.addTracksToPlaylist(mSelectedPlaylist,
                    String.valueOf(mTrack.getId()), eTagString);
        } else if (mTrackList != null && mTrackList.size() > 0) {
            String trackIds = String.valueOf(mTrackList.get(0).getId());
            for (int i = 1; i < mTrackList.size(); i++) {
                trackIds += "," + String.valueOf(mTrackList.get(i).getId());
            }
            addTrackTask.addTracksToPlaylist(mSelectedPlaylist, trackIds,
                    eTagString);
        }
    }

    /**
     * Creates a Tidal playlist for the stored user. The field keeps the task so its callback can
     * read the ETag from the response headers.
     */
    private void createTidalPlaylist(String playListName) {
        mCreateNewPlaylistTask = new TidalsAsyncTask(
                mCreateNewPlaylistCallback, this);
        mCreateNewPlaylistTask.createNewPlaylist(playListName,
                TidalUserPreference
                        .getTidalUserID(PlayListSourcesActivity.this));
    }
}
