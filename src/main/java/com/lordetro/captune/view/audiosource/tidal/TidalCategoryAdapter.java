/*
 * Shows Tidal categories as rows with an icon and a name, reusing row views through a ViewHolder
 * kept in the view tag. One position can be highlighted through setItemSelected. On every bind,
 * the name and icon turn inactive when neither Wi-Fi nor mobile data is connected.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryModel;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

import java.util.List;

/**
 * Adapter class to display the tidal category items.
 * 
 */
public class TidalCategoryAdapter extends ArrayAdapter<TidalCategoryModel>{

	/** The m context. */
	private Context mContext;
	/** The layout inflater. */
	private LayoutInflater mLayoutInflater;
	
	/**
	 * -1 means no row is highlighted; setItemSelected stores a position and redraws the list.
	 */
	private int mSelectedItem;

	public TidalCategoryAdapter(Context context, int resource,
			List<TidalCategoryModel> categoryList) {
		super(context, resource, categoryList);
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectedItem = -1;
	}
	
	/**
	 * 
	 * @param position set item selected at this position
	 */
	public void setItemSelected(int position){
		this.mSelectedItem = position;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		/** The img source. */
		private ImageView imgSource;
		/** The txt view category name. */
		private TextView txtViewCategoryName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View srcInflView = convertView;
		ViewHolder holder;

		TidalCategoryModel modelItem = getItem(position);
		// The edit icon and info text are hidden only when a row is inflated; recycled rows keep
		// them hidden.
		if (null == srcInflView) {
			srcInflView = mLayoutInflater.inflate(
					R.layout.audio_source_item_with_icon, parent, false);
			holder = new ViewHolder();
			holder.txtViewCategoryName = (TextView) srcInflView
					.findViewById(R.id.txt_srctext);
			holder.imgSource = (ImageView) srcInflView
					.findViewById(R.id.img_audiosource_cover);
			srcInflView.setTag(holder);
			srcInflView.findViewById(R.id.img_audiosource_edit).setVisibility(
					View.GONE);
			srcInflView.findViewById(R.id.txt_srcinfo).setVisibility(View.GONE);
		} else {
			holder = (ViewHolder) srcInflView.getTag();
		}

		holder.txtViewCategoryName.setText(modelItem.getName());
		holder.imgSource.setImageResource(modelItem.getIcon());

		// Non-selected rows have their background cleared because a recycled view may still carry
		// the highlight from another position.
		if (mSelectedItem == position) {
			Drawable highlighedRow = AppUtils.highlightColorChange(mContext);
			srcInflView.setBackground(highlighedRow);
		} else{
			srcInflView.setBackgroundResource(0);			
		}
		AppUtils.setActiveFilter(holder.imgSource);
		// Connectivity is checked on every bind, so rows drawn after a network change show the new
		// state.
		if (!AppUtils.IsWifiEnabled(mContext)
				&& !AppUtils.isConnectedMobile(mContext)) {
			holder.txtViewCategoryName.setTextColor(Color
					.parseColor(AppThemeUtils.smThemeImgInactiveColor));
			AppUtils.setInactiveDrawable(holder.imgSource);
		} else {
			AppUtils.setActiveDrawable(holder.imgSource);
			holder.txtViewCategoryName.setTextColor(Color
					.parseColor(AppThemeUtils.smContractColor));
		}

		return srcInflView;
	}
}
