/*
 * Base list adapter for Tidal search results: subclasses bind row widgets into a ViewHolder with
 * an inflate method, then fill them from a TidalCategoryDetailModel, highlighting the playing
 * track or, in playlist edit mode, the selected rows. setMoreClickListener gives each row a
 * context menu held in mMenu. For Tidal tracks it first requests the user's My Music track list,
 * and mTrackSearchCallback drops the favourite option that does not apply before showing the menu.
 * Menu choices go to ContextMenuHelper, and onTaskCompletion forwards track-list responses tagged
 * with the id of the last tapped menu entry.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.bo.RightsOptions;
import com.lordetro.captune.model.bo.RightsOptionsTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.AlertMenu;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;

import java.util.List;

/**
 * Implementing IOnTidalAsyncComplete lets an instance be passed as the callback for track lists
 * fetched from a menu choice.
 */
public abstract class TidalBaseSearchAdapter extends ArrayAdapter<TidalCategoryDetailModel>
		implements TidalsAsyncTask.IOnTidalAsyncComplete {

	protected Context mContext;

	protected ImageHttpLoader mImageHttpLoader;

	protected LayoutInflater mInflater;

	protected ITidalCategoryClickListener mCallBackActivity;

	protected String mCategoryName;

	protected Track mPlayingTrack;

	/**
	 * Localised prefix read once in the constructor and put in front of each playlist's creator
	 * name in fillPlaylistView.
	 */
	protected String mCreatedBy;

	/**
	 * Last menu entry tapped, set in the menu click handler; onTaskCompletion reads its id, so an
	 * entry must have been chosen before that callback runs.
	 */
	protected TextView mTxtMenuItem;

	protected boolean mIsPlaylistEditMode;

	protected TidalRequestType mRequestType;
	
	/**
	 * At most one context menu is referenced at a time; dismissDialog closes and clears it before
	 * a new one is built.
	 */
	protected AlertMenu mMenu = null;

	public TidalBaseSearchAdapter(Context context, int textViewResourceId,
			List<TidalCategoryDetailModel> objects,
			ITidalCategoryClickListener callbackActivity, String categoryName,
			boolean isPlaylistEditMode) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mCreatedBy = mContext.getString(R.string.tidal_playlist_created_by_user);
		mImageHttpLoader = new ImageHttpLoader(mContext);
		mCallBackActivity = callbackActivity;
		mCategoryName = categoryName;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIsPlaylistEditMode = isPlaylistEditMode;
	}

	/**
	 * Binds the playlist row widgets; txtDuration is left unbound here, so this layout pairs with
	 * fillPlaylistView, which uses txtNumberOfTracks instead.
	 */
	protected void inflatePlaylistView(final ViewHolder viewHolder, View view) {
		viewHolder.txtTittle = (TextView) view.findViewById(R.id.txt_tittle);
		viewHolder.imgSource = (ImageView) view
				.findViewById(R.id.img_audiosource_cover);
		viewHolder.txtCreator = (TextView) view.findViewById(R.id.txt_creator);
		viewHolder.txtNumberOfTracks = (TextView) view
				.findViewById(R.id.txt_tracks_number);
		viewHolder.imgViewMore = (ImageView) view
				.findViewById(R.id.img_audiosource_edit);
	}

	/**
	 * Binds the album row widgets; neither txtDuration nor txtNumberOfTracks is bound, so this
	 * pairs only with fillAlbumView.
	 */
	protected void inflateAlbumView(final ViewHolder viewHolder, View view) {
		viewHolder.imgSource = (ImageView) view
				.findViewById(R.id.img_audiosource_cover);
		viewHolder.txtTittle = (TextView) view.findViewById(R.id.txt_album_name);
		viewHolder.txtCreator = (TextView) view.findViewById(R.id.txt_album_info);
		viewHolder.imgViewMore = (ImageView) view
				.findViewById(R.id.img_audiosource_edit);
	}

	/**
	 * Binds the track row widgets, including txtDuration, which fillTrackView dereferences.
	 */
	protected void inflateTrackView(final ViewHolder viewHolder, View view) {

		viewHolder.imgSource = (ImageView) view
				.findViewById(R.id.img_audiosource_cover);
		viewHolder.txtTittle = (TextView) view.findViewById(R.id.txt_trackname);
		viewHolder.txtCreator = (TextView) view.findViewById(R.id.txt_trackinfo);
		viewHolder.txtDuration = (TextView) view
				.findViewById(R.id.txt_track_duration);
		viewHolder.imgViewMore = (ImageView) view
				.findViewById(R.id.img_audiosource_edit);
	}

	protected void fillTrackView(final ViewHolder viewHolder, TidalCategoryDetailModel detailModel,
			View view) {
		viewHolder.txtTittle.setText(detailModel.getTitle());
		
		viewHolder.txtDuration.setText(AppUtils.convertTimeToString(detailModel
				.getDuration()));
		mImageHttpLoader.displayImage(detailModel
				.getImageUrl(), viewHolder.imgSource, false);

		// In edit mode the row's selection flag decides the highlight; otherwise only the row
		// matching the playing track is highlighted.
		if (mIsPlaylistEditMode) {
			if (detailModel.isSelected()) {
				view.setBackground(AppUtils.highlightColorChange(mContext));
			} else {
				// Clearing the background matters because recycled row views may still carry an
				// earlier highlight.
				view.setBackgroundResource(0);
			}
		} else {
			// The row id is a String and is parsed as a long to compare with the playing track's
			// id, e.g. row "42" matches a playing track with id 42; a non-numeric id makes
			// Long.valueOf throw NumberFormatException.
			if ((mPlayingTrack != null)
					&& (Long.valueOf(detailModel.getId())==(mPlayingTrack
							.getId()))) {
				view.setBackground(AppUtils.highlightColorChange(mContext));
			} else {
				view.setBackgroundResource(0);
			}
		}

		viewHolder.txtCreator.setText(detailModel.getCreatedBy());
		
		// Connectivity is checked each time a row is filled, so the title looks disabled when
		// neither Wi-Fi nor mobile data is connected at bind time.
		viewHolder.txtTittle.setEnabled(AppUtils.IsWifiEnabled(mContext)
				|| AppUtils.isConnectedMobile(mContext));
	}

	protected void fillPlaylistView(final ViewHolder viewHolder, TidalCategoryDetailModel detailModel,
			View view) {

		viewHolder.txtTittle.setText(detailModel.getTitle());
		viewHolder.txtCreator.setText(mCreatedBy + detailModel.getCreatedBy());
		// The formatted track count is followed by the converted duration in parentheses, giving
		// "<count text> (<time> )".
		viewHolder.txtNumberOfTracks
				.setText(String.format(
						mContext.getString(R.string.tracks_amount_of),
						detailModel.getNumberOfTrack())
						+ " ("
						+ AppUtils.convertTimeToString(detailModel
								.getDuration()) + " )");
		
		mImageHttpLoader.displayImage(detailModel
				.getImageUrl(), viewHolder.imgSource, false);
		
		viewHolder.txtTittle.setEnabled(AppUtils.IsWifiEnabled(mContext)
				|| AppUtils.isConnectedMobile(mContext));
	}

	/**
	 * No inflate method here binds txtHeaderTitle or txtHeaderOptions, so a subclass must set both
	 * before calling this.
	 */
	protected void fillHeaderView(final ViewHolder viewHolder, TidalCategoryDetailModel detailModel,
			View view) {

		viewHolder.txtHeaderTitle.setText(detailModel.getTitle());

		viewHolder.txtHeaderTitle.setEnabled(AppUtils.IsWifiEnabled(mContext)
				|| AppUtils.isConnectedMobile(mContext));

		// GONE rather than INVISIBLE, so a header without the more option takes no space for it.
		if (detailModel.isShowMoreOption()) {
			viewHolder.txtHeaderOptions.setVisibility(View.VISIBLE);
			viewHolder.txtHeaderOptions.setEnabled(AppUtils.IsWifiEnabled(mContext)
					|| AppUtils.isConnectedMobile(mContext));
		} else {
			viewHolder.txtHeaderOptions.setVisibility(View.GONE);
		}
	}

	protected void fillAlbumView(final ViewHolder viewHolder, TidalCategoryDetailModel detailModel) {
		// A null model leaves the recycled row showing whatever it held before.
		if (detailModel != null) {
			viewHolder.txtTittle.setText(detailModel.getTitle());
			mImageHttpLoader.displayImage(detailModel
					.getImageUrl(), viewHolder.imgSource, false);
			viewHolder.txtCreator.setText(detailModel.getCreatedBy());
			viewHolder.txtTittle.setEnabled(AppUtils.IsWifiEnabled(mContext)
					|| AppUtils.isConnectedMobile(mContext));
		}
	}

	protected void applyThemeChange(ViewHolder viewHolder) {
		// Header rows have no more icon, hence the null check; in edit mode the icon keeps its
		// normal colour.
		if ((viewHolder.imgViewMore != null) && (!mIsPlaylistEditMode)) {
			AppUtils.setInactiveFilter(viewHolder.imgViewMore);
		}
	}

	/**
	 * Which fields are set depends on the inflate method used; the rest stay null.
	 */
	protected static class ViewHolder {
		protected int position;
		protected TextView txtTittle;
		protected TextView txtCreator;
		protected TextView txtNumberOfTracks;
		protected TextView txtDuration;
		protected ImageView imgViewMore;
		protected ImageView imgSource;
		protected TextView txtHeaderTitle;
		protected TextView txtHeaderOptions;
	}

	public void dismissDialog() {
		// The menu is only cleared when it is showing; a menu not yet shown stays referenced.
		if ((mMenu != null) && (mMenu.isShowing())) {
			mMenu.dismiss();
			mMenu = null;
		}
	}

	/*
	 * Callback triggered when response for track list is received
	 */
	@Override
	public void onTaskCompletion(TidalResponse response) {
		ContextMenuHelper.onFetchingTracks(mContext, response,
				mTxtMenuItem.getId());
	}

	/*
	 * Sets the current playing track is the list then update UI accordingly
	 */
	public void setPlayingTrack(Track playingTrack) {
		// Stores the track that fillTrackView compares against; notifyDataSetChanged redraws the
		// rows so the highlight moves.
		mPlayingTrack = playingTrack;
		notifyDataSetChanged();
	}

	
	protected void setMoreClickListener(ImageView imgView, final TidalRequestType requestType,
			final int position, TidalsAsyncTask.IOnTidalAsyncComplete trackCallBack) {
		// The row data is captured when the listener is attached, so the click acts on the item
		// that was at this position at bind time.
		final TidalCategoryDetailModel rowItem = getItem(position);
		final MusicCategoryType tidalCategory = rowItem.getCategoryType();
		final String idCategory = rowItem.getId();
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Closing any open menu first keeps just one menu on screen.
				dismissDialog();
				mMenu = new AlertMenu(mContext, v);
				Track track = TidalUtils.getTrackFromCategoryModel(rowItem);
				// For Tidal tracks the menu is not shown here; mTrackSearchCallback shows it once
				// the track list arrives. Other items show their menu right away.
				if(track.getAudioSourceType() == AudioSourceType.TIDAL) {
					currentTrack = track;
					callAsyncTaskForFavorites();
				} else {
					ContextMenuHelper.createTidalContextMenu(mMenu,
							tidalCategory, track);
					mMenu.show();
				}
				
				// The listener is attached even when the menu will only be shown later by the
				// async callback.
				mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
					@Override
					public boolean OnMenuClick(TextView menuText) {
						mTxtMenuItem = menuText;
						// Track rows are handled with the Track itself; other categories pass the
						// request type, id and trackCallBack so their tracks can be fetched first.
						if (tidalCategory == MusicCategoryType.TYPE_TIDAL_TRACK) {
							ContextMenuHelper.handleTidalContextMenu(mContext,
									menuText, track, null);
						} else {
							ContextMenuHelper.handleTidalContextMenu(mContext,
									requestType, idCategory, menuText,
									trackCallBack);
						}
						mMenu.dismiss();
						return true;
					}
				});
			}
		});
	}

	/**
	 * Hands the clicked Tidal track from the click handler to mTrackSearchCallback; reset to null
	 * after the menu is built.
	 */
	private Track currentTrack = null;

	protected TidalsAsyncTask.IOnTidalAsyncComplete mTrackSearchCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
		@Override
		public void onTaskCompletion(TidalResponse result) {

			if (result != null && result.isSuccess()) {
				List<Track> trackList = result.getTidalTrackList();
				List<RightsOptions> rightsOptions = currentTrack.getRights();
				
				// Uses Track.equals: a track already in the user's list loses the add option, any
				// other track loses the remove option.
				if (trackList.contains(currentTrack)) {
					rightsOptions.remove(RightsOptionsTrack.ADD_TO_TIDAL_FAV_TRACK);
				} else {
					rightsOptions.remove(RightsOptionsTrack.REMOVE_FROM_TIDAL_FAV_TRACK);
				}

				if(currentTrack != null){
					ContextMenuHelper.createContextMenu(mContext, mMenu, rightsOptions);
					mMenu.show();
				}
				currentTrack = null;
			} else {
				// A null response shows the generic network message; otherwise the message is
				// chosen from the response's sub-status.
				AppUtils.showAlert(R.string.tidal_nw_error_title,
						result == null ? R.string.network_dialog_error_msg
								: TidalUtils.getErrorMesssage(result.getSubStatus()),
						R.string.fw_dialog_ok_btn, getContext());
			}
		}
	};
	
	private void callAsyncTaskForFavorites() {
		// With no network the alert is shown and the pending menu is never displayed.
		if(AppUtils.isNetworkConnected(getContext())) {
			TidalsAsyncTask taskTrack = new TidalsAsyncTask(mTrackSearchCallback, getContext());
			taskTrack.setProgressBarVisibilty(true);
			taskTrack.getTracks(TidalRequestType.REQUEST_MY_MUSIC_TRACKS,TidalUserPreference.getTidalUserID(getContext()), 9999, 0);
		}else {
			AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
					R.string.network_dialog_error_msg, R.string.fw_dialog_ok_btn, getContext());
		}
	}
}
