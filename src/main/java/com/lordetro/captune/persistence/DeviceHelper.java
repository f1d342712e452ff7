package com.lordetro.captune.persistence;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.widget.Toast;

import com.lordetro.captune.CapTune;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.model.SoundSettings;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.device.DeviceObserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

/**
 * Helper class for database operations related to devices
 */
public class DeviceHelper {
	
    private static final String TAG = "DeviceHelper";
	
    /**
	 *List of Sennheiser Bluetooth MAC address initials
	 */
	private static final String[] SENNHEISER_BT_MAC_ADDRESS_PREFIX_LIST = new String[] {"00:1B:66", "D0:9C:30", "00:02:5B", "00:16:94"};
		
	/**
	 * Inserts the internal speaker as default device if it is not in the devices table yet
	 * 
	 * @param sqlDatabase
	 * 		instance of SQLiteDatabase
	 */
	
	static void createDefaultDevice(Context context, SQLiteDatabase sqlDatabase) {
	    Logger.d(TAG, "createDefaultDevice()");
		String settings;
		String deviceSettings;
		Cursor cursor = sqlDatabase.query("table_devices", null, "type" + "=" + "'"
				+ DeviceType.INTERNAL_SPEAKER.toString() + "'", null, null, null, null);

		// Inserts only when no INTERNAL_SPEAKER row exists, so repeated calls add at most one.
		if (cursor != null && cursor.getCount() == 0) {
			// Add default/internal speaker
			settings = getDefaultSoundSetting(SupportedDevice.createDeviceType(DeviceType.INTERNAL_SPEAKER));
			deviceSettings = getDefaultDeviceSetting(SupportedDevice.createDeviceType(DeviceType.INTERNAL_SPEAKER));

			ContentValues cv = new ContentValues();
			cv.put("entryid", "0");
			cv.put("name", context.getResources().getString(R.string.device_internal_speaker));
			cv.put("type", DeviceType.INTERNAL_SPEAKER.name());
			cv.put("supportedDeviceId", 0);
			cv.put("address", "");
			cv.put("settings", settings);
			cv.put("deviceSettings", deviceSettings);
			cv.put("momentumOrder", "-1");
			cv.put("genericOrder", "-1");
			cv.put("device_themeid", 0);
			cv.put("subtitle", "");
			sqlDatabase.insert("table_devices", null, cv);
		
		}
		
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Migration. It first adds supportedDeviceId with default 0, then folds the old per-model type
	 * names into SUPPORTED_DEVICE plus a numeric id. The column must exist before the updates
	 * below write it.
	 */
	static void migrateToVersion10(Context context, SQLiteDatabase sqlDatabase) {		
		sqlDatabase.execSQL("ALTER TABLE 'table_devices' ADD COLUMN supportedDeviceId INTEGER DEFAULT 0");

		String type = DeviceType.SUPPORTED_DEVICE.name();
		Map<String,Integer> deviceTypeMap = new HashMap<String,Integer>();
		deviceTypeMap.put( "MOMENTUM_WIRED_IN_EAR",     1);
		deviceTypeMap.put( "MOMENTUM_WIRED_ON_EAR",     2);
		deviceTypeMap.put( "MOMENTUM_BT_ON_EAR",        3);
		deviceTypeMap.put( "MOMENTUM_WIRED",            4);
		deviceTypeMap.put( "MOMENTUM_BT",               5);
		deviceTypeMap.put( "EVEREST",                   6);
		
		// Each key targets different rows, so the map's iteration order has no effect.
		for (Map.Entry<String, Integer> entry : deviceTypeMap.entrySet()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("supportedDeviceId", entry.getValue());
			contentValues.put("type", type);
			sqlDatabase.updateWithOnConflict("table_devices", contentValues, "type" + "=" + "'"+entry.getKey()+"'", null, SQLiteDatabase.CONFLICT_REPLACE);
		}
		
		// Renames stored rows carrying the older device name to the current one.
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", "PXC 550");
        sqlDatabase.updateWithOnConflict("table_devices", contentValues, "name" + "='PXC 550 Wireless'", null, SQLiteDatabase.CONFLICT_REPLACE);

		// update PreviousDevice
		SharedPreferences settings = context.getSharedPreferences("PreviousDevice", Context.MODE_PRIVATE);
		// Preferences still holding an old type name are rewritten with SUPPORTED_DEVICE and the
		// mapped id, keeping the selected name. The GENERIC_WIRED default is not in the map, so
		// empty preferences are left alone.
		String typeStr = settings.getString("WiredDeviceType", DeviceType.GENERIC_WIRED.name());
		if (typeStr != null && deviceTypeMap.containsKey(typeStr)) {
			int supportedDeviceId  = deviceTypeMap.get(typeStr);
            setCurrentDeviceNameToPreference(context, getPreviousDeviceNameFromPreference(context), SupportedDevice.createDeviceById(supportedDeviceId));
		}
    }
	
	
	/**
	 * Inserts device in "Devices" table
	 * @param context
	 * @param cv
	 * @return true if the row was inserted
	 */
	private static boolean insertDevice(Context context, ContentValues cv) {
		SQLiteDatabase database = DBHelper.getInstance(context).getWritableDB();
		// SQLiteDatabase.insert reports errors by returning -1 rather than throwing.
		long result = database.insert("table_devices", null, cv);
		if (result == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Retrieves all devices of given type
	 * @param context
	 * @param deviceType type of the devices to be searched
	 * @return Cursor object containing all queried results
	 */
	private static Cursor queryDevicesForGivenDeviceType(Context context, SupportedDevice deviceType) {
	    Logger.d(TAG, "queryDevicesForGivenDeviceType()");
		SQLiteDatabase sqlDatabase = DBHelper.getInstance(context).getReadableDB();
		// supportedDeviceId is compared as quoted text. SQLite converts it to a number for the
		// INTEGER column. The caller must close the returned cursor.
		Cursor cursor = sqlDatabase.query("table_devices", 
									null, 
									"type" + "=" + "'" + deviceType.getType().name()+"' AND " + "supportedDeviceId" + "='"+ deviceType.getSupportedDeviceId()+"'", 
									null,
									null, 
									null, 
									null);
		
		return cursor;
		
	}
	
	/**
	 * Retrieves all devices from db
	 * 
	 * @param context
	 * @return Cursor object containing all queried results
	 */
	private static Cursor queryAllDevices(Context context) {
	    Logger.d(TAG, "queryAllDevices()");
		SQLiteDatabase sqlDatabase = DBHelper.getInstance(context).getReadableDB();	
		Cursor cursor = sqlDatabase.query("table_devices", 
				null, 
				null, 
				null,
				null, 
				null, 
				"entryid");
		
		return cursor;
		
	}
	
	
	/**
	 * removes device from db
	 * 
	 * @param context
	 * @param name
	 * @param address
	 * @param deviceType
	 */
	public static void removeDevice(Context context, String name, String address, SupportedDevice deviceType) {		
	    Logger.d(TAG, "removeDevice()");
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();	
		sqlDb.delete("table_devices",  
				getWhereClause(name, deviceType, address, false),
				null);
	}

	/**
	 * renames a device
	 * 
	 * @param context
	 * @param value
	 * @param oldValue
	 * @param deviceType
	 * @param address
	 * @return false if the update failed
	 */
	public static boolean renameDevice(Context context, String value,String oldValue,SupportedDevice deviceType,String address){
	    Logger.d(TAG, "renameDevice()");
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();
		ContentValues values = new ContentValues();
		values.put("name", value);
		// Renaming the default wired entry turns it into a named GENERIC_WIRED device. The filter
		// still uses the old type, so it finds the row.
		if(deviceType.getType() == DeviceType.GENERIC_WIRED_DEFAULT) {
		    values.put("type", DeviceType.GENERIC_WIRED.name());
		}
		
		long noOfAffectedRows = sqlDb.updateWithOnConflict("'table_devices'", 
						values,
						getWhereClause(oldValue, deviceType, address, false),
						null,
						SQLiteDatabase.CONFLICT_FAIL);
		
		// Zero matched rows still count as success, and preferences and profiles are then updated
		// with the new name.
		if(noOfAffectedRows == -1) {
			return false;
		}
		updateOnDeviceRename(context, oldValue, value);
		SoundProfilesHelper.updateProfileOnDeviceChange(context, oldValue, deviceType, value);
		return true;
	}
	
	/**
	 * Updates the "settings" column of the given device
	 * 
	 * @param context
	 * @param deviceName
	 * @param deviceType
	 * @param address
	 * @param deviceSetting
	 * 			sound settings string to store
	 * @return false
	 * 		if the update failed.
	 */
	private static boolean setDeviceSoundSettings(Context context, String deviceName, SupportedDevice deviceType, String address, String deviceSetting) {
        Logger.d(TAG, "setDeviceSoundSettings()");
		String whereClause = getWhereClause(deviceName, deviceType, address, false);
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();

		ContentValues values = new ContentValues();
		values.put("settings", deviceSetting);
	
		long result = sqlDb.updateWithOnConflict("'table_devices'", 
					values,
					whereClause,
					null,
					SQLiteDatabase.CONFLICT_FAIL);
		
		if(result == -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Updates the "deviceSettings" column and the theme id of the given device
	 * 
	 * @param context
	 * @param deviceName
	 * @param deviceType
	 * @param address
	 * @param deviceSetting
	 * 			device settings string to store
	 * @return false
	 * 		if the update failed.
	 */
	private static boolean setDeviceSettings(Context context, String deviceName, SupportedDevice deviceType, String address, String deviceSetting) {
	    Logger.d(TAG, "setDeviceSettings()");
		String whereClause = getWhereClause(deviceName, deviceType, address, false);
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();

		ContentValues values = new ContentValues();
		values.put("deviceSettings", deviceSetting);
		
		// save the theme id also for identifying the themes unlocked by user
        values.put("device_themeid", AppThemeUtils.getActivatedThemeId(context));
	
		long result = sqlDb.updateWithOnConflict("'table_devices'", 
					values,
					whereClause,
					null,
					SQLiteDatabase.CONFLICT_FAIL);
		
		if(result == -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * gets sound settings from db
	 * 
	 * @param context
	 * @param deviceName
	 * @param deviceType
	 * @param address
	 * @return sound settings related to device from db
	 */
	private static String getDeviceSoundSettings(Context context, String deviceName, SupportedDevice deviceType, String address) {
	    Logger.d(TAG, "getDeviceSoundSettings()");
		String deviceSoundSettings = null;
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();
	
		Cursor cursor = sqlDb.query("table_devices", null,
				getWhereClause(deviceName, deviceType, address, false), null,
				null, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// If several rows match, the value from the last one is kept.
			do {
				deviceSoundSettings = cursor.getString(cursor.getColumnIndexOrThrow("settings"));

			} while (cursor.moveToNext());			
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return deviceSoundSettings;
	}
	
	/**
	 * gets device settings from db
	 * 
	 * @param context
	 * @param deviceName
	 * @param deviceType
	 * @param address
	 * @return device settings related to device from db
	 */
	private static String getDeviceSettings(Context context, String deviceName, SupportedDevice deviceType, String address) {
	    Logger.d(TAG, "getDeviceSettings()");
		String deviceSettings = null;
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();
	
		Cursor cursor = sqlDb.query("table_devices", 
				null, 
				getWhereClause(deviceName, deviceType, address, false), 
				null,
				null, 
				null, 
				null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				deviceSettings = cursor.getString(cursor.getColumnIndexOrThrow("deviceSettings"));

			} while (cursor.moveToNext());			
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return deviceSettings;
	}
		
	/**
	 * Function to check if device exists in device table 
	 * @param context
	 * @param name
	 * @param deviceType
	 * @param address
	 * @return true if device exist
	 */
	public static boolean isDeviceExistInDB(Context context, String name, SupportedDevice deviceType, String address){
	    Logger.d(TAG, "isDeviceExistInDB()");
		boolean exist = false;
		if(address == null) {
			address = "";
		}
		SQLiteDatabase database = DBHelper.getInstance(context).getReadableDB();
		
		String query = "SELECT * FROM table_devices" + getWhereClause(name, deviceType, address, true);
	
		Cursor cursor = database.rawQuery(query, null);
		if(cursor != null) {
			if (cursor.getCount() > 0) {
				exist = true;
			}
			cursor.close();
		}
		return exist;
	}
	
	/**
	 * Function to check if device with the same name exists in device table
	 * @param context
	 * @param name
	 * @return true if device with the specified name exist
	 */
	public static boolean isDeviceNameExistInDB(Context context, String name) {
	    Logger.d(TAG, "isDeviceNameExist()");
		boolean isPresent = false;
		SQLiteDatabase sqlDB = DBHelper.getInstance(context).getReadableDB();
		
		String whereClause =  " WHERE " + "name" + "=" + DatabaseUtils.sqlEscapeString(name);
		String query = "SELECT * FROM table_devices" + whereClause;
	
		Cursor cursor = sqlDB.rawQuery(query, null);
		if(cursor != null) {
			if (cursor.getCount() > 0) {
				isPresent = true;
			}
			cursor.close();
		}
		return isPresent;
	}
	
	/**
	 * Retrieves information related to given device
	 * 
	 * @param context
	 * @param name
	 * @param deviceType
	 * @param address
	 * @return DeviceSelectionModel parsed from the first matching row,
	 *         null if no device matches
	 */
	public static DeviceSelectionModel getDeviceByNameTypeAndAddress(Context context, String name, SupportedDevice deviceType, String address) {
        Logger.d(TAG, "DeviceSelectionModel()");
		if(address == null) {
			address = "";
		}
		SQLiteDatabase sqlDatabase = DBHelper.getInstance(context).getReadableDB();
		String query = "SELECT * FROM table_devices" + getWhereClause(name, deviceType, address, true);
	
		Cursor cursor = sqlDatabase.rawQuery(query, null);
		DeviceSelectionModel model = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				model = parseToDeviceModel(context, cursor);
			}
			cursor.close();
		}
		return model;		
	}
	
	/**
	 * Checks if the Bluetooth device is currently connected
	 * @param address
	 * @return true if the last connected device has the given address
	 */
	public static boolean isBTDeviceConnected(String address) {
	    Logger.d(TAG, "isBTDeviceConnected()");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			return false;
		}
		
		String connectedDevice;
		ArrayList<BluetoothDevice> btDeviceList = CapTune.getConnectedBtDevice();
		// Only the last device in the list is compared.
		if (btDeviceList.size() > 0) {
			connectedDevice = "";
			for (int i = 0; i < btDeviceList.size(); i++) {
				connectedDevice = btDeviceList.get(i).getAddress();
			}
		} else {
			return false;
		}
		
		if (BluetoothAdapter.checkBluetoothAddress(address)) {
			if (connectedDevice.equalsIgnoreCase(address)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Connect to the Bluetooth device
	 * @param address
	 */
	public static void connectBTdevice(String address) {		
	    Logger.d(TAG, "connectBTdevice()");
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Checked first because getRemoteDevice throws IllegalArgumentException on a malformed
		// address.
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return;	
		} 
		BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(address);
		if (isBTDeviceConnected(address)) {
			return;	 
		}
		if(CapTune.getA2dpProxy() != null && CapTune.getA2dpProxy().getConnectionState(btDevice) == BluetoothA2dp.STATE_CONNECTED) {
			return;	
		}
		try {
            if(CapTune.getA2dpProxy() != null) {
                // connect is not public API on BluetoothA2dp, so it is reached by reflection.
                // Failures are only printed, and the caller gets no result.
                Method method = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
                method.invoke(CapTune.getA2dpProxy(), btDevice);
            }
		} catch (NoSuchMethodException ne) {
			ne.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Disconnects from currently connected Bluetooth device
	 */
	public static void disconnectBTdevice() {
	    Logger.d(TAG, "disconnectBTdevice()");
		String address = null;
		ArrayList<BluetoothDevice> btDeviceList = CapTune.getConnectedBtDevice();
		if (btDeviceList.size() <= 0) {
			return;
		} else {
			// The last device in the list is the one disconnected.
			for (int i = 0; i < btDeviceList.size(); i++) {
				address = btDeviceList.get(i).getAddress();
			}
		}
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice currentDevice = adapter.getRemoteDevice(address);
		try {
			if(CapTune.getA2dpProxy() != null) {
				// A2DP is dropped before the headset profile. If the A2DP call throws, the headset
				// call is skipped. Both run only when an A2DP proxy exists.
				Method bluetoothA2DPDisconnect = BluetoothA2dp.class.getDeclaredMethod("disconnect", BluetoothDevice.class);		    
                bluetoothA2DPDisconnect.invoke(CapTune.getA2dpProxy(), currentDevice);

				Method bluetoothHEADSETDisconnect = BluetoothHeadset.class.getDeclaredMethod("disconnect", BluetoothDevice.class);
	            bluetoothHEADSETDisconnect.invoke(CapTune.getHeadsetProxy(), currentDevice);

			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * generates default sound setting string for a device
	 * 
	 * @param deviceType
	 * @return default sound setting string
	 */
	public static String getDefaultSoundSetting(SupportedDevice deviceType) {
        // Default sound setting string. It holds the preset name, 14 gains, bass state and level,
        // treble state and level, then the equalizer and effects flags. For a non-DLNA device the
        // result is "Neutral," followed by "0.0," fourteen times, then
        // "false,50,false,50,true,false". saveCurrentDeviceContext writes the same fields in the
        // same order, so the position of each field must stay in step with it.
        Logger.d(TAG, "getDefaultSoundSetting()");
		String defSoundSetting = "";
		String defNodeValue = "";
		defNodeValue = defNodeValue.concat("Neutral").concat(",");
		for (int index = 0; index < 14; index++) {
			defNodeValue = defNodeValue.concat(Float.toString(0.0f));
			defNodeValue = defNodeValue.concat(",");
		}

		defSoundSetting = defNodeValue.concat(Boolean.toString(false));
		defSoundSetting = defSoundSetting.concat(",").concat(Integer.toString(50));

		defSoundSetting = defSoundSetting.concat(",").
					concat(Boolean.toString(false));
		defSoundSetting = defSoundSetting.concat(",").
					concat(Integer.toString(50));
				
		defSoundSetting = defSoundSetting.concat(",");
		// DLNA renderers get false in this slot, the same value saveCurrentDeviceContext writes
		// for them.
		if(deviceType.getType() == DeviceType.DLNA_RENDERER) {
		    defSoundSetting = defSoundSetting.concat(Boolean.toString(false));
		}
		else {
		    defSoundSetting = defSoundSetting.concat(Boolean.toString(true));
		}
		defSoundSetting = defSoundSetting.concat(",");
		defSoundSetting = defSoundSetting.concat(Boolean.toString(false));
			
		return defSoundSetting;
	}
	
	/**
	 * generates default device setting string for a device
	 * 
	 * @param deviceType
	 * @return default device setting string
	 */
	public static String getDefaultDeviceSetting(SupportedDevice deviceType) {
        Logger.d(TAG, "getDefaultDeviceSetting()");
		String defDeviceSetting = "";		
		
		// For a kind that is not SUPPORTED_DEVICE and where isEverestDevice() is false this gives
		// "virtualizerState,false;virtualizerValue,-1;noiseguardState,false;noiseguardValue,-1".
		// Devices saved later through saveCurrentDeviceContext keep only the virtualizer pairs.
		defDeviceSetting = getVirtualizerString(deviceType, false, 50);
		defDeviceSetting = defDeviceSetting.concat("noiseguardState").concat(",").concat(
						Boolean.toString(false));
		defDeviceSetting = defDeviceSetting.concat(";").concat("noiseguardValue").concat(",");		
		
		if(deviceType.isEverestDevice()) {
			defDeviceSetting = defDeviceSetting.concat(Integer.toString(0));
		}
		else {
			defDeviceSetting = defDeviceSetting.concat(Integer.toString(-1));
		}
		
		return defDeviceSetting;
	}
	
	/**
	 * sets active device.
	 * 
	 */
	public static void setActiveDevice(Context context) {
        setActiveDevice(context, true);
    }
	
	public static void setActiveDevice(Context context, boolean saveContext) {
        // Syncs the rows for the default wired entry and the connected Bluetooth device first, so
        // the routing methods below find their rows in the table.
        Logger.d(TAG, "setActiveDeviceOnInit()");

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		/**
		 * Adding the default wired audio device back to DB & device selection list if it was removed
		 */
		initDefaultWiredDevice(context);
				
		/**
		 * Adding a newly connected BT device to the DB & device selection list
		 */
		addConnectedBTDevices(context);
		
		Logger.d(TAG, " audioManager.isBluetoothA2dpOn() : "+ audioManager.isBluetoothA2dpOn());
		Logger.d(TAG, " BluetoothHeadset.STATE_CONNECTED : "+ DeviceObserver.getInstance().getBtHeadsetState());
        
		// A connected Bluetooth headset normally wins. On phones flagged by
		// AppUtils.isSamsungPhone(), a plugged wired headset wins over it.
		if (DeviceObserver.getInstance().getBtHeadsetState() == BluetoothHeadset.STATE_CONNECTED) {
			if(!AppUtils.isSamsungPhone()) {
				routeAudioToconnectedBtdevice(context, saveContext);
			} else{
				if(!DeviceObserver.getInstance().getHeadsetPluggedState()) {
					routeAudioToconnectedBtdevice(context, saveContext);
				} else {
					routeToPrevWiredDevice(context, saveContext);	
				}
			}
		} else if(DeviceObserver.getInstance().getHeadsetPluggedState()) {
			routeToPrevWiredDevice(context, saveContext);
		} else {
            // keep a selected DLNA renderer, otherwise fall back to the internal speaker
            if(DeviceObserver.getInstance().getSupportedDevice().getType() != DeviceType.DLNA_RENDERER){
                // With neither Bluetooth nor wired output present, a selected DLNA renderer is
                // kept and anything else falls back to the internal speaker.
                routeToInternalSpeaker(context, saveContext);
            }
		}
	}	
	
	/**
	 * @param btAddress
	 * @return true if the address starts with a known Sennheiser prefix
	 */
	private static boolean isSennheiserBT(String btAddress) {
		// Uses contains rather than startsWith, so a listed prefix anywhere in the address counts.
		for(String prefix : SENNHEISER_BT_MAC_ADDRESS_PREFIX_LIST) { 
		    if (btAddress.contains(prefix)) {
		    	return true; 
		    }	
		} 
		return false;
	}
	
	/**
	 * Sets selected renderer to be used for DLNA streaming
	 * @param model
	 * @param context
	 */
	private static void setSelectedDLNARenderer(DeviceSelectionModel model, Context context) { 
		List<Device> dMRDeviceList = AllShareProxy.getInstance(context).getDMRDeviceList();
		// UDNs compare case-insensitively. When several renderers match, the last one selected
		// stays.
		for (int i = 0; i < dMRDeviceList.size(); i++) { 
			if(dMRDeviceList.get(i).getUDN().equalsIgnoreCase(model.getBdAddress())) {
				AllShareProxy.getInstance(context).setDMRSelectedDevice(dMRDeviceList.get(i));	
			}
		}	
	}
	
	/**
	 * addGenericWiredHeadsetToDB method adds generic wired headset to table.
	 * 
	 * @param context
	 * @param name
	 * @param isDefaultName
	 * @return boolean
	 */
	public static boolean addGenericWiredHeadsetToDB(Context context, String name, boolean isDefaultName) {
        Logger.d(TAG, "addGenericWiredHeadsetToDB()");
		DeviceType type;
		if(isDefaultName) {
		    type = DeviceType.GENERIC_WIRED_DEFAULT;
		}
		else {
		    type = DeviceType.GENERIC_WIRED;
		}
		
		SupportedDevice deviceType = new SupportedDevice(type);
		SupportedDevice defaultDeviceType = new SupportedDevice(DeviceType.GENERIC_WIRED_DEFAULT);
		SupportedDevice genericDeviceType = new SupportedDevice(DeviceType.GENERIC_WIRED);
		// For the default kind a match on type alone is enough, so a second default entry is never
		// added, whatever its name.
		if (isDeviceExistInDB(context, name, deviceType, null)) {
			return false;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("entryid", "0");
		cv.put("name", name);
		cv.put("type", type.name());
		cv.put("supportedDeviceId", 0);
		cv.put("address", "");
		cv.put("settings", getDefaultSoundSetting(genericDeviceType));
		cv.put("deviceSettings", getDefaultDeviceSetting(defaultDeviceType));
		cv.put("momentumOrder", "-1");
		cv.put("genericOrder", "-1");
		cv.put("subtitle", "");
		cv.put("device_themeid", 0);
		return insertDevice(context, cv);
	}
	
	/**
	 * saveDeviceOrderInDB method saves the device order in db.
	 * 
	 * @param context
	 * @param deviceToBeAdded
	 * @param deviceOrderToStore
	 * @return boolean
	 */
	public static boolean saveDeviceOrderInDB(Context context, DeviceSelectionModel deviceToBeAdded, String deviceOrderToStore) {
        Logger.d(TAG, "saveDeviceOrderInDB()");
		String whereClause = getWhereClause(deviceToBeAdded.getName(), deviceToBeAdded.getSupportedDevice(), deviceToBeAdded.getBdAddress(), false);
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();

		ContentValues values = new ContentValues();
		values.put("entryid", deviceOrderToStore);
	
		long result = sqlDb.updateWithOnConflict("'table_devices'", 
					values,
					whereClause,
					null,
					SQLiteDatabase.CONFLICT_FAIL);
		
		if(result == -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * method to update theme id of current device
	 * @param context
	 * @param themeId
	 */
	public static void updateCurrentDeviceTheme(Context context, int themeId){
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();
		
		String whereClause = getWhereClause(DeviceObserver.getInstance().getDeviceName(), 
				DeviceObserver.getInstance().getSupportedDevice(), 
				DeviceObserver.getInstance().getBtHeadsetAddress(), false);

		ContentValues values = new ContentValues();
		values.put("device_themeid", themeId);
				
		 sqlDb.updateWithOnConflict("'table_devices'", 
				values,
				whereClause,
				null,
				SQLiteDatabase.CONFLICT_FAIL);	
	}

	/**
	 * saves current device context to db
	 * 
	 * @param context
	 */
	public static void saveCurrentDeviceContext(Context context, boolean updatePrefs) {
        // Serialises the current preset and device settings and stores them on the row of the
        // device DeviceObserver currently holds. It must therefore run before the observer is
        // switched to another device.
        Logger.d(TAG, "saveCurrentDeviceContext()");
		String nodeValues = "";
		String deviceSettings;
		String soundSetting;

		// Brings the nodes up to date before the gains are read, so the stored gains match the
		// preset.
		SoundSettingsController.updateNodesForManualPreset(context);
		
		float[] gainValue = SoundSettingsController.getGainValuesForCurrentPreset(context);

		SoundSettings soundSettingObj = SoundSettingsController.getSoundSettings();
		
		/**
		 * Update Wired device name to preference if apt. flag is true
		 */
		if(updatePrefs) {
			// When updatePrefs is true, a wired device's name is written to preferences even when
			// it is null. In that case nothing is saved to the table, because there is no row to
			// match.
			SupportedDevice supportedDevice = DeviceObserver.getInstance().getSupportedDevice();
			if(supportedDevice.isWiredDevice()) {
				String deviceName = DeviceObserver.getInstance().getDeviceName();
				setCurrentDeviceNameToPreference(context, deviceName, supportedDevice);
				// without a device name there is nothing to store the settings for
	            if (deviceName == null)
	                return;
			}
		}
		
		SupportedDevice deviceType = DeviceObserver.getInstance().getSupportedDevice(); 
		nodeValues = nodeValues.concat(soundSettingObj.getCurrentPreset()).concat(",");

		// gainValue must hold at least 14 entries, one per field of the default layout.
		for (int index = 0; index < 14; index++) {
			  nodeValues = nodeValues.concat(Float.toString(gainValue[index]));
			  nodeValues = nodeValues.concat(",");
		}

		String bassBoostState = Boolean.toString(soundSettingObj.isBassBoostState());

		soundSetting = nodeValues.concat(bassBoostState);
		Integer bassBoostLevel = soundSettingObj.getBassBoostLevel();
		soundSetting = soundSetting.concat(",").concat(Integer.toString(bassBoostLevel));
		
		String trebleBoostState = Boolean.toString(soundSettingObj.isTrebleBoostState());
		soundSetting = soundSetting.concat(",").concat(trebleBoostState);
		
		Integer trebleBoostLevel = soundSettingObj.getTrebleBoostLevel();
		soundSetting = soundSetting.concat(",").concat(Integer.toString(trebleBoostLevel));
		
		soundSetting = soundSetting.concat(",");
		if(deviceType.getType() == DeviceType.DLNA_RENDERER) {
		    soundSetting = soundSetting.concat(Boolean.toString(false));
		}
		else {
		    soundSetting = soundSetting.concat(Boolean.toString(soundSettingObj.isEqualizer()));
		}
		
		soundSetting = soundSetting.concat(",");
		if(deviceType.getType() == DeviceType.DLNA_RENDERER) {
		    soundSetting = soundSetting.concat(Boolean.toString(false));
		}
		else {
		    soundSetting = soundSetting.concat(Boolean.toString(soundSettingObj.isEffects()));
		}
		
		// Saved settings extend the default layout with a "Nodes" marker followed by the node
		// string. Default rows do not have this section.
		soundSetting = soundSetting.concat(",").concat("Nodes").concat(",").concat(
							SoundSettingsController.prepareNodesStringForCurrentPreset());
		
		setDeviceSoundSettings(context, DeviceObserver.getInstance().getDeviceName(), DeviceObserver.getInstance().getSupportedDevice(),
				DeviceObserver.getInstance().getBtHeadsetAddress(), soundSetting);
		
		boolean virtualizerState = soundSettingObj.isVirtualizerState();
		int virtualizerValue = soundSettingObj.getVirtualizerSpeakerDistance();
			
		deviceSettings = getVirtualizerString(deviceType, virtualizerState, virtualizerValue);
		
		setDeviceSettings(context, DeviceObserver.getInstance().getDeviceName(), DeviceObserver.getInstance().getSupportedDevice(),
				DeviceObserver.getInstance().getBtHeadsetAddress(), deviceSettings);
	}

	/**
	 * updateDeviceSelectionOrderInDB method is used to update the order of the
	 * given device name in database.
	 * 
	 * @param context
	 * @param newValue
	 * @param deviceType
	 * @param counter
	 * @return false if the device type has no order column or the update failed
	 */
	public static boolean updateDeviceSelectionOrderInDB(Context context, String newValue, SupportedDevice deviceType, int counter) {
        Logger.d(TAG, "updateDeviceSelectionOrderInDB()");
		SQLiteDatabase sqlDB = DBHelper.getInstance(context).getWritableDB();

		ContentValues values = new ContentValues();
		
		
		String columnToBeChanged;
	
		// Generic wired kinds keep their position in momentumOrder, and wired devices where
		// isMomentumDevice() is true keep it in genericOrder. updateDeviceSelectionOrder,
		// updateOnWiredDeviceDeleted and getLatestDevice repeat this mapping, and all four must
		// agree.
		if (deviceType.getType() == DeviceType.GENERIC_WIRED
				|| deviceType.getType() == DeviceType.GENERIC_WIRED_DEFAULT) {
			columnToBeChanged = "momentumOrder";

		} else if (deviceType.isWiredDevice()
				&& deviceType.isMomentumDevice()) {
			columnToBeChanged = "genericOrder";
		} else {
			return false;
		}
		
		values.put(columnToBeChanged, counter);
		
		// Matches by name only, so every row with that exact name gets the new order. A result of
		// 0 affected rows is still reported as success.
		long result = sqlDB.updateWithOnConflict("'table_devices'", 
				values,
				"name"+"="+DatabaseUtils.sqlEscapeString(newValue),
				null,
				SQLiteDatabase.CONFLICT_FAIL);

		if (result == -1) {
			return false;
		}
		return true;
	}

	/**
	 * getCurrentCount gives the current counting of the device.
	 * 
	 * @param context
	 * @param deviceType
	 * @return int
	 */
	public static int getCurrentCount(Context context, SupportedDevice deviceType) {
        Logger.d(TAG, "getCurrentCount()");
		ArrayList<DeviceSelectionModel> devices = new ArrayList<DeviceSelectionModel>();
		if (deviceType.getType() == DeviceType.GENERIC_WIRED) {
			devices.addAll(getDevicesByType(context, deviceType));
		} else if (deviceType.isWiredDevice()
				&& deviceType.isMomentumDevice()) {
			devices.addAll(getDevicesByType(context, deviceType));
		}
		return devices.size();
	}
	
	/**
	 * updateDeviceSelectionOrder method moves the given device to the last
	 * order position and decrements the order of the other devices of that type
	 * 
	 * @param context
	 * @param deviceToBeAdded
	 * @param deviceType
	 * @return false if the device was not found or is already last
	 */
	public static boolean updateDeviceSelectionOrder(Context context,
			String deviceToBeAdded, SupportedDevice deviceType) {
        // Moves the named device to the last position, which equals the current count, and shifts
        // the other devices of that type down by one. With orders A=1, B=2, C=3, moving A gives
        // A=3, B=1, C=2. Only kinds that have an order column may be passed, since otherwise the
        // column name stays empty and the column lookup throws.
        Logger.d(TAG, "updateDeviceSelectionOrder()");
		String columnToBeChanged = "";
		if (deviceType.getType() == DeviceType.GENERIC_WIRED
				|| deviceType.getType() == DeviceType.GENERIC_WIRED_DEFAULT) {
			columnToBeChanged = "momentumOrder";

		} else if (deviceType.isWiredDevice()
				&& deviceType.isMomentumDevice()) {
			columnToBeChanged = "genericOrder";
		}

		SQLiteDatabase sqlDatabase = DBHelper.getInstance(context).getWritableDB();
		Cursor cursor = sqlDatabase.query("table_devices", null, 
				"name" + "=" + DatabaseUtils.sqlEscapeString(deviceToBeAdded), 
				null, null, null, null);
		if(cursor == null){
			return false;
		}
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		} else{
			cursor.close();
			return false;
		}
		
		// The order columns hold integer text; anything else makes parseInt throw.
		int lastEntry = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(columnToBeChanged)));
		cursor.close();
		int targetEntry = getCurrentCount(context, deviceType);
		
		// A device already at the last position needs no reshuffle, and the caller sees false.
		if(lastEntry == targetEntry)
			return false;
		
		cursor = queryDevicesForGivenDeviceType(context, deviceType);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do { 
					if(cursor.getString(cursor.getColumnIndexOrThrow("name")).equalsIgnoreCase(deviceToBeAdded)) {
						updateDeviceSelectionOrderInDB(context,
								deviceToBeAdded, deviceType, getCurrentCount(context, deviceType));
					}
					else {
						int item = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(columnToBeChanged)));
						// Rows already at 1 or below, including never-ordered rows at -1, keep
						// their value.
						if(item > lastEntry && item > 1) {
							String valueForMomentum = cursor.getString(cursor.getColumnIndexOrThrow("name"));
							int decrementedOrder = item - 1;
							updateDeviceSelectionOrderInDB(context,
									valueForMomentum, deviceType,
									decrementedOrder);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return true;
	}	
	
	/**
	 * updateOnWiredDeviceDeleted method decrements the order of the
	 * devices that were ordered after the deleted device.
	 * @param context
	 * @param deviceType
	 * @param deviceName
	 */
	public static void updateOnWiredDeviceDeleted(Context context,SupportedDevice deviceType, String deviceName) {
        // Closes the gap left by a deleted device. It reads the deleted device's own order by
        // name, so it must run while that row still exists; once the row is gone it returns
        // without changes. Example: deleting the device at order 2 from 1,2,3,4 leaves 1,2,3.
        Logger.d(TAG, "updateOnWiredDeviceDeleted()");
		String columnToBeChanged = "";
		
		if (deviceType.getType() == DeviceType.GENERIC_WIRED
				|| deviceType.getType() == DeviceType.GENERIC_WIRED_DEFAULT) {
			columnToBeChanged = "momentumOrder";
		} else if (deviceType.isWiredDevice()
				&& deviceType.isMomentumDevice()) {
			columnToBeChanged = "genericOrder";
		}
		
		SQLiteDatabase sqlDatabase = DBHelper.getInstance(context).getWritableDB();
		Cursor cursor = sqlDatabase.query("table_devices", null, 
				"name" + "=" + DatabaseUtils.sqlEscapeString(deviceName), 
				null, null, null, null);
		if(cursor == null){
			return;
		}
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		} 
		else{
			cursor.close();
			return;
		}
		
		int deviceOrder = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(columnToBeChanged)));
		cursor.close();
		int itemOrder;
		
		cursor = queryDevicesForGivenDeviceType(context, deviceType);
		
		if(cursor != null){
			if(cursor.getCount() > 0){ 
				cursor.moveToFirst();
				do{
					String deviceNameVal = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					itemOrder = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(columnToBeChanged)));
					// Only devices ordered after the deleted one move; none is pushed below 1.
					if(itemOrder > deviceOrder && itemOrder > 1) {
						int decrementedOrder = itemOrder-1;
						updateDeviceSelectionOrderInDB(context,
								deviceNameVal, deviceType,
								decrementedOrder);
					}
				} while(cursor.moveToNext());	
			}
			cursor.close();
		}
	}	
	
	/**
	 * addMomentumWiredHeadsetToDB method adds wired device to table.
	 * 
	 * @param context
	 * @param name
	 * @param deviceType
	 * @param icon
	 */
	public static void addMomentumWiredHeadsetToDB(Context context, String name, SupportedDevice deviceType, int icon) {
        Logger.d(TAG, "addMomentumWiredHeadsetToDB()");
		ContentValues cv = new ContentValues();
		cv.put("entryid", "0");
		cv.put("name", name);
		cv.put("type", deviceType.getType().name());
		cv.put("supportedDeviceId", deviceType.getSupportedDeviceId());
		cv.put("address", "");
		cv.put("settings", getDefaultSoundSetting(deviceType));
		cv.put("deviceSettings", getDefaultDeviceSetting(deviceType));
		cv.put("momentumOrder", "-1");
		cv.put("genericOrder", "-1");
        cv.put("icon", icon);
        cv.put("subtitle", "");
        cv.put("device_themeid", 0);
		insertDevice(context, cv);
	}
	
	/**
	 * clears all the devices and creates default device
	 * @param context
	 */
	public static void clearAllDevices(Context context) {
	    Logger.d(TAG, "clearAllDevices()");
	    // Everything is deleted, then the internal speaker is recreated. setActiveDevice re-adds
	    // the wired and Bluetooth rows that current connections call for.
	    deleteAllDevices(context);
		SQLiteDatabase sqlDatabase = DBHelper.getInstance(context).getWritableDB();

		createDefaultDevice(context, sqlDatabase);
		setActiveDevice(context);
		
	}
	
	/**
	 * deletes all rows of the devices table
	 * @param context
	 * @return boolean
	 */	
	private static boolean deleteAllDevices(Context context) {
		SQLiteDatabase sqlDatabase = DBHelper.getInstance(context).getWritableDB();
		try {
			sqlDatabase.execSQL("delete from 'table_devices'");
		} catch (SQLiteException s) {
			return false;
		}

		return true;
	}
	
	/**
	 * Checks with list of known Sennheiser Bluetooth devices and find model info. 
	 * Else mark is as a generic Bluetooth device
	 * 
	 * @param btDevice
	 * @return
	 */
	private static SupportedDevice getDeviceType(BluetoothDevice btDevice) {
        Logger.d(TAG, "getDeviceType()");
		SupportedDevice supportedDevice = SupportedDevice.findByBluetoothFriendlyName(btDevice.getName());
		
		// Both the friendly-name lookup and the address prefix must agree; otherwise the device is
		// treated as GENERIC_BT. The result is never null.
		if ( !isSennheiserBT(btDevice.getAddress()) || supportedDevice == null) {
			supportedDevice = new SupportedDevice(DeviceType.GENERIC_BT);
		}
		
		return supportedDevice;
	}
	
	/**
	 * updates the device names stored in preferences after a rename
	 * @param context
	 * @param oldValue
	 * @param value
	 */
	private static void updateOnDeviceRename(Context context, String oldValue, String value) {
        Logger.d(TAG, "updateOnDeviceRename()");
		SharedPreferences pref = context.getSharedPreferences("PreviousDevice",
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		
		String currentDevice = pref.getString("SelectedDeviceName", context.getResources().getString(R.string.device_internal_speaker));
		// Both preference keys are compared ignoring case. Entries that are missing compare as the
		// internal speaker's name.
		if(currentDevice.equalsIgnoreCase(oldValue)) {
			editor.putString("SelectedDeviceName", value);
		}
		
		String prevDevice = pref.getString("DeviceName",  context.getResources().getString(R.string.device_internal_speaker));
		if(prevDevice.equalsIgnoreCase(oldValue)) {	
			editor.putString("DeviceName", value);
		}
		
		editor.apply();
	}
	
	/**
	 * mapDeviceWithIcon maps device type with icon.
	 * 
     * @param context
	 * @param deviceType
	 * @return int
	 */
	static int mapDeviceWithIcon(Context context, SupportedDevice deviceType) {
	    Logger.d(TAG, "mapDeviceWithIcon()");
		switch (deviceType.getType()) {
		case SUPPORTED_DEVICE:
		    return deviceType.getIconResId(context);
		case GENERIC_WIRED:
		case GENERIC_WIRED_DEFAULT:
		    return R.drawable.devices_generic_wired;
		case GENERIC_BT:
		    return R.drawable.devices_generic_bt;
            default:
                break;
		}

		return R.drawable.devices_generic_wired;
	}
	
	/**
	 * Gets currently selected device from the list of given devices
	 * 
	 * @param devices : all found devices
	 * @return index of currently selected device
	 */
	public static int getCurrentDeviceIndex(ArrayList<DeviceSelectionModel> devices) {
        SupportedDevice supportedDevice = DeviceObserver.getInstance().getSupportedDevice();
	    String deviceName = DeviceObserver.getInstance().getDeviceName();
	    String btAddress = DeviceObserver.getInstance().getBtHeadsetAddress();
	    // Returns 0 both for the first entry and when nothing matches.
	    if (devices == null) {
		    return 0;
		}
    
        for (int i = 0; i < devices.size(); i++) {
            DeviceSelectionModel currentDevice = devices.get(i);
    
            boolean areDevicesGroupedSame = currentDevice.getSupportedDevice().equals(supportedDevice);
    
            boolean areDevicesSameBt = false;
            if (supportedDevice.isBluetoothtDevice() || supportedDevice.getType() == DeviceType.DLNA_RENDERER) {
                areDevicesSameBt = currentDevice.getBdAddress().equalsIgnoreCase(btAddress);
            }
    
            boolean areWiredDevicesSameName = false;
            if (supportedDevice.getType() == DeviceType.GENERIC_WIRED) {
                areWiredDevicesSameName = currentDevice.getName().equalsIgnoreCase(deviceName);
            }
    
            boolean isUniquedWired = supportedDevice.isUnqiueWired();
            
            if (areDevicesGroupedSame && (isUniquedWired || areWiredDevicesSameName || areDevicesSameBt)) {
                return i;
            }
        }
	    return 0;
	}

	/**
	 * Routes to the first connected Bluetooth device and applies its context.
	 * Adds the BluetoothDevice to DB if it is not already existing
	 * 
	 * @param context
	 */
	private static void routeAudioToconnectedBtdevice(Context context, boolean saveContext) {
	    Logger.d(TAG, "routeAudioToconnectedBtdevice()");
		// Bluetooth should be turned on and any one BT device should be 
		// connected with the device so that audio/BT stream to be routed to it 
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
            return;
        }

		ArrayList<BluetoothDevice> btDeviceList = CapTune.getConnectedBtDevice();

		if (btDeviceList != null && !btDeviceList.isEmpty()) {
		    // Only the first connected device is routed to, the same one addConnectedBTDevices
		    // stores.
		    BluetoothDevice btDevice = btDeviceList.get(0);
		    SupportedDevice deviceType = getDeviceType(btDevice);
		    
		    if (deviceType != null) {
		    	if(deviceType.isEverestDevice()) {
		    		DeviceController deviceController = DeviceController.getInstance(context);
		    		deviceController.connectDevice(btDevice, deviceType);
		    	}
	        	DeviceSelectionModel deviceModel = getDeviceByNameTypeAndAddress(context, btDevice.getName(), deviceType, btDevice.getAddress());

	        	if(deviceModel == null) {
	        	    deviceModel = addBtDevice(context, btDevice, deviceType);
	        	}
	        
				// Saved before applySelectedDeviceContext, for the same reason as in
				// routeToPrevWiredDevice.
				if(saveContext) {
					saveCurrentDeviceContext(context, true);
				}
	        
				if (deviceModel != null) {
					applySelectedDeviceContext(deviceModel, context);
					AppThemeUtils.changeTheme(context, deviceModel.getThemeID());
				}
		    }
		}
	}
	
	private static void routeToPrevWiredDevice(Context context, boolean saveContext) {	    
	    // Picks the wired device to route to when a headset is plugged in. If preferences hold no
	    // usable name or type, the default wired entry is used. If the stored device was deleted,
	    // it tries the first device of the same type, then the first device of any wired supported
	    // kind, then a GENERIC_WIRED device. If all of these fail it falls back to the default
	    // wired entry, and creates that row when it is missing.
	    Logger.d(TAG, "routeToPrevdWiredDevice()");
		// Retrieve last connected device name from Preferences
		SupportedDevice deviceType = getPreviousDeviceTypeFromPreference(context);
		String deviceName = getPreviousDeviceNameFromPreference(context);
		
		if(null == deviceName || null == deviceType) {
		    deviceName = context.getResources().getString(R.string.device_wired_audioDevice);
		    deviceType = SupportedDevice.createDeviceType(DeviceType.GENERIC_WIRED_DEFAULT);
		    addGenericWiredHeadsetToDB(context, deviceName, true);
		}
		else {
		    // skip check for Default wired headset and select first device if last device selected is deleted
		    if ((deviceType.getType() != DeviceType.GENERIC_WIRED_DEFAULT) && !isDeviceExistInDB(context, deviceName, deviceType, null)) {

		        // GENERIC_WIRED_DEFAULT is skipped in the existence check because it is looked up
		        // by type alone and is recreated below when needed.
		        deviceName = getLatestDevice(context, deviceType);
                if (null == deviceName) {
                    for (SupportedDevice each : SupportedDevice.createWiredSupportedDevices(false)) {
                        deviceName = getLatestDevice(context, each);
                        if (deviceName != null) {
                            deviceType = each;
                            break;
                        }
                    }
                    // If the loop found nothing, deviceType still holds the stored type. Trying
                    // GENERIC_WIRED again is pointless when that stored type was already
                    // GENERIC_WIRED.
                    if (deviceType.getType() != DeviceType.GENERIC_WIRED) {                     
                        if (null == deviceName) {
                            deviceType = SupportedDevice.createDeviceType(DeviceType.GENERIC_WIRED);
                            deviceName = getLatestDevice(context, deviceType);
                        }
                    }
                } 
		    }
		}	
        // name can be reset in getLatestDevice
        if ((deviceType.getType() == DeviceType.GENERIC_WIRED_DEFAULT) || (null == deviceName)) {     
            deviceName = context.getResources().getString(R.string.device_wired_audioDevice);
            deviceType = SupportedDevice.createDeviceType(DeviceType.GENERIC_WIRED_DEFAULT);
            addGenericWiredHeadsetToDB(context, deviceName, true);
        }
		// Saving the outgoing device's context must come before applySelectedDeviceContext. The
		// save reads the current device from DeviceObserver, and the apply step overwrites it.
		DeviceSelectionModel deviceModel = getDeviceByNameTypeAndAddress(context, 
	                deviceName, deviceType, null);
		if (deviceModel != null) {
			if(saveContext) {
				saveCurrentDeviceContext(context, true);
			}
			applySelectedDeviceContext(deviceModel, context);
			AppThemeUtils.changeTheme(context, deviceModel.getThemeID());
		}
	}
	
	private static void routeToInternalSpeaker(Context context, boolean saveContext) {
	    Logger.d(TAG, "routeToInternalSpeaker()");
		// Fetches the internal speaker entry from DB
		ArrayList<DeviceSelectionModel> deviceList = getDevicesByType(
		        context, SupportedDevice.createDeviceType(DeviceType.INTERNAL_SPEAKER));
		if (deviceList != null && !deviceList.isEmpty()) {
			if(saveContext) {
				saveCurrentDeviceContext(context, true);
			}
			applySelectedDeviceContext(deviceList.get(0), context);
			AppThemeUtils.changeTheme(context, deviceList.get(0).getThemeID());		
		}
	}
	
	/**
	 * Stores the selected device name and type in preferences
	 * @param context
	 * @param deviceName
	 * @param deviceType
	 */
	public static void setCurrentDeviceNameToPreference(Context context, String deviceName,
			SupportedDevice deviceType) {
		SharedPreferences pref = context.getSharedPreferences("PreviousDevice",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("SelectedDeviceName", deviceName);
		editor.putString("WiredDeviceType", deviceType.getType().name());
		editor.putInt("WiredSupportedDeviceId", deviceType.getSupportedDeviceId());
		editor.apply();
	}
	
	/**
	 * 
	 * @param context
	 * @return previously selected wired device type, null if the stored type is unknown
	 */
    private static SupportedDevice getPreviousDeviceTypeFromPreference(Context context) {
        // Getting device information from preference
        SharedPreferences pref = context.getSharedPreferences("PreviousDevice", Context.MODE_PRIVATE);
        String typeStr = pref.getString("WiredDeviceType", DeviceType.GENERIC_WIRED.name());
        
        DeviceType deviceType;
        // Unknown enum names yield null, including type names from before the migration.
        // routeToPrevWiredDevice then falls back to the default wired entry.
        try {
            deviceType = DeviceType.valueOf(typeStr);
        } catch (IllegalArgumentException e) {
            return null;
        }

        int supportedDeviceId = 0;
        supportedDeviceId = pref.getInt("WiredSupportedDeviceId", supportedDeviceId);

        return SupportedDevice.createDeviceByTypeAndId(deviceType, supportedDeviceId);
    }
	
	/**
	 * 
	 * @param context
	 * @return previously selected device name, null if none stored
	 */
	private static String getPreviousDeviceNameFromPreference(Context context) {
		SharedPreferences pref = context.getSharedPreferences("PreviousDevice",
				Context.MODE_PRIVATE);
		String previousDeviceName = pref.getString("SelectedDeviceName", null);
		return previousDeviceName;
	}
	
	/**
	 * checks if device name exist with predefined device names
	 * @param value
	 * @param context
	 * @return false and shows a toast if the name is already used
	 */
	public static boolean checkForpredefinedName(String value, Context context) {
		boolean status = true;
		if (value.equalsIgnoreCase(context
						.getString(R.string.device_headphones))
				|| value.equalsIgnoreCase(context
						.getString(R.string.device_internal_speaker))
				|| 	SupportedDeviceHelper.doesDeviceNameExist(value)) {
			status = false;
			AppUtils.clearToastMessage();
			AppUtils.sToastMessage = Toast.makeText(context,
					 context.getString(R.string.device_exists_msg),
					Toast.LENGTH_SHORT);
			AppUtils.sToastMessage.show();

		}
		return status;
	}
	
	/**
	 * Collects the rows of every kind returned by createWiredSupportedDevices(true); kinds without
	 * rows add nothing.
	 */
	private static ArrayList<DeviceSelectionModel> getWiredDevice(Context context) {
	    ArrayList<DeviceSelectionModel> wiredDeviceList = new ArrayList<DeviceSelectionModel>();
	    for (SupportedDevice each : SupportedDevice.createWiredSupportedDevices(true)) {
            ArrayList<DeviceSelectionModel> devices = getDevicesByType(context, each);
            if (devices != null) {
                wiredDeviceList.addAll(devices);
            }
        }
		return wiredDeviceList;
	}
	
	/**
	 * Fetches the list of devices of the given type from db
	 * @param context
	 * @param deviceType
	 * @return
	 */
	private static ArrayList<DeviceSelectionModel> getDevicesByType(Context context, SupportedDevice deviceType) {
		DeviceSelectionModel deviceSelectionModel;
		ArrayList<DeviceSelectionModel> devices = new ArrayList<DeviceSelectionModel>();
		
		Cursor cursor = queryDevicesForGivenDeviceType(context, deviceType);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				devices = new ArrayList<DeviceSelectionModel>(cursor.getCount());
				cursor.moveToFirst();
				do {
					deviceSelectionModel = parseToDeviceModel(context, cursor);
					if(deviceSelectionModel != null)
						devices.add(deviceSelectionModel);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return devices;
	}
	
	/**
	 * creates list of all devices from table.
	 * @param context
	 * @return
	 */
	public static ArrayList<DeviceSelectionModel> getAllDevices(Context context) {
		DeviceSelectionModel deviceSelectionModel;
		
		ArrayList<DeviceSelectionModel> devices = new ArrayList<DeviceSelectionModel>();
		Cursor cursor = queryAllDevices(context);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					deviceSelectionModel = parseToDeviceModel(context, cursor);
					if(deviceSelectionModel != null)
						devices.add(deviceSelectionModel);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		return devices;
	}
	
	/**
	 * Returns null when createDeviceByTypeAndId yields no device, and callers skip such rows. An
	 * unknown type string makes valueOf throw instead.
	 */
	private static DeviceSelectionModel parseToDeviceModel(Context context, Cursor cursor) {
		DeviceSelectionModel deviceSelectionModel = new DeviceSelectionModel();
		deviceSelectionModel.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		deviceSelectionModel.setBdAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
		
		SupportedDevice deviceType = SupportedDevice.createDeviceByTypeAndId(
		        DeviceType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))), 
		        cursor.getInt(cursor.getColumnIndexOrThrow("supportedDeviceId")));
		if (deviceType == null) {
		    return null;
		}
		deviceSelectionModel.setSupportedDevice(deviceType);
		
		deviceSelectionModel.setDeviceSoundSettings(cursor.getString(cursor.getColumnIndexOrThrow("settings")));
		deviceSelectionModel.setDeviceSettings(cursor.getString(cursor.getColumnIndexOrThrow("deviceSettings")));
		// device_themeid is stored as an integer but read back as text and parsed.
		deviceSelectionModel.setThemeId(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("device_themeid"))));
		deviceSelectionModel.setEditable(true);
		
		//mapping devices with icons and info
		switch (deviceSelectionModel.getSupportedDevice().getType()) {
        case SUPPORTED_DEVICE:
            if(deviceType.getModel() != null) {
                deviceSelectionModel.setIcon(deviceType.getIconResId(context));
                deviceSelectionModel.setInfo(deviceType.getModel().getDeviceSubtitle(context));
            }
            break;
        case INTERNAL_SPEAKER:
            // The stored name of the internal speaker and of the default wired entry is replaced
            // by display text here. Lookups still work because getWhereClause matches these two
            // kinds by type only.
            deviceSelectionModel.setName(AppUtils.getPhoneName(context));
            deviceSelectionModel.setInfo(context
                    .getResources().getString(
                            R.string.device_internal_speaker));
            deviceSelectionModel.setIcon(R.drawable.devices_speaker_internal);
            break;
        case GENERIC_WIRED:
            deviceSelectionModel.setIcon(R.drawable.devices_headphone);
            deviceSelectionModel.setInfo(context.getResources()
                    .getString(R.string.device_wired_audioDevice));
            break;
        case GENERIC_WIRED_DEFAULT:
            deviceSelectionModel.setName(context.getResources()
                    .getString(R.string.device_headphones));
            deviceSelectionModel.setIcon(R.drawable.devices_headphone);
            deviceSelectionModel.setInfo(context.getResources()
                    .getString(R.string.device_wired_audioDevice));
            break;
        case GENERIC_BT:
            deviceSelectionModel.setInfo(context.getResources()
                    .getString(R.string.device_bt_headphones));
            deviceSelectionModel.setIcon(R.drawable.devices_headphone_bt);
            break;
        case DLNA_RENDERER:
            deviceSelectionModel.setIcon(R.drawable.devices_dlna_render);
            deviceSelectionModel.setInfo(context.getResources().getString(
                    R.string.source_dlna_renderer));
            break;
		}
		return deviceSelectionModel;
	}
	
	private static String getLatestDevice(Context context, SupportedDevice deviceType) {
		// Uses the same column mapping as updateDeviceSelectionOrderInDB. Every kind other than
		// wired devices where isMomentumDevice() is true reads momentumOrder.
		String columnToBeChanged = "";
		if (deviceType.isWiredDevice() && deviceType.isMomentumDevice()) {
			columnToBeChanged = "genericOrder";
		} else {
			columnToBeChanged = "momentumOrder";
		}
		
		String latestDeviceName = null;				
		SQLiteDatabase sqlDB = DBHelper.getInstance(context).getReadableDB();
		
		// Sorted ascending, so the first row has the lowest order value, and rows still at -1 come
		// before ordered ones. The result is null when the type has no rows.
		Cursor cursor = sqlDB.query(
				"table_devices", null, 
				"type" + "='" + deviceType.getType().name()+"'" + 
				" AND " + "supportedDeviceId" + "=" + deviceType.getSupportedDeviceId(), null, null, null, 
				columnToBeChanged);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {				
				cursor.moveToFirst();
				latestDeviceName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			}

			cursor.close();
		}
		return latestDeviceName;
	}
	
	/**
	 * Checks if wired device not present then adds wired to DB and selectable devices
	 * @param context
	 */
	private static void initDefaultWiredDevice(Context context) {
		// A default wired entry is added only when no wired device of any kind exists. Unplugging
		// removes it again.
		if(DeviceObserver.getInstance().getHeadsetPluggedState() ) {
			List<DeviceSelectionModel> wiredDevices = getWiredDevice(context);
			if(null == wiredDevices || wiredDevices.isEmpty()) {
				String name = context.getResources().getString(R.string.device_wired_audioDevice);
				addGenericWiredHeadsetToDB(context, name, true);
			}
		} else {
			removeDefaultWiredDevice(context);
		}	
	}
	
	/**
	 * Adds Bluetooth Device details to DB
	 * @param context
	 * @param btDevice
	 * @param deviceType
	 * @return the added device, null if the insert failed
	 */
	public static DeviceSelectionModel addBtDevice(Context context, BluetoothDevice btDevice, SupportedDevice deviceType) {
		DeviceSelectionModel deviceModel = null;
		int themeId = 0;
        // A new Bluetooth device starts with the first theme its type supports, or 0 when it has
        // none.
        if (deviceType.getSupportedThemes(context).size() > 0) {
            themeId = ((SupportedDevice.Theme) deviceType.getSupportedThemes(context).get(0)).themeId;
        }

		ContentValues cv = new ContentValues();
		cv.put("entryid", "0");
		cv.put("address", btDevice.getAddress());
		cv.put("subtitle", "");
		cv.put("type", deviceType.getType().name());
        cv.put("settings", getDefaultSoundSetting(deviceType));
        cv.put("deviceSettings", getDefaultDeviceSetting(deviceType));
		cv.put("momentumOrder", "-1");
		cv.put("genericOrder", "-1");
		cv.put("device_themeid", themeId);
		cv.put("supportedDeviceId", deviceType.getSupportedDeviceId());
		
		// The name is set only for Bluetooth kinds. The returned model is built from the inserted
		// values, so it has no row re-read.
		if(deviceType.isBluetoothtDevice()) {
			cv.put("name", btDevice.getName());
		}
		
		if (insertDevice(context, cv)) {
			deviceModel = new DeviceSelectionModel();
			deviceModel.setBdAddress(cv.getAsString("address"));
			deviceModel.setName(cv.getAsString("name"));
			deviceModel.setInfo(cv.getAsString("subtitle"));
			deviceModel.setSupportedDevice(deviceType);
            deviceModel.setDeviceSettings(cv.getAsString("deviceSettings"));
            deviceModel.setDeviceSoundSettings(cv.getAsString("settings"));
            deviceModel.setThemeId(cv.getAsInteger("device_themeid"));
			deviceModel.setIcon(R.drawable.devices_headphone_bt); // default BT icon
			deviceModel.setEditable(true);
		}
		return deviceModel;
	}	
	
	/**
	 * Return the SupportedDevice from the device name
	 * @param name bluetooth device name
	 * @return SupportedDevice
	 */
    public static SupportedDevice createSupportedDevice(String name) {
		SupportedDevice deviceType = SupportedDevice
				.findByBluetoothFriendlyName(name);
		if(deviceType == null) {
			deviceType = SupportedDevice.createDeviceType(DeviceType.GENERIC_BT);
		}
		return deviceType;
	}	

	/**
	 * Sets the given context to selected devices
	 * @param selectedDeviceInfo describes the selected device
	 * @param context
	 */
	public static void applySelectedDeviceContext(DeviceSelectionModel selectedDeviceInfo, Context context) {
        // DLNA renderers only become the selected renderer and the current device. Their stored
        // settings are not loaded.
        Logger.d(TAG, "applySelectedDeviceContext()");
		// DLNA renderers only need to be selected, no sound settings are applied
		if(selectedDeviceInfo.getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
			setSelectedDLNARenderer(selectedDeviceInfo, context);
			DeviceObserver.getInstance().setDeviceName(selectedDeviceInfo.getName());
			DeviceObserver.getInstance().setBdAddress(selectedDeviceInfo.getBdAddress());
			DeviceObserver.getInstance().setSupportedDevice(selectedDeviceInfo.getSupportedDevice());
			return;
		}	
		
		// Both settings strings are read before the name and address in DeviceObserver change. The
		// lookup uses the incoming device's own name, type and address.
		DeviceObserver.getInstance().setDeviceSettings(
			getDeviceSettings(context, selectedDeviceInfo.getName(), selectedDeviceInfo.getSupportedDevice(), selectedDeviceInfo.getBdAddress()));
		
		DeviceObserver.getInstance().setDeviceSoundSettings(
				getDeviceSoundSettings(context, selectedDeviceInfo.getName(), selectedDeviceInfo.getSupportedDevice(), selectedDeviceInfo.getBdAddress()));	
		
		DeviceObserver.getInstance().setDeviceName(selectedDeviceInfo.getName());
        DeviceObserver.getInstance().setBdAddress(selectedDeviceInfo.getBdAddress());
		
	    // null check for handling the case if device not found
	    if ((DeviceObserver.getInstance().getDeviceSoundSettings() != null) &&
	        (DeviceObserver.getInstance().getDeviceSettings() != null)) {
			// If either string is missing, no matching row was found and the previous sound
			// settings stay active.
			SoundSettingsController.changeSoundSettings(context,
			        DeviceObserver.getInstance().getGainValue(), 
			        DeviceObserver.getInstance().getDeviceAndSoundSettings(), true);
		}		
		
		// The supported device is set after the sound settings are applied. The profile check
		// after it relies on all of these values belonging to the new device.
		DeviceObserver.getInstance().setSupportedDevice(selectedDeviceInfo.getSupportedDevice());
		
		// The profiles should be updated after all values are set to new device.
		SoundProfilesHelper.checkForActiveProfile(context);
	}
	
	/**
	 * addRendererDeviceToDB method adds DLNA renderers to DB to make them available in Devices UI
	 * @param context
	 * @param device
	 * @return false if the renderer already exists or the insert failed
	 */
	public static boolean addRendererDeviceToDB(Context context, Device device) {
		// Check if DLNA renderer already exists in DB
		if (isDeviceExistInDB(context, device.getFriendlyName(), SupportedDevice.createDeviceType(DeviceType.DLNA_RENDERER), 
				device.getUDN())) {
			return false;
		}			
	
		new StringBuilder("adding device to dB: UDN: ").append(device.getUDN()).append(" name: ").append(device.getFriendlyName());
		ContentValues cv = new ContentValues();
		cv.put("entryid", "0");
		cv.put("name", device.getFriendlyName());
		cv.put("type", DeviceType.DLNA_RENDERER.name());
		cv.put("supportedDeviceId", 0);
		// A renderer's UDN is stored as its address. Renderers are matched on type plus address,
		// so a renamed renderer with the same UDN is still found.
		cv.put("address", device.getUDN());
		cv.put("settings", getDefaultSoundSetting(SupportedDevice.createDeviceType(DeviceType.DLNA_RENDERER)));
		cv.put("deviceSettings", getDefaultDeviceSetting(SupportedDevice.createDeviceType(DeviceType.DLNA_RENDERER)));
		cv.put("momentumOrder", "-1");
		cv.put("genericOrder", "-1");
        cv.put("subtitle", "");
        cv.put("device_themeid", 0);

		return insertDevice(context, cv);
		
	}
	
	
	/**
	 * Adds the first connected Bluetooth device to DB if it is not stored yet
	 * 
	 * @param context
	 */
	private static void addConnectedBTDevices(Context context) {
		ArrayList<BluetoothDevice> btDeviceList = CapTune.getConnectedBtDevice();
		if (btDeviceList == null || btDeviceList.isEmpty()) {
		    return;
		}
		
		BluetoothDevice btDevice = btDeviceList.get(0);
		SupportedDevice deviceType = getDeviceType(btDevice);
		if(!isDeviceExistInDB(context, btDevice.getName(),deviceType,btDevice.getAddress())){
			addBtDevice(context, btDevice, deviceType);		
		}
	}		
	
	/**
	 * removes the default wired device from the db and device list
	 * 
	 */
	public static void removeDefaultWiredDevice(Context context) {		
	    Logger.d(TAG, "removeDefaultWiredDevice()");
		SQLiteDatabase sqlDb = DBHelper.getInstance(context).getWritableDB();	
		// Removes every GENERIC_WIRED_DEFAULT row.
		sqlDb.delete("table_devices",  
				"type" + "='" + DeviceType.GENERIC_WIRED_DEFAULT.name() + "'",
				null);
	}
	
    /**
     * Builds the row filter that identifies one device, and the rule differs by kind. DLNA
     * renderers and Bluetooth devices match on type plus address. GENERIC_WIRED matches on name
     * plus type, because several of them can exist. GENERIC_WIRED_DEFAULT and INTERNAL_SPEAKER
     * match on type alone. Other wired kinds match on supportedDeviceId alone. Any other kind gets
     * an empty condition. With addWhere false the result is a bare selection for query, update and
     * delete; with true it is prefixed for rawQuery concatenation.
     */
    private static String getWhereClause(String name, SupportedDevice deviceType, String address, boolean addWhere) {
        String whereClause = "";

        if (addWhere) {
            whereClause = whereClause.concat(" WHERE ");
        }

        if (deviceType.getType() == DeviceType.DLNA_RENDERER || deviceType.isBluetoothtDevice()) {
            // String.valueOf turns a null address into the text "null", so a null address matches
            // only that literal. Callers that look devices up replace null with "" first.
            whereClause = whereClause.concat("type" + "='" + deviceType.getType().name() + "' AND " + "address"
                            + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(address)));
        } else if (deviceType.getType() == DeviceType.GENERIC_WIRED) {
            // more than one wired generics possible
            whereClause = whereClause.concat("name" + "=" + DatabaseUtils.sqlEscapeString(name)
                            + " AND " + "type" + "='" + deviceType.getType().name() + "'");
        } else if ((deviceType.getType() == DeviceType.GENERIC_WIRED_DEFAULT)
                        || (deviceType.getType() == DeviceType.INTERNAL_SPEAKER)) {
            // default wired and internal speaker are unique by their type
            whereClause = whereClause.concat("type" + "='" + deviceType.getType().name() + "'");
        } else if (deviceType.isWiredDevice()) {
            // single wired defined by same wired device
            whereClause = whereClause.concat("supportedDeviceId" + "='" + deviceType.getSupportedDeviceId() + "'");
        }
        return whereClause;
    }
    
	/**
	 * Builds the virtualizer key/value pairs. Keys are separated from values by "," and pairs are
	 * ended by ";". The value is kept only for SUPPORTED_DEVICE and is -1 for every other kind.
	 * Example: "virtualizerState,false;virtualizerValue,50;". The trailing ";" lets callers append
	 * further pairs.
	 */
	private static String getVirtualizerString(SupportedDevice deviceType, boolean virtualizerState, int virtualizerValue) {
		String deviceSettings = "";
		
		deviceSettings = "virtualizerState".concat(",").concat(Boolean.toString(virtualizerState));
		deviceSettings = deviceSettings.concat(";").
				concat("virtualizerValue").concat(",");
		
		if(deviceType.getType() == DeviceType.SUPPORTED_DEVICE) {
			deviceSettings = deviceSettings.concat(Integer.toString(virtualizerValue));
		}
		else {
			deviceSettings = deviceSettings.concat(Integer.toString(-1));  
		}		
		
		deviceSettings = deviceSettings.concat(";");
			
		return deviceSettings;
	}
}
