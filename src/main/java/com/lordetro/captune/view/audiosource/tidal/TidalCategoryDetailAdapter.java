/*
 * Lists Tidal category details that mix header rows with playlist, album and track rows.
 * getItemViewType maps each model's category type to one of four layouts, so ListView recycles
 * only views of the matching layout. getView inflates and sets up a row by layout type, then fills
 * it by category type and attaches listeners. Tapping a header's more-options text sends its
 * model, with mCategoryName as id, to the callback when the network is up.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;

import java.util.List;

/**
 * This will inflate the rows for all the tidal category details.
 * 
 */
public class TidalCategoryDetailAdapter extends TidalBaseSearchAdapter {
	private static final String TAG = "TidalCategoryDetailAdapter";

	/**
	 * Must be one more than the highest LAYOUT_TYPE value (0 to 3), because ListView expects view
	 * types from 0 up to this count minus one.
	 */
	private static final int LAYOUT_TYPE_MAX_COUNT = 4;
	private static final int LAYOUT_TYPE_ROW_HEADER = 0;
	private static final int LAYOUT_TYPE_ROW_ITEM_PLAYLIST = 1;
	private static final int LAYOUT_TYPE_ROW_ITEM_ALBUM = 2;
	private static final int LAYOUT_TYPE_ROW_ITEM_TRACK = 3;

	/**
	 * Holds the position captured when the row was bound; getView attaches a new listener on every
	 * bind, so the position stays current.
	 */
	private class OnHeaderItemClickListener implements View.OnClickListener {

		/** The position. */
		private int mPosition;

