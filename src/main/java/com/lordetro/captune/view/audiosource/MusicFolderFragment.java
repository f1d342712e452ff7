/*
 * Shows the tracks of one music-library category (artist, album, folder, favorites, user playlist
 * and others) in a list, filters them by search text, and on a tap either starts playback or, in
 * playlist edit mode, toggles the track in the host activity's playlist. Tracks are loaded into
 * mTracksList from the listener, PlaylistHelper or FolderManager, copied (for artists, regrouped
 * with album header rows) into mSearchTrackList, and bound through a fresh TrackAdapter in
 * setTrackAdapter. The constructor must supply category, key and search text, and setArguments the
 * edit-mode flags, before onCreateView runs. While resumed outside edit mode the fragment observes
 * DeviceObserver to redraw rows.
 */
package com.lordetro.captune.view.audiosource;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("ValidFragment")
public class MusicFolderFragment extends SupportedBaseFragment implements AdapterView.OnItemClickListener, Observer {
    private ListView mAudioSourceSongList;
    /**
     * Supplies tracks for every category except user-generated playlists through
     * getAllTrackByType, keyed by mKeyForSearch.
     */
    private IAudioSource mListener;
    private MusicCategoryType mCategoryType;
    private TrackAdapter mTrackAdapter;
    /**
     * Unfiltered result of the last load; null until the first load. Folder taps read titles from
     * it by list position.
     */
    private List<Track> mTracksList = null;
    /**
     * The list the adapter displays and the ListView positions refer to: the filtered tracks, with
     * header rows interleaved for artists. The object itself is never replaced, only cleared and
     * refilled.
     */
    private List<Track> mSearchTrackList = new ArrayList<Track>();
    private int mLayoutId;
    private String mPlaylistName = null;
    /**
     * Read from the "PlaylistEditMode" argument; when true, taps toggle selection instead of
     * playing, and DeviceObserver is not subscribed.
     */
    private boolean mIsPlaylistEditMode = false;
    /**
     * Passed to getAllTrackByType; -1 makes onCreateView skip the search path, and onDetach resets
     * it to 0.
     */
    private long mKeyForSearch;
    /**
     * Set to true by setLayoutView for artist and album categories and handed to the adapter; no
     * shown code sets it back.
     */
    private boolean mIsAlbum;
    private View mViewHeader, mViewDivider;
    private ImageView mImgAlbum;
    private TextView mTxtAlbumName, mTxtNumberOfTrack;
    /**
     * Doubles as the initial filter text and, for user-generated playlists, as the playlist
     * identifier passed to PlaylistHelper and setPlaylistMode.
     */
    private String mSearchText;
    private ImageLoader mImageLoader;
    private Playlist mAlbum;

    /**
     * Multiplier that packs album ordinal and track ordinal into a Track index: the second album's
     * third track gets 2 * 100 + 3 = 203. Dividing by it recovers the album ordinal, which decodes
     * correctly only while an album holds at most 99 tracks.
     */
    public static final int ARTIST_TRACKS_GET_INDEX = 100;

    private static final String TAG = "AudioSongsFragment";

