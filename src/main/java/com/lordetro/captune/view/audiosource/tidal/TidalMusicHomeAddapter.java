/*
 * Adapter that draws each TidalCategoryModel as a row showing its name, coloured by whether Wi-Fi
 * or mobile data is up. Rows are recycled through a ViewHolder stored in the row's tag, so the
 * text view lookup happens only when a row is first inflated.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryModel;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

import java.util.List;

public class TidalMusicHomeAddapter extends ArrayAdapter<TidalCategoryModel> {

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private int mLayout;

	public TidalMusicHomeAddapter(Context context, int textViewResourceId,
			List<TidalCategoryModel> objects) {
		super(context, textViewResourceId, objects);
		// The constructor's second argument is used as the row layout to inflate, so it must be a
		// layout that contains txt_entry_item.
		this.mLayout = textViewResourceId;
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		ViewHolder tabHolder;
		TidalCategoryModel mTabtidalModel = this.getItem(position);

		// A recycled row already carries its ViewHolder as its tag, so only new rows are inflated.
		if (null == row) {

			row = mLayoutInflater.inflate(mLayout, parent, false);
			tabHolder = new ViewHolder();
			tabHolder.txtViewCategoryName = (TextView) row
					.findViewById(R.id.txt_entry_item);
			row.setTag(tabHolder);

		} else {
			tabHolder = (ViewHolder) row.getTag();
		}

		tabHolder.txtViewCategoryName.setText(mTabtidalModel.getName());
		// The colour is chosen on every getView call, so notifyDataSetChanged after a network
		// change is enough to recolour the rows; parseColor throws IllegalArgumentException if the
		// theme string is not a valid colour.
		if (AppUtils.IsWifiEnabled(mContext)
				|| AppUtils.isConnectedMobile(mContext)) {
			tabHolder.txtViewCategoryName.setTextColor(Color
					.parseColor(AppThemeUtils.smContractColor));
		} else {
			tabHolder.txtViewCategoryName.setTextColor(Color
					.parseColor(AppThemeUtils.smThemeImgInactiveColor));
		}
		return row;
	}

	private static class ViewHolder {

		private TextView txtViewCategoryName;

	}
}
