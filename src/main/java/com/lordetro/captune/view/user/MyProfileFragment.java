/*
 * Lists the stored sound profiles, grouped under device-category headers, and lets the user apply,
 * overwrite, rename or delete them. onResume rebuilds the list from SoundProfilesHelper and
 * registers the fragment for profile-change callbacks, and onPause replaces that registration with
 * null. Tapping a profile row starts AddProfileLoadingTask, which applies the profile on a worker
 * thread. The row menu in MyProfileListAdapter calls back into onMenuItemClicked, which deletes at
 * once, starts OverWriteProfileAsyncTask, or opens AddProfileActivity to rename. Both tasks return
 * integer status codes, which their onPostExecute turns into toasts before they may finish the
 * host activity.
 */
package com.lordetro.captune.view.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.model.MyProfileModel;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.SoundProfileModel;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * It displays the list of profiles saved.
 */
public class MyProfileFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SoundProfilesHelper.ISoundProfile,
		MyProfileListAdapter.OnItemMenuClickListener {

	/**
	 * Status codes returned by overWriteProfile; OverWriteProfileAsyncTask.onPostExecute tests the
	 * literals 0 and 1, so these values must stay in step with it.
	 */
	private static final int PROFILE_OVERWRITE_PASS = 0;
	private static final int PROFILE_ALREADY_EXISTS = 1;
	private static final int UNKNOWN_ERROR = 2;

	private static final String TAG = "MyProfileFragment";

	private ListView mListView;
	private MyProfileListAdapter mAdapter;
	/**
	 * Last apply task started; onItemClick cancels it before starting another, and while this
	 * field is non-null onSoundProfileChanged skips redrawing the list.
	 */
	private AddProfileLoadingTask mAddProfileAsynTask;


	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {

		final View lRootView = inflater.inflate(R.layout.fragment_my_profile,
				container, false);
		mListView = (ListView) lRootView.findViewById(R.id.list_myprofile);

		// The screen-view event is sent only when there is no saved state, so a recreation such as
		// a rotation is not counted as a second view.
		if (savedInstanceState == null) {
			analyticsWrapper.sendEventProfileScreenView();
		}

		return lRootView;
	}

	/**
	 * Builds a clickable profile row; the icon resource id is looked up from the stored icon name
	 * through AppUtils.getResId.
	 */
	private MyProfileListAdapter.ProfileItem createProfileItem(MyProfileModel profile, boolean selected,
	                                                           boolean hasContextMenu) {
		return new MyProfileListAdapter.ProfileItem(profile,
				MyProfileListAdapter.ProfileItem.CATEGORY_PROFILE,
				profile.getProfileName(),
				AppUtils.getResId(mActivityContext, profile.getProfileIconName()),
				hasContextMenu,
				selected);
	}
	/**
	 * Header rows have no profile reference, icon 0, no menu and no highlight; the click handlers
	 * skip them through their instanceof check.
	 */
	private static MyProfileListAdapter.ProfileItem createProfileItem(String categoryName) {
		return new MyProfileListAdapter.ProfileItem(null,
				MyProfileListAdapter.ProfileItem.CATEGORY_HEADER,
				categoryName, 0, false, false);
	}

	/**
	 * Turns profiles into adapter rows and adds a header each time the device category differs
	 * from the previous profile's. Headers appear only at changes, so profiles must already be
	 * grouped by category: categories A, A, B, A give header A, p1, p2, header B, p3, header A,
	 * p4. A profile whose id equals topProfileId goes to index 0 with no menu and no header.
	 */
	private List<MyProfileListAdapter.ProfileItem> createAdapterProfilesList(
			List<MyProfileModel> list, int activeProfileId, int topProfileId) {

		List<MyProfileListAdapter.ProfileItem> adapterList = new ArrayList<>(list.size());

		String lastCategoryName = null;
		for(MyProfileModel profile : list) {

			int pId = profile.getId();
			// True for the active profile, whose row is then highlighted.
			boolean number = activeProfileId == pId;
			// The top profile is always placed first
			boolean topElement = topProfileId == profile.getId();

			// This item is used only for the top profile; other profiles get a new item with a
			// menu further down.
			MyProfileListAdapter.ProfileItem elem = createProfileItem(profile, number, !topElement);

			if (topElement) {
				// Index 0 puts the top profile ahead of any header already added, and continue
				// leaves lastCategoryName unchanged for the next profile.
				adapterList.add(0, elem);
				continue;
			}

			String devName = profile.getDeviceType().getCategoryName(mActivityContext);
			if (lastCategoryName == null || !lastCategoryName.equals(devName)) {
				lastCategoryName = devName;
				elem = MyProfileFragment.createProfileItem(lastCategoryName);
				adapterList.add(elem);
			}

			elem = createProfileItem(profile, number, true);
			adapterList.add(elem);
		}
		return adapterList;
	}

	/**
	 * Called to display the saved profiles.
	 */
	private void showMyProfileList() {

		int activeProfile = SoundProfilesHelper.getActiveSoundProfile(mActivityContext);
		List<MyProfileModel> soundProfileList = SoundProfilesHelper.getSoundProfiles(mActivityContext);

		// With -1 as the top id, each profile keeps its list order and its menu unless a profile
		// has id -1.
		List<MyProfileListAdapter.ProfileItem> list = createAdapterProfilesList(soundProfileList, activeProfile, -1);

		// Each call builds a new adapter, so the rows match the stored profiles and the active
		// profile at that moment.
		mAdapter = new MyProfileListAdapter(mActivityContext, this, R.layout.list_row_my_profile, list);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);
	}

	/**
	 * This function will be called to check if a profile can be added.
	 *
	 * @return : Profile Add status
	 */
	public boolean isAddProfileAllowed() {
		int profileCount = SoundProfilesHelper.getSoundProfilesCount(mActivityContext);
		// At exactly 20 stored profiles a toast is shown and false is returned; any earlier toast
		// is cancelled first so messages do not pile up.
		if (profileCount == 20) {
			cancelToastMessage();
			mToastMessage = Toast.makeText(mActivityContext,
					R.string.profiles_max_reached_msg,
					Toast.LENGTH_LONG);
			mToastMessage.show();
			return false;
		} else
			return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		showMyProfileList();
		// Registration follows the list rebuild, so change callbacks act on the adapter just
		// built.
		SoundProfilesHelper.registerForSoundProfileChange(this);
	}

	@Override
	public void onPause() {
		SoundProfilesHelper.registerForSoundProfileChange(null);
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		MyProfileListAdapter.ProfileItem item = mAdapter.getItem(position);
		// Header rows carry a null reference and fall out here.
		if (item == null || !(item.profileReference instanceof MyProfileModel))
			return;

		MyProfileModel profile = (MyProfileModel) item.profileReference;

		int previousSelectedProfile = SoundProfilesHelper
				.getActiveSoundProfile(mActivityContext);
		// Tapping profile id -1 while it is already active does nothing; any other profile is
		// applied again even if it is already active.
		if (previousSelectedProfile == profile.getId()
				&& profile.getId() == -1)
			return;

		// Nothing happens when the helper says this device type cannot be activated now.
		if (!SoundProfilesHelper.isProfileCanBeActivated(mActivityContext,
				profile.getDeviceType()))
			return;

		// A cancelled AsyncTask does not run onPostExecute, so the older task does not finish the
		// activity or mark its profile active.
		if (mAddProfileAsynTask != null && !mAddProfileAsynTask.isCancelled()) {
			mAddProfileAsynTask.cancel(true);
		}

		analyticsWrapper.sendEventProfileSelected(profile);
		mAddProfileAsynTask = new AddProfileLoadingTask(mActivityContext);
		// THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it on
		// the default serial executor.
		mAddProfileAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profile);
	}

	/**
	 * This will take care of over writing a profile.
	 *
	 * @param over_write_profile : It holds the information about the profile which has to be overwritten.
	 * @return : Status of the overwrite profile operation.
	 */
	private int overWriteProfile(@NonNull SoundProfileModel over_write_profile) {
		// Builds a snapshot of the current state under the old profile's name and icon: the
		// now-playing tracks, preset gains, sound settings, device and theme. It runs on the
		// worker thread of OverWriteProfileAsyncTask.
		SoundProfileModel new_profile = new SoundProfileModel();
		new_profile.setProfileName(over_write_profile.getProfileName());
		new_profile.setProfileIconName(over_write_profile.getProfileIconName());

		ArrayList<Track> lTempTracklist = CurrentPlayList.getInstance().getAllTracksFromNowPlayList();
		// With a non-empty now-playing list the current playlist mode is kept; a managed playlist
		// keeps its own name and any other mode is named device plus "_" plus profile, so device
		// "X" and profile "Gym" give "X_Gym". A null or empty list stores mode NONE.
		if (lTempTracklist != null && lTempTracklist.size() > 0) {
			new_profile.setPlaylistSelection(true);
			PlaylistMode playlistMode = ContextMenuHelper.getPlaylistMode(mActivityContext);
			new_profile.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.MANAGED_PLAYLIST) {
				new_profile.setPlaylistName(ContextMenuHelper.getCurrentPlaylist(mActivityContext));
			} else
				new_profile.setPlaylistName(DeviceObserver.getInstance().getDeviceName()
						+ "_" + over_write_profile.getProfileName());
		} else {
			new_profile.setPlaylistSelection(false);
			new_profile.setPlaylistMode(PlaylistMode.NONE);
		}

		new_profile.setTracksList(lTempTracklist);
		new_profile.setGainValues(SoundSettingsController.getGainValuesForCurrentPreset(mActivityContext));
		new_profile.setSoundSettings(SoundSettingsController.getSoundSettings());
		new_profile.setDevice(DeviceObserver.getInstance().getDeviceName());
		new_profile.setDeviceType(DeviceObserver.getInstance().getSupportedDevice());
		new_profile.setThemeId(AppThemeUtils.getActivatedThemeId(mActivityContext));
		// The lookup uses the current device type, which may differ from the overwritten
		// profile's, so another profile there may already use this name.
		SoundProfileModel profile = SoundProfilesHelper.getSoundProfileByName(mActivityContext,
				new_profile.getDeviceType(), new_profile.getProfileName());

		// A match with a different id means a name clash and nothing is written; a match on the
		// same id is the profile itself, so the overwrite goes ahead.
		if (profile != null && profile.getId() != over_write_profile.getId())
			return PROFILE_ALREADY_EXISTS;
		else {
			if (SoundProfilesHelper.overWriteSoundProfile(mActivityContext,
					over_write_profile, new_profile)) {

				// After a successful write the overwritten profile becomes active and its playlist
				// mode is stored.
				SoundProfilesHelper.setProfileActive(mActivityContext,
						over_write_profile.getId(), over_write_profile.getProfileIconName());
				// Playlist mode and name are taken from new_profile, the data just saved. Modes
				// other than managed store "default#" as the name.
				if (new_profile.getPlaylistMode() == PlaylistMode.MANAGED_PLAYLIST) {
					ContextMenuHelper.setPlaylistMode(mActivityContext,
							new_profile.getPlaylistMode(),
							new_profile.getPlaylistName());
				} else
					ContextMenuHelper.setPlaylistMode(mActivityContext,
							new_profile.getPlaylistMode(), "default#");
				return PROFILE_OVERWRITE_PASS;
			} else
				return UNKNOWN_ERROR;
		}
	}

	@Override
   public void onStop() {
     // Closes an open row menu so it does not stay on screen after the fragment stops.
     if (mAdapter != null)
       mAdapter.dismissDialog();
     super.onStop();
   }

	@Override
	public void onSoundProfileChanged() {
		// notifyDataSetChanged only redraws the current rows; it does not reload profiles from
		// storage.
		if (mAdapter != null && mAddProfileAsynTask == null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMenuItemClicked(MyProfileListAdapter.ProfileItem itemClicked, int menuItemId) {
		if (itemClicked == null || !(itemClicked.profileReference instanceof MyProfileModel))
			return;

		MyProfileModel profile = (MyProfileModel) itemClicked.profileReference;

		int profileID = profile.getId();
		// Full stored record fetched by id and shared by all three menu actions.
		SoundProfileModel selected_profile = SoundProfilesHelper
				.getSoundProfileByID(mActivityContext, profileID);

		switch (menuItemId) {

			case MyProfileListAdapter.OnItemMenuClickListener.MENU_ENTRY_DELETE:
				// On success the toast text is built from a prefix string, the name and a suffix
				// string, and the list is reloaded so the deleted row disappears.
				if (SoundProfilesHelper.deleteProfile(mActivityContext, selected_profile)) {
					cancelToastMessage();
					mToastMessage = Toast
							.makeText(
									mActivityContext,

									getResources().getString(R.string.profiles_profile)
											+ selected_profile.getProfileName()+ getResources().getString(R.string.profiles_deleted_msg),
									Toast.LENGTH_SHORT);
					mToastMessage.show();
					analyticsWrapper.sendEventProfileDeleted(profile);
					showMyProfileList();
				}
				break;
			case MyProfileListAdapter.OnItemMenuClickListener.MENU_ENTRY_OVERWRITE:
				// The task reads the profile again by id on its worker thread.
				new OverWriteProfileAsyncTask(mActivityContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selected_profile);
				break;
			case MyProfileListAdapter.OnItemMenuClickListener.MENU_ENTRY_RENAME:
				Intent intent = new Intent();
				intent.setClass(mActivityContext,
						AddProfileActivity.class);
				// AddProfileActivity gets the profile id under "ActiveProfileID"; the slide
				// animation is applied just after startActivity.
				intent.putExtra("ActiveProfileID",
						selected_profile.getId());
				analyticsWrapper.sendEventProfileEdit(profile);
				startActivity(intent);
				mActivityContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
		}
	}

	/**
	 * This class carries out the Profile Apply operations
	 */
	private class AddProfileLoadingTask extends
			AsyncTask<MyProfileModel, Void, Integer> {

		private Context mContext;
		private ProgressDialog mProgressDialog;
		/**
		 * Set in doInBackground and read in onPostExecute.
		 */
		private SoundProfileModel mProfile;

		AddProfileLoadingTask(Context context) {
			// The dialog is built on the fragment's activity, while applying and marking the
			// profile active use the context that was passed in.
			mProgressDialog = new ProgressDialog(mActivityContext, AppThemeUtils.getStyleForProgressDialog());
			mContext = context;
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		protected Integer doInBackground(MyProfileModel... params) {
			// Only the first parameter is used.
			int id = params[0].getId();
			mProfile = SoundProfilesHelper.getSoundProfileByID(
					mActivityContext, id);
			// When no profile is active (-1), the current settings are first saved to a temporary
			// profile.
			if (SoundProfilesHelper
					.getActiveSoundProfile(mActivityContext) == -1) {
				SoundProfilesHelper
						.saveCurrentSettingsToTemporaryProfile(mActivityContext);
			}
			// The result goes to onPostExecute: 0 means success, 1 to 4 get their own messages,
			// and any other value gets a generic one.
			return SoundProfilesHelper.applySoundProfile(mContext, mProfile);
		}

		protected void onPreExecute() {
			AppUtils.showProgressDialog(mProgressDialog,
			                            getResources().getString(R.string.profiles_applying_profile_msg));
		}

		@Override
		protected void onPostExecute(Integer result) {
			AppUtils.dismissProgressDialog(mProgressDialog);
			// 1 means playlists not found, 2 not restored, 3 only partly restored, 4 the preset
			// restore limit was reached.
			if (result != 0) {

				if (result == 1)
					Toast.makeText(
							mActivityContext,
							mActivityContext.getResources().getString(
									R.string.playlists_not_found_msg),
							Toast.LENGTH_LONG).show();
				else if (result == 2)
					Toast.makeText(
							mActivityContext,
							mActivityContext.getResources().getString(
									R.string.playlists_not_restored_msg),
							Toast.LENGTH_LONG).show();
				else if (result == 3)
					Toast.makeText(
							mActivityContext,
							mActivityContext.getResources().getString(
									R.string.playlists_not_restored_completely_msg),
							Toast.LENGTH_LONG).show();
				else if (result == 4)
					Toast.makeText(
							mActivityContext,
							getResources().getString(
									R.string.profiles_preset_restore_max_reached),
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(
							mActivityContext,
							getResources().getString(R.string.track_unknown),
							Toast.LENGTH_SHORT).show();
			}

			// The host activity is finished whatever the result, and then the profile is marked
			// active.
			mActivityContext.finish();
			SoundProfilesHelper.setProfileActive(mContext,
					mProfile.getId(), mProfile.getProfileIconName());

			// Restore the current Audio plugged state information after the Add Profile Operation
			if(!DeviceObserver.getInstance().getHeadsetPluggedState() &&
					mProfile.getDeviceType().isWiredDevice() && DeviceObserver.getInstance().getSupportedDevice().isWiredDevice()){
				// Runs only when no headset is plugged in and both the profile's device type and
				// the current device are wired; the unplugged state is then set again.
				DeviceObserver.getInstance().setHeadsetPluggedState(false);
			}

			// The theme is changed only when the profile's theme differs from the active one.
			if(mProfile.getThemeId() != AppThemeUtils.getActivatedThemeId(mActivityContext)) {
				AppThemeUtils.changeTheme(mActivityContext, mProfile.getThemeId());
			}
		}
	}

	/**
	 * This class will do the overwriting profile operations
	 */
	private class OverWriteProfileAsyncTask extends
			AsyncTask<MyProfileModel, Void, Integer> {
		private Context mContext;
		private ProgressDialog mProgressDialog;
		private MyProfileModel myProfile;


		OverWriteProfileAsyncTask(Context context) {
			mContext = context;
			mProgressDialog = new ProgressDialog(mContext, AppThemeUtils.getStyleForProgressDialog());
		}

		@Override
		protected Integer doInBackground(MyProfileModel... params) {
			// Kept so onPostExecute can log the overwrite event.
			myProfile = params[0];
			SoundProfileModel over_write_profile = SoundProfilesHelper
					.getSoundProfileByID(mActivityContext, myProfile.getId());
			// overWriteProfile runs here on the worker thread and returns one of the status
			// constants.
			return overWriteProfile(over_write_profile);
		}

		protected void onPreExecute() {
			AppUtils.showProgressDialog(mProgressDialog,
			                            getResources().getString(R.string.profiles_overwrite_profile_msg));
		}

		@Override
		protected void onPostExecute(Integer result) {
			AppUtils.dismissProgressDialog(mProgressDialog);
			// On a name clash the activity stays open; success logs the event and finishes it; any
			// other code shows a generic message.
			if (result == 1) {
				cancelToastMessage();
				mToastMessage = Toast.makeText(mContext, getResources()
						.getString(R.string.profiles_already_exists),
						Toast.LENGTH_SHORT);
				mToastMessage.show();
			} else if (result == 0) {
				analyticsWrapper.sendEventProfileOverwritten(myProfile);
				mActivityContext.finish();
			} else {
			    cancelToastMessage();
			    mToastMessage = Toast.makeText(mContext, getResources().getString(R.string.track_unknown),
			                                   Toast.LENGTH_SHORT);
			    mToastMessage.show();
		    }
		}
	}
}
