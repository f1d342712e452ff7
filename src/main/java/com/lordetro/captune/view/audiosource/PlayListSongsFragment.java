/*
 * Shows the tracks of one playlist or device category in a drag-sortable list, plays a clicked
 * track or toggles its selection in playlist edit mode, and saves reordered tracks.
 * showAudioSourceSongList chooses the track source from the category type and playlist name, fills
 * mTracksList and builds or refreshes the adapter. onResume runs that load and then
 * updateListAdapter to highlight the playing row. A drop reorders mTracksList, mirrors the move in
 * the player service when this playlist is the managed one playing, and marks the order changed.
 * syncPlaylist then writes the order on a serial background task behind a progress dialog, and
 * onPause runs it as well. The fragment observes DeviceObserver only while its playlist is the one
 * playing, moves the highlight on "media_info" updates, and stops observing in onPause.
 */
package com.lordetro.captune.view.audiosource;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.generatedplaylists.LastAddedController;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.dslv.DragSortController;
import com.lordetro.captune.utilities.dslv.DragSortListView;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.device.DeviceObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * This class contains all control actions in the category window
 */
@SuppressLint("ValidFragment")
public class PlayListSongsFragment extends SupportedBaseFragment implements
        AdapterView.OnItemClickListener, Observer {

    private static final String TAG = "PlayListSongsFragment";
    /**
     * The full, unfiltered tracks of this source; the adapter is built on this same list object,
     * while a search in updateFragment hands the adapter a separate filtered list, which is why
     * indexInTracks maps positions back.
     */
    private ArrayList<Track> mTracksList = new ArrayList<Track>();
    private TempQueueAdapter mCurrentPlayListAdapter;
    private MusicCategoryType mCategoryType;
    /**
     * Passed to getAllTrackByType to pick the device category's items; onDetach resets it to 0.
     */
    private long mKeyForSearch;
    private DragSortListView mAudioSourceSongList;
    private IAudioSource mListener;
    private String mPlaylistName = null;
    /**
     * Set through setmPlaylistEditMode; when true, clicks toggle selection and
     * highlightPlaylistTracks marks tracks already in the host activity's playlist, which requires
     * the host to be a PlaylistEditModeActivity.
     */
    private boolean mPlaylistEditMode = false;
    /**
     * The playing position read back after a drop has sorted the player; the background sync
     * passes it when it reloads the now-playing list.
     */
    private int mCurrentTrackPosition;
    private BroadcastReceiver mPlayerControllerWIFIReceiver;

    /**
     * Both flags start true and are cleared in onCreateView for generated and imported categories;
     * mSortEnabled must be final before buildController reads it.
     */
    private boolean mSortEnabled = true;
    private boolean mDragEnabled = true;
    /**
     * Set by a drop and cleared once the order is handed to syncPlaylist or
     * saveOrderChangeOnRenamingPlaylist, so one change is written once.
     */
    private boolean mIsOrderChanged = false;
    /**
     * Created by each sync task in onPreExecute and shared with onDestroyView, which may close it
     * before the task ends.
     */
    private ProgressDialog mProgressDialog;

    /******************************************************************************************************************/

    public PlayListSongsFragment(IAudioSource audioFragment,
            MusicCategoryType category, long keyForSearch, String playlistName) {
        // These values decide later, in showAudioSourceSongList and updateFragment, where the
        // tracks come from.
        mListener = audioFragment;
        mCategoryType = category;
        mKeyForSearch = keyForSearch;
        mPlaylistName = playlistName;
    }

    public String getmPlaylistName() {
        return mPlaylistName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_audio_source,
                container, false);
        // These four categories get neither sorting nor dragging, and the flags change before the
        // controller is built from them.
        if (mCategoryType == MusicCategoryType.TYPE_MOST_PLAYED
                || mCategoryType == MusicCategoryType.TYPE_LAST_ADDED
                || mCategoryType == MusicCategoryType.TYPE_RECENTLY_PLAYED
                || mCategoryType == MusicCategoryType.TYPE_IMPORTED_PLAYLIST) {
            mSortEnabled = false;
            mDragEnabled = false;
        }
        mAudioSourceSongList = (DragSortListView) rootView.findViewById(R.id.lst_audiosource);
        // The same controller serves as float view manager and touch listener, so a long press on
        // a row both starts the drag and draws the floating row.
        DragSortController controller = buildController(mAudioSourceSongList);
        mAudioSourceSongList.setFloatViewManager(controller);
        mAudioSourceSongList.setOnTouchListener(controller);
        mAudioSourceSongList.setDragEnabled(mDragEnabled);
        mAudioSourceSongList.setDropListener(onDrop);
        // Refreshes the rows when connectivity changes. It is registered here and unregistered in
        // onDestroyView, so a view made again registers only one.
        mPlayerControllerWIFIReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Calling equalsIgnoreCase on the literal makes a null action compare false; the
                // adapter check skips broadcasts that arrive before any list is loaded.
                if ("com.lordetro.captune.action.CONNECTIVITY_CHANGED"
                        .equalsIgnoreCase(intent.getAction())
                        && mCurrentPlayListAdapter != null) {
                    mCurrentPlayListAdapter.notifyDataSetChanged();
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter(
                "com.lordetro.captune.action.CONNECTIVITY_CHANGED");
        LocalBroadcastManager.getInstance(mActivityContext).registerReceiver(
                mPlayerControllerWIFIReceiver, intentFilter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPlayerControllerWIFIReceiver != null) {
            LocalBroadcastManager.getInstance(mActivityContext).
                    unregisterReceiver(mPlayerControllerWIFIReceiver);
        }
        // A save still running closes its dialog before the window goes; onPostExecute then finds
        // it closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * refresh the view of the audio source category items
     */
    public void showAudioSourceSongList() {
        // Branch order matters: a user-generated playlist whose name equals the last-added string
        // is read from LastAddedController, and the favourites name is matched only after both
        // user-generated cases.
        List<Track> tracks = null;
        // Checking the Type of Playlist
        if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED
                && !mPlaylistName.equals(getString(R.string.playlists_last_added_name))) {
            // For User Created Playlist
            tracks = PlaylistHelper.getTracksFromPlaylist(
                    mActivityContext, mPlaylistName, true, null);
        } else if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED
                && mPlaylistName
                .equals(getString(R.string.playlists_last_added_name))) {
            // For LastAdded Playlist
            Playlist myPlayList = new LastAddedController()
                    .getLastAddedPlaylist(getContext());
            // The icon is taken from the first track's album ID, cast to int, and only when the
            // list is not empty and that ID is nonzero.
            if (myPlayList.getTrackList().size() > 0
                    && myPlayList.getTrackList().get(0).getAlbumID() != 0) {
                myPlayList.setIcon((int) myPlayList.getTrackList().get(0).getAlbumID());
            }
            tracks = myPlayList.getTrackList();
        } else if (mPlaylistName
                .equals(getString(R.string.playlists_favorites_name))) {
            // For Favorites Playlist
            tracks = PlaylistHelper.getTracksFromPlaylist(
                    mActivityContext, "Favorites", true, null);
        } else {
            // For Device Categories
            tracks = mListener.getAllTrackByType(mActivityContext,
                    mCategoryType, mKeyForSearch);
        }
        // The new tracks are copied into the same mTracksList object, so an adapter already built
        // on it shows them after notifyDataSetChanged; selection flags are set first so the rows
        // draw them.
        if (tracks != null && tracks.size() > 0) {
            if (mTracksList.size() > 0)
                mTracksList.clear();
            mTracksList.addAll(tracks);
            highlightPlaylistTracks();
            if (mCurrentPlayListAdapter == null) {
                mCurrentPlayListAdapter = new TempQueueAdapter(mActivityContext,
                        R.layout.list_row_track, mTracksList, mPlaylistName);
                mAudioSourceSongList.setAdapter(mCurrentPlayListAdapter);
                mAudioSourceSongList.setOnItemClickListener(this);
            } else {
                mCurrentPlayListAdapter.notifyDataSetChanged();
            }
        }else {
            // An empty source while managed mode has an empty now-playing list resets the mode to
            // NONE; the adapter is detached and dropped so the next non-empty load builds a fresh
            // one.
            if(ContextMenuHelper.getPlaylistMode(mActivityContext)
                    == PlaylistMode.MANAGED_PLAYLIST && CurrentPlayList.getInstance().getAllTracksFromNowPlayList().size()<=0)
                ContextMenuHelper.setPlaylistMode(mActivityContext, PlaylistMode.NONE, null);
            if (mCurrentPlayListAdapter != null) {
                mAudioSourceSongList.setAdapter(null);
                mCurrentPlayListAdapter = null;
            }
        }
    }

    /**
     * Returns how many tracks match, or 0 when the fragment has no context or is not attached; it
     * always reloads by category type and key, and the cast needs getAllTrackByType to return an
     * ArrayList.
     */
    public int updateFragment(String searchKeyword) {
        List<Track> searchTrackList = new ArrayList<Track>();
        if (mActivityContext == null || !isAdded())
            return 0;

        if (mTracksList != null) {
            mTracksList.clear();
        }
        mTracksList = (ArrayList<Track>) mListener.getAllTrackByType(
                mActivityContext, mCategoryType, mKeyForSearch);

        //For Searching
        if (searchKeyword != null && searchKeyword.length() > 0) {

            // Case-insensitive substring on title or artist, e.g. keyword "Lo" keeps a track
            // titled "Hello" because "hello" contains "lo".
            for (Track t : mTracksList) {
                if (t.getTitle().toLowerCase(Locale.getDefault())
                        .contains(searchKeyword.toLowerCase())
                        || t.getArtist().toLowerCase()
                        .contains(searchKeyword.toLowerCase()))
                    searchTrackList.add(t);
            }

        } else
//no search keyword
            searchTrackList.addAll(mTracksList);
        // Only the adapter receives the filtered list; mTracksList keeps every track of the
        // category.
        if (mCurrentPlayListAdapter != null) {
            mCurrentPlayListAdapter.setTrackArray((ArrayList<Track>) searchTrackList);
            mCurrentPlayListAdapter.notifyDataSetChanged();
        }
        if (mTracksList != null) {
            return searchTrackList.size();
        } else {
            return 0;
        }
    }

    /**
     * Each track's selected flag follows membership in the host activity's playlist, tested with
     * contains and so with Track.equals; nothing changes outside edit mode or without a playlist
     * name.
     */
    private void highlightPlaylistTracks() {
        if (mPlaylistEditMode && mPlaylistName != null) {
            mAudioSourceSongList.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);

            List<Track> mPlaylist = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
            if (mPlaylist != null && mTracksList != null) {
                for (int i = 0; i < mTracksList.size(); i++) {
                    if (mPlaylist.contains(mTracksList.get(i))) {

                        mTracksList.get(i).setSelected(true);
                    } else {

                        mTracksList.get(i).setSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mKeyForSearch = 0;
    }

    /**
     * Plays the clicked track, or toggles its selection in playlist edit mode
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long id) {
        // The adapter row is mapped to its place in the full list first, so a click on a filtered
        // row acts on the right track.
        int index = indexInTracks(position);
        if (mPlaylistEditMode) {
            handleOnClickInPlaylistMode(index);
        } else {
            if (mTracksList.get(index).isStreamable()) {
                // The player gets a serialized copy, independent of mTracksList when the copy
                // succeeds, so later drops or selection changes here do not touch the queue.
                List<Track> newList = (List<Track>) PlayListSongsFragment.deepCopy(mTracksList);
                ContextMenuHelper.addTracksToPlayer(mActivityContext, true,
                        newList, index, 0);
                if (mTracksList.size() > 0) {
                    // If selected category is in menu category then sending
                    // players segment added in playlist
                    if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED ||
                            mCategoryType == MusicCategoryType.TYPE_MOST_PLAYED ||
                            mCategoryType == MusicCategoryType.TYPE_RECENTLY_PLAYED ||
                            mCategoryType == MusicCategoryType.TYPE_LAST_ADDED ||
                            mCategoryType == MusicCategoryType.TYPE_FAVORITES) {
                        ContextMenuHelper.setPlaylistMode(mActivityContext,
                                PlaylistMode.MANAGED_PLAYLIST, mPlaylistName);
                        registerForTrackChanged();

                    } else
                        ContextMenuHelper.setPlaylistMode(mActivityContext,
                                PlaylistMode.CONTENT_MODE, null);
                }

                if (mCurrentPlayListAdapter != null) {
                    // The highlight uses the adapter position, not the full-list index, because it
                    // marks the visible row.
                    mCurrentPlayListAdapter.setItemSelected(position);
                }
            } else {
                Toast.makeText(
                        mActivityContext,
                        mActivityContext.getResources().getString(
                                R.string.tidal_error_non_streamable),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The place in mTracksList of the row at the position: after a search the adapter shows only
     * the matches, while the full list keeps each row at its own position.
     */
    private int indexInTracks(int position) {
        // With 10 tracks and a search showing 3, row 1 is looked up by indexOf, say index 7; when
        // both counts match, the position is used unchanged.
        return mCurrentPlayListAdapter.getCount() == mTracksList.size() ? position
                : mTracksList.indexOf(mCurrentPlayListAdapter.getItem(position));
    }

    /**
     * Keeps the selected flags and the host activity's playlist in step: a track is added when it
     * becomes selected and removed when it is cleared.
     */
    private void handleOnClickInPlaylistMode(int position) {
        // The 999 limit is checked before the toggle; at the limit only a click that would add a
        // track is refused.
        boolean isSelectedWasAlreadySelected = mTracksList.get(position).IsSelected();
        List<Track> mPlaylist = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
        // A playlist holds at most 999 tracks; show a message and keep the selection unchanged
        if (!isSelectedWasAlreadySelected && mPlaylist != null && mPlaylist.size() == 999) {
            cancelToastMessage();
            mToastMessage = Toast.makeText(mActivityContext,
                    getResources().getString(R.string.playlists_max_tracks_msg),
                    Toast.LENGTH_SHORT);
            mToastMessage.show();
            return;
        }
        mTracksList.get(position).setSelected(!isSelectedWasAlreadySelected);
        if (mPlaylist != null) {
            if (!isSelectedWasAlreadySelected) {
                mPlaylist.add(mTracksList.get(position));
            } else {
                mPlaylist.remove(mTracksList.get(position));
            }
        }
        if (null != mCurrentPlayListAdapter) {
            mCurrentPlayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies by writing the object to a byte array with Java serialization and reading it back, so
     * the object and everything it holds must be Serializable; on any exception the trace is
     * printed and the original object is returned, so callers may get the same instance.
     */
    public static Object deepCopy(Object object) {
        Object newObject = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            newObject = ois.readObject();
            return newObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observing starts before loading, and updateListAdapter comes last because it needs the
        // adapter that showAudioSourceSongList may create.
        registerForTrackChanged();
        showAudioSourceSongList();
        updateListAdapter();
    }

    /**
     * Writes a pending order synchronously under the new name and, if that name is the managed
     * playlist playing, updates the playing list too; clearing the flag keeps onPause from writing
     * it again under the old name.
     */
    public void saveOrderChangeOnRenamingPlaylist(String newName) {
        if (mIsOrderChanged) {
            PlaylistHelper.changePlaylistOrder(mActivityContext, newName, mTracksList, null);
            if (ContextMenuHelper.getPlaylistMode(mActivityContext) == PlaylistMode.MANAGED_PLAYLIST) {
                if (ContextMenuHelper.getCurrentPlaylist(mActivityContext).equals(newName))
                    PlaylistHelper.updatePlayingPlaylist(mActivityContext, mTracksList);
            }
            mIsOrderChanged = false;
        }
    }


    @Override
    public void onPause() {
        // A pending order is saved before the fragment stops observing track changes.
        syncPlaylist();
        DeviceObserver.getInstance().deleteObserver(this);
        super.onPause();
    }

    /**
     * The task copies the list when built, so later drops do not change what this run writes, and
     * the serial executor runs successive saves in order.
     */
    private void syncPlaylist() {
        if (mIsOrderChanged) {
            new syncPlaylistsTask(mActivityContext, mPlaylistName, mTracksList).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            mIsOrderChanged = false;

        }
    }

    /**
     * True only when the player is in managed mode and its current playlist has this fragment's
     * name.
     */
    private boolean isManagedPlaylist() {
        return ContextMenuHelper.getPlaylistMode(mActivityContext)
                == PlaylistMode.MANAGED_PLAYLIST
                && ContextMenuHelper.getCurrentPlaylist(mActivityContext)
                .equals(mPlaylistName);
    }

    /**
     * Reloads only when attached and when the given name is this fragment's playlist.
     */
    protected void updatePlaylistTracks(String playlist) {
        if (!isAdded())
            return;
        if (mPlaylistName != null
                && mPlaylistName.equals(playlist)) {
            showAudioSourceSongList();
            updateListAdapter();
        }
    }

    /**
     * The highlight is cleared first and set to the playing position only when the player service
     * exists and this playlist is the non-empty one playing; without the service the highlight
     * stays as it was.
     */
    private void updateListAdapter() {
        if (mCurrentPlayListAdapter != null) {
            // Ignore setting the item selected when all songs nowplaylist is
            // managed play list or socket is not ready
            if (((BaseActivity) mActivityContext).getPlayerService() != null) {
                mCurrentPlayListAdapter.setItemSelected(-1);
                if (ContextMenuHelper.getPlaylistMode(mActivityContext) == PlaylistMode.MANAGED_PLAYLIST
                        && ContextMenuHelper.getCurrentPlaylist(mActivityContext).equals(mPlaylistName)
                        && CurrentPlayList.getInstance().getCurrentPlayListSize() > 0) {
                    mCurrentPlayListAdapter.setItemSelected(
                            CurrentPlayList.getInstance().getPlayingTrackPosition());
                }
            }
            mCurrentPlayListAdapter.notifyDataSetChanged();
        }
    }

    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(mSortEnabled);
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        controller.setRemoveMode(2);

        return controller;
    }

    /**
     * Moves the dropped track to its new position and saves the new order
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Example: tracks A,B,C,D with from 0 and to 2; removing A gives B,C,D and
                    // inserting at 2 gives B,C,A,D. The player gets the same from and to so its
                    // queue matches, and the playing position is read back for the sync.
                    if (from != to) {
                        mIsOrderChanged = true;
                        if (mTracksList != null) {
                            from = indexInTracks(from);
                            to = indexInTracks(to);
                            Track item = mTracksList.get(from);
                            mTracksList.remove(from);
                            mTracksList.add(to, item);

                            mCurrentPlayListAdapter.notifyDataSetChanged();
                            PlayerControllerService player = ((BaseActivity) mActivityContext).getPlayerService();
                            if (player != null
                                    && isManagedPlaylist()) {

                                player.sortTrack(from, to);
                                mCurrentTrackPosition = CurrentPlayList.getInstance().getPlayingTrackPosition();

                            }
                        }
                        syncPlaylist();
                    }
                }
            };

    public void setmPlaylistEditMode(boolean playlistEditMode) {
        this.mPlaylistEditMode = playlistEditMode;
    }

    /**
     * Uses the same test as isManagedPlaylist; java.util.Observable does not add an observer
     * already registered, so repeated calls from onResume and clicks register it once.
     */
    private void registerForTrackChanged() {
        if (ContextMenuHelper.getPlaylistMode(mActivityContext)
                == PlaylistMode.MANAGED_PLAYLIST
                && ContextMenuHelper.getCurrentPlaylist(mActivityContext)
                .equals(mPlaylistName)) {
            DeviceObserver.getInstance().addObserver(this);

        }
    }

    /**
     * Highlights the playing position as soon as the service is bound, without checking which
     * playlist is playing.
     */
    public void onPlayerServiceReady() {
        if (mCurrentPlayListAdapter != null) {
            mCurrentPlayListAdapter.setItemSelected(CurrentPlayList.getInstance()
                    .getPlayingTrackPosition());
            mCurrentPlayListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        if (mCurrentPlayListAdapter != null)
            mCurrentPlayListAdapter.dismissDialog();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the "media_info" notification moves the highlight, and only while the fragment is
        // attached.
        if (isAdded() && data.equals("media_info")) {
            if (mCurrentPlayListAdapter != null) {
                mCurrentPlayListAdapter.setItemSelected(CurrentPlayList
                        .getInstance().getPlayingTrackPosition());
            }

        }
    }

    /**
     * Its own mPlaylistName and mTracksList hide the fragment's fields, so the write uses the
     * values captured at construction, while isManagedPlaylist still reads the fragment's name.
     */
    private class syncPlaylistsTask extends AsyncTask<Void, Void, Void> {
        Context mContext;
        String mPlaylistName;
        private ArrayList<Track> mTracksList = new ArrayList<Track>();

        syncPlaylistsTask(Context context, String playlistName, ArrayList<Track> list) {
            mContext = context;
            mPlaylistName = playlistName;
            mTracksList.addAll(list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on the captured context, neither back nor an outside touch closes it; the
            // custom layout is set after show.
            mProgressDialog = new ProgressDialog(mContext);

            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.layout_progress_dialog);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The order is written first; if this playlist is playing, the now-playing list is
            // then reloaded from storage at the saved playing position so the queue follows the
            // stored order.
            PlaylistHelper.changePlaylistOrder(mContext, mPlaylistName, mTracksList, null);
            if (isManagedPlaylist()) {
                CurrentPlayList.getInstance().addTracksToCurrentPlaylist(PlaylistHelper.getTracksFromPlaylist(mActivityContext, mPlaylistName, true, null), mCurrentTrackPosition);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aResult) {
            // Reloads the list only when the playing playlist's name is this fragment's, then puts
            // the highlight back on the playing track.
            updatePlaylistTracks(ContextMenuHelper.getCurrentPlaylist(mActivityContext));
            if (isManagedPlaylist() && mCurrentPlayListAdapter != null) {
                mCurrentPlayListAdapter.setItemSelected(CurrentPlayList.getInstance().getPlayingTrackPosition());
            }
            // The check skips a second dismiss when onDestroyView has already closed the dialog.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();

        }
    }
}
