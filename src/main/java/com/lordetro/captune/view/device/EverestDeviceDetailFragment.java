/*
 * Builds the settings screen for the connected headset and keeps its rows (noise control,
 * sidetone, sound preset, voice prompts, call enhancement, smart pause, theme, about) in step with
 * the state cached by EverestResponseObserver. Both onResume and the observer update callback lead
 * into updateUIOnSPPConnectionState, which refreshes every row from the cached responses when the
 * SPP link is up and otherwise greys the rows out. User actions flow the other way: the switches
 * send mode commands through getConnectedDevice, the theme row notifies the hosting activity
 * through mCallback, and the voice prompt and about rows stack a child fragment that receives a
 * vertical offset. The hosting activity must implement IOnDeviceSettingsSelectedListener, and
 * onAttach enforces this.
 */
package com.lordetro.captune.view.device;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.eq.EQDetailActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Everest device detail fragment.
 *
 */
public class EverestDeviceDetailFragment extends EverestDeviceBaseFragment implements View.OnClickListener, Observer {

	/**
	 * Preference key that records whether the smart pause alert has been shown. While it reads
	 * false, the first switch-on opens the dialog instead of sending the command.
	 */
	private static final String SMART_PAUSE_DIALOG_SHOWN = "is_smart_dialog_shown";

	private LinearLayout mLlytNoiseGard;
	private LinearLayout mLlytSideTone;
	private RelativeLayout mRlytSoundModes;
	private RelativeLayout mRlytVoicePrompt;
	private RelativeLayout mRlytCallEnhancement;
	private RelativeLayout mRlyAutoAnswer;
	private RelativeLayout mRlytAbout;
	private Switch mSwitchSmartPause;
	private Switch mSwitchCallEnhance;

	private ScrollView mScrollViewDeviceSettings;
	private String[] mSoundPresets;
	private String[] mVpLanguageList;

	private TextView mTxtVoicePrompt, mTxtThemeValue, mTxtSoundModes;

	private View mViewTheme;
	/**
	 * Read from the "launchTheme" argument only on a fresh creation, then consumed once by the
	 * global layout listener to open the theme setting automatically.
	 */
	private boolean mIsLaunchTheme;

	/**
	 * Hosting activity, cast in onAttach. It receives theme-row selections together with a y
	 * offset.
	 */
	GenericDeviceDetailFragment.IOnDeviceSettingsSelectedListener mCallback;

