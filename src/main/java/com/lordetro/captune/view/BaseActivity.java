/*
 * Base for the app's support-library activities. It applies the globally configured theme before
 * creation, binds the player service from onResume to onPause, and recreates itself when the theme
 * changes. The configuration captured in onCreate is the reference for two checks: a full equality
 * check in onStart and a theme-only check when a configuration broadcast arrives while started. It
 * also cancels toasts on pause, sends action-bar back and close clicks to an animated back, and
 * hides the keyboard on touches outside a focused text field.
 */
package com.lordetro.captune.view;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.configuration.Configuration;
import com.lordetro.captune.configuration.ConfigurationManager;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.audioplayer.PlayerServiceConnection;
import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.GlobalExceptionHandler;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, PlayerServiceConnection.PlayerServiceConnectionListener {

	private static final boolean ENABLE_STRICT_MODE = false;
	public Toast mToastMessage;
	/**
	 * Null until setPlayerService receives the service, so callers of getPlayerService must handle
	 * null.
	 */
	private PlayerControllerService mPlayerService;

	/**
	 * Built without a context so the field is set from construction; onCreate replaces it with a
	 * wrapper built from this activity.
	 */
	protected AnalyticsWrapper analyticsWrapper = AnalyticsWrapper
			.createAnalyticsWrapper(null);
	/**
	 * The connection is given this activity as its listener, which is how setPlayerService
	 * receives the service.
	 */
	private PlayerServiceConnection mPlayerServiceConnection = new PlayerServiceConnection(
			this);

	/**
	 * Global configuration read at creation; onStart and handleConfigurationChange compare the
	 * current one against it to decide whether to recreate.
	 */
	protected Configuration createdWithConfiguration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Apply theme changes to this before calling super.oncreate.
		createdWithConfiguration = ConfigurationManager
				.getGlobalConfiguration(this);
		AppThemeUtils.applyThemeToActivity(this,
				createdWithConfiguration.getThemeId());
		super.onCreate(savedInstanceState);
		analyticsWrapper = AnalyticsWrapper.createAnalyticsWrapper(this);
		// Volume buttons should only control music tracks
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Added to catch all runtime exception
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(
				this));
		
		activateStrictMode();
	}
	
	
	private void activateStrictMode() {
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the bind in onResume; a subclass overriding shouldBindPlayerService must return
		// the same value at both points so every unbind has a matching bind.
		if (shouldBindPlayerService()) {
			unbindService(mPlayerServiceConnection);
		}
		AppUtils.clearToastMessage();
		cancelToastMessage();
	}
	

	public void cancelToastMessage() {
		if (mToastMessage != null) {
			mToastMessage.cancel();
			// Nulling the field makes repeated calls harmless.
			mToastMessage = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldBindPlayerService()) {
			// Bind to the service
			Intent playerServiceIntent = new Intent(this,
					PlayerControllerService.class);
			bindService(playerServiceIntent, mPlayerServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Subclasses return false to skip both the bind in onResume and the unbind in onPause.
	 */
	protected boolean shouldBindPlayerService() {
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mThemeChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mThemeChangeReceiver);
		}
	}

	/**
	 * Recreates the activity if the global configuration changed while it was
	 * stopped, otherwise listens for configuration changes.
	 */
	@Override
	protected void onStart() {
		
		// A mismatch means the configuration changed while stopped, when the receiver was
		// unregistered. Any difference triggers a recreate here, unlike handleConfigurationChange,
		// which reacts only to a new theme id.
		if (!createdWithConfiguration.equals(ConfigurationManager
				.getGlobalConfiguration(this))) {
			recreate();
		} else {
			// Registered only when no recreate is pending and unregistered in onStop, so
			// broadcasts are handled only while started.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mThemeChangeReceiver,
					new IntentFilter("com.lordetro.captune.action.BROADCAST_CONFIGURATION_CHANGED"));
		}	
		super.onStart();
	}

	@Override
	public void recreate() {
		// A new instance is started from the same intent, so the fade transition applies and no
		// saved instance state is carried over.
		finish();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		startActivity(getIntent());
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}

	/**
	 * When on click is delivered, close action is shown on top activities and
	 * back action on inner activities.
	 */
	@Override
	public void onClick(View view) {
		// Both images lead to onBackPressed, so they get the same slide-out animation as the back
		// key.
		if (view.getId() == R.id.img_actionbar_back
				|| view.getId() == R.id.img_actionbar_close) {
			// perform same action for back button
			onBackPressed();
		}
	}

	/**
	 * This method is used to provide animation for back button and back
	 * key-action.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	private void handleConfigurationChange() {
		Configuration newConfig = ConfigurationManager
				.getGlobalConfiguration(this);
		// Other configuration changes made while started do not recreate the activity until a
		// later onStart sees them.
		if (newConfig.getThemeId() != createdWithConfiguration.getThemeId()) {
			// Posting defers recreate until onReceive has returned rather than finishing from
			// inside the broadcast dispatch.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					recreate(); // runs in UI thread - to prevent concurrent
								// crash
				}
			});
		}
	}

	protected BroadcastReceiver mThemeChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleConfigurationChange();
		}
	};

	protected RelativeLayout setActionBar(int layoutId) {
		ActionBar actionBar = getActionBar();
		int displayOptions = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;
		// Inflated with no parent so the LayoutParams below decide its size; it is returned even
		// without an action bar, so callers can still find views in it.
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(layoutId,
				null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		if (actionBar != null) {
			actionBar.setDisplayOptions(displayOptions);
			actionBar.setCustomView(layout, layoutParams);
		}
		return layout;
	}

	/**
	 * This method dismisses the key pad when user clicks on any area of screen
	 * except the edit text.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Only ACTION_DOWN is checked, so a gesture that starts inside the field never clears its
		// focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View current_view = getCurrentFocus();
			if (current_view instanceof EditText) {
				Rect rect = new Rect();
				current_view.getGlobalVisibleRect(rect);
				if (!rect.contains((int) event.getRawX(),
						(int) event.getRawY())) {
					current_view.clearFocus();
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							current_view.getWindowToken(), 0);
				}
			}
		}
		// The event is always passed on, so the touched view still receives it after the keyboard
		// is hidden.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void setPlayerService(PlayerControllerService playerService) {
		mPlayerService = playerService;
		// Runs each time this callback delivers a service and assumes it is non-null.
		mPlayerService.initiateMediaSession();

	}
	
	public PlayerControllerService getPlayerService() {
		return mPlayerService;
	}

}
