/*
 * Edits the JSON array of the card order: appending changes the given array, while removal builds
 * and returns a copy without the matching package's entries. JSON errors are logged rather than
 * thrown, and missing fields read as empty strings.
 */
package com.miui.home.launcher.assistant.util;

import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items of the stored card order: one JSONObject per card with "name", "packageName" and
 * "cardKey". The position in the array is the card's order.
 */
public class SettingOrderUtil {
    private static final String TAG = "SettingOrderUtil";

    private SettingOrderUtil() {
    }

    /**
     * Appends an item to the end of the array, in place.
     */
    public static void addNewSettingItem(JSONArray array, String name, String packageName, String cardKey) {
        try {
            JSONObject item = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null argument leaves that
            // field out of the item.
            item.put("name", name);
            item.put("packageName", packageName);
            item.put("cardKey", cardKey);
            // The array is appended only after all three fields are set, so a failure part-way
            // leaves the array unchanged.
            array.put(item);
        } catch (JSONException e) {
            PALog.e(TAG, "JSONException", e);
        }
    }

    /**
     * Returns a new array without the items whose "packageName" equals packageName. Elements that
     * are not objects are kept.
     */
    public static JSONArray removeSettingItem(JSONArray array, String packageName) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            // optString gives "" for a missing field, so an empty packageName removes items that
            // lack the field, while a null packageName matches nothing.
            if (item instanceof JSONObject
                    && TextUtils.equals(packageName, ((JSONObject) item).optString("packageName"))) {
                continue;
            }
            // Kept elements are appended in their old order, so the remaining cards keep their
            // relative positions.
            result.put(item);
        }
        return result;
    }
}
