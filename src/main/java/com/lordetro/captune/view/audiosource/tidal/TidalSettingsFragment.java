/*
 * Shows the music streaming account settings: the login state, Wi-Fi and cellular quality
 * spinners, a switch for showing the source as an audio source, and a switch for using cellular
 * data. onCreateView binds the views and calls initSettingsUIData, which fills them from
 * TidalUserPreference. onPause writes them back through saveStreamingQuality. A session ID equal
 * to "NA" (any case) means no login; in that state onTouch blocks the spinners and the cellular
 * switch, and a click on the login row opens TidalOptionDialog. With a session, the click asks for
 * confirmation and then runs a logout task, whose callback clears the preferences.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.setting.SettingsFragment;

import java.util.Objects;

public class TidalSettingsFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Login row; initSettingsUIData registers this fragment as its click listener.
	 */
	private View mViewLoginState;

	private TextView mTxtLoggedInAs;

	private TextView mTxtLogout;

	private Spinner mSpnQualifyWifi;

	private Spinner mSpnQualifyCellular;

	private Switch mSwitchShowAudioSource;

	private Switch mSwitchUseCellularData;

	/**
	 * Every quality label from the tidal_streaming_quality array resource; a stored quality
	 * preference is an index into this array.
	 */
	private String STREAMING_QUALITIES[];

	private TidalsAsyncTask mUserLogoutTask;

	private SettingsFragment.OnSettingsRowClickListener mViewClickListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnSettingsRowClickListener, otherwise this cast throws
		// ClassCastException on attach; the logout callback uses the listener.
		mViewClickListener = (SettingsFragment.OnSettingsRowClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tidal_settings,
				container, false);
		mViewLoginState = view.findViewById(R.id.view_login);
		mTxtLoggedInAs = (TextView) view.findViewById(R.id.txt_loggedin_as);
		mTxtLogout = (TextView) view.findViewById(R.id.txt_logout);
		mSpnQualifyWifi = (Spinner) view.findViewById(R.id.spn_quality_wifi);
		mSpnQualifyWifi.setOnTouchListener(this);
		mSpnQualifyCellular = (Spinner) view
				.findViewById(R.id.spn_quality_cellular);
		mSpnQualifyCellular.setOnTouchListener(this);
		mSwitchShowAudioSource = (Switch) view
				.findViewById(R.id.switch_show_audio_source);  
		mSwitchUseCellularData = (Switch) view
				.findViewById(R.id.switch_use_cellular_data);
		
		// This listener is installed before initSettingsUIData runs, so the setChecked calls there
		// can fire it.
		mSwitchUseCellularData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (mSwitchUseCellularData.isChecked()) {
					TidalUserPreference.setTidalUseCellularData(
							mActivityContext, true);
				} else {
					// Turning cellular data off also stops the current track, but only when it
					// comes from the TIDAL source, Wi-Fi is off, the device is on a mobile
					// connection and the player service is available, so streaming does not go on
					// over cellular.
					TidalUserPreference.setTidalUseCellularData(
							mActivityContext, false);
					Track track = CurrentPlayList
							.getInstance()
							.getTrack(
									CurrentPlayList.TrackAction.TRACK_NOW,
									false);
					PlayerControllerService playerService = 
							((BaseActivity)getActivity()).getPlayerService();
					if ((null != track)
							&& (track.getAudioSourceType() == AudioSourceType.TIDAL)
							&& !AppUtils.IsWifiEnabled(mActivityContext)
							&& AppUtils
									.isConnectedMobile(mActivityContext)
							&& null != playerService) {
						playerService.stopTrack(false);
					}
				}
			}
		});
		
		// Routes touches through onTouch so the switch cannot be toggled while logged out.
		mSwitchUseCellularData.setOnTouchListener(this);
		/* Get streaming qualities from array resource */
		STREAMING_QUALITIES = getResources().getStringArray(
				R.array.tidal_streaming_quality);
		initSettingsUIData();

		// Sends the analytics event only on first creation, not when the fragment is recreated
		// from saved state.
		if (savedInstanceState == null) {
			analyticsWrapper.sendEventSettingsViewTidal();
		}
		return view;
	}

	/**
	 * Gets the setting values from respective views and stores into the
	 * preference
	 */
	private void saveStreamingQuality() {
		// Qualities are saved only while a session exists; the spinner label is mapped back to a
		// stored constant by TidalUtils. The show-as-audio-source value is saved in every case.
		if (!"NA".equalsIgnoreCase(TidalUserPreference
				.getTidalSessionID(getActivity()))) {
			/* Get values from respective spinners */
			String qualifyWifi = mSpnQualifyWifi.getSelectedItem().toString();
			String qualifyCellular = mSpnQualifyCellular.getSelectedItem()
					.toString();
			/* Store them in preference */
			TidalUserPreference.setTidalQualityWifi(mActivityContext,
					TidalUtils.getStreamQualityConstant(mActivityContext,
							qualifyWifi));
			TidalUserPreference.setTidalQualityCellular(mActivityContext,
					TidalUtils.getStreamQualityConstant(mActivityContext,
							qualifyCellular));
		}
		if (mSwitchShowAudioSource.isChecked()) {
			TidalUserPreference.setShowInAsAudioSourceValue(mActivityContext,
					true);
		} else {
			TidalUserPreference
					.setShowInAsAudioSourceValue(mActivityContext, false);
		}
	}

	public void initSettingsUIData() {
		// Only read inside the logged-in branch, where it limits the qualities offered.
		int subscriptionType;
		/* Loads the settings from the preference and initializes the UI */
		boolean showInAsSelected = TidalUserPreference
				.getShowInAsAudioSourceValue(mActivityContext);
		if (showInAsSelected == true) {
			mSwitchShowAudioSource.setChecked(true);
		} else {
			mSwitchShowAudioSource.setChecked(false);
		}
		
		// Stays null only until one of the two branches below assigns it; positions default to 0.
		String spinnerQualityItems[] = null;
		int streamQualityWifiSelection = 0;
		int streamQualityCellularSelection = 0;
		if (!"NA".equalsIgnoreCase(TidalUserPreference
				.getTidalSessionID(getActivity()))) {
			
			if (TidalUserPreference.getTidalUseCellularData(mActivityContext)) {
				mSwitchUseCellularData.setChecked(true);
			} else {
				mSwitchUseCellularData.setChecked(false);
			}
			
			/* Get the values of qualities from the preference */
			subscriptionType = TidalUserPreference
					.getTidalUserSubscriptionType(mActivityContext);
			int streamQualityWifi = TidalUserPreference
					.getTidalQualityWifi(mActivityContext);
			// The stored preference is used directly as an index, so it must be within the bounds
			// of STREAMING_QUALITIES.
			String streamQualityWifiString = STREAMING_QUALITIES[streamQualityWifi];
			int streamQualityCellular = TidalUserPreference
					.getTidalQualityCellular(mActivityContext);
			String streamQualityValueCellular = STREAMING_QUALITIES[streamQualityCellular];
			// spinnerQualityItems has the items which show the quality based on
			// subscription type
			if (subscriptionType == 1) {
				/*
				 * Items of STREAMING_QUALITIES at index 1 and 2
				 */
				spinnerQualityItems = new String[] { STREAMING_QUALITIES[1],
						STREAMING_QUALITIES[2] };
			} else if (subscriptionType == 2) {
				/*
				 * Item of STREAMING_QUALITIES at index 2
				 */
				spinnerQualityItems = new String[] { STREAMING_QUALITIES[2] };
			} else {
				/*
				 * All the items of STREAMING_QUALITIES
				 */
				spinnerQualityItems = STREAMING_QUALITIES;
			}
			// this loop is to find the position of the stored quality in the
			// drop down items; the position stays 0 if it is not found.
			for (int dropDownIndex = 0; dropDownIndex < spinnerQualityItems.length; dropDownIndex++) {
				// Matches by label, not index. Example: subscription type 2 with a stored Wi-Fi
				// index of 0 finds no match in the one-item list, so the selection stays 0, which
				// shows STREAMING_QUALITIES[2].
				if (!(Objects.equals(streamQualityWifiString,
						spinnerQualityItems[dropDownIndex]))) {
					continue;
				} else {
					streamQualityWifiSelection = dropDownIndex;
					break;
				}
			}
			for (int dropDownIndex = 0; dropDownIndex < spinnerQualityItems.length; dropDownIndex++) {
				if (!(Objects.equals(streamQualityValueCellular,
						spinnerQualityItems[dropDownIndex]))) {
					continue;
				} else {
					streamQualityCellularSelection = dropDownIndex;
					break;
				}
			}
			// The user name is appended directly after the localized prefix.
			mTxtLoggedInAs.setText(getResources().getString(
					R.string.tidal_logged_in_as)
					+ TidalUserPreference.getTidalUserName(mActivityContext));
			mTxtLogout.setVisibility(TextView.VISIBLE);
			
		} else {
			// Logged out, the full list is shown, but onTouch stops the user from changing it.
			spinnerQualityItems = STREAMING_QUALITIES;
			mTxtLoggedInAs.setText(getResources().getString(
					R.string.tidal_press_login));
			mTxtLogout.setVisibility(TextView.INVISIBLE);
		}
		// spinnerQualityItems serves as the adapter for qualities
		ArrayAdapter<String> adapterLQ = new ArrayAdapter<String>(
				mActivityContext, android.R.layout.simple_spinner_item,
				spinnerQualityItems);
		adapterLQ
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Both spinners share one adapter; their selections are set independently.
		mSpnQualifyWifi.setAdapter(adapterLQ);
		mSpnQualifyCellular.setAdapter(adapterLQ);
		mSpnQualifyWifi.setSelection(streamQualityWifiSelection);
		mSpnQualifyCellular.setSelection(streamQualityCellularSelection);

		mViewLoginState.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveStreamingQuality();
	}

	/**
	 * A null response is ignored and nothing is shown. On success the Tidal preferences are
	 * cleared in every case. Popping the screen, notifying the host and the toast happen only when
	 * this screen is still shown and the back stack is not empty.
	 */
	private TidalsAsyncTask.IOnTidalAsyncComplete mUserLogoutCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
		@Override
		public void onTaskCompletion(TidalResponse response) {
			if (null != response) {
				// sub status 6001 is treated like a successful logout
				if (response.isSuccess()
						|| (response.getSubStatus() == 6001)) {
					// Preferences are cleared even when the fragment is detached, so the logout
					// takes effect in any case.
					TidalUserPreference.clear(mActivityContext);
					if (isAdded() && getFragmentManager().getBackStackEntryCount() > 0) {
						// The settings screen is popped first, then the host is told a row click
						// happened with the txt_loggedin_as id.
						getFragmentManager().popBackStackImmediate();
						mViewClickListener
								.onSettingRowClick(R.id.txt_loggedin_as);
						cancelToastMessage();
						mToastMessage = Toast.makeText(mActivityContext,
								R.string.tidal_logout_msg, Toast.LENGTH_SHORT);
						mToastMessage.show();
					}
				} else { // Failed
					// Maps the sub status to an error string resource, shows it in an alert and
					// marks the hosting activity's result as canceled.
					int errorMsg = TidalUtils.getErrorMesssage(response
							.getSubStatus());
					AppUtils.showAlert(R.string.tidal_logout_error_title,
							errorMsg, R.string.fw_dialog_ok_btn,
							mActivityContext);
					mActivityContext.setResult(Activity.RESULT_CANCELED);
				}
			}
		}
	};

	/**
	 * Asks for confirmation first; only the positive button builds a new logout task and starts
	 * it, and its result arrives in mUserLogoutCallback.
	 */
	private void logoutFromTidal() {
		AppUtils.showAlert(new CustomAlertDialog(
				R.string.tidal_logout_dialog_title,
				R.string.tidal_logout_dialog_msg, mActivityContext,
				R.string.popup_ok, R.string.cancel, false, null, null) {
			@Override
			public boolean alertPositiveBtnClickListener() {
				mUserLogoutTask = new TidalsAsyncTask(mUserLogoutCallback,
						mActivityContext);
				mUserLogoutTask.logout();
				return true;
			}

			@Override
			public void alertNegativeBtnClickListener() {
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the login row is handled. Without a network connection an alert is shown instead of
		// any login or logout action.
		if (view.getId() == R.id.view_login) {
			if (AppUtils.isNetworkConnected(mActivityContext)) {
				if (!"NA".equalsIgnoreCase(TidalUserPreference
						.getTidalSessionID(mActivityContext))) {
					logoutFromTidal();
				} else {
					TidalOptionDialog optionDialog = new TidalOptionDialog(
							mActivityContext);
					optionDialog.show();
				}
			} else {
				AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
						R.string.network_dialog_error_msg,
						R.string.fw_dialog_ok_btn, mActivityContext);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes the touch, so a spinner does not open and the switch does not
		// toggle while logged out. The toast is raised only on ACTION_DOWN, so it appears once per
		// gesture.
		if ((TidalUserPreference.getTidalSessionID(mActivityContext))
				.equalsIgnoreCase("NA")) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cancelToastMessage();
				mToastMessage = Toast.makeText(
						mActivityContext,
						getResources().getString(
								R.string.tidal_settings_no_login_no_setting_change),
						Toast.LENGTH_LONG);
				mToastMessage.show();
			}
			return true;
		}
		// With cellular data disabled, only the cellular quality spinner is blocked; the Wi-Fi
		// spinner and the switches still work.
		if (!TidalUserPreference.getTidalUseCellularData(mActivityContext)) {
			if (view == mSpnQualifyCellular) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancelToastMessage();
					mToastMessage = Toast.makeText(
							mActivityContext,
							getResources().getString(
									R.string.tidal_cellular_enable_alert_text),
							Toast.LENGTH_LONG);
					mToastMessage.show();
				}
				return true;
			}
		}
		// Returning false lets the view handle the touch normally.
		return false;
	}
}
