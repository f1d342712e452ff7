package com.lordetro.captune.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordetro.captune.R;

/**
 * DBHelper to initialize and provide DB Access SQLHelper
 * 
 */
public class DBHelper {

	private static final String TAG = "DBHelper";
	private static volatile DBHelper sDBHelper;
	private AppSQLiteOpenHelper mSqliteHelper;

	private DBHelper(Context context) {
		initializeDB(context);
	}

	/**
	 * This is double-checked locking on a volatile field. The Context from the first call is kept
	 * by the open helper, and the Context passed on later calls is ignored.
	 */
	public static DBHelper getInstance(Context context) {
		if (sDBHelper == null) {
			synchronized (DBHelper.class) {
				if (sDBHelper == null) {
					sDBHelper = new DBHelper(context);
				}
			}
		}
		return sDBHelper;
	}

	/**
	 * To Retrieve the values from cursor having String values.
	 * 
	 * @param cursor
	 * @param column
	 * @return
	 */
	public static String getStringFromCursor(Context context, Cursor cursor,
			String column) {
		// A column absent from the cursor gives the localized unknown-track text instead of
		// throwing.
		String entryType = "";
		int index = cursor.getColumnIndex(column);
		if (index >= 0) {
			entryType = cursor.getString(index);
		} else {
			entryType = context.getResources().getString(R.string.track_unknown);
		}
		return entryType;
	}

	/**
	 * To Retrieve the values from cursor having integer values.
	 * 
	 * @param cursor
	 * @param column
	 * @return
	 */
	public static int getIntFromCursor(Cursor cursor, String column) {
		// A missing column returns 0, which can't be told apart from a stored 0. The long variant
		// below behaves the same way.
		int entryType = 0;
		int index = cursor.getColumnIndex(column);
		if (index >= 0) {
			entryType = cursor.getInt(index);
		}
		return entryType;
	}

	/**
	 * To Retrieve the values from cursor having long values.
	 * 
	 * @param cursor
	 * @param column
	 * @return
	 */
	public static long getLongFromCursor(Cursor cursor, String column) {
		long entryType = 0;
		int index = cursor.getColumnIndex(column);
		if (index >= 0) {
			entryType = cursor.getLong(index);
		}
		return entryType;
	}

	/**
	 * Doubles single quotes for use inside a SQL string literal, e.g. Rock 'n' Roll becomes Rock
	 * ''n'' Roll. A null title throws.
	 */
	public static String replaceSingleQuote(String entryTitle) {
		String tempStr = entryTitle;
		if (tempStr.contains("'")) {
			tempStr = tempStr.replaceAll("'", "''");
		}
		return tempStr;
	}

	private void initializeDB(Context context) {
		mSqliteHelper = new AppSQLiteOpenHelper(context,
				DatabaseConstants.CAPTUNE_DATABASE_NAME, null,
				DatabaseConstants.CAPTUNE_DATABASE_VERSION);
	}

	/**
	 * The first call opens the file and may run onCreate or onUpgrade on the calling thread.
	 */
	public SQLiteDatabase getWritableDB() {
		return mSqliteHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDB() {
		return mSqliteHelper.getReadableDatabase();
	}

}
