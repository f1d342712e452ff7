/*
 * Shows the local music library in one list, either as six fixed category rows or, after a
 * non-empty search keyword, as grouped search results. Each result group has a header row, at most
 * five item rows and a "show all" footer row. The host activity must implement
 * PlayerAudioSourceCategoryListener, which onAttach enforces. onItemClick tells the two modes
 * apart by the adapter type and forwards category, artist, album, genre and footer clicks to that
 * listener. A song click either queues the found songs in the player or, in playlist edit mode,
 * toggles the song in the PlaylistEditModeActivity playlist. mSearchResults and mSongsList, filled
 * by updateFragment, are the state that the click handling reads afterwards.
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
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.playlist.LocalCategoryPlaylists;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.SupportedBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio source comes in through the constructor instead of through fragment arguments, so the
 * lint check that wants a no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class MusicLibraryFragment extends SupportedBaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView mListViewAudioCategory;
	private LibrarySearchAdapter mSearchAdapter;
	/**
	 * Built each time showAudioSourceCategory runs; onStop uses it to dismiss any dialog the
	 * adapter holds.
	 */
	private AudioSourceAdapter mAudioSourceCategoryAdapter;
	/**
	 * Set from the name of the clicked category row; if no name matches, the value from an earlier
	 * click (or null) is passed on.
	 */
	private MusicCategoryType mCategory;
	private PlayerAudioSourceCategoryListener mPlayerAudioSourceCategoryListener;
	/**
	 * Root view cached across onCreateView calls so the list and its current adapter survive;
	 * onDestroy clears it.
	 */
	private View audioSourceView = null;
	/**
	 * Used for every search query and handed to both adapters and to the listener.
	 */
	private IAudioSource mSourceType;
	/**
	 * Taken from the "PlaylistEditMode" argument; stays false when the fragment has no arguments.
	 */
	private boolean mIsPlaylistEditMode = false;
	private String mPlaylistName = null;
	/**
	 * The complete song result of the last search, not capped at five; song clicks index into it
	 * to pick the start track.
	 */
	private List<Track> mSongsList = null;
	/**
	 * Flat list backing the search adapter, so a ListView position is directly an index here:
	 * header rows (TYPE_INVALID), item rows and footer rows in order.
	 */
	private ArrayList<Track> mSearchResults;
	private static final String TAG = "MusicLibraryFragment";
	/**
	 * Cap per group; eight matching artists give a header, five artist rows and a footer, seven
	 * rows in all.
	 */
	private static final int MAX_ITEMS_PER_CATEGORY = 5;

	public MusicLibraryFragment(IAudioSource sourceType) {
		mSourceType = sourceType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuses the cached view instead of inflating again, which keeps a search result list that
		// is already shown.
		if (audioSourceView != null) {
			return audioSourceView;
		}

		audioSourceView = inflater.inflate(R.layout.fragment_audio_source,
				container, false);

		mListViewAudioCategory = (ListView) audioSourceView
				.findViewById(R.id.lst_audiosource);

		// Arguments are only supplied in playlist edit mode; there the list margins are also reset
		// to zero with wrap-content size.
		if (getArguments() != null) {
			mIsPlaylistEditMode = getArguments().getBoolean("PlaylistEditMode");
			mPlaylistName = getArguments().getString("playlist");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			mListViewAudioCategory.setLayoutParams(layoutParams);
		}

		showAudioSourceCategory();

		return audioSourceView;
	}

	private void showAudioSourceCategory() {

		// getResources needs an attached fragment, so nothing is built before attachment.
		if (!isAdded()) {
			return;
		}

		if (mListViewAudioCategory != null) {

			// Detaches the old adapter before the category adapter is rebuilt.
			mListViewAudioCategory.setAdapter(null);

			// The six names set here are the same strings onItemClick compares against, so
			// changing one resource changes both sides.
			List<Playlist> audioSources = new ArrayList<Playlist>();

			LocalCategoryPlaylists artist = new LocalCategoryPlaylists();
			artist.setName(getResources().getString(R.string.local_lib_artists));
			audioSources.add(artist);

			LocalCategoryPlaylists album = new LocalCategoryPlaylists();
			album.setName(getResources().getString(R.string.local_lib_albums));
			audioSources.add(album);

			LocalCategoryPlaylists songs = new LocalCategoryPlaylists();
			songs.setName(getResources().getString(R.string.local_lib_songs));
			audioSources.add(songs);

			LocalCategoryPlaylists genres = new LocalCategoryPlaylists();
			genres.setName(getResources().getString(R.string.local_lib_genres));
			audioSources.add(genres);

			LocalCategoryPlaylists audiobooks = new LocalCategoryPlaylists();
			audiobooks.setName(getResources().getString(
					R.string.local_lib_audiobooks));
			audioSources.add(audiobooks);

			LocalCategoryPlaylists podcasts = new LocalCategoryPlaylists();
			podcasts.setName(getResources().getString(
					R.string.local_lib_podcasts));
			audioSources.add(podcasts);

			mAudioSourceCategoryAdapter = new AudioSourceAdapter(
					mActivityContext, null, mSourceType, mIsPlaylistEditMode,
					audioSources, false);
			mListViewAudioCategory.setAdapter(mAudioSourceCategoryAdapter);
			mListViewAudioCategory.setOnItemClickListener(this);
		}
	}

	// Container Activity must implement this Interface
	public interface PlayerAudioSourceCategoryListener {
		/**
		 * categoryID is 0 and categoryName null for a top-level category or footer click; isShown
		 * is false only for clicks in the category list.
		 */
		public void onAudioSourceCategoryClick(IAudioSource sourceType,
				MusicCategoryType category, long categoryID, String categoryName,
				boolean isShown);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The context is cast to the listener; a host that does not implement it gets a
			// ClassCastException with a new message.
			mPlayerAudioSourceCategoryListener = (PlayerAudioSourceCategoryListener) activity;
		} catch (ClassCastException ccException) {
			throw new ClassCastException(
					"MusicLibraryFragment must implement PlayerDetailListener");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter type tells which mode the list is in: AudioSourceAdapter for categories,
		// otherwise the search adapter with Track rows.
		if (mListViewAudioCategory.getAdapter() instanceof AudioSourceAdapter) {
			Playlist context = (Playlist) mListViewAudioCategory.getAdapter()
					.getItem(position);

			if (context == null) {
				return;
			}

			// Matching is by display text, ignoring case, so the row name must equal one of the
			// six resource strings.
			if (context.getName().equalsIgnoreCase(
					getResources().getString(R.string.local_lib_artists))) {
				mCategory = MusicCategoryType.TYPE_ARTIST;
			} else if (context.getName().equalsIgnoreCase(
					getResources().getString(R.string.local_lib_albums))) {
				mCategory = MusicCategoryType.TYPE_ALBUM;
			} else if (context.getName().equalsIgnoreCase(
					getResources().getString(R.string.local_lib_genres))) {
				mCategory = MusicCategoryType.TYPE_GENRE;
			} else if (context.getName().equalsIgnoreCase(
					getResources().getString(R.string.local_lib_songs))) {
				mCategory = MusicCategoryType.TYPE_ALL_SONG;
			} else if (context.getName().equalsIgnoreCase(
					getResources().getString(R.string.local_lib_audiobooks))) {
				mCategory = MusicCategoryType.TYPE_AUDIOBOOKS;
			} else if (context.getName().equalsIgnoreCase(
					getResources().getString(R.string.local_lib_podcasts))) {
				mCategory = MusicCategoryType.TYPE_PODCASTS;
			}

			mPlayerAudioSourceCategoryListener.onAudioSourceCategoryClick(
					mSourceType, mCategory, 0, null, false);
		} else {
			// Header rows carry TYPE_INVALID and fall through to default, so clicking a group
			// header does nothing.
			Track track = (Track) mListViewAudioCategory.getAdapter().getItem(
					position);

			switch (track.getCategoryType()) {
			case TYPE_ALL_SONG: {

				if (!mIsPlaylistEditMode) {
					if (mSongsList != null && mSongsList.size() > 0) {
						// The song rows are the first elements of mSongsList itself, so indexOf
						// gives the start position; clicking the third song row starts playback at
						// index 2 of the full song list.
						ContextMenuHelper.addTracksToPlayer(mActivityContext, true,
								mSongsList, mSongsList.indexOf(track), 0);
						ContextMenuHelper.setPlaylistMode(mActivityContext,
								PlaylistMode.CONTENT_MODE, null);
					}
					// Redraws the rows after the player has been changed.
					mSearchAdapter.notifyDataSetChanged();
				} else {
					// In edit mode a song click toggles playlist membership instead of starting
					// playback.
					hanldeOnClickInPlaylistMode(position);
				}

				break;
			}
			case TYPE_ARTIST: {
				mPlayerAudioSourceCategoryListener
						.onAudioSourceCategoryClick(mSourceType,
								track.getCategoryType(), track.getArtistID(),
								track.getArtist(), true);
				break;
			}
			case TYPE_ALBUM: {
				mPlayerAudioSourceCategoryListener
						.onAudioSourceCategoryClick(mSourceType,
								track.getCategoryType(), track.getAlbumID(),
								track.getAlbum(), true);
				break;
			}
			case TYPE_GENRE: {
				mPlayerAudioSourceCategoryListener
						.onAudioSourceCategoryClick(mSourceType,
								track.getCategoryType(), track.getGenreID(),
								track.getGenre(), true);
				break;
			}
			// Audiobook and podcast rows are opened by album ID and album name, like album rows.
			case TYPE_AUDIOBOOKS: {
				mPlayerAudioSourceCategoryListener
						.onAudioSourceCategoryClick(mSourceType,
								track.getCategoryType(), track.getAlbumID(),
								track.getAlbum(), true);
				break;
			}
			case TYPE_PODCASTS: {
				mPlayerAudioSourceCategoryListener
						.onAudioSourceCategoryClick(mSourceType,
								track.getCategoryType(), track.getAlbumID(),
								track.getAlbum(), true);
				break;
			}
			case TYPE_FOOTER: {
				// Footer rows are told apart only by their title text, which updateFragment sets
				// from the matching show_all strings.
				if (track.getTitle().equalsIgnoreCase(
						getResources().getString(R.string.show_all_artists))) {
					mPlayerAudioSourceCategoryListener
							.onAudioSourceCategoryClick(mSourceType,
									MusicCategoryType.TYPE_ARTIST, 0, null, true);
				} else if (track.getTitle().equalsIgnoreCase(
						getResources().getString(R.string.show_all_albums))) {
					mPlayerAudioSourceCategoryListener
							.onAudioSourceCategoryClick(mSourceType,
									MusicCategoryType.TYPE_ALBUM, 0, null, true);
				} else if (track.getTitle().equalsIgnoreCase(
						getResources().getString(R.string.show_all_songs))) {
					mPlayerAudioSourceCategoryListener
							.onAudioSourceCategoryClick(mSourceType,
									MusicCategoryType.TYPE_ALL_SONG, 0, null, true);
				} else if (track.getTitle().equalsIgnoreCase(
						getResources().getString(R.string.show_all_genres))) {
					mPlayerAudioSourceCategoryListener
							.onAudioSourceCategoryClick(mSourceType,
									MusicCategoryType.TYPE_GENRE, 0, null, true);
				} else if (track.getTitle().equalsIgnoreCase(
						getResources().getString(R.string.show_all_audiobooks))) {
					mPlayerAudioSourceCategoryListener
							.onAudioSourceCategoryClick(mSourceType,
									MusicCategoryType.TYPE_AUDIOBOOKS, 0, null,
									true);
				} else if (track.getTitle().equalsIgnoreCase(
						getResources().getString(R.string.show_all_podcasts))) {
					mPlayerAudioSourceCategoryListener
							.onAudioSourceCategoryClick(mSourceType,
									MusicCategoryType.TYPE_PODCASTS, 0, null,
									true);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Shows the categories for an empty keyword, otherwise the search results
	 * grouped by artists, albums, songs and genres.
	 * 
	 * @param searchKeyWord
	 */
	public void updateFragment(String searchKeyWord) {

		// Same attachment guard as showAudioSourceCategory, since every row needs getResources.
		if (!isAdded()) {
			return;
		}

		// The keyword must not be null; an empty keyword restores the category list.
		if (searchKeyWord.equals("")) {
			showAudioSourceCategory();
		} else {

			// A fresh list for every search, so positions from an earlier search never point into
			// the new rows.
			mSearchResults = new ArrayList<Track>();
			LocalTrack localTrack = null;
			mListViewAudioCategory.setAdapter(null);
			int count = 0;

			List<Playlist> artistList = mSourceType.findArtists(
					mActivityContext, searchKeyWord);

			if (artistList != null && artistList.size() > 0) {

				localTrack = new LocalTrack();
				localTrack.setTitle(getResources().getString(
						R.string.local_lib_artists));
				// Header row for the group; its TYPE_INVALID type is what makes clicks on it do
				// nothing.
				localTrack.setCategoryType(MusicCategoryType.TYPE_INVALID);
				mSearchResults.add(localTrack);

				// count is the smaller of the list size and the cap; three artists give 3, twelve
				// give 5.
				count = artistList.size() > MAX_ITEMS_PER_CATEGORY ? MAX_ITEMS_PER_CATEGORY
						: artistList.size();

				for (int i = 0; i < count; i++) {

					localTrack = new LocalTrack();
					localTrack.setCategoryType(MusicCategoryType.TYPE_ARTIST);
					localTrack.setArtistID(artistList.get(i).getKey());
					localTrack.setArtist(artistList.get(i).getName());
					mSearchResults.add(localTrack);
				}
				// A footer is added only when some results were left out, so exactly five results
				// get no footer.
				if (artistList.size() > MAX_ITEMS_PER_CATEGORY) {
					localTrack = new LocalTrack();
					localTrack.setTitle(getResources().getString(
							R.string.show_all_artists));
					localTrack.setCategoryType(MusicCategoryType.TYPE_FOOTER);
					mSearchResults.add(localTrack);
				}
			}

			List<Playlist> albumList = mSourceType.findAlbums(mActivityContext,
					searchKeyWord, true);

			if (albumList != null && albumList.size() > 0) {

				localTrack = new LocalTrack();
				localTrack.setTitle(getResources().getString(
						R.string.local_lib_albums));
				localTrack.setCategoryType(MusicCategoryType.TYPE_INVALID);
				mSearchResults.add(localTrack);

				count = albumList.size() > MAX_ITEMS_PER_CATEGORY ? MAX_ITEMS_PER_CATEGORY
						: albumList.size();

				for (int i = 0; i < count; i++) {

					localTrack = new LocalTrack();
					localTrack.setCategoryType(MusicCategoryType.TYPE_ALBUM);
					localTrack.setAlbumID(albumList.get(i).getKey());
					localTrack.setAlbum(albumList.get(i).getName());
					// The album's info text is stored in the artist field of the row.
					localTrack.setArtist(albumList.get(i).getInfo());
					mSearchResults.add(localTrack);
				}

				if (albumList.size() > MAX_ITEMS_PER_CATEGORY) {
					localTrack = new LocalTrack();
					localTrack.setTitle(getResources().getString(
							R.string.show_all_albums));
					localTrack.setCategoryType(MusicCategoryType.TYPE_FOOTER);
					mSearchResults.add(localTrack);
				}
			}

			// Kept in full in mSongsList so playback can start from the whole result, while only
			// the first five songs are shown.
			mSongsList = mSourceType.findAllTracks(mActivityContext,
					searchKeyWord, MusicCategoryType.TYPE_ALL_SONG);

			// Must run before the song rows are added, because it sets the selected flag on the
			// same track objects that become rows.
			highlightPlaylistTracks(mSongsList);

			if (mSongsList != null && mSongsList.size() > 0) {

				localTrack = new LocalTrack();
				localTrack.setTitle(getResources().getString(
						R.string.local_lib_songs));
				localTrack.setCategoryType(MusicCategoryType.TYPE_INVALID);
				mSearchResults.add(localTrack);

				count = mSongsList.size() > MAX_ITEMS_PER_CATEGORY ? MAX_ITEMS_PER_CATEGORY
						: mSongsList.size();

				for (int i = 0; i < count; i++) {
					// The track objects are added as they are, so a later setSelected on a row
					// also changes the element in mSongsList.
					mSearchResults.add(mSongsList.get(i));
				}
				if (mSongsList.size() > MAX_ITEMS_PER_CATEGORY) {
					localTrack = new LocalTrack();
					localTrack.setTitle(getResources().getString(
							R.string.show_all_songs));
					localTrack.setCategoryType(MusicCategoryType.TYPE_FOOTER);
					mSearchResults.add(localTrack);
				}
			}

			List<Playlist> genreList = mSourceType.findGenres(mActivityContext,
					searchKeyWord, MusicCategoryType.TYPE_GENRE);

			if (genreList != null && genreList.size() > 0) {

				localTrack = new LocalTrack();
				localTrack.setTitle(getResources().getString(
						R.string.local_lib_genres));
				localTrack.setCategoryType(MusicCategoryType.TYPE_INVALID);
				mSearchResults.add(localTrack);

				count = genreList.size() > MAX_ITEMS_PER_CATEGORY ? MAX_ITEMS_PER_CATEGORY
						: genreList.size();

				for (int i = 0; i < count; i++) {

					localTrack = new LocalTrack();
					localTrack.setCategoryType(MusicCategoryType.TYPE_GENRE);
					localTrack.setGenreID(genreList.get(i).getKey());
					localTrack.setGenre(genreList.get(i).getName());
					mSearchResults.add(localTrack);
				}
				if (genreList.size() > MAX_ITEMS_PER_CATEGORY) {
					localTrack = new LocalTrack();
					localTrack.setTitle(getResources().getString(
							R.string.show_all_genres));
					localTrack.setCategoryType(MusicCategoryType.TYPE_FOOTER);
					mSearchResults.add(localTrack);
				}
			}

			mSearchAdapter = new LibrarySearchAdapter(mActivityContext,
					R.layout.list_row_track, mSearchResults, mSourceType,
					mIsPlaylistEditMode);
			// The click listener is set again together with each new adapter.
			mListViewAudioCategory.setAdapter(mSearchAdapter);
			mListViewAudioCategory.setOnItemClickListener(this);
		}
	}

	@Override
	public void onDestroy() {
		// Drops the cached view so that the next onCreateView inflates and fills a new one.
		audioSourceView = null;
		super.onDestroy();
	}

	private void highlightPlaylistTracks(List<Track> songsList) {
		// Only acts in edit mode with a playlist name; the host context must then be a
		// PlaylistEditModeActivity for the cast below.
		if (mIsPlaylistEditMode && mPlaylistName != null && songsList != null) {
			mListViewAudioCategory.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			List<Track> playlistTracks = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
			if (playlistTracks != null && playlistTracks.size() > 0) {
				for (int index = 0; index < songsList.size(); index++) {
					// Membership uses the playlist's contains, which relies on Track equality;
					// this only sets flags to true and never clears them.
					if (playlistTracks.contains(songsList.get(index))) {
						songsList.get(index).setSelected(true);
					}
				}
			}
		}
	}

	/**
	 * This method handles on click of song track category in playlist edit mode
	 * 
	 * @param position
	 */
	private void hanldeOnClickInPlaylistMode(int position) {
		// position indexes mSearchResults directly, the same list the search adapter shows.
		if (mSearchResults != null) {
			boolean isTrackSelected = mSearchResults.get(position)
					.IsSelected();
			List<Track> playlistTracks = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
			// A full playlist (999 tracks) accepts no more tracks, but still allows removing
			if (!isTrackSelected && playlistTracks != null
					&& playlistTracks.size() == 999) {
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext,
						getResources().getString(R.string.playlists_max_tracks_msg), Toast.LENGTH_SHORT);
				mToastMessage.show();
				return;
			} else {
				// The flag is flipped first; the track is then added to or removed from the
				// activity's playlist according to its state before the click.
				mSearchResults.get(position).setSelected(
						!isTrackSelected);
				if (playlistTracks != null) {
					if (!isTrackSelected) {
						playlistTracks.add(mSearchResults.get(position));
					} else {
						playlistTracks.remove(mSearchResults.get(position));
					}
				}
				// Redraws the rows so the new selection state shows.
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onStop() {
		// Each adapter may hold an open dialog; both are dismissed before the fragment stops,
		// skipping adapters that were never built.
		if (mAudioSourceCategoryAdapter != null) {
			mAudioSourceCategoryAdapter.dismissDialog();
		}
		if (mSearchAdapter != null) {
			mSearchAdapter.dismissDialog();
		}
		super.onStop();
	}
}
