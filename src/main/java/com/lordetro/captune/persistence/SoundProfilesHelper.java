/*
 * Stores sound profiles as rows of table_soundprofiles and turns them back into live device, sound
 * and playlist state. One reserved row, marked by entryid -1, holds the temporary profile that
 * tracks the current settings, while saved profiles are addressed by _id. Equalizer and effects
 * values are packed into comma-separated strings by prepareContetntvalues and unpacked in the same
 * field order by parseEqualizerData. A profile whose play selection is not a managed playlist owns
 * a playlist table through PlaylistHelper, so creating, overwriting, renaming and deleting rows
 * must keep that table in step. applySoundProfile pushes a loaded model into DeviceObserver,
 * SoundSettingsController, the Everest stack and the player service, and the active profile id and
 * icon live in the "SoundProfile" SharedPreferences.
 */
package com.lordetro.captune.persistence;

import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.model.MyProfileModel;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.SoundProfileModel;
import com.lordetro.captune.model.SoundSettings;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.device.DeviceObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundProfilesHelper {
	private static final String TAG = "SoundProfilesHelper";

	/**
	 * Marks the temporary row in the entryid column; saved rows get entryid 0. The same value also
	 * means "no active profile" in SharedPreferences.
	 */
	public static final int TEMP_PROFILEID = -1;
	/**
	 * Used as the temporary profile's name and also as the name of its playlist when it owns one.
	 */
	public static final String TEMP_PROFILENAME = "default#";
	/**
	 * Status codes returned by applySoundProfile, which may also pass through a non -1 result of
	 * SoundSettingsController.changeSoundSettings.
	 */
	public static final int PROFILE_APPLIED_SUCCESSFULLY = 0;
	public final static int PLAYLIST_NOT_FOUND = 1;
	public static final int PLAYSELECTION_NOT_RESTORED = 2;
	public static final int PLAYSELECTION_NOT_RESTORED_COMPLETELY = 3;
	public static final int PROFILES_PRESET_RESTORE_MAX_REACHED = 4;

	/**
	 * The single observer set by registerForSoundProfileChange; a later registration replaces the
	 * earlier one, and only checkForActiveProfile calls it.
	 */
	private static ISoundProfile mContext;

	/**
	 * Builds a complete row from a model. A temporary row is forced to entryid -1 and
	 * TEMP_PROFILENAME whatever the model holds, while a saved row takes entryid 0 and the model's
	 * own name.
	 */
	private static ContentValues prepareContetntvalues(
			SoundProfileModel profile, boolean isTemporaryProfile) {
		ContentValues contentValue = new ContentValues();

		if (isTemporaryProfile) {
			contentValue.put("entryid",
					TEMP_PROFILEID);
			contentValue.put("profilename",
					TEMP_PROFILENAME);
		} else {
			contentValue.put("entryid", 0);
			contentValue.put("profilename",
					profile.getProfileName());
		}

		contentValue.put("devicename",
				profile.getDevice());
		contentValue.put("deviceType", profile
				.getDeviceType().getType().toString());
		contentValue
				.put("supportedDeviceId",
						profile.getDeviceType().getSupportedDeviceId());

		contentValue.put("profileicon",
				profile.getProfileIconName());
		contentValue.put("playselection",
				String.valueOf(profile.isPlaylistSelection()));

		// playlistname is put only when the selection is on. An update then leaves the column's
		// existing value in place, and an insert leaves it unset.
		if (profile.isPlaylistSelection()) {
			contentValue.put("playerstate",
					String.valueOf(profile.getPlaylistMode()));
			contentValue.put("playlistname",
					profile.getPlaylistName());
		} else {
			// With no selection the stored mode is always NONE, even if the model carries another
			// mode.
			contentValue.put("playerstate",
					String.valueOf(PlaylistMode.NONE));
		}

		// Stored as "state,preset,gain0,...,gain13"
		String equalizer = String.valueOf(profile.getSoundSettings()
				.isEqualizer())
				+ ","
				+ profile.getSoundSettings().getCurrentPreset();

		// Exactly 14 gains are written, so getGainValues must hold at least 14 entries. For
		// example, equalizer on, preset P and all-zero gains give "true,P,0.0,0.0,…" with 16
		// fields.
		for (int i = 0; i < 14; i++) {
			equalizer += "," + profile.getGainValues()[i];
		}
		contentValue.put("equalizer", equalizer);
		// These four Everest values come from the EverestResponseObserver singleton, not from the
		// profile, so the row records the device's live values at save time.
		String everestParams = String.valueOf(EverestResponseObserver
				.getInstance().getEQMode());
		everestParams = everestParams
				+ ","
				+ String.valueOf(EverestResponseObserver.getInstance()
						.getVirtualSpeakerPosition());
		everestParams = everestParams
				+ ","
				+ String.valueOf(EverestResponseObserver.getInstance()
						.getReverb());
		everestParams = everestParams
				+ ","
				+ String.valueOf(EverestResponseObserver.getInstance().getDLC());
		// Field order is 0 effects, 1 bass state, 2 bass level, 3 treble state, 4 treble level, 5
		// virtualizer state, 6 speaker distance, 7 Everest preset, then 8–11 the EQ mode, speaker
		// position, reverb and DLC from everestParams. parseEqualizerData reads these same
		// indices, so the order must not change.
		String effects = String.valueOf(profile.getSoundSettings()
				.isEffects())
				+ ","
				+ String.valueOf(profile.getSoundSettings().isBassBoostState())
				+ ","
				+ String
						.valueOf(profile.getSoundSettings().getBassBoostLevel())
				+ ","
				+ String.valueOf(profile.getSoundSettings()
						.isTrebleBoostState())
				+ ","
				+ String.valueOf(profile.getSoundSettings()
						.getTrebleBoostLevel())
				+ ","
				+ String.valueOf(profile.getSoundSettings()
						.isVirtualizerState())
				+ ","
				+ String.valueOf(profile.getSoundSettings()
						.getVirtualizerSpeakerDistance())
				+ ","
				+ String.valueOf(profile.getSoundSettings().getEverestCurrentPreset())
				+ "," + String.valueOf(everestParams);
		contentValue.put("effects", effects);

		contentValue.put("themeid",
				profile.getThemeId());
		return contentValue;

	}

	/**
	 * Opens the writable database and delegates to the overload that takes a database handle.
	 */
	public static void createDefaultSoundProfile(Context context) {

		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();
		createDefaultSoundProfile(context, db);
	}

	/**
	 * Takes the database handle directly, so a caller that already holds one can create the
	 * temporary row on it. The default profile sends output to the internal speaker, with zero
	 * gains and theme 0.
	 */
	static void createDefaultSoundProfile(Context context, SQLiteDatabase db) {

		String internalSpeaker = context.getResources().getString(
				R.string.device_internal_speaker);
		SoundProfileModel soundProfile = new SoundProfileModel();
		soundProfile.setProfileName(TEMP_PROFILENAME);
		soundProfile
				.setProfileIconName(AppUtils.getResName(context, R.drawable.profile_default));
		// Play selection is on with mode NONE and no tracks, so the row stores TEMP_PROFILENAME as
		// its playlist name but no tracks are written.
		soundProfile.setPlaylistSelection(true);
		soundProfile.setPlaylistMode(PlaylistMode.NONE);
		soundProfile.setTracksList(null);
		soundProfile.setGainValues(new float[14]);
		soundProfile.setSoundSettings(SoundSettingsController.getSoundSettings());
		soundProfile.setDevice(internalSpeaker);
		soundProfile.setDeviceType(SupportedDevice.createDeviceType(DeviceType.INTERNAL_SPEAKER));
		soundProfile.setPlaylistName(TEMP_PROFILENAME);
		soundProfile.setThemeId(0);

		ContentValues contentValue = prepareContetntvalues(soundProfile, true);
		long id = db.insert("table_soundprofiles", null,
				contentValue);
		// When the insert fails, the playlist named TEMP_PROFILENAME is dropped on the same
		// handle. Only a successful insert makes the temporary profile active in preferences.
		if (id == -1) {
			PlaylistHelper.deletePlaylist(context, TEMP_PROFILENAME, db);
		} else {
			setProfileActive(context, TEMP_PROFILEID,
					soundProfile.getProfileIconName());
		}
	}

	/**
	 * Overwrites the temporary row from a model; a null model does nothing. The old temporary row
	 * is read before the update so that overwritePlaySelection can compare its play selection with
	 * the new one.
	 */
	private static void updateTemporarySoundProfile(Context context,
			SoundProfileModel soundProfile, boolean restorePlaySelection) {

		long profileId = -1;

		if (soundProfile != null) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getWritableDB();

			SoundProfileModel currentSoundProfile = getTemporarySoundProfile(context);
			ContentValues contentValue = prepareContetntvalues(soundProfile,
					true);
			// updateWithOnConflict returns the number of rows changed. A missing temporary row
			// gives 0, not -1, so the play-selection step below still runs.
			profileId = db.updateWithOnConflict(
					"'table_soundprofiles'", contentValue,
					"entryid="
							+ TEMP_PROFILEID, null,
					SQLiteDatabase.CONFLICT_REPLACE);

			if(profileId != -1){
				// When restorePlaySelection is false, as from saveSoundAndTheme, no playlist table
				// is touched. The row's playselection and playerstate columns are still rewritten
				// from whatever the fresh model holds.
				if (restorePlaySelection && currentSoundProfile != null) {
					overwritePlaySelection(context, currentSoundProfile,
							soundProfile, db);
				}
			}
		}
	}

	/**
	 * Takes a snapshot of the current player, sound, device and theme state and stores it in the
	 * temporary row, with playlist tables kept in step.
	 */
	public static void saveCurrentSettingsToTemporaryProfile(Context context) {
		SoundProfileModel soundProfile = new SoundProfileModel();
		ArrayList<Track> tracks = CurrentPlayList.getInstance()
				.getAllTracksFromNowPlayList();
		// Play selection is on only when the now-playing list has tracks. With 0 tracks the
		// selection is off, so prepareContetntvalues stores playerstate NONE whatever mode is read
		// next.
		if (tracks != null && tracks.size() > 0) {
			soundProfile.setPlaylistSelection(true);
		} else {
			soundProfile.setPlaylistSelection(false);
		}
		PlaylistMode mode = ContextMenuHelper.getPlaylistMode(context);
		soundProfile.setPlaylistMode(mode);
		// A managed playlist is referenced only by name, because its tracks live on in that
		// playlist. Other modes copy the now-playing tracks under TEMP_PROFILENAME.
		if (mode == PlaylistMode.MANAGED_PLAYLIST) {
			String currentPlaylist = ContextMenuHelper
					.getCurrentPlaylist(context);
			soundProfile.setPlaylistName(currentPlaylist);
		} else {
			if (tracks != null && tracks.size() > 0) {
				soundProfile.setTracksList(tracks);
				soundProfile.setPlaylistName(TEMP_PROFILENAME);
			}
		}
		soundProfile.setGainValues(SoundSettingsController
				.getGainValuesForCurrentPreset(context));
		soundProfile.setSoundSettings(SoundSettingsController.getSoundSettings());
		soundProfile.setDevice(DeviceObserver.getInstance().getDeviceName());
		soundProfile.setDeviceType(DeviceObserver.getInstance()
				.getSupportedDevice());
		soundProfile.setProfileIconName(AppUtils.getResName(context, R.drawable.profile_default));
		soundProfile.setThemeId(AppThemeUtils.getActivatedThemeId(context));
		updateTemporarySoundProfile(context, soundProfile, true);
	}
	
	
	/**
	 * Updates only the sound settings, device, icon and theme of the temporary row. It passes
	 * false so that no playlist table is created, renamed or dropped.
	 */
	public static void saveSoundAndTheme(Context context){
		SoundProfileModel soundProfile = new SoundProfileModel();
		soundProfile.setGainValues(SoundSettingsController
				.getGainValuesForCurrentPreset(context));
		soundProfile.setSoundSettings(SoundSettingsController.getSoundSettings());
		soundProfile.setDevice(DeviceObserver.getInstance().getDeviceName());
		soundProfile.setDeviceType(DeviceObserver.getInstance()
				.getSupportedDevice());
		soundProfile.setProfileIconName(AppUtils.getResName(context, R.drawable.profile_default));
		soundProfile.setThemeId(AppThemeUtils.getActivatedThemeId(context));
		updateTemporarySoundProfile(context, soundProfile, false);
	}

	/**
	 * Returns null when no temporary row exists or when its device type cannot be resolved.
	 */
	private static SoundProfileModel getTemporarySoundProfile(Context context) {

		SoundProfileModel soundProfile = null;
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();

		Cursor cursor = db.rawQuery("SELECT * FROM table_soundprofiles WHERE entryid=" + TEMP_PROFILEID,
				null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				soundProfile = parseToSoundProfileModel(context, cursor, true);
				if (soundProfile != null) {
					soundProfile.setId(TEMP_PROFILEID);
				}
			}
			cursor.close();
		}
		return soundProfile;
	}

	/**
	 * Refuses a duplicate, meaning the same device type, supported-device id and profile name, by
	 * returning false. The name goes through sqlEscapeString, so quotes in it cannot break the
	 * query.
	 */
	public static boolean addNewSoundProfile(Context context,
			SoundProfileModel profile) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();
		String profileName = profile.getProfileName();
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM table_soundprofiles WHERE deviceType='"
								+ profile.getDeviceType().getType()
								+ "' AND profilename="
								+ DatabaseUtils.sqlEscapeString(profileName)
								+ " AND supportedDeviceId="
								+ profile.getDeviceType()
										.getSupportedDeviceId(), null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return false;
			}
		}
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				cursor.close();
			}
		}
		ContentValues contentValue = prepareContetntvalues(profile, false);

		// A profile-owned selection first creates its playlist table, then inserts the row, then
		// adds the tracks. If the row insert fails, the new playlist is dropped again. A
		// managed-playlist profile only needs the row.
		if (profile.isPlaylistSelection()
				&& (profile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)) {
			String profilePlaylistName = profile.getPlaylistName();
			// Any exception while creating the playlist returns false before a row is written.
			try {
				PlaylistHelper.addNewPlaylistToDB(context,
						profilePlaylistName, null, MusicCategoryType.TYPE_PROFILE, null);
			} catch (Exception e) {
				return false;
			}

			long id = db.insert("table_soundprofiles",
					null, contentValue);
			if (id == -1) {
				PlaylistHelper.deletePlaylist(context, profilePlaylistName, db);
				return false;
			} else {
				return PlaylistHelper.addTracksToPlaylist(profile.getTracksList(),
						profilePlaylistName, context, db);
			}
		}
		return db.insert("table_soundprofiles", null,
				contentValue) != -1;
	}

	/**
	 * Lists saved rows, leaving out the temporary one, ordered by device type and supported-device
	 * id. Rows whose device cannot be resolved are skipped. The returned list is created here even
	 * when the table has no saved rows.
	 */
	public static List<MyProfileModel> getSoundProfiles(Context context) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDB();
		Cursor cursor = db.rawQuery("SELECT * FROM table_soundprofiles WHERE entryid!=" + TEMP_PROFILEID
				+ " ORDER BY deviceType, supportedDeviceId", null);

		List<MyProfileModel> soundProfileList = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				soundProfileList = new ArrayList<MyProfileModel>();
				do {
					MyProfileModel profile;
					profile = new MyProfileModel();
					profile.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					profile.setProfileIconName(cursor
							.getString(cursor
									.getColumnIndex("profileicon")));
					profile.setProfileName(cursor
							.getString(cursor
									.getColumnIndex("profilename")));
					SupportedDevice deviceType = SupportedDevice
							.createDeviceByTypeAndId(
									DeviceType.valueOf(cursor
											.getString(cursor
													.getColumnIndex("deviceType"))),
									cursor.getInt(cursor
											.getColumnIndex("supportedDeviceId")));
					if (deviceType != null) {
						profile.setDeviceType(deviceType);
						soundProfileList.add(profile);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		if (soundProfileList == null) {
			soundProfileList = new ArrayList<MyProfileModel>();
		}

		MyProfileModel currentProfile = new MyProfileModel();
		SoundProfileModel profile = getTemporarySoundProfile(context);

		currentProfile.setId(profile.getId());
		currentProfile.setProfileIconName(profile.getProfileIconName());
		currentProfile.setProfileName(context.getResources().getString(
				R.string.Custom));
		currentProfile.setDeviceType(profile.getDeviceType());
		// Inserting at index 0 puts the temporary profile first, labelled with the Custom string
		// instead of its stored name.
		soundProfileList.add(0, currentProfile);
		return soundProfileList;
	}

	/**
	 * Reads the row the cursor currently points at, so callers must position the cursor first.
	 * Returns null when the device cannot be resolved, and when isTemporary is true the id is
	 * forced to -1 instead of taking _id.
	 */
	private static SoundProfileModel parseToSoundProfileModel(Context context,
			Cursor cursor, boolean isTemporary) {
		SoundProfileModel profile;
		profile = new SoundProfileModel();
		int profileID = cursor.getInt(cursor
				.getColumnIndex("_id"));
		if (isTemporary) {
			profile.setId(TEMP_PROFILEID);
		} else {
			profile.setId(profileID);
		}
		profile.setProfileIconName(cursor.getString(cursor
				.getColumnIndex("profileicon")));
		profile.setProfileName(cursor.getString(cursor
				.getColumnIndex("profilename")));
		profile.setPlaylistSelection(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("playselection"))));
		String playerstate = cursor.getString(cursor
				.getColumnIndex("playerstate"));
		// playerstate must hold the exact name of a PlaylistMode constant, or valueOf throws.
		profile.setPlaylistMode(PlaylistMode.valueOf(playerstate));
		profile.setPlaylistName(cursor.getString(cursor
				.getColumnIndex("playlistname")));
		profile.setDevice(cursor.getString(cursor.getColumnIndex("devicename")));
		SupportedDevice deviceType = SupportedDevice.createDeviceByTypeAndId(
				DeviceType.valueOf(cursor.getString(cursor
						.getColumnIndex("deviceType"))), cursor
				.getInt(cursor.getColumnIndexOrThrow("supportedDeviceId")));
		if (deviceType != null) {
			profile.setDeviceType(deviceType);
		} else {
			return null;
		}

		// Tracks are loaded only when a selection is stored. The boolean passed to
		// getTracksFromPlaylist is true for a managed playlist and false for a profile-owned one.
		if (profile.isPlaylistSelection()) {
			String savedPlaylistName = profile.getPlaylistName();
			PlaylistMode itemMode = PlaylistMode.valueOf(playerstate);

			profile.setTracksList((itemMode == PlaylistMode.MANAGED_PLAYLIST) ? PlaylistHelper
					.getTracksFromPlaylist(context,
							savedPlaylistName, true, null) : PlaylistHelper.getTracksFromPlaylist(
					context, savedPlaylistName, false, null));
		}

		String equalizer = cursor.getString(cursor
				.getColumnIndex("equalizer"));
		String effects = cursor.getString(cursor
				.getColumnIndex("effects"));
		parseEqualizerData(profile, equalizer, effects);
		profile.setThemeId(cursor.getInt(cursor.getColumnIndex("themeid")));
		return profile;
	}

	/**
	 * Rebuilds SoundSettings and gains from the two packed strings. The equalizer string needs at
	 * least 16 fields, and effects are read only when the equalizer string was present. Whether
	 * the Everest fields are read depends on the currently connected device, not on the profile's
	 * device.
	 */
	private static void parseEqualizerData(SoundProfileModel profile,
			String equalizer, String effects) {
		SoundSettings soundSettings = null;
		float[] gain = new float[14];
		if (equalizer != null) {
			String[] equalizerParams = equalizer.split(",");

			soundSettings = new SoundSettings();
			soundSettings.setEqualizerState(Boolean
					.parseBoolean(equalizerParams[0]));
			soundSettings.setCurrentPreset(equalizerParams[1]);
			for (int i = 0; i < 14; i++) {
				gain[i] = Float.parseFloat(equalizerParams[i + 2]);
			}
			profile.setGainValues(gain);
		}

		// When equalizer is null, soundSettings stays null, so effects are ignored and the profile
		// ends up with null settings.
		if (effects != null) {
			String[] effectsParams = effects.split(",");
			if (soundSettings != null) {
				soundSettings.setEffectsState(Boolean
						.parseBoolean(effectsParams[0]));
				soundSettings.setBassBoostState(Boolean
						.parseBoolean(effectsParams[1]));
				soundSettings.setBassBoostLevel(Integer
						.parseInt(effectsParams[2]));
				soundSettings.setTrebleBoostState(Boolean
						.parseBoolean(effectsParams[3]));
				soundSettings.setTrebleBoostLevel(Integer
						.parseInt(effectsParams[4]));
				soundSettings.setVirtualizerState(Boolean
						.parseBoolean(effectsParams[5]));
				soundSettings.setVirtualizerSpeakerDistance(Integer
						.parseInt(effectsParams[6]));
				if(DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()){
				    // Rows with only seven effect fields leave the Everest state unset. For
				    // example, "true,false,0,true,3,false,0,4,1,2,0,1" has sound mode 4, so EQ
				    // mode 1, position 2, reverb 0 and DLC 1 are read.
				    if(effectsParams.length>7){
						int currentSoundMode = Integer.parseInt(effectsParams[7]);
						soundSettings.setEverestCurrentSoundMode(currentSoundMode);
						// Advanced sound mode carries its own Everest parameters
						if(currentSoundMode == 4){
							soundSettings.setEverestEqMode((short) Integer
									.parseInt(effectsParams[8]));
							soundSettings.setEverestVirtualSpeakerPosition((short) Integer
									.parseInt(effectsParams[9]));
							soundSettings.setEverestReverb((short) Integer
									.parseInt(effectsParams[10]));
							soundSettings.setmEverestDLC((short) Integer
								.parseInt(effectsParams[11]));
						}
				    }
				}
			}
		}
		profile.setSoundSettings(soundSettings);
	}

	/**
	 * Counts only saved profiles; the temporary row is excluded by its entryid.
	 */
	public static int getSoundProfilesCount(Context context) {
		int count = 0;
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDB();
		Cursor cursor = db.rawQuery("SELECT * FROM table_soundprofiles WHERE entryid!=" + TEMP_PROFILEID,
				null);

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Applies a profile in a fixed order: route output to its device, apply sound settings unless
	 * the device is a DLNA renderer, push Everest presets, then restore the play selection. The
	 * returned code reflects the sound result or the first play-selection problem found.
	 */
	public static int applySoundProfile(Context context, SoundProfileModel profile) {
		SupportedDevice deviceType = profile.getDeviceType();
		String deviceName = profile.getDevice();
		switch (deviceType.getType()) {
		// The internal speaker clears the Bluetooth address and disconnects any Bluetooth device.
		case INTERNAL_SPEAKER:
			DeviceObserver.getInstance().setDeviceName(deviceName);
			DeviceObserver.getInstance().setBdAddress("");
			DeviceObserver.getInstance().setSupportedDevice(deviceType);
			DeviceHelper.disconnectBTdevice();
			break;
		case GENERIC_WIRED:
		case GENERIC_WIRED_DEFAULT:
			// A device record is added only when no matching one exists. The default wired type is
			// stored under the localized wired-device name instead of the profile's name, while a
			// custom wired device first removes the default wired record.
			if (!isDeviceInstanceExists(context, profile)) {
				if(profile.getDeviceType().getType() == DeviceType.GENERIC_WIRED_DEFAULT){
					deviceName = context.getResources().getString(R.string.device_wired_audioDevice);
					DeviceHelper.addGenericWiredHeadsetToDB(context,
							deviceName, true);
				}else{	
					DeviceHelper.removeDefaultWiredDevice(context);
					DeviceHelper.addGenericWiredHeadsetToDB(context,
							deviceName, false);
				}
			}
			DeviceObserver.getInstance().setBdAddress("");
			DeviceObserver.getInstance().setDeviceName(deviceName);
			DeviceObserver.getInstance().setSupportedDevice(deviceType);
			DeviceHelper.disconnectBTdevice();
			break;
		default:
			break;
		}
		// Runs after the switch, not inside it, so a wired Momentum device also gets a device
		// record and its routing set here.
		if(deviceType.isWiredDevice() && deviceType.isMomentumDevice()){
			if (!isDeviceInstanceExists(context, profile)) {
				DeviceHelper.removeDefaultWiredDevice(context);
				DeviceHelper.addMomentumWiredHeadsetToDB(
						context, deviceName, deviceType,
						DeviceHelper.mapDeviceWithIcon(context, deviceType));
			}
			DeviceObserver.getInstance().setBdAddress("");
			DeviceObserver.getInstance().setDeviceName(deviceName);
			DeviceObserver.getInstance().setSupportedDevice(deviceType);
			DeviceHelper.disconnectBTdevice();
		}
		
		int result = 0;
		// For a DLNA renderer no local sound settings are applied, and result stays 0.
		if(deviceType.getType() != DeviceType.DLNA_RENDERER){
			result = SoundSettingsController.changeSoundSettings(context, profile.getGainValues(),
					profile.getSoundSettings(), false);
			SoundSettings soundSettings =profile.getSoundSettings();
			EverestStack everestInterface = AppUtils
					.getConnectedEverestDevice(context);
			// Everest values are sent only when the current device is an Everest device and a
			// connected stack is available. With effects on, the stored preset is sent, and preset
			// 4 also sends its four parameters. With effects off, preset 0 is sent.
			if(DeviceObserver.getInstance().getSupportedDevice()
					.isEverestDevice() && everestInterface!=null){
				if(soundSettings.isEffects()){
					everestInterface.setPreset((short)soundSettings.getEverestCurrentPreset());
					EverestResponseObserver.getInstance()
					.setPreviousPreset(
							EverestResponseObserver.getInstance()
							.getPreset());
					EverestResponseObserver.getInstance().setPreset((short)soundSettings.getEverestCurrentPreset());
					if(soundSettings.getEverestCurrentPreset() == 4){
						everestInterface.setEQMode((short) 4, (short)soundSettings.getEverestEqMode());
						everestInterface.setVirtualSpeakerPosition((short) 4, (short)soundSettings.getEverestVirtualSpeakerPosition());
						everestInterface.setReverb((short) 4, (short)soundSettings.getEverestReverb());
						everestInterface.setDLC((short) 4, (short)soundSettings.getEverestDLC());
					}
				}else{
					everestInterface.setPreset((short)0);
					EverestResponseObserver.getInstance()
					.setPreviousPreset(
							EverestResponseObserver.getInstance()
							.getPreset());
					EverestResponseObserver.getInstance().setPreset((short)0);
				}
				
			}
			
			// A -1 from changeSoundSettings is reported as PROFILE_APPLIED_SUCCESSFULLY.
			if(result == -1 ){
				result = 0 ;
			}
		}
		if (profile.isPlaylistSelection()) {

			// The context is cast to BaseActivity, so callers must pass one. Without a player
			// service the sound result is returned and the track list is left as it is.
			PlayerControllerService playerService = ((BaseActivity) context)
					.getPlayerService();
			if (playerService == null) {
				return result;
			}
			// A managed playlist must still exist, or PLAYLIST_NOT_FOUND is returned, and must
			// have tracks, or PLAYSELECTION_NOT_RESTORED is returned. Only then is the queue
			// replaced and the mode saved with the playlist name.
			if (profile.getPlaylistMode() == PlaylistMode.MANAGED_PLAYLIST) {
				String playlistName = profile.getPlaylistName();
				boolean playlistExists = PlaylistHelper.isPlaylistExists(
						context, playlistName, null);
				if (playlistExists) {
					List<Track> tracksList = profile.getTracksList();
					if (tracksList != null && tracksList.size() != 0) {
						playerService.clearCurrentPlaylist();
						playerService.addTracksToCurrentPlaylist(tracksList, 0,
								true);
						ContextMenuHelper.setPlaylistMode(context, PlaylistMode.MANAGED_PLAYLIST,profile.getPlaylistName());
					} else {
						return PLAYSELECTION_NOT_RESTORED;
					}
				} else {
					return PLAYLIST_NOT_FOUND;
				}
			} else {
				// For a profile-owned selection, each local-music track whose file is gone is
				// deleted from the profile's playlist and dropped from the copy. Other source
				// types are not checked. For example, 5 tracks with 2 missing leave 3 and return
				// PLAYSELECTION_NOT_RESTORED_COMPLETELY with the queue unchanged, while 5 missing
				// return PLAYSELECTION_NOT_RESTORED.
				if (profile.getTracksList() != null
						&& profile.getTracksList().size() > 0) {
					// Removing from a copy keeps the indices of the list being walked stable.
					ArrayList<Track> tracksList1 = new ArrayList<Track>();
					tracksList1.addAll(profile.getTracksList());
					for (int i = 0; i < profile.getTracksList().size(); i++) {
						String mediaPath = profile.getTracksList().get(i)
								.getPath();
						if (profile.getTracksList().get(i).getAudioSourceType() == AudioSourceType.LOCAL_MUSIC) {
							File mediaFile = new File(mediaPath);
							if (!mediaFile.exists()) {
								PlaylistHelper.deleteTrackFromPlaylistByIndex(
										context,
										DatabaseUtils.sqlEscapeString(profile
												.getPlaylistName()), profile
												.getTracksList().get(i).getId(),
										null);
								tracksList1
										.remove(profile.getTracksList().get(i));
							}
						}
					}
					if (tracksList1.size() == 0) {
						return PLAYSELECTION_NOT_RESTORED;
					}
					if (tracksList1.size() < profile.getTracksList().size()) {
						return PLAYSELECTION_NOT_RESTORED_COMPLETELY;
					}
					playerService.clearCurrentPlaylist();
					playerService.addTracksToCurrentPlaylist(
							tracksList1, 0, true);
					ContextMenuHelper.setPlaylistMode(context,
							profile.getPlaylistMode(), TEMP_PROFILENAME);
				}
			}
		}
		return result;
	}

	/**
	 * Checks whether the current output state allows switching to a profile for deviceType. The
	 * internal speaker needs no headset plugged in and the internal speaker already active. A
	 * wired device needs a plugged headset. Bluetooth needs a connected headset of the same
	 * supported device, and DLNA needs a network connection and a selected renderer. Each refusal
	 * shows a toast, and any other type returns false.
	 */
	public static boolean isProfileCanBeActivated(Context context, SupportedDevice deviceType) {
		if (deviceType.getType() == DeviceType.INTERNAL_SPEAKER) {
			
			if (DeviceObserver.getInstance().getHeadsetPluggedState()) {
				
				// Clearing and then storing the toast in AppUtils.sToastMessage lets the next
				// message replace this one. The DLNA branch shows plain toasts that are not
				// stored.
				AppUtils.clearToastMessage();
				AppUtils.sToastMessage = Toast
						.makeText(
								context,
								context.getResources().getString(
										R.string.device_unplug_wired_msg),
								Toast.LENGTH_SHORT);
				AppUtils.sToastMessage.show();
				return false;
			} else if (DeviceObserver.getInstance().getSupportedDevice().getType() != DeviceType.INTERNAL_SPEAKER) {
				
				AppUtils.clearToastMessage();
				AppUtils.sToastMessage = Toast
						.makeText(
								context,
								context.getResources().getString(
										R.string.device_route_to_internal_speaker),
								Toast.LENGTH_SHORT);
				AppUtils.sToastMessage.show();
				return false;
			}
		} else if (deviceType.isWiredDevice()) {
			
			if (!DeviceObserver.getInstance().getHeadsetPluggedState()) {
				
				AppUtils.clearToastMessage();
				AppUtils.sToastMessage = Toast
						.makeText(
								context,
								context.getResources()
										.getString(
												R.string.device_plugin_wired_headset_msg),
								Toast.LENGTH_SHORT);
				AppUtils.sToastMessage.show();
				return false;
			}
		} else if(deviceType.isBluetoothtDevice()){
			
			if(DeviceObserver.getInstance().getBtHeadsetState() != BluetoothProfile.STATE_CONNECTED){
				
				AppUtils.clearToastMessage();
				AppUtils.sToastMessage = Toast
						.makeText(
								context,
								context.getResources().getString(
										R.string.device_not_connected_msg),
								Toast.LENGTH_SHORT);
				AppUtils.sToastMessage.show();
				return false;
			}else if(!DeviceObserver.getInstance().getSupportedDevice().equals(deviceType)){
				
				AppUtils.clearToastMessage();
				AppUtils.sToastMessage = Toast
						.makeText(
								context,
								context.getResources()
										.getString(
												R.string.profiles_device_type_not_matching_msg),
								Toast.LENGTH_SHORT);
				AppUtils.sToastMessage.show();
				return false;
			}
		}else if(deviceType.getType() == DeviceType.DLNA_RENDERER){
			if(!AppUtils.isNetworkConnected(context)){
				Toast.makeText(context,
						context.getResources().getString(
								R.string.network_dialog_error_msg),
						Toast.LENGTH_LONG).show();
				return false;
			}else if(DeviceObserver.getInstance().getSupportedDevice().getType() != DeviceType.DLNA_RENDERER){
				Toast.makeText(context,
						context.getResources().getString(
								R.string.profiles_no_dlna_selected_msg),
						Toast.LENGTH_LONG).show();
				return false;
			}else
				return true;
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Stores the profile id and the icon's resource id, resolved from its name, in the
	 * "SoundProfile" preferences. apply() writes asynchronously.
	 */
	public static void setProfileActive(Context context, int profileId,
			String icon) {
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("SoundProfile",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("ActiveProfileID", profileId);
		mEditor.putInt("ActiveProfileIcon",
				AppUtils.getResId(context, icon));
		mEditor.apply();
	}

	/**
	 * The temporary profile's id equals the default -1, so "temporary active" and "nothing stored"
	 * read the same.
	 */
	public static int getActiveSoundProfile(Context context) {
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("SoundProfile",
						Context.MODE_PRIVATE);
		return mSharedPreferences.getInt("ActiveProfileID",
				-1);
	}

	/**
	 * While the active id is -1 the default drawable is returned, whatever icon is stored.
	 */
	public static int getActiveSoundProfileIcon(Context context) {
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("SoundProfile",
						Context.MODE_PRIVATE);
		int profileId = mSharedPreferences.getInt(
				"ActiveProfileID", -1);
		if (profileId == -1) {
			return R.drawable.profile_default;
		}
		return mSharedPreferences.getInt(
				"ActiveProfileIcon",
				R.drawable.profile_default);
	}

	/**
	 * Deletes the row by _id, then drops the playlist the profile owns. Only when that succeeds is
	 * the active profile reset to -1 if it was this one. Returns false when the playlist drop
	 * fails or throws.
	 */
	public static boolean deleteProfile(Context context,
			SoundProfileModel profile) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();
		long itemDeleted = db.delete("'table_soundprofiles'",
				"_id=" + profile.getId(), null);
		if (itemDeleted != -1) {
			if (profile.isPlaylistSelection()
					&& (profile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)) {
				String playlistName = profile.getPlaylistName();
				try {
					if (!PlaylistHelper.deletePlaylist(context, playlistName,
							db)) {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
			if (getActiveSoundProfile(context) == profile.getId()) {
				setProfileActive(context, -1, AppUtils.getResName(context,
						R.drawable.profile_default));
			}
			return true;
		}
		return false;
	}

	/**
	 * Uses the same device-type, name and supported-device-id match as addNewSoundProfile and
	 * parses the first matching row. Returns null when there is none.
	 */
	public static SoundProfileModel getSoundProfileByName(Context context,
			SupportedDevice deviceType, String profileName) {
		SoundProfileModel profile = null;
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDB();
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM table_soundprofiles WHERE deviceType='"
								+ deviceType.getType()
								+ "' AND profilename="
								+ DatabaseUtils.sqlEscapeString(profileName)
								+ " AND supportedDeviceId="
								+ deviceType.getSupportedDeviceId(), null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				profile = parseToSoundProfileModel(context, cursor, false);
			}
			cursor.close();
		}
		return profile;
	}

	/**
	 * Id -1 is looked up through the entryid column and parsed as temporary; any other id is
	 * matched against _id.
	 */
	public static SoundProfileModel getSoundProfileByID(Context context,
			long profileID) {
		SoundProfileModel profile = null;
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDB();

		String selection;
		boolean isTemporary = false;
		if (profileID == TEMP_PROFILEID) {
			selection = "entryid";
			isTemporary = true;
		} else {
			selection = "_id";
		}

		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM table_soundprofiles WHERE " + selection + "=" + profileID, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				profile = parseToSoundProfileModel(context, cursor, isTemporary);
			}
			cursor.close();
		}
		return profile;
	}

	/**
	 * The owned playlist's names are built as device + "_" + profile name; for example, device D
	 * with names A and B renames D_A to D_B. If the playlist rename fails, false is returned and
	 * the row is left unchanged.
	 */
	public static boolean renameSoundProfile(Context context, long id,
			String newProfileName, int profileIconID) {
		ContentValues contentValue = new ContentValues();
		SoundProfileModel profile = getSoundProfileByID(context, id);
		String oldPlaylist = profile.getDevice() + "_"
				+ profile.getProfileName();
		String newPlaylist = profile.getDevice() + "_" + newProfileName;

		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();

		if (profile.isPlaylistSelection()
				&& (profile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)) {
			if (!PlaylistHelper
					.renamePlaylist(context, oldPlaylist, newPlaylist, db)) {
				return false;
			} 
				contentValue.put("playlistname",
						newPlaylist);
			
		}
		contentValue.put("profilename",
				newProfileName);
		contentValue.put("profileicon",
				profileIconID);

		return db.update("'table_soundprofiles'", contentValue,
				"_id=" + id, null) != -1;
	}

	/**
	 * Rewrites the old profile's row, keyed by its _id, with the new profile's values, then brings
	 * the playlist tables in line. Returns false when the row update reports -1.
	 */
	public static boolean overWriteSoundProfile(Context context,
			SoundProfileModel oldSoundProfile,
			SoundProfileModel newSoundProfile) {

		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();

		ContentValues contentValue = prepareContetntvalues(newSoundProfile,
				false);
		long id = db.updateWithOnConflict(
				"'table_soundprofiles'", contentValue,
				"_id=" + oldSoundProfile.getId(),
				null, SQLiteDatabase.CONFLICT_REPLACE);
		if (id == -1) {
			return false;
		}
		return overwritePlaySelection(context, oldSoundProfile,
				newSoundProfile, db);
	}

	/**
	 * Brings playlist tables in line when a profile's play selection changes. From managed to
	 * owned, the new playlist is created and filled. From owned to managed, the old one is
	 * dropped. From owned to owned, it renames and refills. From no selection to owned, it creates
	 * and fills. From owned to no selection, the old playlist is dropped. Every other pair touches
	 * nothing.
	 */
	private static boolean overwritePlaySelection(Context context,
			SoundProfileModel oldSoundProfile,
			SoundProfileModel newSoundProfile, SQLiteDatabase db) {

		String oldProfilePlaylistName = oldSoundProfile.getPlaylistName();
		String newProfilePlaylistName = newSoundProfile.getPlaylistName();
		if (oldSoundProfile.isPlaylistSelection()
				&& newSoundProfile.isPlaylistSelection()) {
			if (oldSoundProfile.getPlaylistMode() == PlaylistMode.MANAGED_PLAYLIST
					&& (newSoundProfile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)) {

				if (PlaylistHelper.addNewPlaylistToDB(context,
						newProfilePlaylistName, null,
						MusicCategoryType.TYPE_PROFILE, null)) {
					return PlaylistHelper.addTracksToPlaylist(
							newSoundProfile.getTracksList(),
							newProfilePlaylistName, context, db);
				} 
				return false;
			} else if ((oldSoundProfile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)
					&& (newSoundProfile.getPlaylistMode() == PlaylistMode.MANAGED_PLAYLIST)) {

				if (!PlaylistHelper.deletePlaylist(context,
						oldProfilePlaylistName, db))
					return false;
			} else if ((oldSoundProfile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)
					&& (newSoundProfile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)) {

				// When the old playlist can be read, old and new are deleted and recreated before
				// the rename; any step returning false stops with false.
				if (PlaylistHelper.getTracksFromPlaylist(context,
						oldProfilePlaylistName, true, db) != null) {

					boolean oldForcefullyDeleteStatus = PlaylistHelper
							.deletePlaylist(context, oldProfilePlaylistName, db);
					boolean newForcefullyDeleteStatus = PlaylistHelper
							.addNewPlaylistToDB(context, newProfilePlaylistName,
									null, MusicCategoryType.TYPE_PROFILE, null);
					if (!oldForcefullyDeleteStatus
							|| !newForcefullyDeleteStatus) {
						return false;
					}
				}
				if (!PlaylistHelper.renamePlaylist(context,
						oldProfilePlaylistName, newProfilePlaylistName, db))
					return false;
				if (!PlaylistHelper.addTracksToPlaylist(
						newSoundProfile.getTracksList(),
						newProfilePlaylistName, context, db)) {

					return false;
				}
			}
		} else if (!oldSoundProfile.isPlaylistSelection()
				|| (oldSoundProfile.getPlaylistMode() == PlaylistMode.MANAGED_PLAYLIST)) {
			if (!oldSoundProfile.isPlaylistSelection()&&
					newSoundProfile.isPlaylistSelection() &&
					(newSoundProfile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)){
				return PlaylistHelper.addNewPlaylistToDB(context,
						newProfilePlaylistName, null,
						MusicCategoryType.TYPE_PROFILE, null)
						&& PlaylistHelper.addTracksToPlaylist(
								newSoundProfile.getTracksList(),
								newProfilePlaylistName, context, db);
			}
		} else if (!PlaylistHelper.deletePlaylist(context,
				oldProfilePlaylistName, db)) {
			return false;
		}
		
		
		return true;
	}

	/**
	 * Resets the active profile to -1 with the default icon and notifies the observer, but only
	 * when something other than -1 was active.
	 */
	public static void checkForActiveProfile(Context context) {
		if (getActiveSoundProfile(context) != -1) {
			setProfileActive(context, -1, AppUtils.getResName(context, R.drawable.profile_default));
			if (mContext != null) {
				mContext.onSoundProfileChanged();
			}
		}
	}

	/**
	 * Stores the "UndoProfileActive" flag in the same "SoundProfile" preferences.
	 */
	public static void setUndoProfileActive(Context context, boolean isActive) {
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("SoundProfile",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("UndoProfileActive", isActive);
		mEditor.apply();
	}

	public static void registerForSoundProfileChange(ISoundProfile observer) {
		mContext = observer;
	}

	/**
	 * A GENERIC_WIRED profile matches a device only when both its supported device and its name
	 * match, ignoring case. The default wired, supported and generic Bluetooth types match on
	 * supported device alone. Any other type always returns false.
	 */
	private static boolean isDeviceInstanceExists(Context context,
			SoundProfileModel profile) {
		boolean isDeviceExists = false;
		ArrayList<DeviceSelectionModel> devicelist = DeviceHelper.getAllDevices(context);
		if(profile.getDeviceType().getType()== DeviceType.GENERIC_WIRED){
			for (int i = 0; i < devicelist.size(); i++) {
				if (devicelist
						.get(i).getSupportedDevice()
						.equals(profile.getDeviceType())
						&& devicelist
						.get(i).getName().equalsIgnoreCase(profile.getDevice())) {
					isDeviceExists = true;
					break;
				}
			}
		} else if (profile.getDeviceType().getType() == DeviceType.GENERIC_WIRED_DEFAULT
				|| profile.getDeviceType().getType() == DeviceType.SUPPORTED_DEVICE
				|| profile.getDeviceType().getType() == DeviceType.GENERIC_BT) {
			for (int i = 0; i < devicelist.size(); i++) {
				if (devicelist
						.get(i).getSupportedDevice()
						.equals(profile.getDeviceType())) {
					isDeviceExists = true;
					break;
				}
			}
		}
		return isDeviceExists;
	}

	/**
	 * Points managed-mode profiles at a renamed playlist. The playerstate filter keeps
	 * profile-owned playlist names untouched.
	 */
	public static void updateProfileOnPlaylistChange(Context context,
			String prevPlaylistName, String playlistName) {
		ContentValues contentValue = new ContentValues();
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();
		contentValue.put("playlistname",
				playlistName);
		db.update("'table_soundprofiles'", contentValue,
				"playlistname="
						+ DatabaseUtils.sqlEscapeString(prevPlaylistName)
						+ " AND playerstate='" + PlaylistMode.MANAGED_PLAYLIST.toString() + "'",
				null);
	}

	/**
	 * For every profile stored for this device type, supported-device id and old device name,
	 * renames the device and its owned playlist. An empty cursor skips the loop, because it runs
	 * getCount() times.
	 */
	static void updateProfileOnDeviceChange(Context context,
			String prevDeviceName, SupportedDevice deviceType,
			String newDeviceName) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM table_soundprofiles WHERE deviceType='"
								+ deviceType.getType()
								+ "' AND devicename="
								+ DatabaseUtils.sqlEscapeString(prevDeviceName)
								+ " AND supportedDeviceId="
								+ deviceType.getSupportedDeviceId(), null);

		if (cursor != null) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				SoundProfileModel soundprofile = parseToSoundProfileModel(
						context, cursor, false);
				renameSoundProfilePlaylist(context, soundprofile, newDeviceName);
				cursor.moveToNext();
			}
			cursor.close();

		}
	}

	/**
	 * Writes the new device name and moves the owned playlist to newDeviceName + "_" + profile
	 * name; for example, device D2 with profile P gives D2_P. A default wired row is also stored
	 * as GENERIC_WIRED. If the playlist rename fails, the row is not updated.
	 */
	private static boolean renameSoundProfilePlaylist(Context context,
			SoundProfileModel soundProfile, String newDeviceName) {

		ContentValues contentValue = new ContentValues();
		String oldPlaylist = soundProfile.getPlaylistName();
		String newPlaylist = newDeviceName + "_"
				+ soundProfile.getProfileName();

		DBHelper dbHelper = DBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDB();
		contentValue.put("devicename", newDeviceName);
		if(soundProfile.getDeviceType().getType() == DeviceType.GENERIC_WIRED_DEFAULT){
			contentValue.put("deviceType", DeviceType.GENERIC_WIRED.name());
		}
		if (soundProfile.isPlaylistSelection()
				&& (soundProfile.getPlaylistMode() != PlaylistMode.MANAGED_PLAYLIST)) {
			if (!PlaylistHelper
					.renamePlaylist(context, oldPlaylist, newPlaylist, db)) {
				return false;
			} 
				contentValue.put("playlistname",
						newPlaylist);
			
		}

		int rowEffected = db.update("'table_soundprofiles'",
				contentValue, "_id="
						+ soundProfile.getId(), null);

		return rowEffected != -1;

	}

	/**
	 * Walks the list from getSoundProfiles, which includes the temporary entry at index 0, and
	 * reloads each full model so that deleteProfile can see its play selection.
	 */
	public static void clearAllProfiles(Context context) {
		Logger.d(TAG, "clearAllProfiles()");
		List<MyProfileModel> savedProfiles = getSoundProfiles(context);
		if (savedProfiles != null) {
			for (int i = 0; i < savedProfiles.size(); i++) {
				SoundProfileModel soundProfile = getSoundProfileByID(context,
						savedProfiles.get(i).getId());
				SoundProfilesHelper.deleteProfile(context, soundProfile);
			}
		}
	}
	
	/**
	 * Adds a track_streamable column, defaulting to 1, to the playlist table of every profile that
	 * owns one. The table name is read from playlistname and quoted in the SQL.
	 */
	static void alterTrackTable(SQLiteDatabase db){
		Cursor cursor = db.rawQuery("SELECT * FROM table_soundprofiles", null);

		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					if (Boolean.parseBoolean(cursor.getString(cursor
							.getColumnIndex("playselection")))
							&& (PlaylistMode.valueOf(cursor.getString(cursor
									.getColumnIndex("playerstate"))) != PlaylistMode.MANAGED_PLAYLIST)) {

						String tableName = cursor.getString(cursor
								.getColumnIndex("playlistname"));

						db.execSQL("ALTER TABLE '"
								+ tableName
								+ "' ADD COLUMN track_streamable INTEGER DEFAULT 1");
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/**
	 * Callback used to tell a registered listener that the active profile has been reset.
	 */
	public interface ISoundProfile {

		public void onSoundProfileChanged();

	}
	
	/**
	 * Adds the supportedDeviceId column before the updates that fill it. Rows whose deviceType
	 * equals one of the map's keys become SUPPORTED_DEVICE with the mapped id, while other rows
	 * keep their type and id 0.
	 */
	static void migrateToVersion10(SQLiteDatabase db){
	
		db.execSQL("ALTER TABLE 'table_soundprofiles' ADD COLUMN supportedDeviceId INTEGER DEFAULT 0");
		String deviceType = DeviceType.SUPPORTED_DEVICE.name();
		HashMap<String, Integer> deviceTypeMap = new HashMap<String, Integer>();
		deviceTypeMap.put("MOMENTUM_WIRED_IN_EAR", 1);
		deviceTypeMap.put("MOMENTUM_WIRED_ON_EAR", 2);
		deviceTypeMap.put("MOMENTUM_BT_ON_EAR", 3);
		deviceTypeMap.put("MOMENTUM_WIRED", 4);
		deviceTypeMap.put("MOMENTUM_BT", 5);
		deviceTypeMap.put("EVEREST", 6);
		for (Map.Entry<String, Integer> entry : deviceTypeMap.entrySet())
		{
		    ContentValues values = new ContentValues();
		    values.put("supportedDeviceId", entry.getValue());
		    values.put("deviceType", deviceType);
		    db.updateWithOnConflict("table_soundprofiles", values, "deviceType='"+entry.getKey()+"'", null, SQLiteDatabase.CONFLICT_REPLACE);
		}
		
		ContentValues values = new ContentValues();
		// Rewrites rows stored under one literal device name to a shorter literal name.
		values.put("devicename", "PXC 550");
		db.updateWithOnConflict("table_soundprofiles", values, "devicename='PXC 550 Wireless'", null, SQLiteDatabase.CONFLICT_REPLACE);
		
	}

}
