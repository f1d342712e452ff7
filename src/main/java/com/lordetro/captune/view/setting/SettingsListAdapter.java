/*
 * Adapts a list of setting entries into rows for a settings list, with a different layout and set
 * of visible widgets for each entry. Each SettingsModel carries a numeric row type from 1 to 5,
 * and getView switches on it to inflate the layout and fill in title, info text, icon, forward
 * arrow and optional promo banner. The full rows share prepareCommonHolder for view lookup and the
 * title, then each case sets the other widgets. Icon tinting goes through AppUtils filters or the
 * library colour from AppThemeUtils.
 */
package com.lordetro.captune.view.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

import java.util.List;

public class SettingsListAdapter extends ArrayAdapter<SettingsListAdapter.SettingsModel> {
	/**
	 * Kept to fetch the layout inflater and dimension resources inside getView.
	 */
	private Context mContext;

	public SettingsListAdapter(Context context, int textViewResourceId, List<SettingsModel> settingsList) {
		super(context, textViewResourceId, settingsList);
		mContext = context;
	}

	/**
	 * Plain data holder for one settings row; rowType picks which branch of getView builds it, and
	 * types other than 1 to 5 produce no new view.
	 */
	public static class SettingsModel {
		private String	mName, mInfo;
		private int		mIcon, mPromoBannerId, rowType;
		/**
		 * mShouldApplyThemeOnIcon starts true, so icons get the active theme filter unless a
		 * caller turns it off.
		 */
		private boolean	mHasPromoBanner, mShouldApplyThemeOnIcon = true;

		public SettingsModel(int rowType, String title, String info) {
			setRowType(rowType);
			setName(title);
			setInfo(info);
		}

		public boolean getShouldApplyThemeOnIcon() {
			return mShouldApplyThemeOnIcon;
		}

		public void setShouldApplyThemeOnIcon(boolean shouldApplyThemeOnIcon) {
			mShouldApplyThemeOnIcon = shouldApplyThemeOnIcon;
		}

		public boolean hasPromoBanner() {
			return mHasPromoBanner;
		}

		public void setHasPromoBanner(boolean hasPromoBanner) {
			mHasPromoBanner = hasPromoBanner;
		}

		public int getPromoBannerId() {
			return mPromoBannerId;
		}

		public void setPromoBannerId(int promoBannerId) {
			mPromoBannerId = promoBannerId;
		}

		public int getIcon() {
			return mIcon;
		}

		public void setIcon(int icon) {
			this.mIcon = icon;
		}

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			this.mName = name;
		}

		public String getInfo() {
			return mInfo;
		}

		public void setInfo(String info) {
			this.mInfo = info;
		}

		public int getRowType() {
			return rowType;
		}

