/*
 * Lets the user build a new named playlist or edit an existing one by browsing audio sources in a
 * tabbed pager, then writes the result to the database. onCreate reads the playlist name and an
 * add/edit flag from the intent and loads the stored tracks into mPlaylist, the working list that
 * Done saves. Each browsing callback first trims the tabs to the right of the current one, then
 * inserts one new fragment tab after it, usually tagged with a "PlaylistEditMode" argument. The
 * search box is shared by all tabs: the last query is kept in a separate per-fragment-type keyword
 * field and restored when the user pages back. Saving an existing playlist also pushes the new
 * track list into the player service when that playlist is the one currently loaded there.
 */
package com.lordetro.captune.view.audiosource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.dlna.upnp.MediaItem;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.playlist.AlbumPlaylists;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.dlna.DLNADirectoryItemFragment;
import com.lordetro.captune.view.audiosource.tidal.IOnPlaylistEditTrackChanged;
import com.lordetro.captune.view.audiosource.tidal.ITidalSearchInterface;
import com.lordetro.captune.view.audiosource.tidal.TidalCategoryDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistEditModeActivity extends BaseAudioSourcesActivity {
    private static final String TAG = "PlaylistEditModeAct";

    /**
     * Playlist name from the "playlist" intent extra; it is shown in the action bar and is the key
     * for every PlaylistHelper read and write here.
     */
    private String mPlaylistName;
    /**
     * True when the activity was opened to create a playlist; Done then inserts a new row instead
     * of replacing the tracks of an existing one.
     */
    private boolean mIsAddPlaylist;
    /**
     * Working track list that Done writes out; after onCreate it is never null, holding the stored
     * tracks in edit mode and starting empty in add mode.
     */
    public List<Track> mPlaylist;
    /**
     * Set by setSearchEntry when a new category tab is opened and cleared on any pager
     * scroll-state change; while it is set, onPageSelected skips updateCurrentFragment, so the
     * keyword just copied is not overwritten by a stale one.
     */
    private boolean mIsButtonClicked;
    /**
     * Key of the most recently opened category: its catId, -1 for the all-songs list, and reset to
     * -99 at the start of each category click.
     */
    private long mKeyForSearch = -99L;

    /**
     * Kept as a field so onStop can dismiss it if it is still showing.
     */
    private CustomAlertDialog mDuplicatePlayListDialog = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Passing null instead of savedInstanceState means no saved fragment state is restored;
        // the tabs are always rebuilt by initializeTabs below.
        super.onCreate(null);
        // Set before the layout and tabs are built.
        mIsPlaylistEditMode = true;
        setContentView(R.layout.activity_playlist_edit);
        mRootView = findViewById(R.id.rlyt_root_view_playlist_edit);
        mActionbarCustomView = setActionBar(R.layout.actionbar_song_selection);
        mTxtPlaylistName = (TextView) mActionbarCustomView.findViewById(R.id.txt_actionbar_playlist_title);
        mPlaylistName = getIntent().getStringExtra("playlist");
        mTxtPlaylistName.setText(mPlaylistName);

        mIsAddPlaylist = getIntent().getBooleanExtra("isAddPlaylist", false);
        // In edit mode the stored tracks are loaded; a null result becomes an empty list so later
        // size, contains and indexOf calls cannot throw.
        if (!mIsAddPlaylist) {
            mPlaylist = PlaylistHelper.getTracksFromPlaylist(PlaylistEditModeActivity.this, mPlaylistName, true, null);
            if (mPlaylist == null) {
                mPlaylist = new ArrayList<>();
            }
        } else {
            mPlaylist = new ArrayList<>();
        }

        TextView txtDone = (TextView) mActionbarCustomView.findViewById(R.id.txt_actionbar_playlist_done);
        txtDone.setOnClickListener(this);
        ImageView imgClose = (ImageView) mActionbarCustomView.findViewById(R.id.img_actionbar_close);
        imgClose.setOnClickListener(this);
        AppUtils.setActiveFilter(imgClose);

        ImageView imgSources = (ImageView) mActionbarCustomView.findViewById(R.id.img_actionbar_audiosource);
        // The audio-source button is shown but disabled in this screen.
        imgSources.setEnabled(false);
        imgSources.setOnClickListener(this);
        AppUtils.setActiveFilter(imgSources);

        mEdtSearchAudio = (SearchView) findViewById(R.id.edt_search);
        mEdtSearchAudio.setVisibility(View.VISIBLE);
        mEdtSearchAudio.setIconifiedByDefault(false);
        mEdtSearchAudio.setOnQueryTextListener(this);
        mEdtSearchAudio.setFocusable(false);
        mAudioSourceTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mAudioSourcePager = (ViewPager) findViewById(R.id.pager);
        // Tabs must exist before setSearchViewProperties configures the search view.
        initializeTabs();
        setSearchViewProperties();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_actionbar_close:
                // Close leaves without writing anything, so all edits are dropped, yet it still
                // reports RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, R.anim.slide_out_down);
                break;
            case R.id.txt_actionbar_playlist_done:
                if (mIsAddPlaylist) {
                    // If the insert under the intent's name fails, a dialog asks for a different
                    // name instead of finishing; on success the creation is logged and the screen
                    // closes.
                    if (!PlaylistHelper.addNewPlaylistToDB(PlaylistEditModeActivity.this, mPlaylistName, mPlaylist,
                            MusicCategoryType.TYPE_USER_GENERATED, null)) {
                        mDuplicatePlayListDialog = new CustomAlertDialog(R.string.playlists_add_title,
                                R.string.playlists_exists_enter_new_msg, PlaylistEditModeActivity.this,
                                R.string.popup_ok, R.string.popup_cancel, true, null, null) {
                            @Override
                            public void alertNegativeBtnClickListener() {
                            }

                            @Override
                            public boolean alertPositiveBtnClickListener() {
                                // Retries the insert with the trimmed name typed into the dialog;
                                // another failure shows a toast and returns false, while success
                                // finishes the activity.
                                if (!PlaylistHelper.addNewPlaylistToDB(PlaylistEditModeActivity.this, getDialogEdtTxt()
                                        .getText().toString().trim(), mPlaylist, MusicCategoryType.TYPE_USER_GENERATED,
                                        null)) {
                                    AppUtils.showToastMessage(PlaylistEditModeActivity.this,
                                            R.string.playlists_exists_msg);
                                    return false;
                                }
                                PlaylistEditModeActivity.this.setResult(Activity.RESULT_OK);
                                PlaylistEditModeActivity.this.finish();
                                PlaylistEditModeActivity.this.overridePendingTransition(0, R.anim.slide_out_down);
                                return true;
                            }
                        };
                        mDuplicatePlayListDialog.show();
                    } else {
                        analyticsWrapper.sendEventPlaylist("sources_playlists_created");
                        setResult(Activity.RESULT_OK);
                        finish();
                        overridePendingTransition(0, R.anim.slide_out_down);
                    }

                } else {
                    // Edit mode: the tracks are replaced in the database and the player is synced
                    // before the activity finishes.
                    updatePlaylist();
                    analyticsWrapper.sendEventPlaylist("sources_playlists_save");
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_down);
                }
                break;
        }
        // The base class handler runs for every click, including after finish() has been called
        // above.
        super.onClick(v);
    }

    /**
     * update currently playing playlist in the database, with the selected
     * songs
     */
    private void updatePlaylist() {
    	// The service can be null; both player-sync branches below check it before use.
    	PlayerControllerService playerService = getPlayerService();
    	
        boolean isPlaylistChanged = false;
        // The player only needs updating when it is in managed-playlist mode and its current
        // playlist has the same name as the one being edited.
        if (ContextMenuHelper.getPlaylistMode(this) == PlaylistMode.MANAGED_PLAYLIST
                && ContextMenuHelper.getCurrentPlaylist(PlaylistEditModeActivity.this).equals(mPlaylistName)) {
        	isPlaylistChanged = true;
        }
        /** if playlist empty call delete function */
        if (mPlaylist != null && mPlaylist.size() > 0) {
            /** deleting all songs in db */
            PlaylistHelper.deleteAllTracks(PlaylistEditModeActivity.this, mPlaylistName, null);
            /** add selected songs in db */
            PlaylistHelper.addTracksToPlaylist(mPlaylist, mPlaylistName, PlaylistEditModeActivity.this, null);
            /** get Playlist from db to set playlist in current mPlaylist */
            mPlaylist = PlaylistHelper.getTracksFromPlaylist(PlaylistEditModeActivity.this, mPlaylistName, true, null);
            /** if PlaylistStatus is modified upadte in PlayerControllerService */
            if (playerService != null && isPlaylistChanged) {
                /** sending modified playlist updated in to playerService */
                Track playTrack = playerService.getPlayingTrack();
                // mPlaylist was just reread from the database, so the positions and the contains
                // and indexOf checks below refer to the stored order and rely on Track.equals.
                int playPos = playerService.getCurrentTrackPosition();
                // The playing track was removed. Its old position is reused when it still exists
                // in the new list, otherwise playback starts at 0. For example, position 5 with 3
                // tracks left gives 5 > 2, so 0; with 8 tracks left it stays 5.
                if (!mPlaylist.contains(playTrack)) {
                    if (playPos > mPlaylist.size() - 1) {
                        playPos = 0;
                    }
                    /**playing track removed while editing so added list of playlist in to current playlist */
                    playerService.addTracksToCurrentPlaylist(mPlaylist, playPos, true);
                    // Repeat-one is turned off because the track it would repeat is no longer in
                    // the list.
                    if (playerService.getRepeatMode() == CurrentPlayList.RepeatMode.REPEAT_ONE) {
                        playerService.setRepeatMode(CurrentPlayList.RepeatMode.REPEAT_OFF);
                    }
                } else {
                	/**updating edited playlist into Player*/
                    int trackPosition = mPlaylist.indexOf(playTrack);
                	// The playing track is still present, so the player gets the new list
                	// positioned at that track's new index, with false as the flag instead of
                	// true.
                	playerService.addTracksToCurrentPlaylist(mPlaylist, trackPosition, false);
                }
            }

            /** delete all songs and remove from this playlist */
        } else {
            /** remove playlist from playlist if playlist list empty */
            if (playerService != null && isPlaylistChanged) {
                // An emptied playlist that the player is using is cleared from the player, and the
                // playlist mode is reset to NONE.
                playerService.clearCurrentPlaylist();
                ContextMenuHelper.setPlaylistMode(PlaylistEditModeActivity.this, PlaylistMode.NONE, null);
            }
             // The stored tracks are deleted whether or not the player was affected.
             PlaylistHelper.deleteAllTracks(PlaylistEditModeActivity.this, mPlaylistName, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back also leaves without saving, but unlike close it attaches a "result" extra to the
        // RESULT_OK intent.
        Intent data = new Intent();
        data.putExtra("result", "RESULT");
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    /**
     * Method to hide the soft key window
     */
    private void hideSoftKeyWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the search view's window token, so this works even when the search view does not
        // have focus.
        imm.hideSoftInputFromWindow(mEdtSearchAudio.getApplicationWindowToken(), 0);
    }

    @Override
    public void onAudioSourceCategoryClick(IAudioSource audioSrc, MusicCategoryType requestType, long catId,
            String catName, boolean isGeneratedPlaylist) {
        // Every category click hides the keyboard, resets the search key and drops tabs beyond the
        // current one before adding a new tab.
        hideSoftKeyWindow();
        mKeyForSearch = -99;
        removeExtraTabs(true);
        // A named category opens its song list with an empty songs keyword, so the new tab is not
        // filtered by an earlier query.
        if (catName != null) {
            mTempAudioSongsSrchKeyWrd = "";
            Fragment musicSongsFragment = new AudioSongsFragment(audioSrc, requestType, catId, null);
            mKeyForSearch = catId;
            Bundle args = new Bundle();
            args.putBoolean("PlaylistEditMode", true);
            args.putString("playlist", mTxtPlaylistName.getText().toString());
            if (requestType == MusicCategoryType.TYPE_ALBUM || requestType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS
                    || requestType == MusicCategoryType.TYPE_AUDIOBOOKS) {
                // Album, album-all-songs and audiobook lists get a cover object built from the id
                // and name; the long id is cast to int, so ids outside int range are truncated.
                Playlist cover = new AlbumPlaylists();
                cover.setKey((int) catId);
                cover.setName(catName);
                args.putSerializable("album_cover", cover);
            }
            musicSongsFragment.setArguments(args);
            // New tabs are always inserted right after the current tab.
            addTabs(musicSongsFragment, catName, null, mAudioSourcePager.getCurrentItem() + 1);
        } else {
            // A null name means a top-level category of the source; the current query is copied so
            // that the new list opens already filtered by it.
            setSearchEntry();
            Fragment fragment = null;
            String audioSourceName = null;
            Bundle catFragmentArgs = new Bundle();
            catFragmentArgs.putBoolean("PlaylistEditMode", true);
            if (requestType == MusicCategoryType.TYPE_ALBUM) {
                audioSourceName = getResources().getString(R.string.local_lib_albums);
                fragment = new MusicCategoryFragment(requestType, audioSrc, mEdtSearchAudio.getQuery().toString());
            } else if (requestType == MusicCategoryType.TYPE_ARTIST) {
                audioSourceName = getResources().getString(R.string.local_lib_artists);
                fragment = new MusicCategoryFragment(requestType, audioSrc, mEdtSearchAudio.getQuery().toString());
            } else if (requestType == MusicCategoryType.TYPE_GENRE) {
                audioSourceName = getResources().getString(R.string.local_lib_genres);
                fragment = new MusicCategoryFragment(requestType, audioSrc, mEdtSearchAudio.getQuery().toString());
            } else if (requestType == MusicCategoryType.TYPE_ALL_SONG) {
                // The all-songs list uses -1 as its key, is filtered by the current query, and is
                // the only list in this branch that also receives the playlist name.
                mKeyForSearch = -1;
                audioSourceName = getResources().getString(R.string.local_lib_songs);
                catFragmentArgs.putString("playlist", mTxtPlaylistName.getText().toString());
                fragment = new AudioSongsFragment(audioSrc, requestType, mKeyForSearch, mEdtSearchAudio.getQuery()
                        .toString());
            } else if (requestType == MusicCategoryType.TYPE_AUDIOBOOKS) {
                audioSourceName = getResources().getString(R.string.local_lib_audiobooks);
                // Audiobooks and podcasts open with key 0 and no filter text.
                fragment = new AudioSongsFragment(audioSrc, requestType, 0L, null);
            } else if (requestType == MusicCategoryType.TYPE_PODCASTS) {
                audioSourceName = getResources().getString(R.string.local_lib_podcasts);
                fragment = new AudioSongsFragment(audioSrc, requestType, 0L, null);
            }

            // Request types not matched above add no tab.
            if (fragment != null) {
                fragment.setArguments(catFragmentArgs);
                addTabs(fragment, audioSourceName, null, mAudioSourcePager.getCurrentItem() + 1);
            }
        }
    }

    private void setSearchEntry() {
        // Marks a programmatic tab change so that the next onPageSelected does not reload keywords
        // into the fragments.
        mIsButtonClicked = true;
        // Need to set all three as when user jumps to music library from local library,
        // while
        // updating fragments, the search keyword must be retained.
        mTempMusicCatSrchKeyWrd = mEdtSearchAudio.getQuery().toString();
        mTempAudioSongsSrchKeyWrd = mEdtSearchAudio.getQuery().toString();
    }

    @Override
    public void onAudioSourceDetailsClick(IAudioSource audioSrc, MusicCategoryType requestType, Playlist playlist) {
        hideSoftKeyWindow();
        int catId = playlist.getKey();
        String catName = playlist.getName();

        // Tabs to the right of the current one are removed before the count check below.
        removeExtraTabs(true);
        // A detail tab is added only when 3 or 4 tabs remain; with any other count the click has
        // no effect.
        if (mAudioSourcePagerAdapter.getCount() == 3 || mAudioSourcePagerAdapter.getCount() == 4) {
            Fragment fragment;
            // Key -1 opens a song list with the name passed to the constructor and no argument
            // bundle, so this tab gets no "PlaylistEditMode" flag.
            if (catId == -1) {
                fragment = new AudioSongsFragment(audioSrc, requestType, catId, catName);
            } else {
                mTempAudioSongsSrchKeyWrd = "";
                // An artist opens that artist's albums in a category fragment configured entirely
                // through arguments.
                if (requestType == MusicCategoryType.TYPE_ARTIST) {
                    fragment = new MusicCategoryFragment();
                    Bundle catFragArgs = new Bundle();
                    catFragArgs.putBoolean("AddToPlaylist", false);
                    catFragArgs.putBoolean("show_generated_playlists", false);
                    catFragArgs.putSerializable("request_type", MusicCategoryType.TYPE_ALBUM);
                    catFragArgs.putString("artist_name", playlist.getName());
                    catFragArgs.putInt("artist_id", playlist.getKey());
                    catFragArgs.putSerializable("category_name", new MusicLibraryAudioSource());
                    catFragArgs.putBoolean("is_artist_album_view", true);
                    catFragArgs.putBoolean("PlaylistEditMode", true);
                    fragment.setArguments(catFragArgs);
                } else {
                    /**
                     * MusicCategoryType.TYPE_ALBUM
                     * MusicCategoryType.TYPE_ALBUM_ALL_SONGS
                     * MusicCategoryType.TYPE_GENRE
                     */

                    if (requestType == MusicCategoryType.TYPE_ALBUM) {

                        fragment = new AudioSongsFragment(audioSrc, requestType, catId, catName);

                    } else if (requestType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS
                            || requestType == MusicCategoryType.TYPE_GENRE) {

                        fragment = new AudioSongsFragment(audioSrc, requestType, catId, null);

                    } else {

                        /**
                         * MusicCategoryType.TYPE_USER_GENERATED
                         * MusicCategoryType.TYPE_DEFAULT
                         */
                        fragment = new PlayListSongsFragment(audioSrc, requestType, catId, catName);

                    }
                    // Every non-artist detail tab gets the clicked playlist as its cover, plus the
                    // edit flag and the name of the playlist being edited.
                    Bundle catFragArgs = new Bundle();
                    catFragArgs.putSerializable("album_cover", playlist);
                    catFragArgs.putBoolean("PlaylistEditMode", true);
                    catFragArgs.putString("playlist", mPlaylistName);
                    fragment.setArguments(catFragArgs);
                }
            }
            // Recorded for both the -1 and the normal branch before the tab is added.
            mKeyForSearch = catId;
            addTabs(fragment, catName, null, mAudioSourcePager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume()");
        mIsActivityVisible = true;
        // Fragments are refreshed only when storage reports changed tracks, and the flag is then
        // cleared so the refresh runs once per change.
        if (PlaylistHelper.isTracksRefreshNeeded(PlaylistEditModeActivity.this)) {
            refreshFragments();
            PlaylistHelper.setTracksModifiedInStorage(PlaylistEditModeActivity.this, false);
        }
    }

    /**
     * Restores the search keyword of the current tab and refreshes its fragment.
     */
    private void updateCurrentFragment() {
        // For each fragment type, the filter is cleared when search is off; otherwise that type's
        // stored keyword is put back in the search box without submitting it and reapplied to the
        // fragment.
        int currentPosition = mAudioSourcePager.getCurrentItem();
        Fragment currFragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentPosition);
        if (currFragment != null) {
            if (currFragment instanceof DLNADirectoryItemFragment) {
                DLNADirectoryItemFragment dlnaDirectoryItemFragment = (DLNADirectoryItemFragment) currFragment;
                if (!mIsSearchEnabled) {
                    dlnaDirectoryItemFragment.updateFragment("");
                } else {
                    mEdtSearchAudio.setQuery(mTempDlnaSrchKeyWrd, false);
                    dlnaDirectoryItemFragment.updateFragment(mTempDlnaSrchKeyWrd);
                }
            } else if (currFragment instanceof MusicLibraryFragment) {
                MusicLibraryFragment musicLibraryFragment = (MusicLibraryFragment) currFragment;
                if (!mIsSearchEnabled) {
                    musicLibraryFragment.updateFragment("");
                } else {
                    mEdtSearchAudio.setQuery(mTempMusicLibSrchKeyWrd, false);
                    musicLibraryFragment.updateFragment(mTempMusicLibSrchKeyWrd);
                }
            } else if (currFragment instanceof MusicCategoryFragment) {
                MusicCategoryFragment musicCategoryFragment = (MusicCategoryFragment) currFragment;
                if (!mIsSearchEnabled) {
                    musicCategoryFragment.updateFragment("");
                } else {
                    mEdtSearchAudio.setQuery(mTempMusicCatSrchKeyWrd, false);
                    musicCategoryFragment.updateFragment(mTempMusicCatSrchKeyWrd);
                }
            } else if (currFragment instanceof AudioSongsFragment) {
                AudioSongsFragment audioSongsFragment = (AudioSongsFragment) currFragment;
                if (!mIsSearchEnabled) {
                    audioSongsFragment.updateFragment("");
                } else {
                    mEdtSearchAudio.setQuery(mTempAudioSongsSrchKeyWrd, false);
                    audioSongsFragment.updateFragment(mTempAudioSongsSrchKeyWrd);
                }
            } else if (currFragment instanceof TidalCategoryDetailFragment) {
				// Tidal detail tabs only reload their list; the search keywords are left
				// untouched.
				TidalCategoryDetailFragment tidalCatDetalFragment = (TidalCategoryDetailFragment) currFragment;
				tidalCatDetalFragment.refreshList();
				return;
			} else if (FolderManager.isTitleFolder(mTabHeaderTag.get(currentPosition))) {
                // For a folder-title tab the folder level is set to the position minus one, and
                // only folder fragments then show their song list.
                FolderManager.setLevelTo(currentPosition - 1);
                if (currFragment instanceof MusicFolderFragment) {
                    ((MusicFolderFragment) currFragment).showAudioSourceSongList();
                }
            }else if(currFragment instanceof IOnPlaylistEditTrackChanged) {
            	((IOnPlaylistEditTrackChanged) currFragment).updateFragmentOnPlaylistChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        Logger.e(TAG, "onStop()");
        super.onStop();
        // The dialog is dismissed and released when the activity stops, so a later Done click
        // builds a new one.
        if (mDuplicatePlayListDialog != null && mDuplicatePlayListDialog.isShowing()) {
            mDuplicatePlayListDialog.dismiss();
            mDuplicatePlayListDialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.e(TAG, "onStart()");
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // Any scroll-state change, such as a user swipe, clears the programmatic flag, so later
        // page selections refresh normally.
        mIsButtonClicked = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        displaySearchHint();
    }

    @Override
    public void onPageSelected(int currentPosition) {
        Logger.i(TAG, "onPageSelected() int currentPosition check:---" + currentPosition);
        Fragment currFragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentPosition);

        // Restore the search text of a Tidal fragment, or clear it if it is empty.
        if (currFragment instanceof ITidalSearchInterface) {
            ITidalSearchInterface it = (ITidalSearchInterface) currFragment;
            boolean isSearchByTag = it.isInSearchMode();
            String searchedText = it.getSearchString();
            if (isSearchByTag && !TextUtils.isEmpty(searchedText)) {
                mEdtSearchAudio.setQuery(searchedText, false);
            } else {
                mEdtSearchAudio.setQuery("", false);
            }
        }

        // The tag is read from the pager's current item, and the playlists tab is never refreshed
        // here.
        String tabHeaderTag = mTabHeaderTag.get(mAudioSourcePager.getCurrentItem());
        if (tabHeaderTag != null && !tabHeaderTag.equals(getString(R.string.playlists)) && !mIsButtonClicked) {
            updateCurrentFragment();
        }
        displaySearchHint();
        // Saved after the refresh, so mPagerCurrentIndex holds the newly selected page.
        mPagerCurrentIndex = currentPosition;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Logger.d(TAG, "Search onQueryTextChange");
        // Any text change, even to empty, switches search on, so later page changes restore the
        // stored keywords instead of clearing them.
        mIsSearchEnabled = true;
        int currentPosition = mAudioSourcePager.getCurrentItem();
        Fragment currentFragment = mAudioSourcePagerAdapter.getRegisteredFragment(currentPosition);
        CharSequence pageTitle = mAudioSourcePagerAdapter.getPageTitle(currentPosition);
        // Typing on the remote-music tab is ignored and no keyword is stored.
        if (pageTitle.equals(getString(R.string.source_remote_music))) {
            return false;
        }
        if (currentFragment instanceof DLNADirectoryItemFragment) {
            mTempDlnaSrchKeyWrd = query;
            DLNADirectoryItemFragment dlnaDirectoryItemFragment = (DLNADirectoryItemFragment) currentFragment;
            dlnaDirectoryItemFragment.updateFragment(query);
        } else if (currentFragment instanceof MusicLibraryFragment) {
            mTempMusicLibSrchKeyWrd = query;
            MusicLibraryFragment musicLibraryFragment = (MusicLibraryFragment) currentFragment;
            musicLibraryFragment.updateFragment(query);
        } else if (currentFragment instanceof MusicCategoryFragment) {
            mTempMusicCatSrchKeyWrd = query;
            MusicCategoryFragment musicCategoryFragment = (MusicCategoryFragment) currentFragment;
            musicCategoryFragment.updateFragment(query);
        } else if (currentFragment instanceof AudioSongsFragment) {
            mTempAudioSongsSrchKeyWrd = query;
            AudioSongsFragment audioSongsFragment = (AudioSongsFragment) currentFragment;
            audioSongsFragment.updateFragment(query);
        } else if (currentFragment instanceof MusicFolderFragment) {
            // Folder fragments share the songs keyword field with song lists.
            mTempAudioSongsSrchKeyWrd = query;
            MusicFolderFragment audioSongsFragment = (MusicFolderFragment) currentFragment;
            audioSongsFragment.updateFragment(query);
        } else if (currentFragment instanceof ITidalSearchInterface) {
			searchTidal(currentFragment, query);
		}
        // Returning false leaves the default SearchView handling in place.
        return false;
    }

    /**
     * Shows or hides the search view and sets its hint based on the current
     * tab.
     */

    private void displaySearchHint() {
        int currentPosition = mAudioSourcePager.getCurrentItem();
        // The checks run in order: the sources tab hides search, the music library tab uses the
        // generic hint, folder tabs or unregistered fragments hide search, and all other tabs show
        // search.
        String currentTitle = (String) mAudioSourcePagerAdapter.getPageTitle(currentPosition);
        Fragment currFragment = mAudioSourcePagerAdapter.getRegisteredFragment(mAudioSourcePager.getCurrentItem());
        if (currentTitle.equals(getResources().getString(R.string.audio_sources))) {
            
            mEdtSearchAudio.setVisibility(View.GONE);
        } else if (currentTitle.equals(getResources().getString(R.string.source_music_library))) {
            mEdtSearchAudio.setQueryHint(getResources().getString(R.string.source_search));
            mEdtSearchAudio.setVisibility(View.VISIBLE);
        } else if (currFragment instanceof MusicFolderFragment || currFragment == null) {
            
            mEdtSearchAudio.setVisibility(View.GONE);
        } else {
            mEdtSearchAudio.setVisibility(View.VISIBLE);
            // Tabs beyond index 2 use the generic hint; earlier tabs use their own title as the
            // hint.
            if (currentPosition > 2) {
                mEdtSearchAudio.setQueryHint(getResources().getString(R.string.source_search));
            }else{
                mEdtSearchAudio.setQueryHint(currentTitle);
            }
        }
    }

    @Override
    public void onDLNAItemClick(IAudioSource audioSrc, MediaItem mediaItem, int currTabPosition, String headerTitle,
            boolean isSearchListView) {

        // Removes every tab from currTabPosition to the end, starting with the last; for example,
        // 5 tabs with currTabPosition 3 removes indexes 4 and then 3.
        if (mAudioSourcePagerAdapter.getCount() > currTabPosition) {
            for (int i = mAudioSourcePagerAdapter.getCount() - 1; i > currTabPosition - 1; i--) {

                removeFragment(i);
            }
        }
        Fragment fragment = new DLNADirectoryItemFragment(audioSrc, mediaItem, currTabPosition);
        Bundle args = new Bundle();
        args.putBoolean("PlaylistEditMode", true);
        args.putString("playlist", mTxtPlaylistName.getText().toString());
        fragment.setArguments(args);
        // The new directory tab is titled with the item's title and inserted after the current
        // tab.
        addTabs(fragment, mediaItem.getTitle(), null, mAudioSourcePager.getCurrentItem() + 1);
    }

    @Override
    public void onDLNAServerClick(IAudioSource audioSrc, String currentPath, long currTabPosition, String headerTitle,
            boolean isSearchListView) {

        // Only the first two tabs are kept; for example, 4 tabs removes indexes 3 and then 2, and
        // the server's root directory is created for position 2.
        if (mAudioSourcePagerAdapter.getCount() > 2) {
            for (int i = mAudioSourcePagerAdapter.getCount() - 1; i > 1; i--) {
                removeFragment(i);
            }
        }
        DLNADirectoryItemFragment dlnaDirectoryItemFragment = new DLNADirectoryItemFragment(audioSrc, null, 2);
        // Unlike item clicks, this tab is added without arguments, so it gets no
        // "PlaylistEditMode" flag.
        addTabs(dlnaDirectoryItemFragment, currentPath, null, mAudioSourcePager.getCurrentItem() + 1);

    }

    @Override
    public void onPlayerServiceReady() {
        // nothing to implement
    }

    @Override
    public void onDLNADeviceNotAvailable() {
        // nothing to implement
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    protected void addFolderFragment(Fragment fragment, IAudioSource audioSrc, String currentPath, String headerTitle,
            List<Integer> folderPathIntArray) {
        Logger.i(TAG, "onDLNAItemClick()");

        // Folder browsing drops deeper tabs first, like the category clicks.
        removeExtraTabs(true);

        HashMap<String, Object> childArgs = new HashMap<String, Object>();
        childArgs.put("src_type", audioSrc);
        childArgs.put("folder_path", currentPath);
        childArgs.put("title", headerTitle);
        childArgs.put("folder_path_integers", folderPathIntArray);

        // The source, path, title and numeric path segments are pushed onto the back stack before
        // the tab is added.
        mBackStackArray.add(new BackStackData(111, childArgs));

        setSearchEntry();
        addTabs(fragment, headerTitle, null, mAudioSourcePager.getCurrentItem() + 1);

        // Called again after the tab is added, since folder fragments hide the search box.
        displaySearchHint();
    }
}