	/**
	 * Kept in a field so that updateAutoAnswerMode can detach and reattach the same instance
	 * around a programmatic setChecked.
	 */
	private SmartPauseCheckChangeListener mSmartPauseCheckListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is rethrown with a message that names the required interface, so a host
		// missing it fails at attach time rather than on the first click.
		try {
			mCallback = (GenericDeviceDetailFragment.IOnDeviceSettingsSelectedListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDeviceSettingsSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View devuceDetailFragment = inflater.inflate(R.layout.fragment_everest_device_detail, container,false);
		ImageView imgViewDevice = (ImageView) devuceDetailFragment.findViewById(R.id.img_device);
		
		// Indexed directly by the preset value in updateSoundPreset, so the array needs an entry
		// for every preset value the device reports.
		mSoundPresets = getResources().getStringArray(R.array.everest_sound_presets);
		// Indexed directly by the language value that updateVoicePrompt reads from
		// EverestResponseObserver.
		mVpLanguageList = getResources().getStringArray(R.array.everestVpLanguages);
		
		mScrollViewDeviceSettings = (ScrollView) devuceDetailFragment.findViewById(R.id.scroll_device_settings);
		
		mLlytNoiseGard = (LinearLayout) devuceDetailFragment.findViewById(R.id.llyt_noise_setting);
		mLlytSideTone = (LinearLayout) devuceDetailFragment.findViewById(R.id.llyt_sidetone_setting);
		mRlytSoundModes = (RelativeLayout) devuceDetailFragment.findViewById(R.id.rlyt_sound_modes);
		mRlytVoicePrompt = (RelativeLayout) devuceDetailFragment.findViewById(R.id.rlyt_voice_prompt);
		mRlytCallEnhancement = (RelativeLayout) devuceDetailFragment.findViewById(R.id.rlyt_call_enhancement);
		mRlyAutoAnswer = (RelativeLayout) devuceDetailFragment.findViewById(R.id.rlyt_auto_answer);
		mRlytAbout = (RelativeLayout) devuceDetailFragment.findViewById(R.id.rlyt_about);

		mTxtVoicePrompt = (TextView) devuceDetailFragment.findViewById(R.id.txt_vp_mode);
		mTxtThemeValue = (TextView) devuceDetailFragment.findViewById(R.id.txt_theme_devicesetting_value);
		mTxtSoundModes = (TextView) devuceDetailFragment.findViewById(R.id.txt_sound_modes_value);
		mTxtSoundModes.setOnClickListener(this);
		
		// These four fields are declared in the base fragment and assigned here, so the base class
		// update helpers write into this layout.
		mTxtNoiseGardState = (TextView) devuceDetailFragment.findViewById(R.id.txt_noisegaurd_value);
		mTxtSideToneValue = (TextView) devuceDetailFragment.findViewById(R.id.txt_sidetone_value);
		mTxtBatteryLevel = (TextView) devuceDetailFragment.findViewById(R.id.txt_battery_level);
		mImgBattery = (ImageView) devuceDetailFragment.findViewById(R.id.img_battery);

		mViewTheme = devuceDetailFragment.findViewById(R.id.rlyt_theme_settings);
		mViewTheme.setOnClickListener(this);
		
		// The argument is read only on first creation. After a state restore the theme setting is
		// not launched again.
		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				mIsLaunchTheme = bundle.getBoolean("launchTheme", false);
			}

			/** Add global layout listener after View Hierarchy constructed */
			mViewTheme.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself on the first layout pass so it runs
							// once. It waits for layout because getTop only returns a real
							// position after layout has happened.
							mViewTheme.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							if (mIsLaunchTheme) {
								mCallback.onSettingItemSelected(R.id.rlyt_theme_settings, mViewTheme.getTop(), true);
								mIsLaunchTheme = false;
							}
						}
					});
		}
		devuceDetailFragment.findViewById(R.id.rlyt_voice_prompt).setOnClickListener(this);
		devuceDetailFragment.findViewById(R.id.rlyt_about).setOnClickListener(this);

		mSeekBarNoiseGard = (SeekBar) devuceDetailFragment.findViewById(R.id.seekbar_noise_guard);
		mSeekBarNoiseGard.setOnSeekBarChangeListener(this);
		// Only the noise seek bar also gets the base class touch listener. The sidetone seek bar
		// gets the change listener alone.
		mSeekBarNoiseGard.setOnTouchListener(this);

		mSeekBarSideTone = (SeekBar) devuceDetailFragment.findViewById(R.id.seekbar_sidetone);
		mSeekBarSideTone.setOnSeekBarChangeListener(this);

		mSwitchSmartPause = (Switch) devuceDetailFragment.findViewById(R.id.switch_auto_answer);
		mSmartPauseCheckListener = new SmartPauseCheckChangeListener();
		mSwitchSmartPause.setOnCheckedChangeListener(mSmartPauseCheckListener);

		mSwitchCallEnhance = (Switch) devuceDetailFragment.findViewById(R.id.switch_call_enhance);
		// This listener is never detached. Because of that, when updateCallEnhancement changes the
		// checked state programmatically, this listener runs and sends the mode to the device
		// again.
		mSwitchCallEnhance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Commands are sent only while the SPP link is up. Otherwise a toast is shown, and
				// the switch keeps the state the user gave it.
				if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
					if (isChecked) {
						// The enum ordinal itself is sent as the mode value, so the order of the
						// EvrestToggleModes constants fixes the values sent to the device.
						getConnectedDevice().setExternalisationtMode(
								(short)(AppConstants.EverestEnums.EvrestToggleModes.ENABLED
										.ordinal())); 
					} else {
						getConnectedDevice().setExternalisationtMode(
								(short)(AppConstants.EverestEnums.EvrestToggleModes.DISABLED
										.ordinal())); 
					}
				} else {
					showSppNotConnectedToast();
				}
			}
		});

		// The product image comes from the supported device that DeviceObserver tracks.
		imgViewDevice.setImageResource(DeviceObserver.getInstance().getSupportedDevice().getProductImage(mActivityContext));

		/** Apply the active filter to the icons */
		ImageView imgViewNoiseGard = (ImageView) devuceDetailFragment.findViewById(R.id.img_noise_gaurd);
		ImageView imgViewSideTone = (ImageView) 
				devuceDetailFragment.findViewById(R.id.img_sidetone);
		ImageView imgViewSoundModes = (ImageView) devuceDetailFragment.findViewById(R.id.img_sound_modes);
		ImageView imgViewVoicePromat = (ImageView) devuceDetailFragment.findViewById(R.id.img_voice_prompt);
		ImageView imgViewCallEnhance = (ImageView) devuceDetailFragment.findViewById(R.id.img_call_enhance);
		ImageView imgViewAutoAnswer = (ImageView) devuceDetailFragment.findViewById(R.id.img_auto_answer);
		ImageView imgViewThemes = (ImageView) devuceDetailFragment.findViewById(R.id.img_themes);
		ImageView imgViewDownArrowVP = (ImageView) devuceDetailFragment.findViewById(R.id.img_down_voice_prompt);
		ImageView imgViewDownArrowThemes = (ImageView) devuceDetailFragment.findViewById(R.id.img_down_theme);
		ImageView imgViewDownArrowAbout = (ImageView) devuceDetailFragment.findViewById(R.id.img_down_about);

		AppUtils.setActiveFilter(imgViewNoiseGard);
		AppUtils.setActiveFilter(imgViewSideTone);
		AppUtils.setActiveFilter(imgViewSoundModes);
		AppUtils.setActiveFilter(imgViewVoicePromat);
		AppUtils.setActiveFilter(imgViewCallEnhance);
		AppUtils.setActiveFilter(imgViewAutoAnswer);
		AppUtils.setActiveFilter(imgViewThemes);
		AppUtils.setActiveFilter(imgViewDownArrowVP);
		AppUtils.setActiveFilter(imgViewDownArrowThemes);
		AppUtils.setActiveFilter(imgViewDownArrowAbout);

		return devuceDetailFragment;
	}

	/**
	 * Shows an alert with only an OK button; proximity mode is enabled only when OK is pressed.
	 * The shown flag is stored as soon as the alert is requested, not when OK is pressed, so later
	 * switch-ons send the command directly.
	 */
	protected void showSmartPauseDialog() {
		AppUtils.showAlert(new CustomAlertDialog(
				R.string.device_settings_everest_auto_pause_answer, R.string.device_detail_smart_pause_alert_msg,
				mActivityContext, R.string.popup_ok, 0, false, null, null) {

			@Override
			public void alertNegativeBtnClickListener() {
				// Do nothing.
			}

			@Override
			public boolean alertPositiveBtnClickListener() {
				if(getConnectedDevice() !=null){
					getConnectedDevice().setProximityMode((short) (AppConstants.EverestEnums.EverestProximityModes.ENABLED.ordinal()));
				}

				return true;
			}
		});

		AppUtils.putBooleanToPref(mActivityContext, SMART_PAUSE_DIALOG_SHOWN, true);
	}

	/**
	 * The theme label is set whatever the connection state is. Every other row depends on the SPP
	 * link.
	 */
	private void initializeConnectedDeviceSettings() {
		mTxtThemeValue.setText(AppThemeUtils.getCurrentActiveTheme(mActivityContext));
		updateUIOnSPPConnectionState();
	}

	private void updateVoicePrompt() {
		// The language value is used as a direct index into mVpLanguageList. If the mode matches
		// none of the three compared ordinals, the label keeps its previous text.
		short vpLanguageIndex = EverestResponseObserver.getInstance().getVpLanguage();
		short vpMode = EverestResponseObserver.getInstance().getAudioPromptsMode();
		if (vpMode == (short)(AppConstants.EverestEnums.VoicePromptModes.VOICE_ENABLED.ordinal())) {
			mTxtVoicePrompt.setText(mVpLanguageList[vpLanguageIndex]);
		} else if (vpMode ==  (short)(AppConstants.EverestEnums.VoicePromptModes.TONE_ENABLED.ordinal())) {
			mTxtVoicePrompt.setText(getString(R.string.device_detail_vp_mode_tones));
		} else if (vpMode ==  (short)(AppConstants.EverestEnums.VoicePromptModes.ALL_DISABLED.ordinal())) {
			mTxtVoicePrompt.setText(getString(R.string.everest_sound_preset_element_value_off));
		}

	}

	private void updateCallEnhancement() {
		mSwitchCallEnhance.setChecked(EverestResponseObserver.getInstance().isCallEnhancementEnabled());
	}

	private void updateAutoAnswerMode() {
		// The listener is detached so that mirroring the device state does not run
		// SmartPauseCheckChangeListener, which would resend the proximity mode or open the dialog.
		mSwitchSmartPause.setOnCheckedChangeListener(null);
		mSwitchSmartPause.setChecked(EverestResponseObserver.getInstance().isSmartPauseEnabled());
		mSwitchSmartPause.setOnCheckedChangeListener(mSmartPauseCheckListener);
		
	}

	private void updateSoundPreset() {
		short preset = EverestResponseObserver.getInstance().getPreset();
		// The preset value indexes mSoundPresets directly, with no bounds check.
		mTxtSoundModes.setText(mSoundPresets[preset]);
		// Preset value 4 is the only one whose label colour depends on
		// AppUtils.isEverestDirectorModeParametersOff. Every other value is shown in the active
		// colour.
		if (preset == 4) {
			if (AppUtils.isEverestDirectorModeParametersOff()) {
				AppUtils.setInactiveColor(mTxtSoundModes);
			} else {
				AppUtils.setActiveColor(mTxtSoundModes);
			}
		} else {
			AppUtils.setActiveColor(mTxtSoundModes);
		}
		
	}

	@Override
	public void onClick(View v) {
		// The offset passed on is the row height times the row's fixed position, plus the noise
		// row's top margin minus the current scroll. For example, with a row height of 60, a
		// margin of 20 and a scroll of 100, paddingTop is -80, and the voice prompt row (3) gets
		// 180 - 80 = 100. The multipliers 3, 6 and 7 assume the row order in the layout.
		LinearLayout.LayoutParams noiseGardParams = (LinearLayout.LayoutParams) mLlytNoiseGard
				.getLayoutParams();
		float settingItemHeight = getResources().getDimension(
				R.dimen.devicedetail_setting_row_height);
		int paddingTop = (int) (noiseGardParams.topMargin - mScrollViewDeviceSettings
				.getScrollY());
		if (R.id.rlyt_theme_settings == v.getId()) {
			mCallback.onSettingItemSelected(R.id.rlyt_theme_settings, (int) ((settingItemHeight * 6) + paddingTop), false);
		}else if (R.id.rlyt_voice_prompt == v.getId()) {
			if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
				onEverestSettingSelected(R.id.rlyt_voice_prompt, (int) ((settingItemHeight * 3) + paddingTop));
			} else {
				showSppNotConnectedToast();
			}
		} else if (R.id.rlyt_about == v.getId()) {
			if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
				onEverestSettingSelected(R.id.rlyt_about,(int) ((settingItemHeight * 7) + paddingTop));
			} else {
				showSppNotConnectedToast();
			}
		} else if (R.id.txt_sound_modes_value == v.getId()) {
			if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
				// The hosting activity is finished before the EQ screen starts, so it is no longer
				// on the back stack. The slide animation then replaces the default transition.
				getActivity().finish();
				Intent intent = new Intent();
				intent.setClass(mActivityContext, EQDetailActivity.class);
				analyticsWrapper.sendEventEqViewItem();
				startActivity(intent);
				mActivityContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				showSppNotConnectedToast();
			}
		}
	}

	/**
	 * Wraps the offset under the key "YCORD" for the child fragment. Any id other than these two
	 * does nothing.
	 */
	private void onEverestSettingSelected(int view, int yCord) {

		if (R.id.rlyt_voice_prompt == view) {
			Fragment fragment = new EverestVoicePromptsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("YCORD", yCord);
			fragment.setArguments(bundle);
			fragReplace(fragment);
		} else if (R.id.rlyt_about == view) {
			Fragment fragment = new EverestAboutFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("YCORD", yCord);
			fragment.setArguments(bundle);
			fragReplace(fragment);
		}
	}

	/**
	 * Adds the new fragment on top of the fragment_device_detail container rather than replacing
	 * its content. The transaction goes on the back stack, so Back removes the child and shows
	 * this screen again.
	 */
	private void fragReplace(Fragment newFragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_device_detail,newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Updates are ignored while detached, because the refresh methods call getResources and
		// getString, which need an attached fragment.
		if (isAdded()) {
			// This key has no return, so it falls through the remaining checks to super.update.
			// Every other key handled here returns before super.update, and any unrecognised key
			// reaches the base class.
			if ("audio_prompt_mode_changed".equals(data)) {
				updateVoicePrompt();
			}
			if ("sound_preset_changed".equals(data)) {
				updateSoundPreset();
				return;
			}
			if ("smart_pause_mode_changed".equals(data)) {
				updateAutoAnswerMode();
				return;
			}
			if ("call_enhancement_mode_changed".equals(data)) {
				updateCallEnhancement();
				return;
			}
			if ("voice_prompt_language_changed".equals(data)) {
				updateVoicePrompt();
				return;
			}
			if("everest_spp_connection_state_changed".equals(data))
			{
				updateUIOnSPPConnectionState();
				return;
			}
			
			super.update(observable, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resyncs the whole screen on every resume, not only on creation.
		initializeConnectedDeviceSettings();
	}

	/**
	 * Sends proximity mode on each toggle made while connected, except the first switch-on before
	 * the dialog flag is set. In that case the dialog is shown, the switch stays checked, and
	 * nothing is sent until OK is pressed.
	 */
	private class SmartPauseCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
				if (isChecked && !AppUtils.getBooleanFromPref(mActivityContext, SMART_PAUSE_DIALOG_SHOWN, false)) {
					showSmartPauseDialog();
				} else {
					if (isChecked) {
						if(getConnectedDevice() !=null){
							getConnectedDevice().setProximityMode(
									(short) (AppConstants.EverestEnums.EverestProximityModes.ENABLED.ordinal()));
						}
					} else {
						if(getConnectedDevice() !=null){
							getConnectedDevice().setProximityMode(
									(short) (AppConstants.EverestEnums.EverestProximityModes.DISABLED.ordinal()));
						}
					}
				}
			} else {
				showSppNotConnectedToast();
			}
		}
	}
	/**
	 * Called on resume and on an SPP connection change. While connected, sidetone visibility
	 * follows hasSideTone and every row is refreshed. While disconnected, only the row backgrounds
	 * change and the values stay as they were last shown.
	 */
	private void updateUIOnSPPConnectionState()
	{
		if (null != getConnectedDevice() && getConnectedDevice().isSPPConnected()) {
			showSettingsActive(EverestResponseObserver.getInstance().hasSideTone());
			updateNoiseGardStates();
			updateNoiseGardLevel();
			updateSideToneLevel();
			updateBatteryLevel();
			updateSoundPreset();
			updateAutoAnswerMode();
			updateCallEnhancement();
			updateVoicePrompt();
			
		} else {
			showSettingsInactive();
        }
	}
	/**
	 * The sidetone row is hidden here without consulting hasSideTone.
	 */
	private void showSettingsInactive() {
		AppUtils.setInactiveDrawable(mLlytNoiseGard);
		AppUtils.setInactiveDrawable(mLlytSideTone);
		mLlytSideTone.setVisibility(View.GONE);
		AppUtils.setInactiveDrawable(mRlytSoundModes);
		AppUtils.setInactiveDrawable(mRlytVoicePrompt);
		AppUtils.setInactiveDrawable(mRlytCallEnhancement);
		AppUtils.setInactiveDrawable(mRlyAutoAnswer);
		AppUtils.setInactiveDrawable(mRlytAbout);
	}

	private void showSettingsActive(boolean hasSideTone) {
		AppUtils.setActiveDrawable(mLlytNoiseGard);
		AppUtils.setActiveDrawable(mLlytSideTone);
		if (hasSideTone) {
			mLlytSideTone.setVisibility(View.VISIBLE);
		} else {
			mLlytSideTone.setVisibility(View.GONE);
		}
		AppUtils.setActiveDrawable(mRlytSoundModes);
		AppUtils.setActiveDrawable(mRlytVoicePrompt);
		AppUtils.setActiveDrawable(mRlytCallEnhancement);
		AppUtils.setActiveDrawable(mRlyAutoAnswer);
		AppUtils.setActiveDrawable(mRlytAbout);
	}
}