		public void setRowType(int rowType) {
			this.rowType = rowType;
		}
	}

	/**
	 * Holds the looked-up child views of one row and is stored as that row's tag; getView itself
	 * does not read the tag back.
	 */
	private static class ViewHolder {
		ImageView	imageView;
		ImageView	imgFwd, imgPromo;
		TextView	txtTitle, txtInfo;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View convertViewLocal = convertView;
		// The row type of the item decides the layout, so no assumption is made about what
		// convertView was inflated from.
		SettingsModel model = getItem(position);

		LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (model.getRowType()) {

		// Type 1 is a section label: only the title text is set.
		case 1:

			convertViewLocal = infalter.inflate(R.layout.list_row_settings_label, null);
			ViewHolder holderTitle = new ViewHolder();
			holderTitle.txtTitle = (TextView) convertViewLocal.findViewById(R.id.txt_setting_tittle);
			convertViewLocal.setTag(holderTitle);
			holderTitle.txtTitle.setText(model.getName());
			break;

		// Type 2 is the full row: icon, info text and forward arrow are all made visible.
		case 2:

			convertViewLocal = infalter.inflate(R.layout.list_row_settings, null);
			ViewHolder holderBTpairing = prepareCommonHolder(convertViewLocal, model);

			holderBTpairing.imageView.setImageResource(model.getIcon());
			holderBTpairing.imageView.setVisibility(View.VISIBLE);
			holderBTpairing.imgFwd.setVisibility(View.VISIBLE);

			holderBTpairing.txtInfo.setText(model.getInfo());
			holderBTpairing.txtInfo.setVisibility(View.VISIBLE);

			// A promo banner takes the arrow's place: the banner drawable is shown from
			// getPromoBannerId and the arrow is set to GONE.
			if (model.hasPromoBanner()) {
				holderBTpairing.imgPromo.setVisibility(View.VISIBLE);
				holderBTpairing.imgPromo.setImageResource(model.getPromoBannerId());

				// hide fwd arrow
				holderBTpairing.imgFwd.setVisibility(View.GONE);
			}

			// Themed icons get the active filter; otherwise the icon is multiplied by the library
			// colour, so it is tinted without following the theme.
			if (model.getShouldApplyThemeOnIcon()) {
				AppUtils.setActiveFilter(holderBTpairing.imageView);
			} else {
				holderBTpairing.imageView.setColorFilter(Color.parseColor(AppThemeUtils.smImgSrcLibColor),
						PorterDuff.Mode.MULTIPLY);
			}

			// The arrow is given the inactive filter even when a promo banner has just hidden it.
			AppUtils.setInactiveFilter(holderBTpairing.imgFwd);
			convertViewLocal.setTag(holderBTpairing);
			break;

		// Type 3 shows info text and the arrow but no icon; the info view's visibility is left as
		// the layout defines it.
		case 3:
			convertViewLocal = infalter.inflate(R.layout.list_row_settings, null);
			ViewHolder holderBreakdown = prepareCommonHolder(convertViewLocal, model);

			holderBreakdown.imageView.setVisibility(View.GONE);
			holderBreakdown.imgFwd.setVisibility(View.VISIBLE);
			AppUtils.setInactiveFilter(holderBreakdown.imgFwd);
			holderBreakdown.txtInfo.setText(model.getInfo());

			convertViewLocal.setTag(holderBreakdown);
			break;

		// Type 4 shows only title and info, with both the icon and the arrow hidden.
		case 4:
			convertViewLocal = infalter.inflate(R.layout.list_row_settings, null);
			ViewHolder holderLink = prepareCommonHolder(convertViewLocal, model);

			holderLink.txtInfo.setText(model.getInfo());
			holderLink.imageView.setVisibility(View.GONE);
			holderLink.imgFwd.setVisibility(View.GONE);
			holderLink.txtInfo.setText(model.getInfo());

			convertViewLocal.setTag(holderLink);
			break;

		// Type 5 uses the title layout, with its minimum height taken from settings_row_height;
		// only the arrow and title are looked up.
		case 5:
			convertViewLocal = infalter.inflate(R.layout.list_row_settings_title, null);
			int LAYOUT_ROW_HEIGHT = (int) mContext.getResources().getDimension(R.dimen.settings_row_height);
			convertViewLocal.setMinimumHeight(LAYOUT_ROW_HEIGHT);

			ViewHolder holderHorizontalTitle = new ViewHolder();
			holderHorizontalTitle.imgFwd = (ImageView) convertViewLocal.findViewById(R.id.img_fwd);
			AppUtils.setInactiveFilter(holderHorizontalTitle.imgFwd);

			holderHorizontalTitle.txtTitle = (TextView) convertViewLocal.findViewById(R.id.txt_setting_tittle);
			holderHorizontalTitle.txtTitle.setText(model.getName());
			convertViewLocal.setTag(holderHorizontalTitle);
			break;

		// Any other row type returns convertView exactly as passed in.
		default:
			break;
		}
		return convertViewLocal;
	}

	/**
	 * Expects a view inflated from list_row_settings, because it looks up all five child views by
	 * id and sets only the title; callers fill in the rest.
	 */
	private ViewHolder prepareCommonHolder(View view, SettingsModel model) {
		ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.img_settingsource);
		holder.imgFwd = (ImageView) view.findViewById(R.id.img_fwd);
		holder.imgPromo = (ImageView) view.findViewById(R.id.img_promo);
		holder.txtTitle = (TextView) view.findViewById(R.id.txt_setting_tittle);
		holder.txtInfo = (TextView) view.findViewById(R.id.txt_setting_info);
		holder.txtTitle.setText(model.getName());

		return holder;
	}
}
