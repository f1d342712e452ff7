/*
 * Binds a list of tracks to list-view rows in three layouts: album header, folder and track item,
 * chosen per row by getItemViewType from each track's category type. getView inflates or reuses a
 * row and sets its background. In playlist edit mode that shows the selection, and otherwise it
 * can highlight the track the player service is playing. It then fills the row's texts and cover
 * and wires its "more" button to an AlertMenu that ContextMenuHelper builds and handles. For TIDAL
 * tracks the favorites menu is shown only after the user's tracks have been fetched, and removing
 * a track from a playlist first fetches the playlist ETag and then sends the delete. The adapter
 * is also a SectionIndexer over an alphabetic index of titles, built once in the constructor.
 */
package com.lordetro.captune.view.audiosource;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.bo.RightsOptions;
import com.lordetro.captune.model.bo.RightsOptionsTrack;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.util.List;

public class TrackAdapter extends ArrayAdapter<Track> implements SectionIndexer {
	/**
	 * Decides what track rows show: the album as secondary text for artist listings and the artist
	 * otherwise, no duration for folder listings, and which number album-track rows display.
	 */
	private MusicCategoryType mCategory;
	private int mLayout;
	/**
	 * Read by the getItem and getCount overrides instead of ArrayAdapter's own storage, so the
	 * rows always reflect whichever list was last assigned here.
	 */
	private List<Track> mTracksList;
	private ImageLoader mImageLoader = new ImageLoader();
	private boolean mIsPlaylistEditMode = false;
	/**
	 * The single context menu kept per adapter; each "more" click dismisses a showing one before
	 * replacing it, and the TIDAL favorites callback later fills and shows whatever menu is stored
	 * here.
	 */
	public AlertMenu mMenu = null;
	Dialog mDialog = null;
	private CustomAlertDialog mCustomAlertDialog;
	/**
	 * View types must stay between 0 and LAYOUT_TYPE_MAX_COUNT - 1, because ListView keeps
	 * recycled rows per type and requires getItemViewType to return values below getViewTypeCount.
	 */
	private static final int LAYOUT_TYPE_ROW_HEADER = 0;
	private static final int LAYOUT_TYPE_ROW_ITEM = 1;
	private static final int LAYOUT_TYPE_MAX_COUNT = 3;
	private static final int LAYOUT_TYPE_ROW_FOLDER = 2;
	private TidalsAsyncTask.IOnTidalAsyncComplete mTrackSearchCallback;

	private boolean mIsAlbumTracks;
	private Context mContext;
	private ImageHttpLoader mImageHttpLoader;

	private ContextMenuHelper.IOnRemovalFromTidalFavorites mListener;
	/**
	 * Written by getTidalEtag; the callback reads the ETag from this task's response headers, and
	 * removeTrack sends it with the delete request.
	 */
	private TidalsAsyncTask eTagTask;
	private String eTag;
	/**
	 * Playlist used both for the ETag fetch and the track deletion, so setPlaylistId must be
	 * called before a TIDAL remove-from-playlist item can work.
	 */
	private String mPlaylistId;

	/**
	 * Delegates with isAlbumTracks and shouldCreateSections both false.
	 */
	public TrackAdapter(Context context, int layoutResId,
						List<Track> objects, MusicCategoryType category,
						boolean isPlaylistEditMode) {
		this(context, layoutResId, objects, category, isPlaylistEditMode, false);
	}

	public TrackAdapter(Context context, int layoutResId, List<Track> objects,
				 MusicCategoryType category, boolean isPlaylistEditMode,
				 boolean isAlbumTracks) {
		this(context, layoutResId, objects, category, isPlaylistEditMode,
				isAlbumTracks, false);
	}

