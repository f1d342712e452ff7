/*
 * Hosts the add-device screen. onCreate installs a custom action bar whose close icon tints to the
 * theme colour and finishes the activity with a slide-down exit. It places an AddDeviceFragment
 * into the layout only on first creation, and the back key takes the same close path as the icon.
 */
package com.lordetro.captune.view.device;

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

public class AddDeviceAcivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		final RelativeLayout actionBar = setActionBar(R.layout.actionbar_add_device);
		final View actionBarView = actionBar.findViewById(R.id.img_actionbar_close);
		actionBarView.setOnClickListener(this);
		final ImageView closeBtn = (ImageView) actionBar
				.findViewById(R.id.img_actionbar_close);
		AppUtils.setActiveFilter(closeBtn);
		final TextView mTxtTitle = (TextView) actionBar
				.findViewById(R.id.txt_actionbar_title);
		mTxtTitle.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgColor));
		setContentView(R.layout.activity_add_device);
		// On recreation the fragment manager restores the fragment it already holds, so adding
		// here again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_add_device, new AddDeviceFragment())
					.commit();
		}
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.img_actionbar_close) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_down);
		} else {
			// Ids other than the close icon fall through to the base class handler.
			super.onClick(pView);
		}

	}

    @Override
    public void onPlayerServiceReady() {}

	/**
	 * Closes with the same slide-down exit as the close icon instead of the default back
	 * transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}
}
