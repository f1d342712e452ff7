/*
 * Shows the voice prompt settings screen for an Everest device: a list of prompt modes, and a list
 * of prompt languages that is hidden when prompts are off or set to tones. The screen reads its
 * state from the values cached in EverestResponseObserver. Each user choice is sent to the
 * connected EverestStack and written back into that cache. updateScreen picks the highlighted mode
 * row and decides whether the language section is shown; it runs once while the view is built and
 * again whenever the observer reports a mode change. The fragment listens to the observer only
 * between onResume and onPause, and it leaves the screen when the connection state changes.
 */
package com.lordetro.captune.view.device;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.controller.device.IDevice;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;

import java.util.Observable;
import java.util.Observer;

public class EverestVoicePromptsFragment extends DeviceSettingBaseFragment implements Observer {
	private ListView mVpModesListView;
	private ListView mVpLanguageListView;
	
	private EverestVoicePromptsListAdapter mVpListAdapter;
	private EverestVoicePromptsModeAdapter mVpModeAdapter;
	
	private String[] mVpLanguageList;
	private String[] mVpModesList;
	private String[] mVpModeDescList;
	
	/**
	 * Holds the confirmation dialog shown before prompts are turned off; a new one is built on
	 * each tap of the first row.
	 */
	private CustomAlertDialog mVoicePromptOffDialog;
	
	private static final String TAG = "EverestVoicePromptsFrag";
	private RelativeLayout mVpLanguageLayout;
	
	private ImageView mVoicePrompt;
	/*
	 * The OnCreateView callback also happens at the exact same stage of the Fragment lifecycle and is where you define
	 * the fragment's layout. To return a layout for this fragment, you must return a View from this callback. This is
	 * the only callback you need in order to get a fragment running. 
	 * 
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_everest_voice_prompts, container, false);
		mVpLanguageLayout = (RelativeLayout) mFragmentView.findViewById(R.id.rlyt_vp_languages);
		mVpLanguageListView = (ListView) mFragmentView.findViewById(R.id.vpLanguageListView);
		mVpModesListView = (ListView) mFragmentView.findViewById(R.id.vpModesListView);
		
		//====================Start: Screen and item Highlighter colors changes======================================
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppThemeUtils.smBrightColor));
		// The three divider views take the theme's bright color, so they follow the active theme.
		mFragmentView.findViewById(R.id.view_below_vp_states).setBackground(colorDrawable);
		mFragmentView.findViewById(R.id.view_below_vp_language).setBackground(colorDrawable);
		mFragmentView.findViewById(R.id.view_below_vp_heading).setBackground(colorDrawable);
		//======================End=========================================================================================
		
		mVpLanguageList = getResources().getStringArray(R.array.everestVpLanguages);
		mVpModesList = getResources().getStringArray(R.array.everestVpModes);
		mVpModeDescList = getResources().getStringArray(R.array.everestVpModesDesc);
		mVoicePrompt=(ImageView) mFragmentView.findViewById(R.id.img_voice_prompts_heading);
		mBtnClose = (ImageView) mFragmentView.findViewById(R.id.img_voice_prompts_close);
		AppUtils.setActiveFilter(mVoicePrompt);
		AppUtils.setActiveFilter(mBtnClose);
		initFragmentView(savedInstanceState);
		
		// initVpModes needs the mode arrays loaded above, and through updateScreen it also needs
		// the language layout and list found earlier.
		initVpModes();
		
		return mFragmentView;
	}

	/**
	 * Initializes Everest VP Modes List
	 */
	private void initVpModes() {
		mVpModeAdapter = new EverestVoicePromptsModeAdapter(mActivityContext, mVpModesList,
				mVpModeDescList);
		mVpModesListView.setAdapter(mVpModeAdapter);
		// updateScreen runs only after the adapter is set, because it writes the highlighted row
		// into mVpModeAdapter.
		updateScreen();
		mVpModesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Taps are ignored while no EverestStack is connected, so the highlighted row
				// changes only when the choice can be sent.
				if(getConnectedDevice() != null) {
					switch (position) {
					// Row 0 turns prompts off only after the user confirms; choosing No leaves the
					// highlighted row, the device and the cache unchanged.
					case 0: 
						// ALL_DISABLED,
						mVoicePromptOffDialog = new CustomAlertDialog(R.string.device_settings_everest_voice_prompt,
								R.string.device_detail_audio_prompt_off_warning_msg,
								mActivityContext, R.string.popup_yes, R.string.popup_no,
								false, null, null) {
					
							@Override
							public boolean alertPositiveBtnClickListener() {
								// On Yes the row is highlighted and the ALL_DISABLED ordinal is
								// sent to the device if it is still connected. The same value is
								// cached so that updateScreen and later reads agree.
								mVpModeAdapter.setCurrentVoicePromptMode((short)position);
								if(getConnectedDevice() != null) {
									getConnectedDevice().setAudioPromptsMode((short)AppConstants.EverestEnums.VoicePromptModes.ALL_DISABLED.ordinal());
								}
								EverestResponseObserver.getInstance().setAudioPromptsMode(
										(short)AppConstants.EverestEnums.VoicePromptModes.ALL_DISABLED.ordinal());
								return true;
							}
							@Override
							public void alertNegativeBtnClickListener() {

							}
						};
						AppUtils.showAlert(mVoicePromptOffDialog);
						break;
					// The tone and voice rows apply at once without a dialog; each case sends its
					// enum's ordinal, not the row index.
					case 1:
						// TONE_ENABLED,
						mVpModeAdapter.setCurrentVoicePromptMode((short)position);
						if(getConnectedDevice() != null) {
							getConnectedDevice().setAudioPromptsMode(
									(short)AppConstants.EverestEnums.VoicePromptModes.TONE_ENABLED.ordinal());
						}
						// The cache is written even if the device dropped between the two checks,
						// so the stored mode matches the highlighted row.
						EverestResponseObserver.getInstance().setAudioPromptsMode(
								(short)AppConstants.EverestEnums.VoicePromptModes.TONE_ENABLED.ordinal());
						break;
					case 2:
						// VOICE_ENABLED,
						mVpModeAdapter.setCurrentVoicePromptMode((short)position);
						getConnectedDevice().setAudioPromptsMode((short)AppConstants.EverestEnums.VoicePromptModes.VOICE_ENABLED.
								ordinal());
						EverestResponseObserver.getInstance().setAudioPromptsMode(
								(short)AppConstants.EverestEnums.VoicePromptModes.VOICE_ENABLED.ordinal());
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Shows the language section and builds a fresh adapter on each call, with the cached language
	 * highlighted. A tap highlights its row at once, but the language is sent and cached only
	 * while a device is connected.
	 */
	private void initVpLanguages() {
		mVpLanguageLayout.setVisibility(View.VISIBLE);
		mVpListAdapter = new EverestVoicePromptsListAdapter(mActivityContext, mVpLanguageList, 
				EverestResponseObserver.getInstance().getVpLanguage());
		mVpLanguageListView.setAdapter(mVpListAdapter);
		
		mVpLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mVpListAdapter.setSelectedVPLan((short)position);
				if(getConnectedDevice() != null) {
					getConnectedDevice().setVpLanguage((short)position);
					EverestResponseObserver.getInstance().setVpLanguage((short)position);
				}
			}
		});
	}
	
