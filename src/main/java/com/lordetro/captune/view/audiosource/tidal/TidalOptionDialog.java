/*
 * Builds a dialog anchored to the bottom of the screen with sign-up, login and cancel choices.
 * Sign-up and login start TidalLoginActivity for a result with request codes 12 and 11, so the
 * calling activity can tell them apart. The context passed in must be an Activity because both
 * handlers cast it. show and dismiss are guarded wrappers around the dialog.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lordetro.captune.R;

public class TidalOptionDialog {
	private Context mContext;
	private Dialog mTidalDialog;

	public TidalOptionDialog(Context context) {
		mContext = context;
		mTidalDialog = new Dialog(mContext);
		mTidalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTidalDialog.setContentView(R.layout.layout_tidal_dialog);
		// Back cancels the dialog, but touches outside it do not.
		mTidalDialog.setCancelable(true);
		mTidalDialog.setCanceledOnTouchOutside(false);

		Window window = mTidalDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);

		View mRelativeLayoutSignUp = mTidalDialog
				.findViewById(R.id.rlyt_sign_up);
		View mRelativeLayoutLogin = mTidalDialog.findViewById(R.id.rlyt_login);
		View mRelativeLayoutCancel = mTidalDialog.findViewById(R.id.rlyt_cancel);

		mRelativeLayoutSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent signUPIntent = new Intent();
				Bundle signBundle = new Bundle();
				// Only the sign-up intent carries a request_type extra (12), which the login
				// intent lacks.
				signBundle.putInt("request_type", 12);
				signUPIntent.putExtras(signBundle);
				// The cast throws ClassCastException if this dialog was built with a non-Activity
				// context.
				signUPIntent.setClass(mContext, TidalLoginActivity.class);
				((Activity) mContext).startActivityForResult(signUPIntent,
						12);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_in_up, R.anim.alpha_fadeout);
				mTidalDialog.dismiss();
			}
		});

		mRelativeLayoutLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTidalDialog.dismiss();
				Intent logInItent = new Intent();
				logInItent.setClass(mContext, TidalLoginActivity.class);
				((Activity) mContext).startActivityForResult(logInItent,
						11);
				mTidalDialog.dismiss();
			}
		});
		
		mRelativeLayoutCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTidalDialog.dismiss();
			}
		});
	}

	public void dismiss() {
		// Dismisses only while showing, so calling this repeatedly or after a button click has no
		// effect.
		if (null != mTidalDialog && mTidalDialog.isShowing()) {
			mTidalDialog.dismiss();
		}
	}

	public void show() {
		if (mTidalDialog != null) {
			mTidalDialog.show();
		}
	}
}
