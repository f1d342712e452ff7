/*
 * Builds the list of audio sources (favorites, playlists, music library, folders, remote DLNA
 * server and, if the user preference allows, Tidal) as AudioSourceModel rows and shows them
 * through AudioSourcesAdapter. Clicks are passed to the hosting activity through
 * PlayerAudioSourceListener, which onAttach requires the host to implement. The list is rebuilt
 * from scratch on every resume and on every local connectivity-change broadcast, so counts and
 * network-dependent active flags stay current. onUpdatePlaylists and onUpdateFavorites patch
 * single rows in place and depend on the row order set in showAudioSourceList.
 */
package com.lordetro.captune.view.audiosource;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.model.AudioSourceModel;
import com.lordetro.captune.model.ProductInfo;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which is responsible for Audio Sources View,
 * Which contains the all possible audio source.
 * It implements the OnTouch and ItemClick Listeners.
 */
@SuppressLint("ValidFragment")
public class AudioSourcesFragment extends SupportedBaseFragment implements View.OnTouchListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "AudioSourcesFragment";
    // Activity Fragment communication interface.
    private PlayerAudioSourceListener mPlayerAudioSourceListener = null;
    /**
     * Replaced by a new instance on every showAudioSourceList call, so outside code must not hold
     * on to an older adapter.
     */
    private AudioSourcesAdapter mAudioSourceAdapter = null;
    private ListView mAudioSourceList = null;
    /**
     * Reset to -1 on every rebuild and set by onItemClick; it mirrors the adapter's highlighted
     * row.
     */
    private int mCurrentSelectedItem;
    /**
     * Cached root view; once set, onCreateView returns it early, so the list, touch listener and
     * receiver are set up only on the first call for this fragment instance.
     */
    private View audioSourceView = null;

    public AudioSourcesFragment() {
        // Do nothing
    }

    /**
     * Constructor to set PlaylistEditMode flag when need to add track to playlists
     * @param paramIsPlayslist boolean whether add or want to add
     */
    public AudioSourcesFragment(boolean paramIsPlayslist){
        mIsPlayslist = paramIsPlayslist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (audioSourceView != null) {
            return audioSourceView;
        }
        audioSourceView = inflater.inflate(R.layout.fragment_audio_source,
                container, false);
        mAudioSourceList = (ListView) audioSourceView.findViewById(R.id.lst_audiosource);
        if (getArguments() != null) {
            // Arguments override the constructor flag; when the key is absent, Bundle.getBoolean
            // gives false.
            mIsPlayslist = getArguments().getBoolean("PlaylistEditMode");
        }
        // Swipe-back detection is attached only when the host is AudioSourcesActivity.
        if (mActivityContext instanceof AudioSourcesActivity) {
            mAudioSourceList.setOnTouchListener(this);
        }

        // Rebuilding the whole list on connectivity change is what refreshes the active state of
        // the remote and Tidal rows.
        mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.lordetro.captune.action.CONNECTIVITY_CHANGED".equalsIgnoreCase(intent.getAction()))
                    showAudioSourceList();
            }
        };
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // arrive; it is unregistered in onDestroy rather than onDestroyView, which fits the cached
        // root view.
        LocalBroadcastManager.getInstance(mActivityContext).registerReceiver(mConnectivityReceiver,
                new IntentFilter("com.lordetro.captune.action.CONNECTIVITY_CHANGED"));

        return audioSourceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume refreshes favorites and playlist counts, network state and
        // Tidal login text.
        showAudioSourceList();
    }

    /**
     * Method to initialize activity callback.
     */
    @Override
    public void onAttach(Context paramContext) {
        super.onAttach(paramContext);
        try {
            // The cast fails with ClassCastException when the host does not implement the
            // listener; it is rethrown with a descriptive message.
            mPlayerAudioSourceListener = (PlayerAudioSourceListener) paramContext;
        } catch (ClassCastException classCastException) {
            throw new ClassCastException("AudioSourcesFragment must implement PlayerDetailListener");
        }
    }

    /**
     * Method to set an active and inactive list
     */
    private void showAudioSourceList() {
        // The receiver can fire while the fragment is detached, when getResources would throw, so
        // the rebuild is skipped then.
        if (!isAdded())
            return;
        List<AudioSourceModel> sourceList = new ArrayList<>();
        List<Integer> inactiveList = new ArrayList<>();
        // In edit mode favorites and playlists are left out, so the library entry moves to
        // position 0. In both branches the inactive list contains no real row index, so the
        // adapter's setClickable(contains(position)) gets false for every row.
        if (mIsPlayslist) {
            sourceList.add(getLocalSourceEntry());
            sourceList.add(getFolderSourceEntry());
            sourceList.add(getRemoteSourceEntry(mActivityContext));
            if (TidalUserPreference.getShowInAsAudioSourceValue(mActivityContext))
                sourceList.add(getTidalSourceEntry(mActivityContext));
            // -1 matches no list position
            inactiveList.add(-1);
        } else {
            // Favorites must stay at position 0 and playlists at 1; onUpdateFavorites and
            // onUpdatePlaylists read those indexes.
            sourceList.add(getFavoritesSourceEntry());
            sourceList.add(getPlaylistSourceEntry());
            sourceList.add(getLocalSourceEntry());
            sourceList.add(getFolderSourceEntry());
            sourceList.add(getRemoteSourceEntry(mActivityContext));
            if (TidalUserPreference.getShowInAsAudioSourceValue(mActivityContext))
                sourceList.add(getTidalSourceEntry(mActivityContext));
        }
        // -1 leaves every row unhighlighted; without this call the adapter's initial value of 1
        // would highlight the second row.
        mCurrentSelectedItem = -1;
        // Resource 0 is passed because AudioSourcesAdapter inflates its own row layout in getView.
        mAudioSourceAdapter = new AudioSourcesAdapter(mActivityContext, 0, sourceList);
        mAudioSourceAdapter.setItemSelected(mCurrentSelectedItem);
        mAudioSourceAdapter.setItemsInactive(inactiveList);
        mAudioSourceList.setAdapter(mAudioSourceAdapter);
        mAudioSourceList.setOnItemClickListener(this);
    }

    /**
     * @return Audiosource Favorite entry
     */
    private AudioSourceModel getFavoritesSourceEntry() {
        AudioSourceModel audioSource = new AudioSourceModel(getResources()
                .getString(R.string.playlists_favorites_name));
        audioSource.setIcon(R.drawable.audiosource_favoriten);
        audioSource.setInfo(getFavoritesCount());
        return audioSource;
    }

    /**
     * @return Audiosource playlist entry
     */
    private AudioSourceModel getPlaylistSourceEntry() {
        AudioSourceModel audioSource = new AudioSourceModel(getResources()
                .getString(R.string.playlists));
        audioSource.setIcon(R.drawable.player_playlist);
        audioSource.setInfo(getPlayListCount());
        return audioSource;
    }

    /**
     * @return Local Source entry
     */
    private AudioSourceModel getLocalSourceEntry() {
        AudioSourceModel localEntry = new AudioSourceModel(getResources()
                .getString(R.string.source_music_library));
        localEntry.setIcon(R.drawable.source_library);
        // The device name from AppUtils is shown as the subtitle of both local entries.
        localEntry.setInfo(AppUtils.getPhoneName(mActivityContext));
        localEntry.setAudioSourceType(AudioSourceType.LOCAL_MUSIC);
        return localEntry;
    }

    /**
     * @return Local folder source entry
     */
    private AudioSourceModel getFolderSourceEntry() {
        AudioSourceModel folderEntry = new AudioSourceModel(getResources()
                .getString(R.string.source_music_folders));
        folderEntry.setIcon(R.drawable.general_folder);
        folderEntry.setInfo(AppUtils.getPhoneName(mActivityContext));
        folderEntry.setAudioSourceType(AudioSourceType.LOCAL_FOLDER);
        return folderEntry;
    }

    /**
     * @return Remote source entry
     */
    private AudioSourceModel getRemoteSourceEntry(Context paramMainActivity) {
        AudioSourceModel remoteEntry = new AudioSourceModel(getResources()
                .getString(R.string.source_remote_music));
        remoteEntry.setIcon(R.drawable.source_mediaserver);
        remoteEntry.setInfo(getResources().getString(R.string.source_dlna));
        remoteEntry.setAudioSourceType(AudioSourceType.DLNA);
        // DLNA is marked active only while Wi-Fi is enabled; inactive rows are drawn with disabled
        // text and the inactive icon filter.
        if (AppUtils.IsWifiEnabled(paramMainActivity)) {
            remoteEntry.setActive(true);
        } else {
            remoteEntry.setActive(false);
        }

        return remoteEntry;
    }

    private AudioSourceModel getTidalSourceEntry(Context paramMainActivity) {
        AudioSourceModel tidalEntry = new AudioSourceModel(getResources()
                .getString(R.string.brandname_tidal));
        tidalEntry.setIcon(R.drawable.source_tidal);
        tidalEntry.setAudioSourceType(AudioSourceType.TIDAL);
        // Tidal is active on Wi-Fi or a mobile data connection.
        if (AppUtils.IsWifiEnabled(paramMainActivity) || AppUtils.isConnectedMobile(paramMainActivity)) {
            tidalEntry.setActive(true);
        } else {
            tidalEntry.setActive(false);
        }
        ProductInfo productInfo = AppUtils.getProductInfo(mActivityContext);
        // A session ID of "NA" is treated as logged out: the row shows a login prompt, and the
        // promo badge is set only when product info carries a Tidal promo date that has not
        // expired. Otherwise the stored Tidal user name is shown.
        if ("NA".equalsIgnoreCase(TidalUserPreference.getTidalSessionID(mActivityContext))) {
            tidalEntry.setInfo(getResources().getString(R.string.tidal_press_login));
            if (productInfo != null && productInfo.getTidalPromo() != null) {
                tidalEntry.setPromo(!AppUtils.isDateExpired(productInfo.getTidalPromo()));
            }
        } else {
            tidalEntry.setInfo(TidalUserPreference.getTidalUserName(mActivityContext));
        }
        return tidalEntry;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored and highlighted before the host callback runs; the host receives
        // the model at the clicked position.
        mCurrentSelectedItem = position;
        mAudioSourceAdapter.setItemSelected(position);

        // When audio source is selected, the Activity callback should be called.
        mPlayerAudioSourceListener.onPlayerAudioSourceButtonClick(mAudioSourceAdapter.getItem(position));
    }

    /**
     * Interface is responsible to communicate between components of Android. Here,
     * It is used to communicate with the hosting activity.
     */
    public interface PlayerAudioSourceListener {

        // Dispatched when an audio source is clicked
        void onPlayerAudioSourceButtonClick(AudioSourceModel entry);
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent event) {
        // Records the X position on ACTION_DOWN. On ACTION_CANCEL, a positive offset (a rightward
        // swipe) moves the task to the back with a slide-right animation; for example, down at 100
        // and cancel at 180 gives 80 > 0. It returns false so the list still handles scrolling and
        // clicks.
        int action = event.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            break;
        case MotionEvent.ACTION_CANCEL:
            if ((event.getX() - mDownX) > 0) {
                mActivityContext.moveTaskToBack(false);
                mActivityContext.overridePendingTransition(R.anim.slide_in_right ,R.anim.slide_out_right);
            }
            break;
        }
        return false;

    }

    /**
     * Shared between the ACTION_DOWN and ACTION_CANCEL branches of onTouch; it keeps the last down
     * position.
     */
    float    mDownX = 0;
    private boolean mIsPlayslist;
    private BroadcastReceiver mConnectivityReceiver;

    /**
     * Method to update available playlist count
     */
    public void onUpdatePlaylists() {
        if (mAudioSourceAdapter != null && isAdded()) {
            // Position 1 holds the playlists entry when not in edit mode. Setting the same adapter
            // again redraws the rows with the changed info text.
            AudioSourceModel audioSource = mAudioSourceAdapter.getItem(1);
            audioSource.setInfo(getPlayListCount());
            mAudioSourceList.setAdapter(mAudioSourceAdapter);
        }
    }

    /**
     * Method to update favorites count
     */
    public void onUpdateFavorites() {
        if (mAudioSourceAdapter != null && isAdded()) {
            AudioSourceModel audioSource = mAudioSourceAdapter.getItem(0);
            audioSource.setInfo(getFavoritesCount());
            mAudioSourceList.setAdapter(mAudioSourceAdapter);
        }
    }

    /**
     * Method to return playlist count
     * @return playlist count
     */
    private String getPlayListCount() {
        // Adds 3 to the stored playlist count, then adds the imported playlists. For example, 2
        // stored and 1 imported give 2 + 3 + 1 = 6, which uses the plural string.
        int count = PlaylistHelper.getPlayListsCount(getContext(), null) + 3;
        final MusicLibraryAudioSource musicLibraryAudioSource = new MusicLibraryAudioSource();
        List<Playlist> playLists = musicLibraryAudioSource.getAllCategoryByType(getContext(),
                MusicCategoryType.TYPE_IMPORTED_PLAYLIST);
        count = count + (playLists == null ? 0 : playLists.size());
        if (count == 0 || count == 1)
            return count + " " + getString(R.string.playlist_count);

        return count + " " + getString(R.string.playlists_count);
    }

    /**
     * Method to get favorites count
     * @return favorite count
     */
    private String getFavoritesCount() {
        // Looks up the track count of the playlist stored under the name "Favorites" and formats
        // it into the localized tracks string.
        int favoritesCount = PlaylistHelper
                .getTrackcountOfPlaylist(getContext(),
                        "Favorites", null);
        return String.format(getString(R.string.tracks_amount_of), favoritesCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView never ran, so there is nothing to unregister.
        if (mConnectivityReceiver != null)
            LocalBroadcastManager.getInstance(mActivityContext).unregisterReceiver(mConnectivityReceiver);
    }

}