	/**
	 * Only this package-level constructor can build the alphabetic section index; the two public
	 * ones always pass false for it.
	 */
	TrackAdapter(Context context, int layoutResId, List<Track> objects,
				 MusicCategoryType category, boolean isPlaylistEditMode,
				 boolean isAlbumTracks, boolean shouldCreateSections) {
		super(context, layoutResId, objects);
		mIsAlbumTracks = isAlbumTracks;
		mContext = context;
		mTracksList = objects;
		mCategory = category;
		mIsPlaylistEditMode = isPlaylistEditMode;
		mLayout = layoutResId;
		mImageHttpLoader = new ImageHttpLoader(context);

		// Each title is added with its list position, so a section maps back to the first matching
		// row. sectionIndex is already non-null here because field initializers run after super()
		// and before this body. The index is not rebuilt when updateTrackList swaps the list.
		if (shouldCreateSections) {
			// Creating alphabetic index with track names
			for (int i = 0; i < objects.size(); i++) {
				sectionIndex.addSection(objects.get(i).getTitle(), i);
			}
			sectionIndex.createSections();
		}

	}

	/**
	 * Caches the child views found once per inflated row. Only the fields for that row's layout
	 * are set: textFolderName exists only in folder rows, and txtTrackNumber only in item rows of
	 * album-track adapters.
	 */
	public static class ViewHolder {
		TextView textViewTrackName;
		TextView textViewTrackInfo;
		TextView txtAlbumName;
		TextView txtNumberOfTrack;
		TextView textViewDuration;
		TextView textFolderName;
		ImageView imgViewAlbum;
		public ImageView imgViewMore;
		private TextView txtTrackNumber;
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView,
                        @NonNull ViewGroup parent) {
		ViewHolder holder;
		final Track track = getItem(position);
		boolean isTrackEnabled = true;
		// A recycled convertView always has this same type, since ListView reuses views per type,
		// so the holder read from its tag has the fields this type needs.
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (type == LAYOUT_TYPE_ROW_HEADER) {
				convertView = inflater.inflate(R.layout.list_row_album_header,
						parent, false);
				holder.txtAlbumName = (TextView) convertView
						.findViewById(R.id.txt_tittle);
				holder.txtNumberOfTrack = (TextView) convertView
						.findViewById(R.id.txt_tracks_number);
				holder.imgViewAlbum = (ImageView) convertView
						.findViewById(R.id.img_audiosource_cover);
				holder.imgViewMore = (ImageView) convertView
						.findViewById(R.id.img_audiosource_edit);
				holder.imgViewMore.setVisibility(View.GONE);

			} else if (type == LAYOUT_TYPE_ROW_FOLDER) {
				convertView = inflater.inflate(R.layout.list_row_folder_name,
						parent, false);
				holder.textFolderName = (TextView) convertView
						.findViewById(R.id.txt_folderName);
				holder.imgViewMore = (ImageView) convertView
						.findViewById(R.id.img_folder_edit);
				AppUtils.setInactiveFilter(holder.imgViewMore);
			} else {
				convertView = inflater.inflate(mLayout, parent, false);
				if (!mIsAlbumTracks) {
					holder
							.imgViewAlbum = (ImageView) convertView
							.findViewById(R.id.img_audiosource_cover);
				} else {
					holder.txtTrackNumber = (TextView) convertView.findViewById
							(R.id.txt_track_number);
				}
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
				// INVISIBLE rather than GONE keeps the button's space, so edit-mode rows keep the
				// same layout.
				if (mIsPlaylistEditMode) {
					holder.imgViewMore.setVisibility(View.INVISIBLE);
				} else {
					// increasing hit area for context menu
					AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore,
							mContext);
				}

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AudioSourceType trackType = getItem(position).getAudioSourceType();
		// A recycled row keeps the previous row's background, so each branch first clears it or
		// sets it. Edit mode shows selection, managed-playlist mode shows no highlight, and
		// otherwise the playing track is highlighted.
		if (mIsPlaylistEditMode == true) {
			if (track.IsSelected()) {
				convertView.setBackground(AppUtils.
						highlightColorChange(mContext));
			} else {
				convertView.setBackgroundResource(0);
			}

		} else if (ContextMenuHelper.getPlaylistMode(mContext) ==
				PlaylistMode.MANAGED_PLAYLIST) {
			convertView.setBackgroundResource(0);
		} else {
			// The context must be a BaseActivity for this cast. When the player service is null,
			// the background is left as the recycled view had it.
			PlayerControllerService playerService = ((BaseActivity) mContext)
					.getPlayerService();
			if (playerService != null) {
				Track playingTrack = playerService.getPlayingTrack();
				convertView.setBackgroundResource(0);
				// Local and TIDAL tracks count as playing when their ids are equal; DLNA tracks
				// when their paths are equal.
				if (((trackType == AudioSourceType.LOCAL_MUSIC) ||
						(trackType == AudioSourceType.TIDAL))
						&& (playingTrack != null)) {
					if (track.getId() == playingTrack.getId())  {
						convertView.setBackground(AppUtils.highlightColorChange(mContext));
					}
				}
				else if ((trackType == AudioSourceType.DLNA)
						&& (playingTrack != null)) {

					if (track.getPath().
							equals(playingTrack.getPath())) {
						convertView.setBackground(AppUtils.
								highlightColorChange(mContext));
					}

				}
			}
		}
		if (type == LAYOUT_TYPE_ROW_HEADER) {
			holder.txtAlbumName.setText(track.getAlbum());
			holder.txtNumberOfTrack
					.setText(String.format(mContext.getString(R.string.track_number_format),
							track.getTrackNumber()));
			mImageLoader.download(track.getAlbumID(), holder.imgViewAlbum, mContext);
		} else if (type == LAYOUT_TYPE_ROW_FOLDER) {
			holder.textFolderName.setText(track.getTitle());
			// DLNA folder
			if (track.getAudioSourceType() == AudioSourceType.DLNA
					&& track.getPlaylistType() == MusicCategoryType.TYPE_FOLDER) {
				holder.imgViewMore.setVisibility(View.VISIBLE);
				holder.imgViewMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMenu != null) {
							if (mMenu.isShowing()) {
								mMenu.dismiss();
							}
						}
						if (!AppUtils.IsWifiEnabled(mContext)) {
							if (null != mCustomAlertDialog) {
								if (mCustomAlertDialog.isShowing()) {
									mCustomAlertDialog.dismiss();
								}
							}
							mCustomAlertDialog = AppUtils
									.createDLNANetworkAlertDialog(mContext);
							mCustomAlertDialog.show();
						} else {
							mMenu = new AlertMenu(mContext,
									v);
							ContextMenuHelper.createContextMenu(mContext,
									mMenu, MusicCategoryType.TYPE_DIRECTORY,
									AudioSourceType.DLNA, false);
							mMenu.show();
							mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {

								@Override
								public boolean OnMenuClick(TextView menuText) {
									ContextMenuHelper.handleContextMenu(
											mContext,
											MusicCategoryType.TYPE_DIRECTORY,
											menuText, track.getPath());
									mMenu.dismiss();
									return true;
								}
							});
						}
					}
				});
			} else {
				// Other folders show the button only when FolderManager returns at least one track
				// for the folder; an empty result hides it with INVISIBLE.
				List<Track> mTrackList = FolderManager.getTracksFromFolder(
						track, true);
				if (mTrackList.size() == 0) {
					holder.imgViewMore.setVisibility(View.INVISIBLE);
				} else {
					holder.imgViewMore.setVisibility(View.VISIBLE);
					holder.imgViewMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (mMenu != null) {
								if (mMenu.isShowing()) {
									mMenu.dismiss();
								}
							}
							mMenu = new AlertMenu(mContext,
									v);
							ContextMenuHelper.createContextMenu(mContext,
									mMenu, track.getRights());
							mMenu.show();
							mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {

								@Override
								public boolean OnMenuClick(TextView menuText) {
									if (track.getAudioSourceType() ==
											AudioSourceType.TIDAL) {
										// Removal is two asynchronous steps: getTidalEtag fetches
										// the playlist ETag, then deletes using this row position
										// as the index.
										if (menuText.getId() == R.id.remove_tidal_track_playlist) {
											getTidalEtag(position);
										} else {
											ContextMenuHelper.handleTidalContextMenu(mContext,
													menuText, track,
													mListener);
										}
									} else {
										ContextMenuHelper.handleContextMenu(
												mContext, menuText,
												track, TrackAdapter.this,
												null, null);
									}
									mMenu.dismiss();
									return true;
								}
							});
						}
					});
				}
			}
		} else {
			holder.textViewTrackName.setText(track.getTitle());

			if (mCategory == MusicCategoryType.TYPE_ARTIST) {
				holder.textViewTrackInfo.setText(track.getAlbum());
			} else {
				holder.textViewTrackInfo.setText(track.getArtist());
			}

			if (mCategory == MusicCategoryType.TYPE_FOLDER) {
				holder.textViewDuration.setVisibility(View.INVISIBLE);
			} else {
				holder.textViewDuration.setText(AppUtils
						.convertTimeToString(track.getSongDuration()));
			}
			if (mIsAlbumTracks) {
				if (mCategory == MusicCategoryType.TYPE_ARTIST) {
					// For artist listings the number is the track index modulo 100, so an index of
					// 1203 shows "3" and 7 shows "7". Otherwise it is the 1-based row, so position
					// 0 shows "1".
					holder.txtTrackNumber.setText(track.getIndex() % 100 + "");
				} else {
					holder.txtTrackNumber.setText(String.valueOf(position + 1));
				}
			} else {
				// load the cover image depending on the audio source
				if (trackType.equals(AudioSourceType.LOCAL_MUSIC)) {
					mImageLoader.download(track.getAlbumID(), holder
							.imgViewAlbum, mContext);
				} else {
					mImageHttpLoader.displayImage(track.getPreviewPath(), holder.imgViewAlbum, false);
				}
			}


			// enable More Tags button click in all modes of audio source
			holder.imgViewMore.setEnabled(true);

			// DLNA tracks are disabled if wifi is disconnected
			// Default settings
			isTrackEnabled = true;

			// DLNA rows are enabled only on Wi-Fi. TIDAL rows are enabled only when the track is
			// streamable and Wi-Fi or mobile data is connected. Rows from other sources stay
			// enabled.
			if (trackType.equals(AudioSourceType.DLNA)) {
				isTrackEnabled = AppUtils.IsWifiEnabled(mContext);
			}

			// TIDAL
			else if (trackType.equals(AudioSourceType.TIDAL)) {
				// The more button of a TIDAL track stays enabled when the track is streamable,
				// when the adapter lists user playlist tracks, or when the track's own category is
				// a user playlist or my-music track. In every other case it is disabled.
				if (track.isStreamable()
						|| mCategory == MusicCategoryType.TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK
						|| track.getCategoryType() == MusicCategoryType.
						TYPE_TIDAL_MY_MUSIC_PLAYLIST_USER_TRACK
						|| track.getCategoryType() == MusicCategoryType.
						TYPE_TIDAL_MY_MUSIC_TRACK) {
				} else {
					holder.imgViewMore.setEnabled(false);
				}
				// check if wifi/mobile connected, then check
				// streaming rights
				if (AppUtils.IsWifiEnabled(mContext)
						|| AppUtils.isConnectedMobile(mContext)) {
					isTrackEnabled = track.isStreamable();
				} else {
					isTrackEnabled = false;
				}

				// Only album-track rows have a track number view, so the null check skips it
				// elsewhere.
				if (null != holder.txtTrackNumber) {
					holder.txtTrackNumber.setEnabled(isTrackEnabled);
				}
			}
			holder.textViewTrackName.setEnabled(isTrackEnabled);
			// More button
			holder.imgViewMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mMenu != null) {
						if (mMenu.isShowing()) {
							mMenu.dismiss();
						}
					}
					mMenu = new AlertMenu(mContext, v);
					final Track cTrack = track;

					final Track cTrackWithTagData;
					// Local tracks get tag data filled in by FolderManager before their rights
					// build the menu; other tracks are used as they are.
					if (cTrack instanceof LocalTrack) {
						cTrackWithTagData = FolderManager
								.fillTrackDataIfAvailable(cTrack, getContext());
					} else {
						cTrackWithTagData = cTrack;
					}
					// network based tracks need wifi or mobile connection
					notifyDataSetChanged();
					// TIDAL, DLNA and DLNA renderer tracks need Wi-Fi or mobile data. Without
					// either, a network alert replaces any showing one and no menu is built.
					if (!AppUtils.IsWifiEnabled(mContext)
							&& (!AppUtils.isConnectedMobile(mContext))
							&& (cTrackWithTagData.getAudioSourceType()
							.equals(AudioSourceType.TIDAL)
							|| cTrackWithTagData.getAudioSourceType()
							.equals(AudioSourceType.DLNA) || cTrackWithTagData
							.getAudioSourceType().equals(
									AudioSourceType.DLNA_RENDERER))) {
						if (null != mCustomAlertDialog) {
							if (mCustomAlertDialog.isShowing()) {
								mCustomAlertDialog.dismiss();
							}
						}
						mCustomAlertDialog = TidalUtils
								.createTidalNetworkAlertDialog(mContext);
						mCustomAlertDialog.show();

					} else {
						// For TIDAL the menu is not shown here. currentTrack is stored for
						// callAsyncTaskForFavorites, which builds and shows mMenu when the
						// favorites arrive. The listener below is attached to that same mMenu
						// beforehand.
						if (cTrackWithTagData.getAudioSourceType() == AudioSourceType.TIDAL) {
							currentTrack = cTrackWithTagData;
							callAsyncTaskForFavorites();
						} else {
							ContextMenuHelper.createContextMenu(mContext, mMenu,
									cTrackWithTagData.getRights());
							mMenu.show();
						}


						mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {

							@Override
							public boolean OnMenuClick(TextView menuText) {
								if (cTrackWithTagData.getAudioSourceType() == AudioSourceType.TIDAL) {
									if (menuText.getId() == R.id.remove_tidal_track_playlist) {
										getTidalEtag(position);
									} else {
										ContextMenuHelper.handleTidalContextMenu(mContext, menuText, cTrackWithTagData,
												mListener);
									}
								} else {
									ContextMenuHelper.handleContextMenu(mContext, menuText, cTrackWithTagData,
											TrackAdapter.this, null, null);

								}
								mMenu.dismiss();
								return true;
							}
						});
					}
				}
			});

		}
		return convertView;
	}

	/**
	 * Each of the three dialogs is dismissed and its reference cleared only if it is showing; a
	 * reference to a hidden dialog is kept.
	 */
	public void dismissDialog() {
		if (mMenu != null) {
			if (mMenu.isShowing()) {
				mMenu.dismiss();
				mMenu = null;
			}

		}
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
		if (null != mCustomAlertDialog) {
			if (mCustomAlertDialog.isShowing()) {
				mCustomAlertDialog.dismiss();
				mCustomAlertDialog = null;
			}
		}
	}

	public void setListenerForRemoveFromTidalFavorite(ContextMenuHelper
															  .IOnRemovalFromTidalFavorites listener) {
		mListener = listener;
	}

	public void setPlaylistId(String playlistId) {
		mPlaylistId = playlistId;
	}

	/**
	 * Sends the ETag request only with a network connection; otherwise it shows a network alert.
	 * On success it stores the ETag from the response headers and calls removeTrack with the same
	 * index. A failed response shows an alert built from its sub-status, and a null response is
	 * ignored.
	 */
	private void getTidalEtag(final int index) {
		if (AppUtils.isNetworkConnected(mContext)) {
			eTagTask = new TidalsAsyncTask(new TidalsAsyncTask.IOnTidalAsyncComplete() {
				@Override
				public void onTaskCompletion(TidalResponse response) {
					Logger.d("TrackAdapter", "eTagTask-onTaskCompletion");
					if (response != null) {
						if (response.isSuccess()) {
							eTag = eTagTask.getETagFromHeaders();
							removeTrack(index);
						} else {
							AppUtils.showAlert(R.string.tidal_nw_error_title,
									TidalUtils.getErrorMesssage(response.getSubStatus()), R.string
											.fw_dialog_ok_btn, mContext);
						}
					}
				}
			}, mContext);
			eTagTask.getETagForPlaylist(mPlaylistId);
		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, mContext);
		}
	}

	private Track currentTrack = null;
	/**
	 * Fetches the user's my-music tracks with a progress bar. On success exactly one favorite
	 * option is dropped from currentTrack's rights: ADD when the list contains the track (via
	 * Track.equals), REMOVE otherwise. The remaining options fill mMenu, which is then shown, and
	 * currentTrack is cleared. A null response shows the error message for sub-status 0.
	 */
	private void callAsyncTaskForFavorites() {
		if (AppUtils.isNetworkConnected(getContext())) {
			mTrackSearchCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
				@Override
				public void onTaskCompletion(TidalResponse tidalResponse) {
					if (tidalResponse != null && tidalResponse.isSuccess()) {
						List<Track> trackList = tidalResponse.getTidalTrackList();
						List<RightsOptions> rightsOptions = currentTrack.getRights();
						if (trackList.contains(currentTrack)) {
							rightsOptions.remove(RightsOptionsTrack.ADD_TO_TIDAL_FAV_TRACK);
						} else {
							rightsOptions.remove(RightsOptionsTrack.REMOVE_FROM_TIDAL_FAV_TRACK);
						}
						if (currentTrack != null) {
							ContextMenuHelper.createContextMenu(mContext, mMenu,
									rightsOptions);
							mMenu.show();
						}
						currentTrack = null;
					} else {
						int errorID = tidalResponse != null ?
								tidalResponse.getSubStatus() : 0;
						AppUtils.showAlert(R.string.tidal_nw_error_title,
								TidalUtils.getErrorMesssage(errorID),
								R.string.fw_dialog_ok_btn, getContext());
					}
				}
			};
			TidalsAsyncTask tidalsAsyncTask = new TidalsAsyncTask(mTrackSearchCallback,
					getContext());
			tidalsAsyncTask.setProgressBarVisibilty(true);
			tidalsAsyncTask.getTracks(TidalRequestType.REQUEST_MY_MUSIC_TRACKS,
					TidalUserPreference.getTidalUserID(getContext()), 9999, 0);
		} else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
					R.string.fw_dialog_ok_btn, getContext());
		}
	}

	/**
	 * Deletes the entry at index from mPlaylistId, sending the stored eTag. On success the context
	 * is cast to AudioSourcesActivity so it can refresh the fragment, which requires that activity
	 * to host this adapter.
	 */
	private void removeTrack(final int index) {
		TidalsAsyncTask tidalsAsyncTask = new TidalsAsyncTask(new TidalsAsyncTask
				.IOnTidalAsyncComplete() {
			@Override
			public void onTaskCompletion(TidalResponse response) {
				if (response != null && response.isSuccess()) {
					((AudioSourcesActivity) mContext).updateFragmentOnTidalTrackRemoved();
				}
			}
		}, mContext);
		tidalsAsyncTask.setProgressBarVisibilty(true);
		tidalsAsyncTask.deleteTracksFromPlaylist(mPlaylistId, String.valueOf(index), eTag);
	}

	@Override
	public int getItemViewType(int position) {
		Track track = getItem(position);

		if (track != null) {
			if (track.getCategoryType() == MusicCategoryType.TYPE_LOCAL_ALBUM_HEADER) {
				return LAYOUT_TYPE_ROW_HEADER;
			} else if (track.getCategoryType() == MusicCategoryType.TYPE_FOLDER) {
				return LAYOUT_TYPE_ROW_FOLDER;
			} else {
				return LAYOUT_TYPE_ROW_ITEM;
			}
		}
		return LAYOUT_TYPE_ROW_ITEM;
	}

	/**
	 * After a theme change this refreshes the HTTP loader's drawables and empties the local cover
	 * cache, so covers are reloaded.
	 */
	public void setThemeChanged() {
		mImageHttpLoader.updateDrawableOnThemeChange();
		mImageLoader.clearCache();
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUT_TYPE_MAX_COUNT; // header, row item and folder
	}

	@Override
	public Track getItem(int i) {
		return mTracksList.get(i);
	}

	@Override
	public int getCount() {
		return mTracksList.size();
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the rows change only
	 * when the list view next refreshes.
	 */
	public void updateTrackList(List<Track> tracksList) {
		mTracksList = tracksList;
	}

	private AlphabetSectionIndex sectionIndex = new AlphabetSectionIndex();

	@Override
	public Object[] getSections() {
		return sectionIndex.getSections();
	}

	// Getting given index position
	@Override
	public int getPositionForSection(int section) {
		return sectionIndex.getPositionForSection(section);
	}

	// For section position
	@Override
	public int getSectionForPosition(int position) {
		// A null track or a null title maps to section 0; other titles are looked up in the
		// alphabetic index.
		Track track = getItem(position);
		if (track != null) {
			String title = getItem(position).getTitle();
			return (title != null) ? sectionIndex.getSectionForItem(title) : 0;
		} else {
			return 0;
		}

	}

}