	/**
	 * Hides the language section; if it is already hidden, nothing changes.
	 */
	public void disableVpLanguages() {
		if (mVpLanguageLayout.getVisibility() == View.VISIBLE) {
			mVpLanguageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the <code>EverestStack</code> instance.
	 * 
	 * @return <code>EverestStack</code> instance if phone is connected else returns null.
	 */
	public EverestStack getConnectedDevice() {
		EverestStack stack = null;
		IDevice device = DeviceController.getInstance(mActivityContext).getConnectedDevice();
		// Any device that is not an EverestStack, and no device at all, yields null, so callers
		// treat other device types as not connected.
		if(device instanceof EverestStack) {
			stack = (EverestStack) device;
		}
		return stack;
	}
	
	/**
	 * Update screen
	 */
	private void updateScreen() {
		// The mode comes from the observer's cache and not from the device, so the screen shows
		// the last value stored there.
		short audioPromotMode = EverestResponseObserver.getInstance().getAudioPromptsMode();
		// Values outside 0 to 3 leave both the highlighted row and the language section unchanged.
		if (audioPromotMode >= 0 && audioPromotMode <= 3) {
			// Rows are matched to enum ordinals and not used as ordinals: VOICE_ENABLED lights row
			// 2, TONE_ENABLED lights row 1, and any other in-range value lights row 0.
			if (audioPromotMode == (short)AppConstants.EverestEnums.VoicePromptModes.VOICE_ENABLED.ordinal()) {
				mVpModeAdapter.setCurrentVoicePromptMode((short) 2);
			} else if (audioPromotMode == (short)AppConstants.EverestEnums.VoicePromptModes.TONE_ENABLED.ordinal()) {
				mVpModeAdapter.setCurrentVoicePromptMode((short) 1);
			} else {
				mVpModeAdapter.setCurrentVoicePromptMode((short) 0);
			}

			// The language list is shown only for an in-range mode that is none of ALL_DISABLED,
			// TONE_ENABLED or 3, and each time it is shown it is rebuilt through initVpLanguages.
			if (audioPromotMode == (short)AppConstants.EverestEnums.VoicePromptModes.ALL_DISABLED.ordinal()
					|| audioPromotMode == (short)AppConstants.EverestEnums.VoicePromptModes.TONE_ENABLED.ordinal()
					|| audioPromotMode == 3) {
				disableVpLanguages();
			} else {
				initVpLanguages();
			}
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Notifications are dropped while the fragment is not attached to an activity.
		if(isAdded()) {
			if ("audio_prompt_mode_changed".equals(data)) {
				updateScreen();
			} else if ("voice_prompt_language_changed".equals(data)) {
				
				// A language change reported by the observer moves the highlight only when the
				// cached mode equals 1; otherwise the list keeps its current selection.
				if(EverestResponseObserver.getInstance().getAudioPromptsMode() == 1){
					mVpListAdapter.setSelectedVPLan(EverestResponseObserver.getInstance()
							.getVpLanguage());
				}
			
			}else if ("everest_spp_connection_state_changed".equals(data)) {
				// On a connection change the animation flag on DeviceDetailActivity is cleared
				// before this screen is popped off the back stack.
				DeviceDetailActivity.sDisableFragmentAnimations =false;
				getFragmentManager().popBackStack();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the fragment gets observer updates only
		// while it is resumed and is no longer held by the observer after it pauses.
		EverestResponseObserver.getInstance().deleteObserver(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EverestResponseObserver.getInstance().addObserver(this);
	}
}
