/*
 * Shows a list of tracks as rows with cover art, title, artist and duration, highlights the
 * selected or flagged row, and gives each row a "more" icon that opens a context menu built from
 * the track's rights. For TIDAL tracks the menu is shown only after an asynchronous request
 * returns the user's favorite tracks, so the click handler and the callback share the currentTrack
 * and mMenu fields to pass the pending track and menu across. Menu choices add the track to
 * Favorites, remove it from the queue or a stored playlist, or are passed on to ContextMenuHelper.
 * The menu handlers cast the context to AudioSourcesActivity and BaseActivity, so the adapter
 * needs such an activity as its host.
 */
package com.lordetro.captune.view.audiosource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.RightManager;
import com.lordetro.captune.model.bo.RightsOptions;
import com.lordetro.captune.model.bo.RightsOptionsTrack;
import com.lordetro.captune.model.bo.playlist.PlayerViewPlaylist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.util.ArrayList;
import java.util.List;

public class TempQueueAdapter extends BaseAdapter {

	private Context mContext;
	private int mLayoutId;
	private ArrayList<Track> mTracks;
	/**
	 * Public so callers can set it; dismissDialog closes and clears it.
	 */
	public Dialog mDialog = null;
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * One menu is shared by all rows: each click on a "more" icon dismisses any open menu and
	 * replaces this reference with a new one.
	 */
	private AlertMenu mMenu = null;
	private ImageHttpLoader mImageHttpLoader;
	/**
	 * Keeps the latest network alert so a repeated click dismisses the old dialog before showing a
	 * new one, instead of stacking them.
	 */
	private CustomAlertDialog mCustomAlertDialog;
	private int mSelectedItem;
	/**
	 * A null name marks rows of the now-playing list, whose rights are trimmed by RightManager;
	 * the name "default#" is handled like having no stored playlist when removing.
	 */
	private String mPlaylistName;
	/**
	 * The TIDAL track whose menu is waiting for the favorites request; the success callback reads
	 * it and then clears it.
	 */
	private Track currentTrack = null;

	/**
	 * This constructor leaves mSelectedItem at its default of 0, so the first row is highlighted
	 * until setItemSelected is called.
	 */
	public TempQueueAdapter(Context context, int layoutId,
			ArrayList<Track> tracks, String playlistName) {
		mContext = context;
		mLayoutId = layoutId;
		mTracks = tracks;
		mImageHttpLoader = new ImageHttpLoader(mContext);
		mPlaylistName = playlistName;
	}

	public TempQueueAdapter(Activity mActivity, int sourceLayout,
			ArrayList<Track> allTracks, String currentPlaylist, int selectedItem) {
		this(mActivity, sourceLayout, allTracks, currentPlaylist);
		mSelectedItem = selectedItem;
	}

	public void setItemSelected(int position) {
		mSelectedItem = position;
		notifyDataSetChanged();
	}

