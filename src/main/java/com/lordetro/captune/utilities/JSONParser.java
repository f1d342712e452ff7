/*
 * Reads a JSON asset holding an array named "defaultpresets" and turns each entry into a string
 * map for an equalizer preset list. Each map carries the entry id, the title, a category chosen
 * from the title, and fourteen gain values renamed from frequency keys to band1 through band14 in
 * ascending frequency order.
 */
package com.lordetro.captune.utilities;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    private static final String TAG = "JSONParser";
    /**
     * Returns whatever entries were parsed before any JSONException. A missing key in one entry
     * stops the loop there, so earlier presets are kept and the rest are dropped. A malformed file
     * or a missing array yields an empty list.
     */
    public static ArrayList<HashMap<String, String>> getDefaultPresets(Context context,String jsonFile) {
        JSONObject obj = null;
        ArrayList<HashMap<String, String>> eqLi = new ArrayList<>();
        try {
            obj = new JSONObject(AppUtils.readFromAsset(context, jsonFile));
            JSONArray eqarray = obj.getJSONArray("defaultpresets");
            for (int i = 0; i < eqarray.length(); i++) {
                JSONObject jo_inside = eqarray.getJSONObject(i);
                HashMap<String, String> eqInfo = new HashMap<>();
                eqInfo.put("entryid", jo_inside.getString("entryid"));
                eqInfo.put("title", jo_inside.getString("title"));
                // Only the titles Neutral and Custom, matched case-sensitively, go under Default.
                // Any other title, such as Jazz, is filed under Genres.
                if (jo_inside.getString("title").equals("Neutral") || jo_inside.getString("title").equals("Custom"))
                    eqInfo.put("category", "Default");
                else
                    eqInfo.put("category", "Genres");
                eqInfo.put("band1", jo_inside.getString("freq35"));
                eqInfo.put("band2", jo_inside.getString("freq57"));
                eqInfo.put("band3", jo_inside.getString("freq92"));
                eqInfo.put("band4", jo_inside.getString("freq148"));
                eqInfo.put("band5", jo_inside.getString("freq238"));
                eqInfo.put("band6", jo_inside.getString("freq384"));
                eqInfo.put("band7", jo_inside.getString("freq620"));
                eqInfo.put("band8", jo_inside.getString("freq1000"));
                eqInfo.put("band9", jo_inside.getString("freq1613"));
                eqInfo.put("band10", jo_inside.getString("freq2601"));
                eqInfo.put("band11", jo_inside.getString("freq4196"));
                eqInfo.put("band12", jo_inside.getString("freq6767"));
                eqInfo.put("band13", jo_inside.getString("freq10195"));
                eqInfo.put("band14", jo_inside.getString("freq17605"));
                eqLi.add(eqInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eqLi;
    }
}
