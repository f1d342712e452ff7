/*
 * Creates and migrates the app's SQLite schema through the platform open-helper callbacks. A first
 * open runs onCreate, which issues every CREATE statement from DatabaseConstants and then seeds
 * default rows. A later open with a higher version runs onUpgrade's migration steps instead. The
 * stored Context is handed to each seeding and migration helper.
 */
package com.lordetro.captune.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper class
 * 
 */
public class AppSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "AppSQLiteOpenHelper";
	private Context mContext;

	public AppSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// create table for EQ
		sqLiteDatabase
				.execSQL(DatabaseConstants.Presets14Band.SQL_CREATE_DEFAULT_PRESET_ENTRIES);

		// create Playlist table
		sqLiteDatabase.execSQL(DatabaseConstants.PlayList.createTable());
		sqLiteDatabase.execSQL(DatabaseConstants.Tracks.createTable());
		sqLiteDatabase.execSQL(DatabaseConstants.TrackStats.createTable());
		sqLiteDatabase.execSQL(DatabaseConstants.TrackPlaylist.createTable());
		sqLiteDatabase
				.execSQL(DatabaseConstants.Devices.SQL_CREATE_DEVICE_ENTRIES);
		sqLiteDatabase
				.execSQL(DatabaseConstants.SoundProfiles.SQL_CREATE_SOUND_PROFILES_ENTRIES);

		// Seeding starts only after all seven tables above have been created.
		PresetHelper.createDefaultPresets(mContext, sqLiteDatabase, false);
		DeviceHelper.createDefaultDevice(mContext, sqLiteDatabase);
		SoundProfilesHelper
				.createDefaultSoundProfile(mContext, sqLiteDatabase);
		PlaylistHelper.createGeneratedPlaylists(mContext, sqLiteDatabase);
	}

	/**
	 * The checks are separate ifs rather than else-ifs, so every step above the stored version
	 * runs, oldest first; e.g. oldVersion 7 runs the <8, <10 and <11 blocks.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		// Runs on every upgrade, whatever oldVersion is, before any versioned step.
		PresetHelper.updateDefaultPresets(mContext, sqLiteDatabase);
		if (oldVersion < 4) {
			PresetHelper.alterPresetTable(sqLiteDatabase);
		}
		if (oldVersion < 5) {
			PlaylistHelper.alterTrackTables(sqLiteDatabase);
			SoundProfilesHelper.alterTrackTable(sqLiteDatabase);
		}
		if (oldVersion < 8) {
			PlaylistHelper.migrateToVersion7(mContext, sqLiteDatabase);
		}
		if (oldVersion < 10) {
			sqLiteDatabase
					.execSQL(DatabaseConstants.SupportedDeviceTable.SQL_DROP_SUPPORTED_DEVICE_ENTRIES);
			DeviceHelper.migrateToVersion10(mContext, sqLiteDatabase);
			SoundProfilesHelper.migrateToVersion10(sqLiteDatabase);
		}
		if (oldVersion < 11) {
			PlaylistHelper.alterStatsTablesByAddingCurrentPlayTime(sqLiteDatabase);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase sqLiteDatabase) {
	}

}
