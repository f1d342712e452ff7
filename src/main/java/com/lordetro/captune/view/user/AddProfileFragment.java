/*
 * Screen for creating a new sound profile from the live sound state, or for renaming and
 * re-iconing an existing one when a profile id arrives in the fragment arguments. onCreateView
 * loads any existing profile and restores the chosen icon, and each onResume calls
 * showCurrentState. For a new profile it mirrors the current equalizer, effects, device and
 * now-playing state, and stays current through DeviceObserver notifications until onDestroy
 * unregisters it. saveNewProfile checks the name and icon, then runs saveCurrentSettings on a
 * background thread in AddProfileAsyncTask, whose result code picks a toast or closes the host
 * activity. renameProfile covers the edit case; mImageId of -1 means no icon is chosen throughout.
 */
package com.lordetro.captune.view.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.SoundProfileModel;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.Observable;
import java.util.Observer;

public class AddProfileFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Observer {

	private Switch mSwitchPlaylist;
	private TextView mTxtPlaylistSelction;
	private ImageView mImgEQ;
	private ImageView mImgFx;
	private ImageView mImgDevice;
	private Button mTxtSelectIcon;
	private ImageView mSelectIcon;
	/**
	 * Drawable resource id of the chosen icon; -1 means none, which blocks saving and shows the
	 * select-icon button in place of the image.
	 */
	private int mImageId = -1;
	private EditText mEdtProfileName;
	private TextView mTxtDeviceName;
	private static final String TAG = "AddProfileFragment";
	private SoundProfileModel mCurrentProfile;
	/**
	 * Result codes returned by saveCurrentSettings and matched in
	 * AddProfileAsyncTask.onPostExecute to choose the outcome shown to the user.
	 */
	private static final int PROFILE_ALREADY_EXIST = 1;
	private static final int PROFILE_SAVED_SUCCESFULLY = 0;
	private static final int PROFILE_NAME_NOT_ENTERED = 3;
	private static final int PROFILE_ICON_NOT_SELECTED = 2;
	/**
	 * -1 means a new profile is being added; any other value is the id of the profile being
	 * edited, read from the "ActiveProfileID" argument.
	 */
	private long mProfileId = -1;
	/**
	 * Remembered playlist switch state, which refreshUIElements re-applies whenever the
	 * now-playing list has tracks.
	 */
	private boolean playlistSelectionActive = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_profile,
				container, false);
		
		initializeView(rootView);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Arguments are present only in edit mode; the profile looked up here supplies the
			// initial name and icon.
			mProfileId = bundle.getLong("ActiveProfileID");
			mCurrentProfile = SoundProfilesHelper.getSoundProfileByID(
					mActivityContext, mProfileId);
			mEdtProfileName.setText(mCurrentProfile.getProfileName());
		} else {
			mEdtProfileName.setText(null);
		}
		if (mCurrentProfile != null) {
			mImageId = AppUtils.getResId(mActivityContext,
					mCurrentProfile.getProfileIconName());
			// An existing profile's playlist switch is locked, because renameProfile writes back
			// only the name and icon.
			mSwitchPlaylist.setEnabled(false);
		}
		// After recreation the icon saved in onSaveInstanceState overrides the stored profile's
		// icon, so an unsaved pick survives rotation.
		if (savedInstanceState != null) {
			mImageId = savedInstanceState.getInt("image_id");
			setSoundProfileIcon(mImageId);
		}
		else
		{
			if(mCurrentProfile == null)
			{
				// The add event is sent once per fresh add screen, not on recreation and not when
				// editing.
				analyticsWrapper.sendEventProfileAdd();
			}
		}
		return rootView;
	}

	
	private void initializeView(View rootView) {
		mEdtProfileName = (EditText) rootView
				.findViewById(R.id.edt_profile_name);
		mEdtProfileName.requestFocus();
		mTxtPlaylistSelction = (TextView) rootView
				.findViewById(R.id.playlist_selection);
		mSwitchPlaylist = (Switch) rootView
				.findViewById(R.id.sound_profile_switch);
		mSwitchPlaylist.setOnCheckedChangeListener(this);
		mImgEQ = (ImageView) rootView.findViewById(R.id.img_view_eq_button);
		mImgFx = (ImageView) rootView.findViewById(R.id.img_view_eq_fx_button);
		mImgDevice = (ImageView) rootView.findViewById(R.id.img_profile_device);
		AppUtils.setActiveFilter(mImgEQ);
		AppUtils.setActiveFilter(mImgFx);
		AppUtils.setActiveFilter(mImgDevice);
		mTxtSelectIcon = (Button) rootView.findViewById(R.id.btn_select_icon);
		mTxtSelectIcon.setOnClickListener(this);
		mSelectIcon = (ImageView) rootView.findViewById(R.id.img_view_profile);
		mSelectIcon.setOnClickListener(this);
		AppUtils.setActiveFilter(mSelectIcon);
		mTxtDeviceName = (TextView) rootView
				.findViewById(R.id.sound_profile_devicename);
		setUpSearchTouchListener(rootView.findViewById(R.id.rl_add_profile_fragment));
	}

	/**
	 * Called from every onResume: add mode refreshes from live state and registers for device
	 * changes, while edit mode paints the stored profile's device, icon, EQ/FX flags and playlist
	 * choice.
	 */
	private void showCurrentState() {
		if (mProfileId == -1) {
			refreshUIElements();
			DeviceObserver.getInstance().addObserver(this);
		} else {
			if (mCurrentProfile != null) {
				mTxtDeviceName.setText(mCurrentProfile.getDevice());
				setSoundProfileIcon(mImageId);
			    if (mCurrentProfile.getSoundSettings().isEqualizer()) {
					AppUtils.setActiveDrawable(mImgEQ);
				} else {
					AppUtils.setInactiveDrawable(mImgEQ);
				}
				if (mCurrentProfile.getSoundSettings().isEffects()) {
					AppUtils.setActiveDrawable(mImgFx);
				} else {
					AppUtils.setInactiveDrawable(mImgFx);
				}
				if (mCurrentProfile.isPlaylistSelection()) {
					// setChecked also fires onCheckedChanged, which recolours the label and
					// updates playlistSelectionActive.
					mSwitchPlaylist.setChecked(true);
					mTxtPlaylistSelction.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
				} else {
					mSwitchPlaylist.setChecked(false);
					AppUtils.setInactiveColor(mTxtPlaylistSelction);
				}
				
				mImgDevice.setImageResource(getImageResource(mCurrentProfile.getDeviceType()));
				AppUtils.setActiveDrawable(mImgDevice);
			}
		}
	}

	@Override
	public void onClick(View view) {

        // The icon image and the select-icon button both open the icon picker; it is started on
        // the activity with request code 1, so the result goes to the host activity's
        // onActivityResult.
        if(view.getId() == R.id.img_view_profile || view.getId()==R.id.btn_select_icon)
		{
			Intent loginActivity = new Intent();
			loginActivity.setClass(mActivityContext, ProfileIconsActivity.class);
			mActivityContext.startActivityForResult(loginActivity, 1);
			mActivityContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mTxtPlaylistSelction.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		} else {
			AppUtils.setInactiveColor(mTxtPlaylistSelction);
		}
		playlistSelectionActive = isChecked;
	}

	/**
	 * Runs on a background thread from doInBackground and builds a new profile from the name
	 * field, the icon, the playlist switch and the current sound settings and device. Playlist
	 * mode defaults to TEMP_QUEUE and comes from ContextMenuHelper only when the current playlist
	 * is not the "last added" one. A managed playlist stores its name. Otherwise a non-empty
	 * now-playing list is stored with the name "<device>_<profile>", so device "Speaker" and
	 * profile "Gym" give "Speaker_Gym". With an empty list, playlist selection is turned off.
	 */
	public int saveCurrentSettings() {
		String profileName = mEdtProfileName.getText().toString().trim();
		SoundProfileModel currentProfile = new SoundProfileModel();
        // Image ID to name   
	    String profileIconName = AppUtils.getResName(mActivityContext,mImageId);
		currentProfile.setProfileIconName(profileIconName);
		currentProfile.setProfileName(profileName);
		boolean isPlaylistSelected = mSwitchPlaylist.isChecked();
		currentProfile.setPlaylistSelection(isPlaylistSelected);
		currentProfile.setTracksList(null);
		if (isPlaylistSelected) {
			PlaylistMode wPlaylistMode = PlaylistMode.TEMP_QUEUE;

			if (!ContextMenuHelper.getCurrentPlaylist(mActivityContext).equals(
					mActivityContext
							.getString(R.string.playlists_last_added_name)))
				wPlaylistMode = ContextMenuHelper
						.getPlaylistMode(mActivityContext);

			currentProfile.setPlaylistMode(wPlaylistMode);
			if (wPlaylistMode == PlaylistMode.MANAGED_PLAYLIST)
				currentProfile.setPlaylistName(ContextMenuHelper
						.getCurrentPlaylist(mActivityContext));

			else if (CurrentPlayList.getInstance()
					.getAllTracksFromNowPlayList().size() > 0) {
				currentProfile.setTracksList(CurrentPlayList.getInstance()
						.getAllTracksFromNowPlayList());
				String presetName = DeviceObserver.getInstance()
						.getDeviceName()
						+ "_" + profileName;
				currentProfile.setPlaylistName(presetName);
			}

			else {
				currentProfile.setPlaylistSelection(false);
			}

		}
		float[] currentPresetValues = SoundSettingsController
				.getGainValuesForCurrentPreset(mActivityContext);
		currentProfile.setGainValues(currentPresetValues);
		currentProfile.setSoundSettings(SoundSettingsController
				.getSoundSettings());
		currentProfile.setDevice(DeviceObserver.getInstance().getDeviceTitle(
				mActivityContext));
		currentProfile.setDeviceType(DeviceObserver.getInstance()
				.getSupportedDevice());
		// Names must be unique per device type, so an existing profile with the same name and
		// device type returns PROFILE_ALREADY_EXIST without writing anything.
		if (SoundProfilesHelper.getSoundProfileByName(mActivityContext,
				currentProfile.getDeviceType(),
				currentProfile.getProfileName()) == null) {
			currentProfile.setThemeId(AppThemeUtils
					.getActivatedThemeId(mActivityContext));
			if (SoundProfilesHelper.addNewSoundProfile(mActivityContext,currentProfile)) {
				// The profile is reloaded by name to get its stored id, then marked active, and
				// the playlist mode is applied; non-managed modes are given the name "default#".
				SoundProfileModel wActiveProfile = SoundProfilesHelper.getSoundProfileByName(mActivityContext,
												currentProfile.getDeviceType(),
												currentProfile.getProfileName());
				if(wActiveProfile != null)
				{
				SoundProfilesHelper.setProfileActive(mActivityContext,wActiveProfile.getId(),wActiveProfile.getProfileIconName());
				if(wActiveProfile.getPlaylistMode() == PlaylistMode.MANAGED_PLAYLIST)
				{
					ContextMenuHelper.setPlaylistMode(mActivityContext,wActiveProfile.getPlaylistMode(),wActiveProfile.getPlaylistName());
				}
				else
				{
					ContextMenuHelper.setPlaylistMode(mActivityContext,wActiveProfile.getPlaylistMode(),"default#");
				}
				}
				SoundProfilesHelper
						.saveCurrentSettingsToTemporaryProfile(mActivityContext);
				return PROFILE_SAVED_SUCCESFULLY;
			}
		} else {

			return PROFILE_ALREADY_EXIST;
		}
		// Reached when addNewSoundProfile returns false, so a failed insert reports the same code
		// as a duplicate name.
		return PROFILE_ALREADY_EXIST;
	}

	
  @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("image_id", mImageId);
	}
	
	 /**
	  * Edit-mode save, which requires mCurrentProfile to be set. It returns true when nothing
	  * changed or the rename succeeded, and false with a toast on an empty name, no icon, a name
	  * clash or a failed rename.
	  */
	 protected boolean renameProfile()
	 {
	 String profileName = mEdtProfileName.getText().toString().trim();
	 if(profileName.equals(""))
	{
		 cancelToastMessage();
		 mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.profiles_name_not_entered_msg), Toast.LENGTH_SHORT);
		 mToastMessage.show();
		 return false;
	} 
	 else if(mImageId == -1)
	 {
	 cancelToastMessage();
	 mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.profiles_icon_not_selected_msg), Toast.LENGTH_SHORT);
	 mToastMessage.show();
	 return false;
	}
	 
	 
	 // Same name and same icon: nothing to write.
	 if(profileName.equals(mCurrentProfile.getProfileName()) &&
	 mImageId == AppUtils.getResId(mActivityContext,mCurrentProfile.getProfileIconName()))
	 {
	return true;
	 }
	 // A match is ignored when it differs from the current name only in case, so renaming "gym" to
	 // "Gym" goes ahead instead of reporting a clash.
	 SoundProfileModel lProfileModel =
	 SoundProfilesHelper.getSoundProfileByName(mActivityContext,mCurrentProfile.getDeviceType(),
			 profileName);
	 if(lProfileModel != null &&
			 !profileName.equalsIgnoreCase(mCurrentProfile.getProfileName()))
	 {
		 cancelToastMessage();
		 mToastMessage = Toast.makeText(mActivityContext,lProfileModel.getProfileName() + getResources().getString(R.string.profiles_already_exists), Toast.LENGTH_SHORT);
		 mToastMessage.show();
		 return false;
	  } else {
	  if(SoundProfilesHelper.renameSoundProfile(mActivityContext,mCurrentProfile.getId(),
	  profileName,mImageId))
	  {
	  cancelToastMessage();
	  mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.profiles_profile) + mCurrentProfile.getProfileName() + 
			  getResources().getString(R.string.profiles_renamed_msg), Toast.LENGTH_SHORT);
	  mToastMessage.show();
	  return true;
	  }
	  }
	  return false;
	 }
	 

	/**
	 * Stores the icon id, shows either the icon image or the select button (-1 shows the button),
	 * and re-anchors the name field to the right of whichever one is visible.
	 */
	protected void setSoundProfileIcon(int imageId) {
		RelativeLayout.LayoutParams lEditParams = (RelativeLayout.LayoutParams) mEdtProfileName.getLayoutParams();
		mImageId = imageId;
		if (mImageId != -1) {
			mSelectIcon.setImageResource(mImageId);
			mTxtSelectIcon.setVisibility(View.GONE);
			mSelectIcon.setVisibility(View.VISIBLE);
			lEditParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_view_profile);
		} else {
			mTxtSelectIcon.setVisibility(View.VISIBLE);
			mSelectIcon.setVisibility(View.GONE);
			lEditParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_select_icon);
		}    
		// The modified params are set back so the new RIGHT_OF rule takes effect on the next
		// layout.
		mEdtProfileName.setLayoutParams(lEditParams);
	}

	@Override
	public void onResume() {
		super.onResume();
		showCurrentState();
	}

	/**
	 * Reads the live EQ and FX status, device title and device icon. The playlist switch is
	 * enabled only when the now-playing list has tracks. Otherwise setChecked(false) fires
	 * onCheckedChanged, which clears playlistSelectionActive, so the remembered choice is lost
	 * when the list empties.
	 */
	private void refreshUIElements() {
		boolean wIsEqualizerEnable = SoundSettingsController.getStatus("Equalizer",mActivityContext);
		boolean wIsEffectEnable = SoundSettingsController.getStatus("Effects",mActivityContext);
		if (wIsEqualizerEnable) {
			AppUtils.setActiveDrawable(mImgEQ);
		} else {
			AppUtils.setInactiveDrawable(mImgEQ);
		}
		
		if (wIsEffectEnable) {
			AppUtils.setActiveDrawable(mImgFx);
		} else {
			AppUtils.setInactiveDrawable(mImgFx);
		}
		
		mTxtDeviceName.setText(DeviceObserver.getInstance().getDeviceTitle(
				mActivityContext));
		if (CurrentPlayList.getInstance().getAllTracksFromNowPlayList().size() > 0) {
			mSwitchPlaylist.setEnabled(true);
			mSwitchPlaylist.setChecked(playlistSelectionActive);
			mTxtPlaylistSelction.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		} else {
			mSwitchPlaylist.setChecked(false);
			mSwitchPlaylist.setEnabled(false);
			AppUtils.setInactiveColor(mTxtPlaylistSelction);
		}
		mImgDevice.setImageResource(getImageResource(DeviceObserver.getInstance().getSupportedDevice()));
		AppUtils.setActiveDrawable(mImgDevice);
	}

	/**
	 * Does nothing once the fragment is detached. It checks the name and icon as renameProfile
	 * does, and uses the thread-pool executor so the save does not wait behind other queued
	 * AsyncTasks.
	 */
	public void saveNewProfile(){
		if(isAdded()){
			String profileName = mEdtProfileName.getText().toString().trim();
			if(profileName.equals(""))
			{
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.profiles_name_not_entered_msg), Toast.LENGTH_SHORT);
				mToastMessage.show();
			} 
			else if ( mImageId == -1)
			{
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.profiles_icon_not_selected_msg), Toast.LENGTH_SHORT);
				mToastMessage.show();
			}else {
				analyticsWrapper.sendEventProfileAdded();
				new AddProfileAsyncTask(mActivityContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
		}
	}
	
	/**
	 * Shows a progress dialog while saveCurrentSettings runs off the main thread, then maps its
	 * result code to an outcome on the main thread.
	 */
	private class AddProfileAsyncTask extends AsyncTask<Void, Void, Integer> {
		private ProgressDialog mProgressDialog;
		private Context mContext;
		public AddProfileAsyncTask(Context context) {
			mContext = context;
			mProgressDialog = new ProgressDialog(mContext,AppThemeUtils.getStyleForProgressDialog());

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgressDialog(mProgressDialog,getResources().getString((R.string.profiles_adding_profile_msg)));

		}
		@Override
		protected Integer doInBackground(Void... params) {

			return saveCurrentSettings();

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			AppUtils.dismissProgressDialog(mProgressDialog);

			// On success the host activity returns RESULT_OK and closes with a slide-out
			// animation; the cast requires the context passed in to be an Activity.
			if (result == PROFILE_SAVED_SUCCESFULLY) {
				mActivityContext.setResult(Activity.RESULT_OK);
				mActivityContext.finish();
				((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			} else if (result == PROFILE_ALREADY_EXIST) {
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext,mContext.getResources().getString(R.string.profiles_already_exists), Toast.LENGTH_SHORT);
				mToastMessage.show();
			} else if (result == PROFILE_NAME_NOT_ENTERED) {
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.profiles_name_not_entered_msg), Toast.LENGTH_SHORT);
				mToastMessage.show();
			} else if (result == PROFILE_ICON_NOT_SELECTED) {
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.profiles_icon_not_selected_msg), Toast.LENGTH_SHORT);
				mToastMessage.show();
			} else {
				cancelToastMessage();
				mToastMessage = Toast.makeText(mActivityContext,getResources().getString(R.string.track_unknown), Toast.LENGTH_SHORT);
				mToastMessage.show();
			}
		}
	}

	private int getImageResource(SupportedDevice supportedDevice) {
		return supportedDevice.getIconResId(mActivityContext);
	}

	/**
	 * Reacts only to "deviceType" notifications, only while attached and only in add mode; data
	 * must be non-null.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (isAdded()) {
			if (data.equals("deviceType")) {				
				if (mProfileId == -1) {
					refreshUIElements();
				}
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the observer that showCurrentState adds in add mode, so notifications stop
		// reaching a destroyed fragment.
		DeviceObserver.getInstance().deleteObserver(this);
	}

	private void hideSoftKeyWindow() {
		InputMethodManager imm = (InputMethodManager) 
				mActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtProfileName.getApplicationWindowToken(), 0);

	}
	
	
	/**
	 * Recurses through every child. SearchView and the name field are skipped, but SearchView's
	 * children are still visited.
	 */
	public void setUpSearchTouchListener(View view) {
		// Touching elsewhere hides the keyboard and clears the name field's focus; returning false
		// leaves each view's normal touch handling intact.
		if(!(view instanceof SearchView) && view != mEdtProfileName) {
		view.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

		hideSoftKeyWindow();
		if(mEdtProfileName!=null && mEdtProfileName.isFocused())
			mEdtProfileName.clearFocus();
		return false;
		}

		});
		}
		if (view instanceof ViewGroup) {
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		View innerView = ((ViewGroup) view).getChildAt(i);
		setUpSearchTouchListener(innerView);
		}
		}
	}
}
