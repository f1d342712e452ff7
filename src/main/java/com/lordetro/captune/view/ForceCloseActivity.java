package com.lordetro.captune.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lordetro.captune.R;

/**
 * This activity will get started when force close occurs
 */
public class ForceCloseActivity extends Activity implements
		View.OnClickListener {

	private String mError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Null when the intent has no "error" extra, and then the report text is null.
		mError = getIntent().getStringExtra("error");
		setContentView(R.layout.activity_force_close);
		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	/**
	 * Function to send crash log file
	 * 
	 * @param log
	 *            crash log text to be sent.
	 */

	private void sendLogFile(String log) {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { getResources().getString(R.string.crash_mail) });
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.CapTune_crash_report));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, log);
		try {
			startActivity(sharingIntent);
		} catch (ActivityNotFoundException e) {
			// No app on this device can send the log.
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons close this screen. Report first hands the log to a sending app.
		if (view.getId() == R.id.btn_report) {
			sendLogFile(mError);
			finish();
		} else if (view.getId() == R.id.btn_exit) {
			finish();
		}
	}
}