		/**
		 * Item click listener to handle the tidal header.
		 * 
		 * @param position
		 *            for the particular header item
		 */
		OnHeaderItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View view) {
			// Without a network connection, an alert is shown instead of opening the category.
			if (AppUtils.isNetworkConnected(mContext)) {
				TidalCategoryDetailModel model = getItem(mPosition);
				Logger.d(TAG, "Check Category type***" + model.getCategoryType());
				Logger.d(TAG, "Check mCategoryName***" + mCategoryName);
				// The header model's id is set to mCategoryName before it is passed on, so the
				// callback receives the category name as the id.
				model.setId(mCategoryName);
				mCallBackActivity.onTidalDetailCategoryClick(model);
			} else {
				AppUtils.showAlert(R.string.netowrk_dialog_title_msg, R.string.network_dialog_error_msg,
						R.string.fw_dialog_ok_btn, mContext);
			}
		}
	}

	/**
	 * This will display the list of tidal category details.
	 * 
	 * @param context
	 *            for the application
	 * @param resource
	 *            for the item list
	 * @param categoryDetailtList
	 *            for the menu item of {@link TidalCategoryDetailModel}
	 * @param iTidalCategoryActionInterface
	 * @param categoryName
	 * @param isPlaylistEditMode
	 */

	public TidalCategoryDetailAdapter(Context context, int resource, List<TidalCategoryDetailModel> categoryDetailtList,
			ITidalCategoryClickListener iTidalCategoryActionInterface, String categoryName, boolean isPlaylistEditMode) {

		super(context, resource, categoryDetailtList, iTidalCategoryActionInterface, categoryName, isPlaylistEditMode);
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUT_TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		TidalCategoryDetailModel categoryTidalDetailType = getItem(position);
		// Any category type except the three item types uses the header layout; for example,
		// TYPE_TIDAL_GENRE_TRACK_HEADER gives 0.
		int layoutType = LAYOUT_TYPE_ROW_HEADER;

		switch (categoryTidalDetailType.getCategoryType()) {

		case TYPE_TIDAL_PLAYLIST:
			layoutType = LAYOUT_TYPE_ROW_ITEM_PLAYLIST;
			break;
		case TYPE_TIDAL_TRACK:
			layoutType = LAYOUT_TYPE_ROW_ITEM_TRACK;
			break;
		case TYPE_TIDAL_ALBUM:
			layoutType = LAYOUT_TYPE_ROW_ITEM_ALBUM;
			break;

		default:
			break;
		}
		return layoutType;
	}

	/**
	 * {@inheritDoc}
	 * <P>
	 * This method will render all the item and there click listener.
	 * </P>
	 */
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		int type = getItemViewType(position);

		TidalCategoryDetailModel modelObject = getItem(position);

		// A new row and holder are created only when nothing can be recycled; a recycled view
		// already has the layout for this type and its holder.
		if (convertView == null) {

			holder = new ViewHolder();
			holder.position = position;
			switch (type) {

			case LAYOUT_TYPE_ROW_HEADER:
				view = mInflater.inflate(R.layout.list_row_tidal_header, parent, false);
				holder.txtHeaderTitle = (TextView) view.findViewById(R.id.txt_category_header);
				holder.txtHeaderOptions = (TextView) view.findViewById(R.id.txt_more_options);
				break;

			case LAYOUT_TYPE_ROW_ITEM_TRACK:
				view = mInflater.inflate(R.layout.list_row_track, parent, false);

				inflateTrackView(holder, view);
				// INVISIBLE keeps the space of the more icon in edit mode so the row layout does
				// not shift.
				if (mIsPlaylistEditMode) {
					holder.imgViewMore.setVisibility(View.INVISIBLE);
				} else {
					AppUtils.setInactiveFilter(holder.imgViewMore);
					AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore, mContext);
				}
				break;
			case LAYOUT_TYPE_ROW_ITEM_PLAYLIST:

				view = mInflater.inflate(R.layout.list_row_tidal_playlists, parent, false);
				inflatePlaylistView(holder, view);
				if (mIsPlaylistEditMode) {
					holder.imgViewMore.setVisibility(View.INVISIBLE);
				} else {
					AppUtils.setInactiveFilter(holder.imgViewMore);
					AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore, mContext);
				}
				break;
			case LAYOUT_TYPE_ROW_ITEM_ALBUM:
				view = mInflater.inflate(R.layout.list_row_tidal_albums, parent, false);
				inflateAlbumView(holder, view);

				if (mIsPlaylistEditMode) {
					holder.imgViewMore.setVisibility(View.INVISIBLE);
				} else {
					AppUtils.setInactiveFilter(holder.imgViewMore);
					AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore, mContext);
				}
				break;
			}

			view.setTag(holder);
			applyThemeChange(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Stays null for header rows. Header holders never set imgViewMore, so the more listener
		// below is attached only to item rows.
		TidalRequestType requestType = null;
		switch (modelObject.getCategoryType()) {
		case TYPE_TIDAL_TRACK:
			Logger.i(TAG,"Type Track  check->"+modelObject.getTitle()+ " Duration: " + modelObject.getDuration()+" TYPE: "+modelObject.getCategoryType().name());
			fillTrackView(holder, modelObject, view);
			requestType = TidalRequestType.REQUEST_GENRE_TRACK;
			break;

		case TYPE_TIDAL_PLAYLIST:
			fillPlaylistView(holder, modelObject, view);
			requestType = TidalRequestType.REQUEST_PLAYLIST_TRACK;
			break;

		case TYPE_TIDAL_ALBUM:
			fillAlbumView(holder, modelObject);
			requestType = TidalRequestType.REQUEST_ALBUM_TRACKS;
			break;

		case TYPE_TIDAL_HEADER:
		case TYPE_TIDAL_PLAYLIST_HEADER:
		case TYPE_TIDAL_ALBUM_HEADER:
		case TYPE_TIDAL_GENRE_TRACK_HEADER:
		case TYPE_TIDAL_RISING_TRACK_HEADER:
		case TYPE_TIDAL_ARTIST_TRACK_HEADER:
		case TYPE_TIDAL_ARTIST_ALBUM_HEADER:
		case TYPE_TIDAL_ARTIST_EPS_AND_SINGLES_HEADER:
		case TYPE_TIDAL_ARTIST_APPEARS_ON_HEADER:
			fillHeaderView(holder, modelObject, view);
		default:
			break;
		
		}

		// Updated on every bind, so a recycled row reports its current position to the header
		// listener.
		holder.position = position;

		if (null != holder.imgViewMore) {
			setMoreClickListener(holder.imgViewMore, requestType, position, this);

		}
		/** If layout has Header add click listener for Header Item. */
		if (holder.txtHeaderOptions != null) {
			// A new listener replaces the old one on each bind, using the position just stored.
			holder.txtHeaderOptions.setOnClickListener(new OnHeaderItemClickListener(holder.position));

		}

		return view;
	}

	/**
	 * Method getCategoryType() is used for type of category.
	 * 
	 * @return the request type of the category
	 */
	public TidalRequestType getCategoryType() {
		// Returns the request type held by the base adapter, as last set through setCategoryType.
		return mRequestType;
	}

	/**
	 * Method setCategoryType() is used for set the category type.
	 * 
	 * @param categoryType
	 *            for the type of category
	 */
	public void setCategoryType(TidalRequestType categoryType) {
		this.mRequestType = categoryType;
	}



}
