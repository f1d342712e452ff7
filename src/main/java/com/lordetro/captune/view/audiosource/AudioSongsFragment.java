/*
 * Shows the tracks of one music category (album, all songs of an album, artist, genre, favorites,
 * user playlist or another type) and can filter them by a search text. Tracks are loaded through
 * IAudioSource or PlaylistHelper into mTracksList and then copied, filtered or grouped, into
 * mSearchTrackList, the list each new TrackAdapter displays. Artist lists get a header row for
 * each album, and each track's index encodes its album and its position in that album. A click
 * either queues playback through ContextMenuHelper or, in playlist edit mode, toggles the track in
 * the host activity's playlist. While resumed outside edit mode the fragment observes
 * DeviceObserver and redraws rows on "media_info".
 */
package com.lordetro.captune.view.audiosource;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.RightManager;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The ValidFragment lint check is suppressed because the fragment receives its listener, category,
 * key and title through a constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class AudioSongsFragment extends SupportedBaseFragment implements AdapterView.OnItemClickListener, Observer {
	private static final String TAG = "AudioSongsFragment";
	private ListView mAudioSourceSongList;
	private TrackAdapter mTrackAdapter;
	/**
	 * Unfiltered result of the last load. It is null until showAudioSourceSongList or
	 * updateFragment runs.
	 */
	private List<Track> mTracksList = null;
	/**
	 * Rows the adapter shows. The same instance is cleared and refilled in place, and in artist
	 * mode it also holds the album header rows.
	 */
	private List<Track> mSearchTrackList = new ArrayList<Track>();
	private IAudioSource mListener;
	/**
	 * Key passed to getAllTrackByType. The value -1 makes onCreateView skip the search path, and
	 * onDetach resets it to 0.
	 */
	private long mKeyForSearch;
	/**
	 * Title given at construction. It is the playlist name for user-generated playlists and the
	 * first search text when a key is also set.
	 */
	private String mSearchText;
	private String mPlaylistName = null;
	private boolean mIsPlaylistEditMode = false;
	private MusicCategoryType mCategoryType;
	private int mLayoutId;
	private Playlist mAlbum;
	private TextView mTxtNumberOfTrack;
	private View mViewHeader;
	/**
	 * Multiplier that packs two positions into one track index. For example, the third track of
	 * the second album gets 2*100+3 = 203.
	 */
	public static final int ARTIST_TRACKS_GET_INDEX = 100;
	private boolean mIsAlbum;
	private ImageView mImgMore;
	private AlertMenu mMenu;

	public AudioSongsFragment(IAudioSource listener, MusicCategoryType categoryType, long id, String title) {
		super();
		mListener = listener;
		mCategoryType = categoryType;
		mKeyForSearch = id;
		mSearchText = title;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tidal_moods_playlist, container, false);
		mAudioSourceSongList = (ListView)v.findViewById(R.id.lst_tidal_playlists);
		// Without arguments the edit-mode flag stays false and mPlaylistName and mAlbum stay null.
		if (getArguments() != null) {
			mIsPlaylistEditMode = getArguments().getBoolean("PlaylistEditMode", false);
			mPlaylistName = getArguments().getString("playlist");
			mAlbum =(Playlist)getArguments().getSerializable("album_cover");
		}
		// The header views, mTxtNumberOfTrack and mImgMore are looked up only here, so they are
		// null for other categories or when no album was passed.
		if ((mCategoryType == MusicCategoryType.TYPE_ALBUM || mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) && mAlbum!= null){
			
			mViewHeader = (View)v.findViewById(R.id.header_View);
			View viewDivider = (View)v.findViewById(R.id.view_divider_header);
			viewDivider.setVisibility(View.VISIBLE);
			
			TextView txtAlbumName = (TextView) mViewHeader
					.findViewById(R.id.txt_tittle);
			mTxtNumberOfTrack = (TextView) mViewHeader
					.findViewById(R.id.txt_tracks_number);
			ImageView imgCover = (ImageView) mViewHeader
					.findViewById(R.id.img_audiosource_cover);
			mImgMore = (ImageView) mViewHeader
					.findViewById(R.id.img_audiosource_edit);
			mViewHeader.setVisibility(View.VISIBLE);
			ImageLoader artistImageLoader = new ImageLoader();

			txtAlbumName.setText(mAlbum.getName());
			if (mIsPlaylistEditMode)
				mImgMore.setVisibility(View.GONE);
			setMenuListener();

			// Genres and the all-songs view load the cover with key 0 instead of the album key.
			if (mAlbum.isGenre() || mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS){
				artistImageLoader.download(0L, imgCover, mActivityContext);
			} else {
				artistImageLoader.download(mAlbum.getKey(), imgCover,
						mActivityContext);
			}

		}

		// Must run before any adapter is built, because setTrackAdapter reads mLayoutId and
		// mIsAlbum.
		setLayoutView();
		// With both a title and a real key, the first load goes through updateFragment, which also
		// filters the tracks by that title.
		if (mSearchText != null && mKeyForSearch != -1 ) 
			updateFragment(mSearchText);		
		else
			showAudioSourceSongList();
		mAudioSourceSongList.setOnItemClickListener(this);
		return v;
	}
	private void setMenuListener(){
		mImgMore.setEnabled(true);
		AppUtils.setInactiveFilter(mImgMore);
		mImgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// An open menu is dismissed first, so only one menu is shown at a time.
				if (mMenu != null && mMenu.isShowing()) {
					mMenu.dismiss();
				}
				mMenu = new AlertMenu(getContext(), v);
				mTrackAdapter.notifyDataSetChanged();
				ContextMenuHelper.createContextMenu(getContext(),mMenu,RightManager.getRightsForAlbum());
				mMenu.show();
				mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
					@Override
					public boolean OnMenuClick(TextView txt) {
						ContextMenuHelper.handleContextMenu(getContext(),
								 mListener,
								 mCategoryType,
								 txt,
								mAlbum, mTrackAdapter);
						mMenu.dismiss();
						return true;
					}
				});
			}
		});
	}
	/**
	 * Artist and album categories use the album-track row and set mIsAlbum; all others use the
	 * plain track row. Nothing here sets mIsAlbum back to false.
	 */
	private void setLayoutView() {

		if (mCategoryType != MusicCategoryType.TYPE_ARTIST && mCategoryType != MusicCategoryType.TYPE_ALBUM) {
			mLayoutId = R.layout.list_row_track;
		} else{
			mIsAlbum =true;
			mLayoutId = R.layout.list_row_tidal_album_tracks;
		}
	}

	/** Registers with the DeviceObserver */
	@Override
	public void onResume() {
		super.onResume();
		// In edit mode the fragment does not register, but onPause still calls deleteObserver,
		// which java.util.Observable ignores for an observer it does not hold.
		if (!mIsPlaylistEditMode) {
			DeviceObserver.getInstance().addObserver(this);
		}
		if (mTrackAdapter != null) {
			mTrackAdapter.notifyDataSetChanged();
		}
	}

	/** Unregisters from the DeviceObserver */
	@Override
	public void onPause() {
		super.onPause();
		DeviceObserver.getInstance().deleteObserver(this);
	}

	/**
	 * This function is to show Song List
	 */
	public void showAudioSourceSongList() {
		// The list is only built while the fragment is attached, since the code below needs
		// resources and the activity context.
		if (!isAdded()) {
			return;
		}
		if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED) {
			mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, mSearchText, true, null);
		} else if (mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
			mTracksList = mListener.getAllTrackByType(mActivityContext, MusicCategoryType.TYPE_ARTIST, mKeyForSearch);
			Collections.sort(mTracksList);
		} else {
			mTracksList = mListener.getAllTrackByType(mActivityContext,
					mCategoryType, mKeyForSearch);
		}
		// For favorites, the playlist named "Favorites" replaces the tracks fetched just above.
		if (mCategoryType == MusicCategoryType.TYPE_FAVORITES) {
			mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, "Favorites", true, null);
		}
		// An artist list gets album headers and an adapter with the header flag false. An empty
		// list of any category leaves the current adapter as it is.
		if (mCategoryType == MusicCategoryType.TYPE_ARTIST
				&& !mTracksList.isEmpty()) {
			setLayoutView();
			mSearchTrackList.clear();
			mSearchTrackList.addAll(mTracksList);
			addHeadersForTracks();
			setTrackAdapter(false);
		} else if (mTracksList != null && mTracksList.size() != 0) {
			// Only the album categories built mTxtNumberOfTrack in onCreateView, so only they
			// update the count.
			if (mCategoryType == MusicCategoryType.TYPE_ALBUM || mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
				mTxtNumberOfTrack.setText(String.format(
						getString(R.string.tracks_amount_of),
						mTracksList.size()));
				setLayoutView();
			}
			mSearchTrackList.clear();
			mSearchTrackList.addAll(mTracksList);
			setTrackAdapter(true);
		}
	}

	private void setTrackAdapter(boolean isHeaderShown){
		// A new adapter is built on each call. Selection flags are set before setAdapter so the
		// first drawing already shows them.
		mTrackAdapter = new TrackAdapter(mActivityContext,
				mLayoutId, mSearchTrackList,
				mCategoryType, mIsPlaylistEditMode,mIsAlbum,isHeaderShown);
		highlightPlaylistTracks();
		mAudioSourceSongList.setAdapter(mTrackAdapter);
	}
	/**
	 * Groups mSearchTrackList by album id in first-seen order, which the LinkedHashMap keeps, and
	 * rebuilds it as one header row followed by that album's tracks. For tracks A1, B1, A2 the
	 * indexes become 101, 201 and 102, and the list becomes [header A, A1, A2, header B, B1].
	 */
	private void addHeadersForTracks(){
		Map<Long, List<Track>> map = new LinkedHashMap<Long, List<Track>>();
		long album_id ;
		for (Track track : mSearchTrackList){
			album_id = track.getAlbumID();
			if (map.get(album_id) == null){
				map.put(album_id, new ArrayList<Track>());
			}
			ArrayList<Track> tracks = (ArrayList<Track>) map.get(album_id);
			// 1-based position of this album among the albums seen so far.
			int index = new ArrayList<Long>(map.keySet()).indexOf(album_id) + 1;
			int trackindex = tracks.size() + 1;
			track.setIndex((index*ARTIST_TRACKS_GET_INDEX)+trackindex);	// album position * ARTIST_TRACKS_GET_INDEX + position of the track in its album
			tracks.add(track);
		}
		mSearchTrackList.clear();
		for (Map.Entry<Long, List<Track>> entry : map.entrySet()) {

			ArrayList<Track> tracks = (ArrayList<Track>) entry.getValue();
			Track track = tracks.get(0);
			// A header is a LocalTrack with id -1 whose track number holds the album's track
			// count. Its category TYPE_LOCAL_ALBUM_HEADER makes clicks on it do nothing.
			Track newTrack = new LocalTrack();
			newTrack.setAlbum(track.getAlbum());
			newTrack.setTrackNumber(tracks.size() + "");
			newTrack.setId(-1);
			newTrack.setPreviewPath(track.getPreviewPath());
			newTrack.setAudioSourceType(track.getAudioSourceType());
			// In the all-songs view the header is left without an album id.
			if (mCategoryType != MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
				newTrack.setAlbumID(track.getAlbumID());
			}
			newTrack.setCategoryType(MusicCategoryType.TYPE_LOCAL_ALBUM_HEADER);
			mSearchTrackList.add(newTrack);
			mSearchTrackList.addAll(tracks);
		}
	}
	private void highlightPlaylistTracks() {
		// The host must be a PlaylistEditModeActivity. Each row is marked selected exactly when
		// the host playlist contains an equal Track.
		if (mIsPlaylistEditMode && mPlaylistName != null) {
			mAudioSourceSongList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			List<Track> playlist = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
			if (playlist != null && mSearchTrackList != null) {
				for (int index = 0; index < mSearchTrackList.size(); index++) {
					if (playlist.contains(mSearchTrackList.get(index))) {
						mSearchTrackList.get(index).setSelected(true);
					} else {
						mSearchTrackList.get(index).setSelected(false);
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

	/** Called when an item in AudioSources (songs) list is selected */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Track selectedTrack = mTrackAdapter.getItem(position);
		// Header rows are not playable and are ignored.
		if (selectedTrack == null
				|| selectedTrack.getCategoryType() == MusicCategoryType.TYPE_LOCAL_ALBUM_HEADER) {
			return;
		}

		if (mIsPlaylistEditMode) {
			hanldeOnClickInPlaylistMode(position);
		} else {
			if (mCategoryType == MusicCategoryType.TYPE_ARTIST) {
				// Removes the header rows above the track from the position. With [header A, A1,
				// A2, header B, B1], B1 sits at position 4 with index 201, so 201/100 = 2 and the
				// position becomes 2 in [A1, A2, B1].
				position = position - ((int) selectedTrack.getIndex() / ARTIST_TRACKS_GET_INDEX); // normalise the position by subtracting the number of
																				// album headers above the track
				ArrayList<Track> tmpList = new ArrayList<Track>();
				// The headers are dropped from a copy so the displayed list keeps them.
				tmpList.addAll(mSearchTrackList);
				Iterator<Track> it = tmpList.iterator();
				
				while (it.hasNext()) {
					if (it.next().getCategoryType() == MusicCategoryType.TYPE_LOCAL_ALBUM_HEADER) {
						it.remove();
					}
				}
				ContextMenuHelper.addTracksToPlayer(mActivityContext,
						true, tmpList, position, 0);
			} else {
				ContextMenuHelper.addTracksToPlayer(mActivityContext, true,
						mSearchTrackList, position, 0);
			}
			// User playlists are played in managed mode under their name; every other non-empty
			// list is played in content mode.
			if (mSearchTrackList.size() > 0) {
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
	 * 
	 * @param searchText
	 * @return number of tracks in list
	 */
	public int updateFragment(String searchText) {
		if (mActivityContext == null || !isAdded()) {
			return 0;
		}
		if (mTracksList != null) {
			// The old list is emptied before a new list is fetched.
			mTracksList.clear();
		}
		if (mCategoryType == MusicCategoryType.TYPE_USER_GENERATED) {
			mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, mSearchText, true, null);
		} else if (mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
			mTracksList = mListener.getAllTrackByType(mActivityContext,
					MusicCategoryType.TYPE_ARTIST, mKeyForSearch);
			Collections.sort(mTracksList);
		} else {
			mTracksList = mListener.getAllTrackByType(mActivityContext,
					mCategoryType, mKeyForSearch);
		}
		if (mCategoryType == MusicCategoryType.TYPE_FAVORITES) {
			mTracksList = PlaylistHelper.getTracksFromPlaylist(mActivityContext, "Favorites", true, null);
		}
		if (searchText != null && searchText.length() > 0) {
			// Lowercased once, so every comparison below is case-insensitive against lowercased
			// track fields.
			searchText = searchText.toLowerCase();
			mSearchTrackList.clear();

			switch (mCategoryType) {
			case TYPE_ALBUM:

				// When the search equals the album name, only tracks whose album equals it exactly
				// are kept. Otherwise the substring search below runs on title and artist.
				if (mAlbum.getName().equalsIgnoreCase(searchText)) {
					for (Track _track : mTracksList) {
						String albumName = _track.getAlbum() != null ? _track
								.getAlbum().toLowerCase() : "";
						if (albumName.equals(searchText)) {
							mSearchTrackList.add(_track);
						}
						// This runs on each loop pass, so the header visibility and count end up
						// matching the final number of matches.
						if (mSearchTrackList.size() > 0) {
							mViewHeader.setVisibility(View.VISIBLE);
						} else {
							mViewHeader.setVisibility(View.GONE);
						}
						mTxtNumberOfTrack.setText(String.format(
								getString(R.string.tracks_amount_of),
								mSearchTrackList.size()));
					}
					// Leaves the switch, so the substring loop below is skipped.
					break;
				}
				for (Track _track : mTracksList) {
					String trackName = _track.getTitle() != null ? _track
							.getTitle().toLowerCase() : "";
					String albumName = _track.getArtist() != null ? _track
							.getArtist().toLowerCase() : "";
					if (trackName.contains(searchText)
							|| albumName.contains(searchText)) {
						mSearchTrackList.add(_track);
					}
					if (mCategoryType == MusicCategoryType.TYPE_ALBUM || mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
						if (mSearchTrackList.size() > 0) {
							mViewHeader.setVisibility(View.VISIBLE);
						} else {
							mViewHeader.setVisibility(View.GONE);
						}
						// This path writes the count as a number followed by the
						// tidal_tracks_header string, not through the tracks_amount_of format.
						mTxtNumberOfTrack.setText(mSearchTrackList.size()
								+ getResources().getString(R.string.tidal_tracks_header));
					}
				}
				break;
			case TYPE_GENRE:
				// Genre matches need the whole genre, not a substring.
				for (Track _track : mTracksList) {
					String trackName = _track.getGenre() != null ? _track
							.getGenre().toLowerCase() : "";
					if (trackName.equals(searchText))
						mSearchTrackList.add(_track);
				}
				break;
			// Artist search matches a substring of the title or album, then rebuilds the album
			// headers over the matches.
			case TYPE_ARTIST:
				setLayoutView();
				mSearchTrackList.clear();
				for (Track _track : mTracksList) {
					String trackName = _track.getTitle() != null ? _track
							.getTitle().toLowerCase() : "";
					String albumName = _track.getAlbum() != null ? _track
							.getAlbum().toLowerCase() : "";
					if (trackName.contains(searchText)
							|| albumName.contains(searchText)) {
						mSearchTrackList.add(_track);
					}
				}
				addHeadersForTracks();
				break;
			default:
				for (Track _track : mTracksList) {
					String trackName = _track.getTitle() != null ? _track
							.getTitle().toLowerCase() : "";
					String albumName = _track.getArtist() != null ? _track
							.getArtist().toLowerCase() : "";
					if (trackName.contains(searchText)
							|| albumName.contains(searchText)) {
						mSearchTrackList.add(_track);
					}
					// True here only for TYPE_ALBUM_ALL_SONGS, since TYPE_ALBUM has its own case.
					if (mCategoryType == MusicCategoryType.TYPE_ALBUM || mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
						if (mSearchTrackList.size() > 0) {
							mViewHeader.setVisibility(View.VISIBLE);
						} else {
							mViewHeader.setVisibility(View.GONE);
						}
						mTxtNumberOfTrack.setText(String.format(
								getString(R.string.tracks_amount_of),
								mSearchTrackList.size()));
					}
				}

				break;
			}
			setTrackAdapter(false);
		} else {
			// Empty search shows the full list. Only artist lists with tracks and the album
			// categories get a new adapter; other categories only refill mSearchTrackList.
			setLayoutView();
			mSearchTrackList.clear();
			mSearchTrackList.addAll(mTracksList);
			if (mCategoryType == MusicCategoryType.TYPE_ARTIST && mTracksList.size() != 0) {
				addHeadersForTracks();
				setTrackAdapter(false);
			} else if (mCategoryType == MusicCategoryType.TYPE_ALBUM || mCategoryType == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
				mViewHeader.setVisibility(View.VISIBLE);
				mTxtNumberOfTrack.setText(String.format(
						getString(R.string.tracks_amount_of),
						mSearchTrackList.size()));
				setTrackAdapter(true);
			}
			
		}
		if (mTracksList != null) {
			return mSearchTrackList.size();
		}
		return 0;

	}

	/**
	 * The position indexes mSearchTrackList directly, header rows included. The host playlist gets
	 * the track added or removed to match the new selection.
	 */
	private void hanldeOnClickInPlaylistMode(int position) {
		List<Track> mPlaylist = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
		boolean isSelected = mSearchTrackList.get(position).IsSelected();
		// The limit is checked before the toggle. At 999 tracks a click that would add a track is
		// refused.
		if (!isSelected && mPlaylist != null && mPlaylist.size() == 999){
			// Cancels any earlier toast so messages do not queue up.
			cancelToastMessage();
			mToastMessage = Toast.makeText(mActivityContext,
					getResources().getString(R.string.playlists_max_tracks_msg),
					Toast.LENGTH_SHORT);
			mToastMessage.show();
			return;
			
		}
		mSearchTrackList.get(position).setSelected(!isSelected);
		if (mPlaylist != null) {
			if (!isSelected) {
				mPlaylist.add(mSearchTrackList.get(position));
			} else {
				mPlaylist.remove(mSearchTrackList.get(position));
			}
		}
		mTrackAdapter.notifyDataSetChanged();
	}

	/**
	 * This Method is called when player service is ready.
	 */
	public void onPlayerServiceReady() {
		// The adapter may not exist yet if the service becomes ready before the list is loaded.
		if (mTrackAdapter != null) {
			mTrackAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		
		// The adapter's dialog is dismissed before the fragment stops.
		if(mTrackAdapter !=null){
			mTrackAdapter.dismissDialog();
		}
		
		super.onStop();
	}

	/**
	 * Refreshes the list when the observed media info changes
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (!isAdded()) {
			return;
		}
		// Only the "media_info" notification redraws the rows; other data is ignored.
		if (data.equals("media_info")) {
			if (mTrackAdapter != null) {
				mTrackAdapter.notifyDataSetChanged();
			}
		}
	}
}
