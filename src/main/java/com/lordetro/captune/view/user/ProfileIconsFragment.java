/*
 * Shows a grid of eight profile icons and hands the tapped icon's drawable resource id back to the
 * host activity. onCreateView builds the list with getProfileIcons, gives that same list to
 * ProfileIconsAdapter and registers an anonymous click listener. Because the adapter and the
 * listener share one list, a grid position always maps to the same Profile. A click puts the id
 * under "SelectedIcon" in a result intent, sets RESULT_OK and finishes the activity.
 */
package com.lordetro.captune.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseFragment;

import java.util.ArrayList;

/**
 * This class displays the Profile icons available for CREATE and EDIT profile feature.
 * This class can be used to use same icons across different profiles.
 */
public class ProfileIconsFragment extends BaseFragment implements
		OnItemClickListener {

	private ArrayList<Profile> mProfileIconsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_icons,
				container, false);
		// getResources is needed to build the labels, so the list is built here, where the
		// fragment is attached.
		mProfileIconsList = getProfileIcons();
		GridView gridView = (GridView) view.findViewById(R.id.grid_profile_icon);

		gridView.setAdapter(new ProfileIconsAdapter(mActivityContext,
				mProfileIconsList));
		// The listener reads the list by index rather than by the id argument, because getItemId
		// always returns 0.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View profileView,
					int index, long position) {
				// Integer is unboxed for the comparison. An entry whose icon is -1 does nothing on
				// tap, so the activity stays open.
				if (mProfileIconsList.get(index).getProfileIcon() != -1) {
					Intent data = new Intent();
					data.putExtra("SelectedIcon",
							mProfileIconsList.get(index).getProfileIcon());
					// mActivityContext is used as an Activity here, so the result goes to
					// whichever caller started it for a result.
					mActivityContext.setResult(Activity.RESULT_OK, data);
					mActivityContext.finish();
				}
			}
		});

		return view;
	}

	/**
	 * The grid uses the anonymous listener set in onCreateView, so the grid never calls this
	 * method.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Get the list of Profile Icons.
	 */
	public ArrayList<Profile> getProfileIcons() {

		// Insertion order fixes grid positions: index 0 is home and index 7 is culture.
		ArrayList<Profile> icons = new ArrayList<ProfileIconsFragment.Profile>();
		icons.add(new Profile(R.drawable.profile_home, getResources()
				.getString(R.string.profiles_home)));
		icons.add(new Profile(R.drawable.profile_sport, getResources()
				.getString(R.string.profiles_sport)));
		icons.add(new Profile(R.drawable.profile_relax, getResources()
				.getString(R.string.profiles_relax)));
		icons.add(new Profile(R.drawable.profile_work, getResources()
				.getString(R.string.profiles_work)));
		icons.add(new Profile(R.drawable.profile_car, getResources().getString(
				R.string.profiles_car)));
		icons.add(new Profile(R.drawable.profile_travel, getResources()
				.getString(R.string.profiles_travel)));
		icons.add(new Profile(R.drawable.profile_party, getResources()
				.getString(R.string.profiles_party)));
		icons.add(new Profile(R.drawable.profile_culture, getResources()
				.getString(R.string.profiles_culture)));

		return icons;
	}

	/**
	 * Model class for Profile Icon.
	 */
	public class Profile {

		/**
		 * Holds a drawable resource id, which getView passes to setImageResource.
		 */
		private Integer profileIcon;
		private String profileName;

		public Profile(Integer profileIcon, String profileName) {
			super();
			this.profileIcon = profileIcon;
			this.profileName = profileName;
		}

		public Integer getProfileIcon() {
			return profileIcon;
		}

		public void setProfileIcon(Integer profileIcon) {
			this.profileIcon = profileIcon;
		}

		public String getProfileName() {
			return profileName;
		}

		public void setProfileName(String profileName) {
			this.profileName = profileName;
		}

	}

	/**
	 * Holder class for ProfileIcon.
	 */
	public class Holder {
		ImageView img;
		TextView tv;
	}

	public class ProfileIconsAdapter extends BaseAdapter {

		private ArrayList<Profile> mProfileIcons;
		private Context mContext;
		private LayoutInflater inflater = null;

		public ProfileIconsAdapter(Context context,
				ArrayList<Profile> profileIcons) {
			this.mContext = context;
			this.mProfileIcons = profileIcons;
			// The inflater is fetched once and reused for every row.
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mProfileIcons.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so each call inflates a fresh row and builds a new Holder.
			Holder holder = new Holder();

			View rowView;

			rowView = inflater.inflate(R.layout.layout_profile_icons, null);
			holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.img.setImageResource(mProfileIcons.get(position)
					.getProfileIcon());
			// Each image view's id becomes its position, so the third cell's image gets id 2.
			holder.img.setId(position);
			AppUtils.setActiveFilter(holder.img);

			return rowView;
		}

	}

}
