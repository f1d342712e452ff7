/*
 * Hosts the Tidal login flow in a fragment container under a custom action bar. With no intent
 * extras it shows TidalLoginFragment. With extras whose "request_type" is 12 it shows
 * TidalSignUpFragment and replaces the title and cancel text with a close image. The close image
 * finishes with RESULT_OK and the cancel text with RESULT_CANCELED.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;

public class TidalLoginActivity extends BaseActivity {

	/**
	 * Logger tag
	 */
	private static final String TAG = "TidalLoginActivity";

	private TextView mTxtActionBarTittle;

	private TextView mTxtCancel;

	private static final String LOGIN_TIDAL = "login_tidal";

	private ImageView mImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestFeature has to come before super.onCreate and setContentView, because window
		// features cannot be requested once content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate()");
		View view = setActionBar(R.layout.actionbar_tidal_login);

		mTxtCancel = (TextView) view
				.findViewById(R.id.txt_actionbar_login_cancel);
		mTxtCancel.setOnClickListener(this);
		mTxtActionBarTittle = (TextView) view
				.findViewById(R.id.txt_actionbar_title);
		// Selecting the title is what lets the marquee ellipsize scroll a long single-line title.
		mTxtActionBarTittle.setSelected(true);
		mTxtActionBarTittle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTxtActionBarTittle.setSingleLine(true);
		setContentView(R.layout.activity_tidal_login);

		if (null != getIntent().getExtras()) {

			int requestType = getIntent().getExtras().getInt(
					"request_type");
			switch (requestType) {

			case 12: {
				// The close image is looked up in the action bar view returned by setActionBar,
				// not in the content layout.
				mImg = (ImageView) view.findViewById(R.id.img_close_sign_up);
				mImg.setVisibility(View.VISIBLE);
				mImg.setOnClickListener(this);
				mTxtActionBarTittle.setVisibility(View.GONE);
				mTxtCancel.setVisibility(View.GONE);
				// On recreation the FragmentManager restores the existing fragment under
				// LOGIN_TIDAL, so adding one only when savedInstanceState is null avoids a second
				// copy.
				if (null == savedInstanceState) {
					TidalSignUpFragment fragmentSignUp = new TidalSignUpFragment();
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.fragment_tidallogin, fragmentSignUp,
									LOGIN_TIDAL).commit();
				}

				break;
			}

			// Extras with any other request type add no fragment and leave the container empty.
			default: {
				break;
			}
			}
		} else { // default scenario

			if (null == savedInstanceState) {
				TidalLoginFragment fragmentLogin = new TidalLoginFragment();

				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_tidallogin, fragmentLogin,
								LOGIN_TIDAL).commit();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPlayerServiceReady() {
		// No action needed.
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.img_close_sign_up) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			if (v.getId() == R.id.txt_actionbar_login_cancel) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}
}