    /**
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     *      android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tidal_moods_playlist, container, false);
        mAudioSourceSongList = (ListView) view.findViewById(R.id.lst_tidal_playlists);
        // Arguments are read before any loading, since highlightPlaylistTracks needs the edit-mode
        // flag and playlist name when the adapter is built.
        if (getArguments() != null) {
            mIsPlaylistEditMode = getArguments().getBoolean("PlaylistEditMode", false);
            mPlaylistName = getArguments().getString("playlist");
            mAlbum = (Playlist) getArguments().getSerializable("album_cover");
        }
        // The header views are looked up only here; the album-category paths in
        // showAudioSourceSongList and updateFragment later write the track count into
        // mTxtNumberOfTrack.
        if (mCategoryType == MusicCategoryType.TYPE_ALBUM && mAlbum != null) {
            mViewHeader = view.findViewById(R.id.header_View);
            mViewDivider = view.findViewById(R.id.view_divider_header);
            mViewDivider.setVisibility(View.VISIBLE);
            mTxtAlbumName = (TextView) mViewHeader.findViewById(R.id.txt_tittle);
            mTxtNumberOfTrack = (TextView) mViewHeader.findViewById(R.id.txt_tracks_number);
            mImgAlbum = (ImageView) mViewHeader.findViewById(R.id.img_audiosource_cover);
            mViewHeader.setVisibility(View.VISIBLE);
            mImageLoader = new ImageLoader();
            mTxtAlbumName.setText(mAlbum.getName());
            // Genre entries pass 0 to the image loader instead of their own key.
            if (mAlbum.isGenre()) {
                mImageLoader.download(0L, mImgAlbum, mActivityContext);
            } else {
                mImageLoader.download(mAlbum.getKey(), mImgAlbum, mActivityContext);
            }
        }
        // Must run before either load path, because setTrackAdapter reads mLayoutId and mIsAlbum.
        setLayoutView();
        // Search text plus a key other than -1 selects the filtered load; anything else loads the
        // full category.
        if ((mSearchText != null) && (mKeyForSearch != (-1L))) {
            updateFragment(mSearchText);
        } else {
            showAudioSourceSongList();
        }
        mAudioSourceSongList.setOnItemClickListener(this);
        return view;
    }

    /**
     * Only stores the inputs; views and data are set up later in onCreateView.
     */
    public MusicFolderFragment(IAudioSource listener, MusicCategoryType categoryType, long keyForSearch,
            String searchText) {
        this.mListener = listener;
        this.mCategoryType = categoryType;
        this.mKeyForSearch = keyForSearch;
        this.mSearchText = searchText;
    }

