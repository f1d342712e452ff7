/*
 * Hosts AddProfileFragment either to create a sound profile or to rename an existing one, chosen
 * by the "ActiveProfileID" intent extra. The fragment is added under a tag that also marks the
 * mode, and the click and result handlers later find it again by that tag. The action bar's done
 * button calls saveNewProfile or renameProfile. An icon picked in another activity comes back
 * through onActivityResult and is handed to the fragment.
 */
package com.lordetro.captune.view.user;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;

public class AddProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The two tags double as the mode marker: lookups try ADD_PROFILE first and fall back to
	 * EDIT_PROFILE.
	 */
	private static final String ADD_PROFILE = "AddProfile";

	private static final String EDIT_PROFILE = "EditProfile";

	private static final String TAG = "AddProfileActivity";

	/**
	 * Request code matched in onActivityResult; the returning intent is read for a "SelectedIcon"
	 * extra.
	 */
	public static final int REQUEST_FETCH_IMAGE = 1;

	private AddProfileFragment mFragment;

	/**
	 * -1 means add mode; any other value is the profile being renamed.
	 */
	private long mProfileID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since window features must be set
		// before content is added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Read as an int and widened to long; for example an extra of 7 gives edit mode with 7L in
		// the fragment arguments, and a missing extra gives -1 and add mode.
		mProfileID = intent.getIntExtra("ActiveProfileID", -1);
		RelativeLayout actionbar_screen = setActionBar(R.layout.actionbar_add_profile_screen);
		String fragmentTag = null;
		Bundle fragmentData = null;
		if (mProfileID != -1) {
			((TextView) actionbar_screen.findViewById(R.id.txt_actionbar_title)).setText(R.string.profiles_rename_title);
			fragmentData = new Bundle();
			fragmentData.putLong("ActiveProfileID", mProfileID);
			fragmentTag = EDIT_PROFILE;
		} else {
			fragmentTag = ADD_PROFILE;
		}

		((TextView) actionbar_screen.findViewById(R.id.txt_actionbar_title)).setTextColor(Color
				.parseColor(AppThemeUtils.smThemeImgColor));
		((TextView) actionbar_screen.findViewById(R.id.img_actionbar_profile_done)).setTextColor(Color
				.parseColor(AppThemeUtils.smThemeImgColor));

		ImageView imgView = (ImageView) actionbar_screen.findViewById(R.id.img_actionbar_back);
		imgView.setOnClickListener(this);
		AppUtils.increaseHitArea(imgView);
		AppUtils.setActiveFilter(imgView);

		actionbar_screen.findViewById(R.id.img_actionbar_profile_done).setOnClickListener(this);

		setContentView(R.layout.activity_add_profile);
		FragmentManager fragmentManager = getFragmentManager();
		// The fragment is added only on first creation; after recreation the FragmentManager
		// restores it, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			mFragment = new AddProfileFragment();
			mFragment.setArguments(fragmentData);
			fragmentManager.beginTransaction().add(R.id.fragment_addprofile, mFragment, fragmentTag).commit();
		} else {
			mFragment = (AddProfileFragment) fragmentManager.findFragmentByTag(fragmentTag);
		}
	}

	@Override
	public void onPlayerServiceReady() {
	}

	@Override
	public void onClick(View view) {

		// Add mode saves without closing the activity here, while edit mode closes with a slide
		// animation only when renameProfile returns true.
		if (view.getId() == R.id.img_actionbar_profile_done) {
			AddProfileFragment fragment = (AddProfileFragment) getFragmentManager().findFragmentByTag(ADD_PROFILE);

			if (fragment != null) {
				fragment.saveNewProfile();
			} else {
				fragment = (AddProfileFragment) getFragmentManager().findFragmentByTag(EDIT_PROFILE);
				if (fragment.renameProfile()) {
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				}
			}
		} else {
			// Other clicks, such as the back image, fall through to BaseActivity.
			super.onClick(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FETCH_IMAGE:

				// If the extra is missing, -1 is passed on to the fragment unchanged.
				int imgRes = data.getIntExtra("SelectedIcon", -1);

				AddProfileFragment fragment = (AddProfileFragment) getFragmentManager().findFragmentByTag(ADD_PROFILE);
				if (fragment == null) {
					fragment = (AddProfileFragment) getFragmentManager().findFragmentByTag(EDIT_PROFILE);
				}
				fragment.setSoundProfileIcon(imgRes);

				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
