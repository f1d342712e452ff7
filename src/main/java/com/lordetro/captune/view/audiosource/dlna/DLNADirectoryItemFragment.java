/*
 * Lists the tracks and folders of one DLNA server directory and lets the user play them, open
 * folders, filter them or toggle them into a playlist. Creating the view shows a progress dialog
 * and browses the selected server: from the root when no MediaItem was given, otherwise the item's
 * children by its string id. Results arrive through a callback and are posted to the UI thread.
 * processList keeps the Track entries in mTrackList, while mSearchedTracks holds the filtered
 * subset the adapter shows. Folder taps go back to the activity through DLNAItemListener with a
 * depth one higher; edit mode reads and updates the PlaylistEditModeActivity's playlist.
 */
package com.lordetro.captune.view.audiosource.dlna;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;
import com.lordetro.captune.controller.dlna.proxy.BrowseDMSProxy;
import com.lordetro.captune.controller.dlna.upnp.MediaItem;
import com.lordetro.captune.controller.dlna.util.CommonUtil;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.PlaylistEditModeActivity;
import com.lordetro.captune.view.audiosource.TrackAdapter;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 *It holds the DLNA sources tracks
 *
 */

@SuppressLint("ValidFragment")
public class DLNADirectoryItemFragment extends SupportedBaseFragment implements
		AdapterView.OnItemClickListener,Observer {

	/**
	 * Depth of this directory in the browse chain; a folder tap passes mfragmentSize + 1 to the
	 * next fragment.
	 */
	int mfragmentSize = 0;

	private View DLNASourceView = null;
	private ListView mDLNAAudioSourceCategoryList;
	private TrackAdapter mTracksAdapter;
	private MediaItem mItem;
	private IAudioSource mSourceType;
	private ProgressDialog mProgressDialog;
	private DLNAItemListener mDLNAItemListener;
	private boolean mIsPlaylistEditMode;
	private String mPlaylistName;

	private ArrayList<Track> mTrackList = new ArrayList<Track>();
	private ArrayList<Track> mSearchedTracks = new ArrayList<Track>();

	public DLNADirectoryItemFragment(IAudioSource type, MediaItem item,
			int fragmentSize) {
		this.mSourceType = type;
		this.mItem = item;
		this.mfragmentSize = fragmentSize;
	}

	public interface DLNAItemListener {
		public void onDLNAItemClick(IAudioSource type, MediaItem item,
				int fragmentSize, String id, boolean addToBackStack);

		public void onDLNADeviceNotAvailable();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the cached view means a recreated view does not browse again and keeps the
		// loaded tracks; onDestroy clears the cache.
		if (DLNASourceView != null) {
			return DLNASourceView;
		}

		DLNASourceView = inflater.inflate(R.layout.fragment_audio_source,
				container, false);
		mDLNAAudioSourceCategoryList = (ListView) DLNASourceView
				.findViewById(R.id.lst_audiosource);
		mDLNAAudioSourceCategoryList.setOnItemClickListener(this);

		mProgressDialog = new ProgressDialog(mActivityContext);
		showProgress(true);

		// A null item means the root of the selected server is browsed.
		requestDlnaContent(mItem == null);

		// When arguments are present, they carry the edit-mode flag and the playlist name, and the
		// list gets wrap-content size with zero margins.
		if (getArguments() != null) {
			mIsPlaylistEditMode = getArguments().getBoolean("PlaylistEditMode");
			mPlaylistName = getArguments().getString("playlist");
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			listParams.setMargins(0, 0, 0, 0);
			mDLNAAudioSourceCategoryList.setLayoutParams(listParams);
		}
		return DLNASourceView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			mDLNAItemListener = (DLNAItemListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DLNAItemListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// In edit mode the fragment does not observe DeviceObserver, so media and network events
		// refresh rows only outside edit mode; onPause removes the observer in either case.
		if (!mIsPlaylistEditMode)
			DeviceObserver.getInstance().addObserver(this);
		
		if (mTracksAdapter != null) {			
			mTracksAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DeviceObserver.getInstance().deleteObserver(this);
			// The timeout runnable in requestDlnaContent checks isShowing, so dismissing the
			// dialog here also stops it from reporting the device as unavailable.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Track track = (Track) parent.getItemAtPosition(position);
		// A folder becomes a new MediaItem built from the track's path and title, with the
		// directory flag taken from its playlist type, and the activity opens it one level deeper.
		if (track.getCategoryType() == MusicCategoryType.TYPE_FOLDER) {
			boolean isDir = track.getPlaylistType() == MusicCategoryType.TYPE_DIRECTORY;
			MediaItem item = new MediaItem(track.getPath(), track.getTitle(), null,
					null, isDir);
			mDLNAItemListener.onDLNAItemClick(mSourceType, item,
					mfragmentSize + 1, null, false);
		} else {
			if (mIsPlaylistEditMode) {
				// To handle playlist edit mode
				hanldeOnClickInPlaylistMode(position);
				return;
			} else {
				// play from content
				 ContextMenuHelper.addTracksToPlayer(mActivityContext, true,
						 mSearchedTracks, position,
						 0);
				 ContextMenuHelper.setPlaylistMode(mActivityContext,
				 PlaylistMode.CONTENT_MODE, null);
			}
		}

		if (mTracksAdapter != null) {
			mTracksAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {

		DLNASourceView = null;
		super.onDestroy();
	}

	private void requestDlnaContent(boolean isFromRoot){
		// Without a selected server nothing is browsed: any existing toast is cancelled and the
		// dialog is closed.
		if (AllShareProxy.getInstance(mActivityContext).getDMSSelectedDevice() == null) {
			cancelToastMessage();
			showProgress(false);
			return;
		}
		if (isFromRoot) {	
			
			// Notify the listener if the DLNA device does not respond in time
			Handler handler = new Handler(mActivityContext.getMainLooper());
			// If the dialog is still showing after 2000 ms, meaning no result has been processed,
			// the activity is told the device is unavailable; only the root browse has this
			// timeout.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mProgressDialog.isShowing()) {
					mDLNAItemListener.onDLNADeviceNotAvailable();
					}
				}
			}, 2000);
			
			BrowseDMSProxy.syncGetDirectory(mActivityContext,
					new BrowseDMSProxy.BrowseRequestCallback() {

						@Override
						public void onGetItems(final List<Object> list) {
							// UI work for the result is posted to the UI thread, because the
							// dialog and the list may only be touched there.
							mActivityContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showProgress(false);
									processList(list);

								}
							});
						}
					});
		} else {
			BrowseDMSProxy.syncGetItems(mActivityContext, mItem.getStringid(),
					new BrowseDMSProxy.BrowseRequestCallback() {

						@Override
						public void onGetItems(final List<Object> list) {
							mActivityContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showProgress(false);
									processList(list);

								}
							});
						}
					});
		}
	}
	
	/**
	 * Only Track entries are kept; other objects in the result are dropped. Tracks are appended to
	 * mTrackList without clearing it. A null result shows the action-failed toast, while an empty
	 * result or one without tracks shows the no-folder toast.
	 */
	private void processList(List<Object> list) {
		if (list != null) {
			if (list.size() > 0) {
				for (Object object : list) {
					if (object instanceof Track) {
						Track track = (Track) object;
						mTrackList.add(track);

					}
				}

				if (mTrackList != null && mTrackList.size() > 0) {
					mSearchedTracks.addAll(mTrackList);
					mTracksAdapter = new TrackAdapter(mActivityContext,
							R.layout.list_row_track, mSearchedTracks,
							MusicCategoryType.TYPE_ALL_SONG,mIsPlaylistEditMode);
					
					highlightPlaylistTracks();
					mDLNAAudioSourceCategoryList.setAdapter(mTracksAdapter);
					
					
				} else {
					cancelToastMessage();// clear existing toast and show
											// mToastMessage
					mToastMessage = CommonUtil.showToast(mActivityContext,
							mActivityContext.getString(R.string.dlna_no_folder_msg));
				}
			} else {
				cancelToastMessage();// clear existing toast and show
										// mToastMessage
				mToastMessage = CommonUtil.showToast(mActivityContext,
					mActivityContext.getString(R.string.dlna_no_folder_msg));
			}
		} else {
			// List is null
			cancelToastMessage();// clear existing toast and show
									// mToastMessage
			mToastMessage = CommonUtil.showToast(mActivityContext,
					mActivityContext.getString(R.string.dlna_action_failed_msg));
		}
	}

	/**
	 * The dialog is always dismissed first, so calling show(true) twice leaves one dialog; the
	 * custom layout then replaces its default content.
	 */
	private void showProgress(boolean show) {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			if (show) {
				mProgressDialog.show();
				mProgressDialog.setContentView(R.layout.layout_progress_dialog);
			}
		}
	}

	/**
	 * Filters mTrackList into mSearchedTracks by a case-insensitive substring match on title or
	 * artist in the default locale; for example, keyword "lo" matches title "Hello" or artist
	 * "LOVE". A null or blank keyword restores all tracks. Nothing happens before the first result
	 * creates the adapter, and each call builds a new adapter and marks the selections again.
	 */
	public void updateFragment(String keyword) {
		if (mTracksAdapter != null) {
			if (keyword != null && keyword.trim().length() > 0) {
				mSearchedTracks.clear();
				for (Track track : mTrackList) {
					if ((track.getTitle() != null && track.getTitle()
							.toLowerCase(Locale.getDefault()).contains(
									keyword.toLowerCase(Locale.getDefault())))
							|| (track.getArtist() != null && track.getArtist()
									.toLowerCase(Locale.getDefault()).contains(
											keyword.toLowerCase(Locale
													.getDefault())))) {
						mSearchedTracks.add(track);

					}

				}

				mTracksAdapter = new TrackAdapter(mActivityContext,
						R.layout.list_row_track, mSearchedTracks,
						MusicCategoryType.TYPE_ALL_SONG,
						mIsPlaylistEditMode);
				
				highlightPlaylistTracks();
				mDLNAAudioSourceCategoryList.setAdapter(mTracksAdapter);

			} else {

				mSearchedTracks.clear();
				mSearchedTracks.addAll(mTrackList);
				mTracksAdapter = new TrackAdapter(mActivityContext,
						R.layout.list_row_track, mSearchedTracks,
						MusicCategoryType.TYPE_ALL_SONG,
						mIsPlaylistEditMode);
				
				
				highlightPlaylistTracks();
				mDLNAAudioSourceCategoryList.setAdapter(mTracksAdapter);
			}
		}

	}
	
	/**
	 * Marks each shown track as selected exactly when the activity's playlist contains it, which
	 * depends on Track's equals; it runs only in edit mode with a playlist name, and the cast
	 * requires the host to be a PlaylistEditModeActivity.
	 */
	private void highlightPlaylistTracks() {
		if (mIsPlaylistEditMode && (mPlaylistName != null )
				&& mDLNAAudioSourceCategoryList != null) {
			mDLNAAudioSourceCategoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			List<Track> list = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
			if (list != null) {
				for (int i = 0; i < mSearchedTracks.size(); i++) {
					if (list.contains(mSearchedTracks.get(i))) {
						mSearchedTracks.get(i).setSelected(true);
					} else {
						mSearchedTracks.get(i).setSelected(false);
					}
				}
			}

		}
	}
	
	/**
	 * Toggles the tapped track's selection and mirrors it in the activity's playlist: the track is
	 * added when it was unselected and removed when it was selected.
	 */
	private void hanldeOnClickInPlaylistMode(int position) {
		boolean isSelected = mSearchedTracks.get(position)
				.IsSelected();
		mSearchedTracks.get(position).setSelected(!isSelected);
		List<Track> list = ((PlaylistEditModeActivity) mActivityContext).mPlaylist;
		if (!isSelected)
			list.add(mSearchedTracks.get(position));
		else
			list.remove(mSearchedTracks.get(position));
		
		mTracksAdapter.notifyDataSetChanged();
		
	}
	
	public void onPlayerServiceReady() {
		if (mTracksAdapter != null) {			
			mTracksAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStop() {
		if (mTracksAdapter !=null){
			// Dialogs opened by the adapter are closed when the fragment stops.
			mTracksAdapter.dismissDialog();
		}	
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (isAdded()) {
			// Both media info and network changes only redraw rows; the track list is not fetched
			// again.
			if (data.equals("media_info")) {
				if (mTracksAdapter != null) {
					mTracksAdapter.notifyDataSetChanged();
				}
			} else if (data.equals("network_state_changed")) {
				if (mTracksAdapter != null) {
					mTracksAdapter.notifyDataSetChanged();
				}
			}

		}
	
	}
}