	/**
	 * The playlist name is refreshed from the current playlist only when there are at least two
	 * tracks and the first belongs to a PlayerViewPlaylist; a one-track list keeps the old name.
	 */
	public void setTrackArray(ArrayList<Track> tracks) {
		mTracks = tracks;
		if ((mTracks.size() > 1)
				&& (mTracks.get(0).getInPlaylist() instanceof PlayerViewPlaylist)) {
			mPlaylistName = ContextMenuHelper.getCurrentPlaylist(mContext);
		}
		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Track trackItem = mTracks.get(position);
		// A new row is inflated once and its views are cached in a ViewHolder tag; a recycled row
		// reuses the holder without calling findViewById again.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					mContext.getResources().getLayout(mLayoutId), null);
			holder = new ViewHolder();
			holder.imgViewAlbum = (ImageView) convertView
					.findViewById(R.id.img_audiosource_cover);
			holder.textViewTrackName = (TextView) convertView
					.findViewById(R.id.txt_trackname);
			holder.textViewTrackInfo = (TextView) convertView
					.findViewById(R.id.txt_trackinfo);
			holder.textViewDuration = (TextView) convertView
					.findViewById(R.id.txt_track_duration);
			holder.imgViewMore = (ImageView) convertView
					.findViewById(R.id.img_audiosource_edit);
			AppUtils.setInactiveFilter(holder.imgViewMore);
			// will make on click easier
			AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore, mContext);
			convertView.setTag(holder);
			AppUtils.setInactiveFilter(holder.imgViewMore);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AudioSourceType audioSourceType = trackItem.getAudioSourceType();
		// A row is highlighted if it is the selected position or the track carries its own
		// selected flag, so several rows can be highlighted at once.
		if (mSelectedItem == position || trackItem.IsSelected() == true) {
			// Set the Highlight color
			convertView
					.setBackground(AppUtils.highlightColorChange(mContext));
		} else {
			convertView.setBackgroundResource(0);
		}
		holder.textViewTrackName.setText(trackItem.getTitle());
		holder.textViewTrackInfo.setText(trackItem.getArtist());
		holder.textViewDuration.setText(AppUtils
				.convertTimeToString(trackItem.getSongDuration()));
		// Title enabling follows how the track is reached: DLNA needs Wi-Fi, TIDAL needs Wi-Fi or
		// mobile data and a streamable track, other sources are always enabled. For example, on
		// mobile data alone a streamable TIDAL row is enabled while a DLNA row is disabled.
		if (audioSourceType.equals(AudioSourceType.DLNA)) {
			mImageHttpLoader.displayImage(trackItem.getPreviewPath(),
					holder.imgViewAlbum, false);
			holder.textViewTrackName.setEnabled(AppUtils
					.IsWifiEnabled(mContext) ? true : false);
		} else if (audioSourceType.equals(AudioSourceType.TIDAL)) {
			mImageHttpLoader.displayImage(trackItem.getPreviewPath(),
					holder.imgViewAlbum, false);
			holder.textViewTrackName
					.setEnabled((AppUtils.IsWifiEnabled(mContext) || AppUtils
							.isConnectedMobile(mContext))
							&& trackItem.isStreamable() ? true : false);

		} else {
			// A recycled row may still wait for a remote track's cover.
			mImageHttpLoader.cancelDisplay(holder.imgViewAlbum);
			mImageLoader.download(trackItem.getAlbumID(), holder.imgViewAlbum,
					mContext);
			holder.textViewTrackName.setEnabled(true);
		}
		if (mSelectedItem != position && !trackItem.IsSelected()) {
			convertView.setBackgroundResource(0);
		}
		// A new listener is set on every bind so it captures this row's position and track, not
		// those from the view's earlier use.
		holder.imgViewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (mMenu != null && mMenu.isShowing()) {
					mMenu.dismiss();
				}

				// No connectivity or mobile network detected, then Tidal tracks provide error.
				if (trackItem.getAudioSourceType() == AudioSourceType.TIDAL) {
					if (!(AppUtils.IsWifiEnabled(mContext) || AppUtils
							.isConnectedMobile(mContext))) {

						if (null != mCustomAlertDialog
								&& mCustomAlertDialog.isShowing()) {
							mCustomAlertDialog.dismiss();
						}
						mCustomAlertDialog = TidalUtils
								.createTidalNetworkAlertDialog(mContext);
						mCustomAlertDialog.show();
						return;
					}
				} else if (trackItem.getAudioSourceType() == AudioSourceType.DLNA) {
					// No Wi-Fi connectivity detected, then Dlna
					// tracks provide error.
					if (!AppUtils.IsWifiEnabled(mContext)) {
						if (null != mCustomAlertDialog
								&& mCustomAlertDialog.isShowing()) {
							mCustomAlertDialog.dismiss();
						}
						mCustomAlertDialog = AppUtils
								.createDLNANetworkAlertDialog(mContext);
						mCustomAlertDialog.show();
						return;
					}
				}

