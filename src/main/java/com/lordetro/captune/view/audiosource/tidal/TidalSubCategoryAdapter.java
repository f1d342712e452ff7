/*
 * Builds the list rows for streaming categories from a list of TidalCategoryModel items, each of
 * which getView casts to TidalSubCategoryModel. Rows are recycled through a ViewHolder kept in the
 * view tag. The request type set by setRequestType decides the image source: for REQUEST_MOODS the
 * path name is looked up in the map passed to setMoodsDrawableMap, and otherwise ImageHttpLoader
 * loads the image URL. Text colour and image state show whether Wi-Fi or mobile data is connected.
 * Both setters should be called before the rows are drawn.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalSubCategoryModel;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;

import java.util.List;
import java.util.Map;

public class TidalSubCategoryAdapter extends ArrayAdapter<TidalCategoryModel> {

	private Context mContext;

	private ImageHttpLoader mImageHttpLoader;

	private LayoutInflater mLayoutInflater;

	/**
	 * Null until setRequestType is called, in which case every row takes the image URL branch.
	 */
	private TidalRequestType mRequestType;
	
	/**
	 * Maps a mood's path name to a drawable resource id; it is needed whenever a mood row has a
	 * path name.
	 */
	private Map<String, Integer> mMoodsDrawableMap;

	public TidalSubCategoryAdapter(Context context, int resource,
			List<TidalCategoryModel> objects) {
		super(context, resource, objects);
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageHttpLoader = new ImageHttpLoader(mContext);
	}

	public TidalRequestType getRequestType() {
		return mRequestType;
	}

	public void setRequestType(TidalRequestType mRequestType) {
		this.mRequestType = mRequestType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every item must be a TidalSubCategoryModel, otherwise this cast throws
		// ClassCastException.
		TidalSubCategoryModel categoryModel = (TidalSubCategoryModel) getItem(position);
		ViewHolder viewHolder;
		// Inflates and looks up child views only when there is no recycled view; recycled rows
		// reuse the holder from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_row_tidal_home,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtViewCategoryName = (TextView) convertView
					.findViewById(R.id.txt_category_tidal);

			viewHolder.imgSource = (ImageView) convertView
					.findViewById(R.id.img_tidal_category);

			viewHolder.imgCategoryEdit = (ImageView) convertView
					.findViewById(R.id.img_category_edit);
			// The edit icon is given the inactive filter once, when the row is created.
			AppUtils.setInactiveFilter(viewHolder.imgCategoryEdit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtViewCategoryName.setText(categoryModel.getName());
		/* Moods use bundled drawables, other categories load their image URL */
		if (mRequestType == TidalRequestType.REQUEST_MOODS) {
			// Mood images are forced square, with both sides set to the row cover width.
			int width = mContext.getResources().getDimensionPixelSize(
					R.dimen.audiosource_row_cover_width);
			viewHolder.imgSource.getLayoutParams().height = width;
			viewHolder.imgSource.getLayoutParams().width = width;
			String pathName = categoryModel.getPathName();
			// For a null path name nothing is set here, so the image view keeps whatever it
			// already held.
			if (null != pathName) {
				viewHolder.imgSource.setImageDrawable(mContext.getResources().getDrawable(
						mMoodsDrawableMap.get(pathName)));
				AppUtils.setActiveFilter(viewHolder.imgSource);
			}
		} else {
			mImageHttpLoader.displayImage(categoryModel.getImageUrl(),
					viewHolder.imgSource, false);
		}
		// Counts as connected when either Wi-Fi or mobile data is connected; the colours come from
		// AppThemeUtils and are applied on every bind, so a recycled row never keeps the old
		// state.
		if (AppUtils.IsWifiEnabled(mContext)
				|| AppUtils.isConnectedMobile(mContext)) {
			viewHolder.txtViewCategoryName.setTextColor(Color
					.parseColor(AppThemeUtils.smContractColor));
			AppUtils.setActiveDrawable(viewHolder.imgSource);
		} else {
			viewHolder.txtViewCategoryName.setTextColor(Color
					.parseColor(AppThemeUtils.smThemeImgInactiveColor));
			AppUtils.setInactiveDrawable(viewHolder.imgSource);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView txtViewCategoryName;

		private ImageView imgCategoryEdit;

		private ImageView imgSource;
	}

	public void setMoodsDrawableMap(Map<String, Integer> moodsDrawableMap) {
		this.mMoodsDrawableMap = moodsDrawableMap;
		
	}
	
	
}