    /**
     * Chooses the row layout from the category. It can be called repeatedly and always gives the
     * same result for a given category.
     */
    private void setLayoutView() {
        if (mCategoryType == MusicCategoryType.TYPE_ARTIST || mCategoryType == MusicCategoryType.TYPE_ALBUM) {
            mIsAlbum = true;
            mLayoutId = R.layout.list_row_tidal_album_tracks;
        } else {
            mLayoutId = R.layout.list_row_track;
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mIsPlaylistEditMode) {
            // Edit-mode lists are not subscribed, so device media updates do not redraw them.
            DeviceObserver.getInstance().addObserver(this);
        }
        if (mTrackAdapter != null) {
            // Redraws the rows so changes made while paused show up.
            mTrackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Runs even in edit mode; Observable.deleteObserver does nothing for an observer that was
        // never added.
        DeviceObserver.getInstance().deleteObserver(this);
    }

    /**
     * Method to show audio source song list
     */
    public void showAudioSourceSongList() {
        // getString and getContext need an attached fragment, so a detached call loads nothing.
        if (!isAdded())
            return;
        if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED) {
            // For user-generated playlists mSearchText names the playlist to read.
            mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, mSearchText, true, null);
        } else {
            mTracksList = mListener.getAllTrackByType(mActivityContext, mCategoryType, mKeyForSearch);
        }
        // For favorites and folders, the listener result fetched above is replaced.
        if (mCategoryType == MusicCategoryType.TYPE_FAVORITES) {
            mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, "Favorites", true, null);
        } else if (mCategoryType == MusicCategoryType.TYPE_FOLDER) {
            mTracksList = FolderManager.getCurrentLevel(getContext());
        }
        // Non-empty artist lists are regrouped under album headers and bound here, skipping the
        // album and plain paths below.
        if (mCategoryType == MusicCategoryType.TYPE_ARTIST) {
            if (!mTracksList.isEmpty()) {
                setLayoutView();
                mSearchTrackList.clear();
                mSearchTrackList.addAll(mTracksList);
                addHeadersForTracks();
                setTrackAdapter();
                return;
            }
        }
        // An empty result still builds an adapter over the cleared list, so earlier rows
        // disappear.
        if ((mTracksList == null) || (mTracksList.size() == 0)) {
            mSearchTrackList.clear();
            setTrackAdapter();
            return;
        }
        if (mCategoryType == MusicCategoryType.TYPE_ALBUM) {
            // The album header shows the total count of loaded tracks.
            mTxtNumberOfTrack.setText(String.format(getString(R.string.tracks_amount_of), mTracksList.size()));
            setLayoutView();
        }
        mSearchTrackList.clear();
        mSearchTrackList.addAll(mTracksList);
        setTrackAdapter();
    }

    /**
     * Builds a new adapter on every call. Selection flags are set before the adapter is attached,
     * so the first draw already shows them.
     */
    private void setTrackAdapter() {

        mTrackAdapter = new TrackAdapter(mActivityContext, mLayoutId, mSearchTrackList, mCategoryType,
                mIsPlaylistEditMode, mIsAlbum);
        highlightPlaylistTracks();
        mAudioSourceSongList.setAdapter(mTrackAdapter);
    }

    /**
     * Groups mSearchTrackList by album ID in first-seen order and rebuilds it as one header row
     * followed by that album's tracks. With contiguous albums A, A, B the indexes become 101, 102,
     * 201 and the list becomes [header A, A1, A2, header B, B1]. Empty input leaves an empty list.
     */
    private void addHeadersForTracks() {

        Map<Long, ArrayList<Track>> map = new LinkedHashMap<Long, ArrayList<Track>>();

        int albumCount = 0;
        int albumTrackCount = 1;
        for (Track element : mSearchTrackList) {
            long id = element.getAlbumID();
            if (map.get(id) == null) {
                map.put(id, new ArrayList<Track>());
                albumCount++;
                albumTrackCount = 1;
            }
            ArrayList<Track> albumList = map.get(id);
            // Encodes album ordinal and position within the album; onItemClick divides by
            // ARTIST_TRACKS_GET_INDEX to subtract the headers above a row.
            element.setIndex(albumCount * ARTIST_TRACKS_GET_INDEX + albumTrackCount);
            albumList.add(element);
            albumTrackCount++;
        }
        mSearchTrackList.clear();
        Track header;
        for (Map.Entry<Long, ArrayList<Track>> entry : map.entrySet()) {

            ArrayList<Track> trackListsHaveSameId = entry.getValue();
            Track temp = trackListsHaveSameId.get(0);
            // Header rows carry id -1 and the header category, which onItemClick uses to ignore
            // taps on them; the track-number field holds the album's track count as text.
            header = new LocalTrack();
            header.setAlbum(temp.getAlbum());
            header.setTrackNumber("" + trackListsHaveSameId.size());
            header.setId(-1L);
            header.setPreviewPath(temp.getPreviewPath());
            header.setAudioSourceType(temp.getAudioSourceType());
            header.setAlbumID(temp.getAlbumID());
            header.setCategoryType(MusicCategoryType.TYPE_LOCAL_ALBUM_HEADER);
            mSearchTrackList.add(header);
            mSearchTrackList.addAll(trackListsHaveSameId);
        }

    }

    /**
     * Marks each displayed track selected exactly when the host activity's playlist contains it,
     * as decided by Track equals. This assumes the host is a PlaylistEditModeActivity whenever
     * edit mode has a playlist name.
     */
    private void highlightPlaylistTracks() {
        if (mIsPlaylistEditMode && mPlaylistName != null) {
            mAudioSourceSongList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            List<Track> playlist = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
            if (playlist != null) {
                if (mSearchTrackList != null) {
                    for (int i = 0; i < mSearchTrackList.size(); i++) {
                        if (playlist.contains(mSearchTrackList.get(i))) {
                            mSearchTrackList.get(i).setSelected(true);
                        } else {
                            mSearchTrackList.get(i).setSelected(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A reattached fragment therefore queries with key 0 instead of its original key.
        mKeyForSearch = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mTrackAdapter.getItem(position).getCategoryType() != MusicCategoryType.TYPE_LOCAL_ALBUM_HEADER) {

            // The row that was tapped; the adapter's list may hold header rows or a search result.
            Track selectedTrack = mTrackAdapter.getItem(position);
            // Outside edit mode, every loaded track is replaced by its filled version and tracks
            // whose fill returns null are dropped; in edit mode only the tapped track is filled.
            if (mTrackAdapter.getItem(position).getCategoryType() != MusicCategoryType.TYPE_FOLDER) {
                if (!mIsPlaylistEditMode) {
                    List<Track> filledFolderTracks = new ArrayList<Track>();
                    for (Track track : mTracksList) {
                        Track trackWithData = FolderManager.fillTrackDataIfAvailable(track, getContext());
                        if (trackWithData != null) {
                            filledFolderTracks.add(trackWithData);
                        }
                    }
                    mTracksList = filledFolderTracks;
                } else {
                    selectedTrack = FolderManager.fillTrackDataIfAvailable(selectedTrack, getContext());
                }
            }

            // In edit mode a file row only toggles selection, while folder rows still navigate
            // below.
            if (mIsPlaylistEditMode && selectedTrack.getCategoryType() != MusicCategoryType.TYPE_FOLDER) {
                hanldeOnClickInPlaylistMode(position);
                return;
            }

            if (mCategoryType == MusicCategoryType.TYPE_ARTIST) {
                // Subtracts the header rows above the tap. With [header A, A1, A2, header B, B1],
                // tapping B1 at position 4 gives 4 - 201 / 100 = 2, its place in the header-free
                // list [A1, A2, B1].
                int artistIndex = position - (int) mTrackAdapter.getItem(position).getIndex() / ARTIST_TRACKS_GET_INDEX;
                ArrayList<Track> removedHeaderList = new ArrayList<Track>();
                removedHeaderList.addAll(mSearchTrackList);
                Iterator<Track> it = removedHeaderList.iterator();
                while (it.hasNext()) {
                    Track track = it.next();
                    if (track.getCategoryType() == MusicCategoryType.TYPE_LOCAL_ALBUM_HEADER) {
                        it.remove();
                    }
                }
                ContextMenuHelper.addTracksToPlayer(mActivityContext, true, removedHeaderList, artistIndex, 0);
            } else if (mCategoryType == MusicCategoryType.TYPE_FOLDER) {
                // A subfolder tap moves FolderManager one level down, shows that level in this
                // list, and asks the host activity to push a new fragment for it.
                if (selectedTrack.getAudioSourceType().equals(AudioSourceType.LOCAL_FOLDER)) {

                    FolderManager.newFolderSelected();
                    FolderManager.addLevel(position, selectedTrack.getTitle());
                    List<Track> currLvl = FolderManager.getCurrentLevel(getContext());
                    mTrackAdapter.updateTrackList(currLvl);
                    mTrackAdapter.notifyDataSetChanged();
                    MusicLibraryAudioSource audioSource = new MusicLibraryAudioSource();
                    MusicCategoryType categoryType = MusicCategoryType.TYPE_FOLDER;
                    Bundle args = new Bundle();
                    args.putBoolean("PlaylistEditMode", mIsPlaylistEditMode);
                    args.putString("playlist", mPlaylistName);

                    // Key 0 with null search text makes the new fragment's onCreateView call
                    // showAudioSourceSongList, which reads FolderManager's current level.
                    Fragment nextFolderFragment = new MusicFolderFragment(audioSource, categoryType, 0, null);
                    nextFolderFragment.setArguments(args);
                    if (getActivity() instanceof AudioSourcesActivity) {
                        ((AudioSourcesActivity) getActivity()).addFolderFragment(nextFolderFragment, audioSource,
                                FolderManager.getCurrentPath(), mTracksList.get(position).getTitle(),
                                new ArrayList<Integer>(FolderManager.getPathAsIntegers()));
                    } else if (getActivity() instanceof PlaylistEditModeActivity) {
                        ((PlaylistEditModeActivity) getActivity()).addFolderFragment(nextFolderFragment, audioSource,
                                FolderManager.getCurrentPath(), mTracksList.get(position).getTitle(),
                                new ArrayList<Integer>(FolderManager.getPathAsIntegers()));
                    }
                } else {
                    // A file tap plays every non-folder row in the folder, filled with track data.
                    // The start index comes from a title match, so if two files share a title the
                    // later one wins. For rows [folder, a, b], tapping b gives [a, b] and index 1.
                    int size = mSearchTrackList.size();
                    int index = 0;
                    List<Track> trackLst = new ArrayList<Track>();
                    for (int i = 0; i < size; i++) {
                        if (!mSearchTrackList.get(i).getAudioSourceType().equals(AudioSourceType.LOCAL_FOLDER)) {
                            Track t = FolderManager.fillTrackDataIfAvailable(mSearchTrackList.get(i), getContext());
                            trackLst.add(t);
                            if (t.getTitle().equals(selectedTrack.getTitle())) {
                                index = trackLst.size() - 1;
                            }
                        }
                    }
                    ContextMenuHelper.setPlaylistMode(mActivityContext, PlaylistMode.CONTENT_MODE, null);
                    ContextMenuHelper.addTracksToPlayer(mActivityContext, true, trackLst, index, 0);
                }
            } else {
                // Positions refer to mSearchTrackList, so a filtered list starts playback at the
                // tapped row.
                ContextMenuHelper.addTracksToPlayer(mActivityContext, true, mSearchTrackList, position, 0);
            }
            // Folder playback already set content mode above; the other categories set their mode
            // after the tracks are queued.
            if (mSearchTrackList.size() > 0 && mCategoryType != MusicCategoryType.TYPE_FOLDER) {
                if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED) {
                    ContextMenuHelper.setPlaylistMode(mActivityContext, PlaylistMode.MANAGED_PLAYLIST, mSearchText);
                } else {
                    ContextMenuHelper.setPlaylistMode(mActivityContext, PlaylistMode.CONTENT_MODE, null);
                }
            }
            mTrackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the category, filters by searchText and rebinds the adapter. It returns the number
     * of displayed rows, header rows included (three artist tracks in two albums give 5), or 0
     * when detached.
     */
    public int updateFragment(String searchText) {
        if ((mActivityContext == null) || !isAdded()) {
            return 0;
        }
        if (mTracksList != null) {
            // The previous list is emptied before the reload replaces the reference.
            mTracksList.clear();
        }
        if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED) {
            mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, mSearchText, true, null);
        } else if (mCategoryType == MusicCategoryType.TYPE_FOLDER) {
            // Only the folder load uses searchText here; the other loads filter afterwards.
            mTracksList = FolderManager.getAllTracksCurrentLevel(mActivityContext, searchText);
        } else {
            mTracksList = mListener.getAllTrackByType(mActivityContext, mCategoryType, mKeyForSearch);
        }
        if ((searchText != null) && (searchText.length() > 0)) {
            mSearchTrackList.clear();
            // Non-artist lists match the title or artist, ignoring case under the default locale;
            // artist lists match the title or album and are then regrouped under headers.
            if (mCategoryType != MusicCategoryType.TYPE_ARTIST) {
                for (Track track : mTracksList) {
                    if (track.getTitle().toLowerCase(Locale.getDefault())
                            .contains(searchText.toString().toLowerCase(Locale.getDefault()))
                            || track.getArtist().toLowerCase(Locale.getDefault())
                                    .contains(searchText.toString().toLowerCase(Locale.getDefault()))) {
                        mSearchTrackList.add(track);
                    }
                    // The album header is updated on each pass, so after the loop it reflects the
                    // full match count.
                    if (mCategoryType == MusicCategoryType.TYPE_ALBUM) {
                        if (mSearchTrackList.size() > 0) {
                            mViewHeader.setVisibility(View.VISIBLE);
                        } else {
                            mViewHeader.setVisibility(View.GONE);
                        }
                        mTxtNumberOfTrack.setText(String.format(getString(R.string.tracks_amount_of),
                                mSearchTrackList.size()));
                    }
                }
            } else {
                setLayoutView();
                mSearchTrackList.clear();
                for (Track track : mTracksList) {
                    if (track.getTitle().toLowerCase(Locale.getDefault())
                            .contains(searchText.toString().toLowerCase(Locale.getDefault()))
                            || track.getAlbum().toLowerCase(Locale.getDefault())
                                    .contains(searchText.toString().toLowerCase(Locale.getDefault()))) {
                        mSearchTrackList.add(track);
                    }
                }
                addHeadersForTracks();
            }
            setTrackAdapter();
        } else {
            // An empty or null search restores the full list, with headers for non-empty artist
            // lists and a visible count header for albums.
            setLayoutView();
            mSearchTrackList.clear();
            mSearchTrackList.addAll(mTracksList);
            if (mCategoryType == MusicCategoryType.TYPE_ARTIST && mTracksList.size() != 0) {
                addHeadersForTracks();
            } else if (mCategoryType == MusicCategoryType.TYPE_ALBUM) {
                mViewHeader.setVisibility(View.VISIBLE);
                mTxtNumberOfTrack.setText(String.format(getString(R.string.tracks_amount_of), mSearchTrackList.size()));
            }
            setTrackAdapter();
        }
        if (mTracksList != null) {
            return mSearchTrackList.size();
        } else {
            return 0;
        }
    }

    /**
     * Binds the playlist's tracks directly as the adapter list, using the plain row layout and
     * skipping selection highlighting. A null result leaves the current adapter in place.
     */
    protected void updatePlaylistTracks(String playlistUid) {
        mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, playlistUid, true, null);
        if (mTracksList == null) {
            return;
        }

        mTrackAdapter = new TrackAdapter(mActivityContext, R.layout.list_row_track, mTracksList, mCategoryType,
                mIsPlaylistEditMode);

        mAudioSourceSongList.setAdapter(mTrackAdapter);
        mAudioSourceSongList.setOnItemClickListener(this);
    }

    private void hanldeOnClickInPlaylistMode(int position) {
        // The position indexes mSearchTrackList, the list the adapter shows.
        boolean isSelected = mSearchTrackList.get(position).IsSelected();
        List<Track> playlist = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;

        // At 999 tracks a tap that would add a track shows the limit message and leaves the
        // selection unchanged; removing is still allowed. A duration of 0 is Toast.LENGTH_SHORT.
        if (!isSelected && playlist != null && playlist.size() == 999) {
            cancelToastMessage();
            mToastMessage = Toast
                    .makeText(mActivityContext, getResources().getString(R.string.playlists_max_tracks_msg), 0);
            mToastMessage.show();
        } else {
            // The flag is flipped before the playlist changes. Removal goes through
            // List.remove(Object), so it matches by Track equals.
            mSearchTrackList.get(position).setSelected(!isSelected);
            Track selectedTrack = FolderManager.fillTrackDataIfAvailable(mSearchTrackList.get(position), getContext());
            if (!isSelected) {
                playlist.add(selectedTrack);
            } else {
                playlist.remove(selectedTrack);
            }
            mTrackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws rows when called; before an adapter exists it does nothing.
     */
    public void onPlayerServiceReady() {
        if (mTrackAdapter != null) {
            mTrackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @see com.lordetro.captune.view.SupportedBaseFragment#onStop()
     */
    @Override
    public void onStop() {
        if (mTrackAdapter != null) {
            // Any dialog the adapter has open is closed before the fragment stops.
            mTrackAdapter.dismissDialog();
        }
        super.onStop();
    }

    /**
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only a "media_info" notification redraws the list, and only while the fragment is
        // attached and has an adapter.
        if (isAdded() && data.equals("media_info") && mTrackAdapter != null) {
            mTrackAdapter.notifyDataSetChanged();
        }
    }
}
