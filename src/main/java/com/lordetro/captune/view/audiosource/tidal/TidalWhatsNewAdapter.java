/*
 * Binds the What's New list for a ListView that mixes two row layouts: header rows and playlist,
 * track or album rows. getItemViewType maps each item's category type to 0 (header) or 1 (item).
 * getView inflates the matching layout only when no recycled view is given and caches its child
 * views in a ViewHolder tag. It then rebinds title, image, scale type and a connectivity-dependent
 * text colour on every call. Images go through one ImageHttpLoader per adapter, which
 * setThemeChanged tells to refresh its drawables.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;

import java.util.List;

public class TidalWhatsNewAdapter extends ArrayAdapter<TidalCategoryDetailModel> {

	/** View Holder Class **/
	private static class ViewHolder {
		private ImageView imgSource;
		private TextView txtViewCategoryName;
		private TextView txtHeaderTitle;
		private TextView txtHeaderOptions;
	}

	/**
	 * Must match the number of distinct values getItemViewType returns (0 and 1), because ListView
	 * keeps a separate recycle pool per type and passes getView only a convertView of the same
	 * type.
	 */
	private static final int LAYOUT_TYPE_MAX_COUNT = 2;
	private static final int LAYOUT_TYPE_ROW_HEADER = 0;
	private static final int LAYOUT_TYPE_ROW_ITEM = 1;

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Holds the text shown on an item row (the model title, or the country name for the local
	 * category); it is overwritten on every bind, so it carries no per-row state.
	 */
	private String mCategoryId;
	private ImageHttpLoader mImageHttpLoader;

	public TidalWhatsNewAdapter(Context context,
			List<TidalCategoryDetailModel> list) {
		// The layout given to the superclass is not what rows use, because getView inflates both
		// layouts itself.
		super(context, R.layout.list_row_tidal_home, list);
		mContext = context;
		mImageHttpLoader = new ImageHttpLoader(mContext);
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUT_TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = converView;
		ViewHolder holder;

		int type = getItemViewType(position);

		TidalCategoryDetailModel model = getItem(position);

		// A null convertView means a new row must be inflated; otherwise the recycled view is of
		// the same type, so its cached holder already has the fields this type needs.
		if (converView == null) {

			holder = new ViewHolder();

			switch (type) {

			case LAYOUT_TYPE_ROW_HEADER:
				row = mLayoutInflater.inflate(R.layout.list_row_tidal_header,
						parent, false);
				holder.txtHeaderTitle = (TextView) row
						.findViewById(R.id.txt_category_header);
				holder.txtHeaderOptions = (TextView) row
						.findViewById(R.id.txt_more_options);
				holder.txtHeaderOptions.setVisibility(View.GONE);

				break;

			case LAYOUT_TYPE_ROW_ITEM:
				row = mLayoutInflater.inflate(R.layout.list_row_tidal_home,
						parent, false);
				holder.txtViewCategoryName = (TextView) row
						.findViewById(R.id.txt_category_tidal);
				holder.imgSource = (ImageView) row
						.findViewById(R.id.img_tidal_category);
				// Default scale for a new item row; the binding below sets the scale again on
				// every call, so recycled rows never keep a stale value.
				holder.imgSource.setScaleType(ScaleType.FIT_XY);
				break;

			}

			row.setTag(holder);
			// Theme colours are applied once per inflated row; the binding below still overrides
			// the title colour according to connectivity.
			applyThemeChanges(holder);
		}

		else {
			holder = (ViewHolder) row.getTag();
		}

		// Binding switches on the model's category type again; a type not listed here binds
		// nothing and returns the header layout chosen by getItemViewType as inflated.
		switch (model.getCategoryType()) {

		case TYPE_TIDAL_PLAYLIST:
		case TYPE_TIDAL_TRACK:
		case TYPE_TIDAL_ALBUM:
	

			mImageHttpLoader.displayImage(model.getImageUrl(), holder.imgSource,
					false);

			// Playlist artwork is centred without being stretched, while track and album artwork
			// is stretched to fill the view.
			if(model.getCategoryType() == MusicCategoryType.TYPE_TIDAL_PLAYLIST)
				holder.imgSource.setScaleType(ScaleType.CENTER_INSIDE);
			else
				holder.imgSource.setScaleType(ScaleType.FIT_XY);
			
			mCategoryId = model.getTitle();

			// The local category is shown under the device country name: a title equal to the
			// tidal_whats_new_category_local string is replaced by TidalUtils.getLocaleCountryName
			// before display.
			if (mCategoryId
					.equals(mContext
							.getResources()
							.getString(R.string.tidal_whats_new_category_local))) {

				mCategoryId = TidalUtils.getLocaleCountryName(mContext);
			}
			
			holder.txtViewCategoryName.setText(mCategoryId);
			
			// With neither Wi-Fi nor mobile data the text is drawn in the inactive colour; calling
			// notifyDataSetChanged reruns this check, which is how the list follows network
			// changes.
			if(!AppUtils.IsWifiEnabled(mContext) && !(AppUtils.isConnectedMobile(mContext))){
				
				holder.txtViewCategoryName.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
			}
			else{
				holder.txtViewCategoryName.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
			}
			break;

		case TYPE_TIDAL_HEADER:

			holder.txtHeaderTitle.setText(model.getTitle());
			
			// Header titles follow the same offline or online colour rule as item titles.
			if(!AppUtils.IsWifiEnabled(mContext) && !(AppUtils.isConnectedMobile(mContext))){
				
				holder.txtHeaderTitle.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
			}
			else{
				holder.txtHeaderTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
			}

			break;
		}
		return row;
	}

	/**
	 * Function to change color on theme change
	 */
	private void applyThemeChanges(ViewHolder row) {

		// Item rows have no header views, so both fields are null for them and are skipped.
		if (null != row.txtHeaderOptions) {
			row.txtHeaderOptions.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		}
		
		if (null != row.txtHeaderTitle) {
			row.txtHeaderTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		}
		
	}

	@Override
	public int getItemViewType(int position) {

		TidalCategoryDetailModel category = getItem(position);
		// Starts at 0, so headers and any unlisted category type get the header layout.
		int viewRowType = 0;
		switch (category.getCategoryType()) {

		case TYPE_TIDAL_PLAYLIST:
		case TYPE_TIDAL_TRACK:
		case TYPE_TIDAL_ALBUM:

			viewRowType = 1;
			break;

		case TYPE_TIDAL_HEADER:

			break;
		default:

			break;

		}

		return viewRowType;
	}
	
	/**
	 * Function is used to update images after theme change
	 */
	public void setThemeChanged() {
		// The loader refreshes its drawables itself; visible rows still need a
		// notifyDataSetChanged to rebind.
		mImageHttpLoader.updateDrawableOnThemeChange();
	}

}