				// The menu object is created here, but for TIDAL tracks it is filled and shown
				// later by mTrackSearchCallback.
				mMenu = new AlertMenu(mContext, v);

				List<RightsOptions> rights = trackItem.getRights();
				if (null == mPlaylistName) {
					RightManager.fitRightsForCurrentPlaylistTrack(rights);
				}
				if (trackItem.getAudioSourceType() == AudioSourceType.TIDAL) {
					currentTrack = trackItem;
					callAsyncTaskForFavorites();
				} else {
					ContextMenuHelper
							.createContextMenu(mContext, mMenu, rights);
					mMenu.show();
				}

				// The click listener is attached right away; for TIDAL it already sits on the same
				// mMenu instance that the callback later fills and shows.
				mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {

					@Override
					public boolean OnMenuClick(TextView clickedItem) {
						if (mMenu != null && mMenu.isShowing()) {
							mMenu.dismiss();
						}
						switch (clickedItem.getId()) {
						case R.id.add_to_favorites:
							PlaylistHelper.addTrackToPlaylist(mContext,
									"Favorites", trackItem, null);
							// After adding favorites notifying Favorites view
							// change
							((AudioSourcesActivity) mContext)
							.updateTracksInFavorites();

							String currentPlaylist = ContextMenuHelper
									.getCurrentPlaylist(mContext);
							// The track is also appended to the live queue only when the playing
							// playlist is the Favorites one, so the open queue shows the new
							// entry.
							if (currentPlaylist != null
									&& currentPlaylist.equals(mContext
											.getString(R.string.playlists_favorites_name))) {
								CurrentPlayList.getInstance()
										.appendTrackToCurrentPlaylist(trackItem);
								notifyDataSetChanged();
							}
							break;

						// Both menu ids share one path that depends on whether the rows belong to
						// a stored playlist.
						case R.id.remove_from_queue:
						case R.id.removefromplaylist:
							if (mPlaylistName != null
									&& !mPlaylistName.equals("default#")) {
								if (ContextMenuHelper
										.getPlaylistMode(mContext) == PlaylistMode.MANAGED_PLAYLIST) {
									// When the stored playlist is the one in play, removal goes
									// through the player service so playback and the queue stay in
									// step; without a service only the local list is changed.
									if (ContextMenuHelper
											.getCurrentPlaylist(mContext)
											.equals(mPlaylistName)) {
										BaseActivity activity = (BaseActivity) mContext;
										PlayerControllerService playerService = activity
												.getPlayerService();
										if (playerService != null) {
											playerService
													.removeTrackByPos(position);
										} else {
											mTracks.remove(position);
										}
										// The highlight moves to the track now playing, since
										// removal can shift positions.
										mSelectedItem = CurrentPlayList
												.getInstance()
												.getPlayingTrackPosition();
										// Emptying the now-playing list resets the playlist mode
										// to NONE.
										if (CurrentPlayList.getInstance()
												.getAllTracksFromNowPlayList()
												.size() == 0) {
											ContextMenuHelper.setPlaylistMode(
													mContext,
													PlaylistMode.NONE, null);
										}
									}
								}
								// The stored playlist entry is deleted by the track's database ID,
								// not by its row position.
								PlaylistHelper
										.deleteTrackFromPlaylistByIndex(
												mContext,
												mPlaylistName,
												trackItem.getDbID(), null);
								((AudioSourcesActivity) mContext)
										.onTrackRemovalFromPlaylist();
								notifyDataSetChanged();
							} else {
								((AudioSourcesActivity) mContext).removeTrack(position);
							}
							break;

						default:
							ContextMenuHelper.handleContextMenu(mContext,
									clickedItem, mTracks.get(position), null,
									TempQueueAdapter.this, null);
							break;
						}

						if (mMenu != null && mMenu.isShowing()) {
							mMenu.dismiss();
						}

						return true;
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * <p>
	 * The method will call {@link TidalsAsyncTask} to get the Tracks in the
	 * Favorites.
	 * <p>
	 */
	private void callAsyncTaskForFavorites() {
		// check network availability.
		if (AppUtils.isNetworkConnected(mContext)) {
			TidalsAsyncTask tidalsAsyncTask = new TidalsAsyncTask(
					mTrackSearchCallback, mContext);
			tidalsAsyncTask.setProgressBarVisibilty(true);
			tidalsAsyncTask.getTracks(
					TidalRequestType.REQUEST_MY_MUSIC_TRACKS,
					TidalUserPreference.getTidalUserID(mContext),
					9999, 0);
		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, mContext);
		}
	}

	/**
	 * Implementation of {@link TidalsAsyncTask.IOnTidalAsyncComplete} for getting Tracks in the
	 * Favorites.
	 */
	protected TidalsAsyncTask.IOnTidalAsyncComplete mTrackSearchCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {

		@Override
		public void onTaskCompletion(TidalResponse tidalResponse) {
			// A null response and an unsuccessful one are reported separately; the latter shows a
			// message chosen from the response's sub-status.
			if (tidalResponse == null) {
		        // TIDAL API is not responding, display error message
		        AppUtils.showAlert(R.string.tidal_nw_error_title, R.string.network_dialog_error_msg, R.string.fw_dialog_ok_btn, mContext);
			} else if (!tidalResponse.isSuccess()) {
		        // TIDAL API is not responding, display error message
		        AppUtils.showAlert(R.string.tidal_nw_error_title, TidalUtils.getErrorMesssage(tidalResponse.getSubStatus()), R.string.fw_dialog_ok_btn, mContext);
			} else {
				List<Track> mFavTracks = tidalResponse.getTidalTrackList();
				if (currentTrack != null) {
					List<RightsOptions> rights = currentTrack.getRights();
					// Only one of the two favorite options is kept: if the track is already among
					// the fetched favorites, "add" is removed and "remove" stays, otherwise the
					// reverse. The match depends on Track's equals.
					if (mFavTracks.contains(currentTrack)) {
						rights.remove(RightsOptionsTrack.ADD_TO_TIDAL_FAV_TRACK);
					} else {
						rights.remove(RightsOptionsTrack.REMOVE_FROM_TIDAL_FAV_TRACK);
					}
					if (null == mPlaylistName) {
						RightManager.fitRightsForCurrentPlaylistTrack(rights);
					}
					ContextMenuHelper
							.createContextMenu(mContext, mMenu, rights);
					mMenu.show();
				}
				// Clearing the pending track means a later callback with no new click shows
				// nothing.
				currentTrack = null;
			}
		}
	};

	@Override
	public int getCount() {
		return mTracks.size();
	}

	@Override
	public Object getItem(int position) {
		return mTracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each dialog is cleared only if it is showing; a dialog that exists but is hidden keeps its
	 * reference.
	 */
	public void dismissDialog() {
		if (mMenu != null && mMenu.isShowing()) {
			mMenu.dismiss();
			mMenu = null;
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
			mCustomAlertDialog.dismiss();
			mCustomAlertDialog = null;
		}
	}

	/**
	 * Clears cached album art and refreshes the remote loader's drawables so rows pick up the new
	 * theme on their next bind.
	 */
	public void setThemeChanged() {
		mImageLoader.clearCache();
		mImageHttpLoader.updateDrawableOnThemeChange();
	}

	/**
	 * Caches a row's child views so getView can rebind them without new lookups.
	 */
	public static class ViewHolder {
		public ImageView imgViewAlbum;
		public TextView textViewTrackName;
		public TextView textViewTrackInfo;
		public TextView textViewDuration;
		public ImageView imgViewMore;
	}

	/**
	 * Returning false makes the list ask about each item separately instead of treating every row
	 * as enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

}
