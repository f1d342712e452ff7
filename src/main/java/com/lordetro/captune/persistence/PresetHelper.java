package com.lordetro.captune.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.utilities.JSONParser;
import com.lordetro.captune.view.eq.PresetAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PresetHelper {

    private static final String TAG = "PresetHelper";

    private static String[] mColumnsForGainValues = { "band1", "band2", "band3", "band4", "band5", "band6", "band7", "band8", "band9", "band10", "band11", "band12", "band13", "band14" };

    private static final String MANUAL = "Custom";

    private static final String FLAT = "Neutral";


    /**
     * Creates the default presets in the db.
     *
     * @param context the context
     */

    static void createDefaultPresets(Context context, SQLiteDatabase db, boolean isUpdateDefaultPreset) {
        ContentValues values = new ContentValues();

        // Each entry in presetsdefault.json becomes one row. values is reused across iterations,
        // but every key is rewritten on each pass, so nothing leaks from the previous preset.
        for (HashMap<String, String> map : JSONParser.getDefaultPresets(context, "presetsdefault.json")) {
            String presetName = map.get("title");
            values.put("entryid", map.get("entryid"));
            values.put("title", presetName);
            // Only Neutral and Custom count as "Default". Every other bundled preset is filed
            // under "Genres", which is the category deleteDefaultPresets removes.
            if (map.get("title").equals(FLAT) || map.get("title").equals(MANUAL)) {
                values.put("category", "Default");
            } else {
                values.put("category", "Genres");
            }

            for (int i = 0; i < mColumnsForGainValues.length; i++) {
                values.put(mColumnsForGainValues[i], map.get(mColumnsForGainValues[i]));
            }

            // On a first-time create, Nodes starts empty. On an update the key is left out, so the
            // column gets its table default instead.
            if (!isUpdateDefaultPreset) {
                values.put("Nodes", "");
            }

            // On an update, Custom is skipped so the user's existing Custom row, with its gains
            // and nodes, is kept. deleteDefaultPresets does not delete it, so inserting it again
            // would give a second Custom row.
            if (isUpdateDefaultPreset && MANUAL.equalsIgnoreCase(presetName)) {
                continue;
            }

            db.insert("table_presets", null, values);
        }
    }

    /**
     * The delete must come first, otherwise the re-inserted Genres and Neutral rows would sit next
     * to the old ones.
     */
    static void updateDefaultPresets(Context context, SQLiteDatabase db) {
        deleteDefaultPresets(db);
        createDefaultPresets(context, db, true);
    }

    private static void deleteDefaultPresets(SQLiteDatabase db) {
        db.delete("table_presets", "category='Genres'", null);
        db.delete("table_presets", "title='Neutral'", null);
    }

    /**
     * Gets the presets from database.
     *
     * @param context the context
     */

    public static void getPresets(Context context, PresetAdapter presetAdapter) {
        // The adapter shows rows in call order: Default titles with no header, then My Presets,
        // then Genres. The My Presets and Genres headers are added only when their query returns
        // at least one row.
        Cursor defaultCursor = queryPresetOfGivenCategory(context, "Default");
        if (defaultCursor != null) {
            if (defaultCursor.moveToFirst()) {
                do {
                    presetAdapter.addListItem(defaultCursor.getString(defaultCursor.getColumnIndexOrThrow("title")));
                } while (defaultCursor.moveToNext());
            }

            defaultCursor.close();
        }

        Cursor mypresetCursor = queryPresetOfGivenCategory(context, "My Presets");
        if (mypresetCursor != null) {
            if (mypresetCursor.moveToFirst()) {
                presetAdapter.addCategoryItem(context.getResources().getString(R.string.preset_mypresets));

                do {
                    presetAdapter.addListItemWithMenu(mypresetCursor.getString(mypresetCursor.getColumnIndexOrThrow("title")));
                } while (mypresetCursor.moveToNext());
            }

            mypresetCursor.close();
        }

        Cursor genreCursor = queryPresetOfGivenCategory(context, "Genres");
        if (genreCursor != null) {
            if (genreCursor.moveToFirst()) {
                presetAdapter.addCategoryItem(context.getResources().getString(R.string.preset_genres));

                do {
                    presetAdapter.addListItem(genreCursor.getString(genreCursor.getColumnIndexOrThrow("title")));
                } while (genreCursor.moveToNext());
            }

            genreCursor.close();
        }
    }

    /**
     * Query preset of given title.
     *
     * @param context the context
     * @param presetName the preset name
     * @return the cursor
     */

    private static Cursor queryPresetOfGivenTitle(Context context, String presetName) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();
        // The match ignores case here, while updatePreset, deletePreset and renamePreset compare
        // titles exactly.
        Cursor c = db.query("table_presets", null, "title=? COLLATE NOCASE", new String[] { presetName }, null, null, null, null);

        return c;
    }

    /**
     * Query preset of given category.
     *
     * @param context the context
     * @param category the category
     * @return the cursor
     */

    private static Cursor queryPresetOfGivenCategory(Context context, String category) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();
        Cursor c = db.query("table_presets", null, "category=?", new String[] { category }, null, null, null, null);

        return c;
    }

    /**
     * Adds the new preset to db.
     *
     * @param context the context
     * @param presetName the preset name
     * @param gainValues the gain values
     * @param correctionPoints the correction points
     * @return true, if successful
     */

    public static boolean addNewPresetToDB(Context context, String presetName, float[] gainValues, String correctionPoints) {
        // entryid is always written as an empty string, and the category is fixed to My Presets.
        ContentValues values = createContentValues(gainValues, presetName, correctionPoints);
        values.put("category", "My Presets");

        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();
        long id = db.insert("table_presets", null, values);

        if (id != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Update existing preset.
     *
     * @param context the context
     * @param gainValues the gain values
     * @param presetName the preset name
     * @param correctionPoints the correction points
     * @return true, if successful
     */

    public static boolean updatePreset(Context context, float[] gainValues, String presetName, String correctionPoints) {
        long result;

        ContentValues dataToUpdate = createContentValues(gainValues, presetName, correctionPoints);

        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();
        // The title is quoted through sqlEscapeString, so names containing apostrophes still
        // match. Category is not in dataToUpdate, so it stays as it was, while entryid is reset to
        // an empty string.
        result = db.updateWithOnConflict("table_presets", dataToUpdate, "title=" + DatabaseUtils.sqlEscapeString(presetName), null, SQLiteDatabase.CONFLICT_REPLACE);
        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delete preset.
     *
     * @param context the context
     * @param title the title
     * @return true, if successful
     */

    public static boolean deletePreset(Context context, String title) {
        long result;

        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();
        result = db.delete("table_presets", "title=" + DatabaseUtils.sqlEscapeString(title), null);

        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rename a preset in db.
     *
     * @param context the context
     * @param oldName the current preset name
     * @param newName the new preset name
     * @return true, if successful
     */

    public static boolean renamePreset(Context context, String oldName, String newName) {
        long result;

        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();
        ContentValues values = new ContentValues();
        values.put("title", newName);

        // Only the title changes. Gains, nodes and category stay with the row.
        result = db.updateWithOnConflict("table_presets", values, "title=" + DatabaseUtils.sqlEscapeString(oldName), null, SQLiteDatabase.CONFLICT_REPLACE);

        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * gainValues needs at least 14 entries, one per band1..band14. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra entries are ignored.
     */
    private static ContentValues createContentValues(float[] gainValues, String presetName, String correctionPoints) {
        ContentValues values = new ContentValues();

        values.put("entryid", "");
        values.put("title", presetName);

        for (int i = 0; i < mColumnsForGainValues.length; i++) {
            values.put(mColumnsForGainValues[i], gainValues[i]);
        }

        values.put("Nodes", correctionPoints);
        return values;
    }

    /**
     * Gets the gain values for given preset title from DB.
     *
     * @param context the context
     * @param presetTitle the preset title
     * @return the gain values for preset
     */

    public static float[] getGainValuesForPreset(Context context, String presetTitle) {
        // An unknown title returns 14 zeros, the same values resetManualPreset writes. A stored
        // value that is not a number throws NumberFormatException.
        float[] gainValues = new float[mColumnsForGainValues.length];
        Cursor cursor = queryPresetOfGivenTitle(context, presetTitle);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < mColumnsForGainValues.length; i++) {
                    gainValues[i] = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow(mColumnsForGainValues[i])));
                }
            }
            cursor.close();
        }

        return gainValues;
    }

    /**
     * Clear my presets.
     *
     * @param context the context
     */

    public static void clearMyPresets(Context context) {
        // Each user preset is deleted by its exact title. Custom is then reset to zero gains and
        // empty nodes.
        Cursor cursor = queryPresetOfGivenCategory(context, "My Presets");
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    PresetHelper.deletePreset(context, cursor.getString(cursor.getColumnIndexOrThrow("title")));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        PresetHelper.resetManualPreset(context);
    }

    /**
     * Gets the string for given preset resourc id.
     *
     * @param context the context
     * @param preset the preset
     * @return the string for given preset resourc id
     */

    public static String getStringForGivenPresetResourcID(Context context, String preset) {
        // The preset title is used as the name of a string resource. If no such resource exists,
        // getIdentifier returns 0, getString throws, and the raw title is returned unchanged.
        int id = context.getResources().getIdentifier(preset, "string", context.getPackageName());
        String presetString = "";

        try {
            presetString = context.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            presetString = preset;
        }

        return presetString;
    }

    /**
     * Gets the node points for preset.
     *
     * @param context the context
     * @param presetName the preset name
     * @return the node points for preset
     */

    public static ArrayList<PointF> getNodePointsForPreset(Context context, String presetName) {
        ArrayList<PointF> nodePoints = null;
        Cursor cursor = queryPresetOfGivenTitle(context, presetName);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String nodes = getStringFromCursor(cursor, "Nodes");

                if (nodes != null) {
                    // Nodes holds a flat list "x1,y1,x2,y2,...". For example, "100,2.5,1000,-3"
                    // gives (100, 2.5) and (1000, -3). A trailing unpaired value is dropped, and
                    // fewer than two values returns null rather than an empty list.
                    String[] correctionNodes = nodes.split(",");

                    if (correctionNodes.length >= 2) {
                        nodePoints = new ArrayList<PointF>();
                        for (int i = 0; i < correctionNodes.length - 1; i = i + 2) {
                            float x = Float.parseFloat(correctionNodes[i]);
                            float y = Float.parseFloat(correctionNodes[i + 1]);
                            nodePoints.add(new PointF(x, y));
                        }
                    }
                }
            }
            cursor.close();
        }
        return nodePoints;
    }

    /**
     * Gets the num of user presets.
     *
     * @param context the context
     * @return the num of user presets
     */

    public static int getNumOfUserPresets(Context context) {
        int numOfPresets = 0;
        Cursor cursor = queryPresetOfGivenCategory(context, "My Presets");
        if (cursor != null) {
            numOfPresets = cursor.getCount();
            cursor.close();
        }

        return numOfPresets;
    }

    /**
     * Checks if given preset name is pre defined/inbuilt presets.
     *
     * @param context the context
     * @param presetName the preset name
     * @return true, if is default preset
     */

    public static boolean isDefaultPreset(Context context, String presetName) {
        // The check runs against the localized display text of each built-in title, not the stored
        // title, so presetName must be the text the user sees.
        Cursor defaultPresetsCursor = DBHelper.getInstance(context).getWritableDB().rawQuery("SELECT * FROM table_presets WHERE category='Default' OR category='Genres'", null);

        if (defaultPresetsCursor != null) {
            if (defaultPresetsCursor.moveToFirst()) {
                for (int i = 0; i < defaultPresetsCursor.getCount(); i++) {
                    String defaultPresetName = defaultPresetsCursor.getString(defaultPresetsCursor.getColumnIndexOrThrow("title"));
                    String defaultPresetText = PresetHelper.getStringForGivenPresetResourcID(context, defaultPresetName);
                    if (presetName.equals(defaultPresetText)) {
                        defaultPresetsCursor.close();
                        return true;
                    }

                    defaultPresetsCursor.moveToNext();
                }
            }
            defaultPresetsCursor.close();
        }
        return false;
    }

    /**
     * Gets the preset category for presetName from db.
     *
     * @param context the context
     * @param presetName the preset name
     * @return the preset category for name
     */

    public static PresetCategory getPresetCategoryForName(Context context, String presetName) {
        Cursor cursor = queryPresetOfGivenTitle(context, presetName);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                cursor.close();
                if (category != null) {
                    switch (category) {
                        case "Default":
                            return PresetCategory.DEFAULT;
                        case "Genres":
                            return PresetCategory.GENRE;
                        case "My Presets":
                            return PresetCategory.USER;
                    }
                }
            }
            cursor.close();
        }

        return PresetCategory.UNKNOWN;
    }

    /**
     * Checks if the given preset exists in db.
     *
     * @param context the context
     * @param presetName the preset name
     * @return true, if is preset exists
     */

    public static boolean isPresetExists(Context context, String presetName) {
        boolean result = false;
        Cursor cursor = queryPresetOfGivenTitle(context, presetName);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Update manual preset.
     *
     * @param context the context
     * @param index the index
     * @param value the value
     */

    public static void updateManualPreset(Context context, int index, float value) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();

        ContentValues values = new ContentValues();
        // Each index sets one adjacent pair of the 14 bands: index 1 writes band2 and band1, and
        // index 7 writes band14 and band13. Valid indexes are 1..7, and other values name columns
        // outside band1..band14.
        values.put("band" + (index * 2), value);
        values.put("band" + (index * 2 - 1), value);

        db.updateWithOnConflict("table_presets", values, "title='Custom'", null, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Update manual preset.
     *
     * @param context the context
     * @param values the values
     */

    public static void updateManualPreset(Context context, float[] values, String nodes) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();

        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < mColumnsForGainValues.length; i++) {
            contentValues.put(mColumnsForGainValues[i], values[i]);
        }

        // A null nodes argument keeps the stored curve and changes only the gains.
        if (nodes != null) contentValues.put("Nodes", nodes);
        db.updateWithOnConflict("table_presets", contentValues, "title='Custom'", null, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reset manual preset.
     *
     * @param context the context
     */

    public static void resetManualPreset(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDB();

        ContentValues values = new ContentValues();
        for (int i = 0; i < mColumnsForGainValues.length; i++) {
            values.put(mColumnsForGainValues[i], 0);
        }

        values.put("Nodes", "");
        db.updateWithOnConflict("table_presets", values, "title='Custom'", null, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Check whether gain values changed or not, for manual preset.
     *
     * @param context the context
     * @return true, if is gain values changed for manual
     */

    public static boolean isGainValuesChangedForManual(Context context) {
        boolean isManualPreset = false;
        float[] gainValues = SoundSettingsController.getGainValuesForCurrentPreset(context);
        // Gains that are all zero match the state written by resetManualPreset. Any non-zero band
        // means the user has adjusted the sound.
        for (float gain : gainValues) {
            if (gain != 0) {
                return true;
            }
        }

        return isManualPreset;
    }

    /**
     * Gets the string from cursor.
     *
     * @param cursor the cursor
     * @param columnName the column name
     * @return the string from cursor
     */

    private static String getStringFromCursor(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for a missing column, and in that case null is returned.
        int index = cursor.getColumnIndex(columnName);
        if (index > 0) {
            return cursor.getString(index);
        }

        return null;
    }

    // Preset category for current preset
    public enum PresetCategory {
        DEFAULT, GENRE, USER, UNKNOWN
    }

    ;

    /*
     * Adds the Nodes column to the presets table.
     */
    static void alterPresetTable(SQLiteDatabase db) {
        // No column type is given; SQLite accepts a column without a declared type.
        db.execSQL("ALTER TABLE table_presets ADD COLUMN Nodes ");
    }
}
