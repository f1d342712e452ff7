package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.AlertMenu;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.util.List;

/**
 * Row adapter for Tidal albums, or for Tidal artists when isAlbum is false. Album menus queue or
 * add the album's tracks, whose list comes back to onTaskCompletion; artist menus only add or
 * remove the artist from the favourites.
 */
public class TidalAlbumAdapter extends TidalBaseSearchAdapter {

	private List<? extends TidalCategoryDetailModel> mAlbumList;

	private boolean mIsAlbum;

	/**
	 * Menu of the artist rows: removal for the user's favourite artists, adding otherwise.
	 */
	private MusicCategoryType mArtistMenuType;

	private ContextMenuHelper.IOnRemovalFromTidalFavorites mListener;

	/**
	 * The list is kept by reference. getItem and getCount read it, so rows appended to it show
	 * after notifyDataSetChanged.
	 */
	public TidalAlbumAdapter(Context context, int textViewResourceId,
			List<TidalCategoryDetailModel> albumList, boolean isPlaylistEditMode,
			TidalRequestType requestType, boolean isAlbum) {
		super(context, textViewResourceId, albumList, null, null, isPlaylistEditMode);
		mAlbumList = albumList;
		mRequestType = requestType;
		mIsAlbum = isAlbum;
		mArtistMenuType = getArtistMenuType(requestType);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TidalCategoryDetailModel item = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_tidal_albums, parent, false);
			viewHolder = new ViewHolder();
			inflateAlbumView(viewHolder, convertView);
			// In edit mode the icon is INVISIBLE rather than GONE, so rows stay aligned.
			if (mIsPlaylistEditMode) {
				viewHolder.imgViewMore.setVisibility(View.INVISIBLE);
			} else {
				AppUtils.increaseHitAreaForContextMenu(viewHolder.imgViewMore, mContext);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		applyThemeChange(viewHolder);

		if (mIsAlbum) {
			fillAlbumView(viewHolder, item);
		} else {
			// Artist rows show the name and no info line.
			viewHolder.txtTittle.setText(item.getName());
			viewHolder.txtCreator.setVisibility(View.GONE);
			mImageHttpLoader.displayImage(item.getImageUrl(), viewHolder.imgSource, false);
			if (!AppUtils.IsWifiEnabled(mContext) && !AppUtils.isConnectedMobile(mContext)) {
				viewHolder.txtTittle.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
			} else {
				viewHolder.txtTittle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
			}
		}

		// Set on every bind, so a recycled row acts on the item now at this position.
		viewHolder.imgViewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				mMenu = new AlertMenu(mContext, v);
				ContextMenuHelper.createTidalContextMenu(mMenu,
						mIsAlbum ? item.getCategoryType() : mArtistMenuType, null);
				mMenu.show();
				mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
					@Override
					public boolean OnMenuClick(TextView txtSelectedMenu) {
						// Kept so onTaskCompletion knows which entry asked for the tracks.
						mTxtMenuItem = txtSelectedMenu;
						ContextMenuHelper.handleTidalContextMenu(mContext,
								mIsAlbum ? TidalRequestType.REQUEST_ALBUM_TRACKS
										: TidalRequestType.REQUEST_MY_MUSIC_ARTISTS,
								item.getId(), txtSelectedMenu, TidalAlbumAdapter.this);
						// The list reloads at once; the serial task queue runs the removal first.
						if (null != mListener && txtSelectedMenu.getId() == R.id.remove_tidal_favorite) {
							mListener.onRemoveFromTidalFavorite();
						}
						mMenu.dismiss();
						return true;
					}
				});
			}
		});
		return convertView;
	}

	@Override
	public TidalCategoryDetailModel getItem(int position) {
		return mAlbumList.get(position);
	}

	@Override
	public int getCount() {
		return mAlbumList.size();
	}

	/**
	 * Swaps the backing list by reference and redraws the rows.
	 */
	public void updateAlbumList(List<? extends TidalCategoryDetailModel> albumList) {
		mAlbumList = albumList;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the backing list by reference; the request type picks the artist menu.
	 */
	public void updateArtisList(List<TidalCategoryDetailModel> artistList,
			TidalRequestType requestType) {
		mAlbumList = artistList;
		mArtistMenuType = getArtistMenuType(requestType);
		notifyDataSetChanged();
	}

	public void setListenerForRemoveFromTidalFavorite(
			ContextMenuHelper.IOnRemovalFromTidalFavorites listener) {
		mListener = listener;
	}

	private static MusicCategoryType getArtistMenuType(TidalRequestType requestType) {
		return requestType == TidalRequestType.REQUEST_MY_MUSIC_ARTISTS
				? MusicCategoryType.TYPE_TIDAL_MY_MUSIC_ARTIST : MusicCategoryType.TYPE_TIDAL_ARTIST;
	}
}
