/*
 * ArrayAdapter that draws two kinds of row from ProfileItem: profile rows with an icon, a name, an
 * optional menu button and a highlight for the active profile, and plain category headers. The
 * menu button opens an AlertMenu with overwrite, rename and delete entries. The chosen entry's
 * view id goes back to OnItemMenuClickListener together with that row's item. The last menu opened
 * is kept in mMenu so dismissDialog can close it.
 */
package com.lordetro.captune.view.user;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.AlertMenu;

import java.util.List;

class MyProfileListAdapter extends ArrayAdapter<MyProfileListAdapter.ProfileItem> {

	/**
	 * The listener receives clickedView.getId() and switches on these constants.
	 */
	interface OnItemMenuClickListener {
		int MENU_ENTRY_OVERWRITE = R.id.profile_overwrite;
		int MENU_ENTRY_RENAME = R.id.profile_rename;
		int MENU_ENTRY_DELETE = R.id.profile_delete;

		void onMenuItemClicked(ProfileItem itemClicked, int menuItemId);
	}

	private Activity mActivityContext;
	private OnItemMenuClickListener menuClickListener;
	private AlertMenu mMenu = null;

	MyProfileListAdapter(@NonNull Activity activity, OnItemMenuClickListener menuClickListener, int resource,
	                     List<ProfileItem> objects) {
		super(activity, resource, objects);
		this.menuClickListener = menuClickListener;
		this.mActivityContext = activity;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// Each call inflates a new row for the item's category and does not reuse convertView.
		final ProfileItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) mActivityContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (rowItem != null) {
			if (rowItem.category == ProfileItem.CATEGORY_PROFILE) {
				convertView = mInflater.inflate(R.layout.list_row_my_profile,
				                                null);
				ViewHolder holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.img_myprofile);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_profilename);
				holder.imageContext = (ImageView) convertView.findViewById(R.id.img_edit);

				holder.txtTitle.setText(rowItem.title);
				holder.imageView.setImageResource(rowItem.iconResId);
				AppUtils.setActiveFilter((holder.imageView));

				// Rows without a menu hide the button with GONE, so it takes up no space.
				if (rowItem.hasContextMenu) {
					holder.imageContext
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each tap builds a new AlertMenu and replaces mMenu, so
									// dismissDialog reaches only the newest menu.
									mMenu = new AlertMenu(mActivityContext, v);
							   		mMenu.addMenuItem(R.string.context_overwrite_profile, OnItemMenuClickListener.MENU_ENTRY_OVERWRITE);
							   		mMenu.addMenuItem(R.string.context_rename_profile, OnItemMenuClickListener.MENU_ENTRY_RENAME);
							   		mMenu.addMenuItem(R.string.context_delete_profile, OnItemMenuClickListener.MENU_ENTRY_DELETE);

									mMenu.show();

									mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
										@Override
										public boolean OnMenuClick(TextView clickedView) {
											// rowItem is captured from this getView call, so the
											// callback gets the item the button was drawn for.
											menuClickListener.onMenuItemClicked(rowItem, clickedView.getId());
											mMenu.dismiss();

											return true;
									   }
									});
								}
							});

					AppUtils.setInactiveFilter(holder.imageContext);
					AppUtils.increaseHitAreaForContextMenu(holder.imageContext,
							mActivityContext);
				} else
					holder.imageContext.setVisibility(View.GONE);

				if (rowItem.isSelected) {
					convertView.setBackground(AppUtils.highlightColorChange(mActivityContext));
				} else {
					// Resource 0 clears the background on rows that are not selected.
					convertView.setBackgroundResource(0);
				}
			} else {
				if (rowItem.category == ProfileItem.CATEGORY_HEADER) {
					convertView = mInflater.inflate(R.layout.list_row_my_profile_category,
					                                null);
					ViewHolder holder = new ViewHolder();
					holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_profile_category_item);
					holder.txtTitle.setText(rowItem.title);
			  }
		  }
		}
		return convertView;
	}

	/**
	 * profileReference holds the MyProfileModel for profile rows and null for header rows.
	 */
	static class ProfileItem {
		final static int CATEGORY_PROFILE = 0;
		final static int CATEGORY_HEADER = 1;

		Object profileReference;
		String title;
		int iconResId;
		boolean hasContextMenu;
		boolean isSelected;
		int category;

		ProfileItem(Object profileReference, int category, String title, int iconId,
					boolean hasContextMenu, boolean selected) {
			this.profileReference = profileReference;
			this.category = category;
			this.title = title;
			this.iconResId = iconId;
			this.hasContextMenu = hasContextMenu;
			this.isSelected = selected;
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		ImageView imageContext;
		TextView txtTitle;
	}

	/**
	 * Closes the menu only while it is showing, and clears mMenu only in that case.
	 */
	public void dismissDialog() {
		if (mMenu != null && mMenu.isShowing()) {
			mMenu.dismiss();
			mMenu = null;
		}
	}

}
