/*
 * Shows one music library category (albums, artists, genres or playlists) in a ListView and hands
 * taps on its rows to the hosting activity. The category, audio source and optional search text
 * come from the constructor, or from the arguments bundle read in onCreateView. onCreateView then
 * builds either the full list through showCategoryDetailList or a filtered one through
 * updateFragment. Playlist categories are filled by showPlaylists into a PlayListAdapter and the
 * others into an AudioSourceAdapter. onItemClick picks which adapter to read from by category, so
 * the adapter that gets filled must match that choice.
 */
package com.lordetro.captune.view.audiosource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.generatedplaylists.LastAddedController;
import com.lordetro.captune.model.bo.playlist.LocalCategoryPlaylists;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.playlist.UserGeneratedPlaylist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.view.SupportedBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class MusicCategoryFragment extends SupportedBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "MusicCategoryFragment";
    private MusicCategoryType mCategory;
    private IAudioSource mAudioSourceListener;
    private AudioSourceAdapter mAudioSourceDetailsAdapter;
    private PlayListAdapter mPlayListAdapter;
    private ListView mAudioSourceDetailsList;
    private AudioSourceDetailsListener mAudioSourceDetailsListener;
    /**
     * Passed to every AudioSourceAdapter. Read from the "PlaylistEditMode" argument, which gives
     * false when the key is absent.
     */
    private boolean mIsPlaylistEditMode = false;
    /**
     * Stays true only when there is no arguments bundle: once arguments exist,
     * getBoolean("AddToPlaylist") without a default yields false for a missing key. It decides
     * whether user playlists get a menu and whether the imported playlists section is shown.
     */
    private boolean mIsAddtoPlaylist = true;
    /**
     * Unlike the flag above, this is read with a default of true, so only an explicit false hides
     * most played, recently played, last added and imported entries.
     */
    private boolean mShowGeneratedPlaylists = true;
    /**
     * Null means the full category list is shown; non-null sends the first build through
     * updateFragment as a search.
     */
    private String mSearchText;
    /**
     * Caches the inflated root so a repeated onCreateView reuses it; onDestroy clears it.
     */
    private View audioSourceView;
    /**
     * When set, the album category lists only this artist's albums, led by an all songs entry
     * keyed with mArtistID.
     */
    private String mArtistName = null;
    private int mArtistID = 0;
    /**
     * Only consulted on the search path: it picks artist albums over the global album search.
     */
    private boolean mIsArtistAlbumView = false;

    /**
     * With this constructor the category and listener can come only from the arguments bundle.
     */
    public MusicCategoryFragment() {

    }

    /**
     * Values set here are replaced in onCreateView only when the arguments hold both a category
     * and a listener.
     */
    @SuppressLint("ValidFragment")
    public MusicCategoryFragment(final MusicCategoryType category, final IAudioSource audioSourceListener, String searchText) {
        this.mCategory = category;
        this.mAudioSourceListener = audioSourceListener;
        this.mSearchText = searchText;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Returning early keeps the existing list and adapter rather than rebuilding them.
        if (audioSourceView != null) {
            return audioSourceView;
        }
        audioSourceView = inflater.inflate(R.layout.fragment_audio_source, container, false);
        mAudioSourceDetailsList = (ListView) audioSourceView.findViewById(R.id.lst_audiosource);
        if (getArguments() != null) {
            mIsPlaylistEditMode = getArguments().getBoolean("PlaylistEditMode");
            // Any arguments bundle resets the list to WRAP_CONTENT with zero margins, whatever the
            // layout file set.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            mAudioSourceDetailsList.setLayoutParams(lp);
            mIsAddtoPlaylist = getArguments().getBoolean("AddToPlaylist");

            mShowGeneratedPlaylists = getArguments().getBoolean("show_generated_playlists", true);

            mArtistName = getArguments().getString("artist_name", null);
            mArtistID = getArguments().getInt("artist_id", 0);

            mIsArtistAlbumView = getArguments().getBoolean("is_artist_album_view", false);

            // Both values must be present to override the constructor values; if one is missing,
            // both are ignored.
            final MusicCategoryType category = (MusicCategoryType) getArguments().getSerializable("request_type");
            final IAudioSource audioSourceListener = (IAudioSource) getArguments().getSerializable("category_name");
            if (category != null && audioSourceListener != null) {
                this.mCategory = category;
                this.mAudioSourceListener = audioSourceListener;
            }
        }
        if (mSearchText == null) {
            showCategoryDetailList();
        } else {
            updateFragment(mSearchText);
        }
        return audioSourceView;
    }

    /**
     * This method is used for showing the album list for the particular
     * category
     */
    private void showCategoryDetailList() {
        // Playlist categories bypass the category query entirely and use the sectioned playlist
        // adapter.
        if (mCategory == MusicCategoryType.TYPE_IMPORTED_PLAYLIST
                || mCategory == MusicCategoryType.TYPE_USER_GENERATED) {
            showPlaylists();
        } else {
            mAudioSourceDetailsList.setAdapter(null);
            List<Playlist> categoryList = null;

            if (mCategory == MusicCategoryType.TYPE_ALBUM || mCategory == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
                // With no search text, generateAllSongsItem always returns an item, so the
                // unguarded insert at index 0 adds a real entry ahead of the artist's albums.
                if (mArtistName == null) {
                    categoryList = mAudioSourceListener.findAlbums(mActivityContext, "", false);
                } else {
                    categoryList = mAudioSourceListener.getAlbumsForArtist(mActivityContext, mArtistName, "");
                    Playlist allSongsItem = generateAllSongsItem("");
                    categoryList.add(0, allSongsItem);
                }
            } else {
                categoryList = mAudioSourceListener.getAllCategoryByType(mActivityContext, mCategory);
            }

            // On a null result the list keeps the null adapter set above, so nothing is shown and
            // clicks are not wired.
            if (categoryList != null) {
                // for artist and genre only title should be shown(no song
                // count)
                final boolean mShowSongCount = mCategory != MusicCategoryType.TYPE_ARTIST
                        && mCategory != MusicCategoryType.TYPE_GENRE;
                mAudioSourceDetailsAdapter = new AudioSourceAdapter(mActivityContext, mCategory,
                        mAudioSourceListener, mIsPlaylistEditMode, categoryList,
                        mShowSongCount);
                mAudioSourceDetailsList.setAdapter(mAudioSourceDetailsAdapter);
                mAudioSourceDetailsList.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host context must implement AudioSourceDetailsListener; otherwise attaching fails
        // with a ClassCastException.
        try {
            mAudioSourceDetailsListener = (AudioSourceDetailsListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException("MusicCategoryFragment must implement PlayerDetailListener");
        }
    }

    /**
     * This method is used for showing the song list for the particular album
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        Playlist object;
        // The position indexes into whichever adapter this branch picks, so it must be the adapter
        // that was actually attached for the category.
        if (mCategory == MusicCategoryType.TYPE_IMPORTED_PLAYLIST || mCategory == MusicCategoryType.TYPE_USER_GENERATED
                || mCategory == MusicCategoryType.TYPE_MOST_PLAYED || mCategory == MusicCategoryType.TYPE_RECENTLY_PLAYED
                || mCategory == MusicCategoryType.TYPE_LAST_ADDED) {
            object = (Playlist) mPlayListAdapter.getItem(position);
        } else {
            object = (Playlist) mAudioSourceDetailsAdapter.getItem(position);
        }
        // The item's own type wins over the fragment's. For example, the all songs entry carries
        // TYPE_ALBUM_ALL_SONGS and is forwarded with that type instead of TYPE_ALBUM.
        MusicCategoryType type = object.getMusicCategoryType();
        if (type == null) {
            type = mCategory;
        }
        mAudioSourceDetailsListener
                .onAudioSourceDetailsClick(mAudioSourceListener, type, object);
    }

    /**
     * This method handles updates of category list for search
     */
    public void updateFragment(String mSearchText) {
        // Does nothing while detached, since the list view and resources may not be available.
        if (isAdded()) {
            mAudioSourceDetailsList.setAdapter(null);
            boolean showSongCount = false;
            List<Playlist> categoryList = null;
            // Playlist categories ignore the search text. showPlaylists rebuilds the whole list
            // and categoryList stays null, so the block below is skipped.
            if (mCategory == MusicCategoryType.TYPE_IMPORTED_PLAYLIST || mCategory == MusicCategoryType.TYPE_USER_GENERATED) {
                showSongCount = false;
                showPlaylists();
            } else {
                // Only TYPE_ALBUM, TYPE_ARTIST and TYPE_GENRE are searched; any other category
                // leaves categoryList null and the list empty.
                if (mCategory == MusicCategoryType.TYPE_ALBUM) {
                    showSongCount = true;
                    if (mIsArtistAlbumView) {
                        categoryList = mAudioSourceListener.getAlbumsForArtist(mActivityContext, mArtistName, mSearchText);

                        Playlist allSongsItem = generateAllSongsItem(mSearchText);
                        // The all songs entry is null when the search text does not match its
                        // label, so it is only inserted on a match.
                        if (allSongsItem != null) {
                            categoryList.add(0, allSongsItem);
                        }
                    } else {
                        categoryList = mAudioSourceListener.findAlbums(mActivityContext, mSearchText, false);
                    }
                } else if (mCategory == MusicCategoryType.TYPE_ARTIST) {
                    showSongCount = false;
                    categoryList = mAudioSourceListener.findArtists(mActivityContext, mSearchText);
                } else if (mCategory == MusicCategoryType.TYPE_GENRE) {
                    showSongCount = false;
                    categoryList = mAudioSourceListener.findGenres(mActivityContext, mSearchText, mCategory);
                }
            }
            if (categoryList != null) {
                mAudioSourceDetailsAdapter = new AudioSourceAdapter(mActivityContext, mCategory,
                        mAudioSourceListener, mIsPlaylistEditMode, categoryList,
                        showSongCount);
                mAudioSourceDetailsList.setAdapter(mAudioSourceDetailsAdapter);
                mAudioSourceDetailsList.setOnItemClickListener(this);
                mAudioSourceDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    private Playlist generateAllSongsItem(String searchText) {
        Playlist allSongsItem = null;

        // Case-insensitive substring match against the label. If the label read "All Songs", a
        // search of "SONG" would keep the entry and "rock" would drop it.
        if (getString(R.string.all_songs).toLowerCase().contains(searchText.toLowerCase()) || searchText.isEmpty()) {
            allSongsItem = new LocalCategoryPlaylists();
            allSongsItem.setName(getString(R.string.all_songs));
            allSongsItem.setKey(mArtistID);
            allSongsItem.setMusicCategoryType(MusicCategoryType.TYPE_ALBUM_ALL_SONGS);
            // The info text is the artist's track count followed by the header string, for example
            // 12 tracks giving "12 " plus that string.
            allSongsItem.setInfo(mAudioSourceListener.getAllTrackByType(getContext(), MusicCategoryType.TYPE_ARTIST, mArtistID).size() + " " + getString(R.string.tidal_tracks_header));
        }

        return allSongsItem;
    }

    /**
     * This function is used for fetching the playlist showing in music library
     * fragment screen
     */
    protected List<Playlist> showPlaylists() {
        // Returns null when detached. Otherwise it returns the imported playlists it fetched, or
        // an empty list when that section was not built.
        if (!isAdded()) {
            return null;
        }
        List<Playlist> listPlaylist = new ArrayList<>();

        // The user playlists header always comes first, even when there are no user playlists
        // beneath it.
        Playlist generatedPlaylistTrackHeader = new UserGeneratedPlaylist();
        mAudioSourceDetailsList.setAdapter(null);
        mPlayListAdapter = new PlayListAdapter(mActivityContext, mCategory,
                mAudioSourceListener, this);
        // The first query (flag true) fills the user section. Each entry gets a menu only when
        // mIsAddtoPlaylist is set.
        List<Playlist> playListValues = PlaylistHelper.queryPlaylist(mActivityContext, true, null);
        generatedPlaylistTrackHeader.setName(getResources().getString(R.string.playlists_user));

        mPlayListAdapter.addCategoryItem(generatedPlaylistTrackHeader);
        if (playListValues != null && playListValues.size() > 0) {
            for (int i = 0; i < playListValues.size(); i++) {
                if (mIsAddtoPlaylist) {
                    mPlayListAdapter.addListItemWithMenu(playListValues.get(i));
                } else {
                    mPlayListAdapter.addListItem(playListValues.get(i));
                }
            }
        }
        if (mShowGeneratedPlaylists) {
            playListValues = PlaylistHelper.queryPlaylist(mActivityContext, false, null);

            // Generated entries are added only when the second query returns at least two
            // playlists. Among them, only the most played and recently played ones are renamed and
            // added; the others are skipped.
            if (playListValues.size() >= 2) {
                for (Playlist playlist : playListValues) {
                    if (playlist.getMusicCategoryType().equals(MusicCategoryType.TYPE_MOST_PLAYED)) {
                        playlist.setName(getString(R.string.playlists_most_played_name));
                        mPlayListAdapter.addListItemWithMenu(playlist);
                    } else if (playlist.getMusicCategoryType().equals(MusicCategoryType.TYPE_RECENTLY_PLAYED)) {
                        playlist.setName(getString(R.string.playlists_recently_played_name));
                        mPlayListAdapter.addListItemWithMenu(playlist);
                    }
                }
            }

            // Last added is always appended when generated playlists are shown, even with no
            // tracks. Its icon comes from the first track's album ID, cast to int, when that ID is
            // non-zero.
            Playlist lastAdded = new LastAddedController().getLastAddedPlaylist(getContext());
            if (lastAdded.getTrackList().size() > 0 && ((Track) lastAdded.getTrackList().get(0)).getAlbumID() != 0L) {
                lastAdded.setIcon((int) ((Track) lastAdded.getTrackList().get(0)).getAlbumID());
            }
            lastAdded.setName(getString(R.string.playlists_last_added_name));
            mPlayListAdapter.addListItemWithMenu(lastAdded);

            // Imported playlists are sorted by Playlist's natural order and appear under their own
            // header, but only in add-to-playlist mode and only when there are any.
            if (mIsAddtoPlaylist) {
                listPlaylist = mAudioSourceListener.getAllCategoryByType(mActivityContext,
                        MusicCategoryType.TYPE_IMPORTED_PLAYLIST);
                if (listPlaylist != null && listPlaylist.size() > 0) {
                    Collections.sort(listPlaylist);
                    Playlist importedPlaylistTrackHeader = new UserGeneratedPlaylist();
                    importedPlaylistTrackHeader.setName(getResources().getString(R.string.playlists_imported));
                    mPlayListAdapter.addCategoryItem(importedPlaylistTrackHeader);
                    for (int i = 0; i < listPlaylist.size(); i++) {
                        mPlayListAdapter.addListItemWithMenu(listPlaylist.get(i));
                    }
                }
            }
        }
        // The adapter is attached only after all sections are added, so the list never shows a
        // partly built set.
        mAudioSourceDetailsList.setAdapter(mPlayListAdapter);
        mAudioSourceDetailsList.setOnItemClickListener(this);
        return listPlaylist;
    }

    @Override
    public void onDestroy() {
        // Clearing the cached view makes the next onCreateView inflate and populate a fresh list.
        audioSourceView = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Either adapter may be null, depending on which category path ran; any dialog they opened
        // is closed before the fragment stops.
        if (mAudioSourceDetailsAdapter != null) {
            mAudioSourceDetailsAdapter.dismissDialog();
        }
        if (mPlayListAdapter != null) {
            mPlayListAdapter.dismissDialog();
        }
        super.onStop();
    }

    /**
     * Implemented by the host activity. It receives the audio source, the resolved category type
     * and the tapped playlist.
     */
    public interface AudioSourceDetailsListener {
        void onAudioSourceDetailsClick(IAudioSource audioSource, MusicCategoryType category, Playlist object);
    }
}
