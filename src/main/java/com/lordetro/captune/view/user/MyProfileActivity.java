/*
 * Activity that hosts MyProfileFragment under a custom action bar with close, add-profile and help
 * buttons. Add is allowed only when the fragment reports isAddProfileAllowed, and it opens
 * AddProfileActivity for a result. A RESULT_OK from that screen closes this one too. Close and
 * back both finish with a slide-down animation.
 */
package com.lordetro.captune.view.user;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import com.lordetro.captune.view.help.HelperActionBarActivity;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
	private static final String MY_PROFILE = "MyProfileActivity";
	private static final int ADD_PROFILE = 1;
	private ImageView mImgSoundCheckInfo;
	private static final String TAG = "MyProfileActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		RelativeLayout lActionBarView = super
				.setActionBar(R.layout.actionbar_myprofile);
		lActionBarView.findViewById(R.id.img_actionbar_close)
				.setOnClickListener(this);
		lActionBarView.findViewById(R.id.img_actionbar_profileadd)
				.setOnClickListener(this);

		setContentView(R.layout.activity_myprofile);
		AppUtils.setActiveFilter((ImageView)lActionBarView.findViewById(R.id.img_actionbar_close));
		AppUtils.setActiveFilter((ImageView)lActionBarView.findViewById(R.id.img_actionbar_profileadd));
		mImgSoundCheckInfo = (ImageView) lActionBarView
				.findViewById(R.id.img_actionbar_help);
		mImgSoundCheckInfo.setOnClickListener(this);
		AppUtils.setInactiveFilter(mImgSoundCheckInfo);
		TextView lTxtActionbarName = (TextView) lActionBarView
				.findViewById(R.id.txt_actionbar_title);
		lTxtActionbarName.setTextColor(Color
				.parseColor(AppThemeUtils.smThemeImgColor));
		// After recreation the FragmentManager restores the fragment itself, so adding it again
		// would create a duplicate.
		if (savedInstanceState == null) {
			FragmentManager lFragmentManager = getFragmentManager();
			FragmentTransaction lFragTranaction = lFragmentManager
					.beginTransaction();
			lFragTranaction.add(R.id.fragment_myprofile,
					new MyProfileFragment(), MY_PROFILE).commit();
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.img_actionbar_close) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_down);
		} else if (view.getId() == R.id.img_actionbar_profileadd) {
			FragmentManager fragmentManager = getFragmentManager();
			Fragment fragment = fragmentManager.findFragmentByTag(MY_PROFILE);
			// The fragment is found by its tag and cast, which assumes the MY_PROFILE tag always
			// names a MyProfileFragment.
			if (((MyProfileFragment) fragment).isAddProfileAllowed()) {
				Intent loginActivity = new Intent();
				loginActivity.setClass(MyProfileActivity.this,
						AddProfileActivity.class);
				startActivityForResult(loginActivity, ADD_PROFILE);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		} else if (view.getId() == R.id.img_actionbar_help) {
			displayHelpScreen();
		} else {
			super.onClick(view);
		}
	}

	private void displayHelpScreen() {
		Intent displayProfileHelpScreen = new Intent(MyProfileActivity.this, HelperActionBarActivity.class);
		// Extras read by the help screen to fill its heading, content and description; "category"
		// selects the profiles help.
		displayProfileHelpScreen.putExtra("Heading", getResources()
				.getString(R.string.profile_help_heading));
		displayProfileHelpScreen.putExtra("Content1", getResources()
				.getString(R.string.profile_help_content1));
		displayProfileHelpScreen.putExtra("Desc", getResources()
				.getString(R.string.profile_helpdesc));
		displayProfileHelpScreen.putExtra("category", "profiles");
		startActivity(displayProfileHelpScreen);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful add closes the profile list as well; other request codes and non-OK results
		// are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_PROFILE:
				 finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPlayerServiceReady() {
		
	}

	

}
