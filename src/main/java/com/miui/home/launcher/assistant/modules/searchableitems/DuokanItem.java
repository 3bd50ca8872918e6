/*
 * Returns the newest readable stored entry for a package as a one-row cursor. Rows come from
 * AssistantContentStorage newest first, and each row's data is decrypted with a key built from its
 * timestamp and the package name. Rows that fail to parse are deleted from storage. When nothing
 * readable is found, a placeholder row of "0" values is returned so callers always get a row for
 * an installed package.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DuokanItem implements SearchableItem {

    private static DuokanItem sInstance;
    /**
     * Replaced on every getInstance call, so queryItem uses whichever context was passed last.
     */
    private static Context sContext;
    private static final String TAG = "DuokanItem";

    private static String[] mColumnNames = new String[] { "_id", "title", "contentDescription",
            "updateTime", "uri", "icon", "moreUri", "extrasJson", "json", "timestamp" };
    public static final int MaxItemCount = 2;

    public static synchronized DuokanItem getInstance(Context context) {
        sContext = context;
        if (sInstance == null) {
            sInstance = new DuokanItem();
        }
        return sInstance;
    }

    @Override
    public Cursor queryItem(String packName, int limit) {
        // Returns null, not an empty cursor, for a null package or one that is not installed in
        // the current space.
        if (packName == null) {
            return null;
        }
        boolean secureSpace = Util.isSecureSpace(sContext);
        if (!Util.isInstalled(sContext, packName, secureSpace)) {
            return null;
        }
        ContentStorage storage = new AssistantContentStorage(sContext);
        Cursor cursor = null;
        MatrixCursor mc = new MatrixCursor(mColumnNames);
        try {
            cursor = storage.query(sContext, packName, "timestamp desc");
            int count = 0;
            // The cursor is ordered by "timestamp desc", so the first row that decrypts and parses
            // is the newest one.
            while (cursor != null && cursor.moveToNext() && count < MaxItemCount) {
                String id = cursor.getString(cursor.getColumnIndex("unique_id"));
                try {
                    long updateTime = cursor
                            .getLong(cursor.getColumnIndex("timestamp"));
                    String json = cursor.getString(cursor.getColumnIndex("data"));
                    // The key is the timestamp followed by the package's last three characters:
                    // for timestamp 1000 and package "a.bcd", the key is "1000bcd".
                    String key = packName.substring(packName.length() - 3);
                    String deJson = CryptUtil.decrypt(json, String.valueOf(updateTime) + key);
                    // A row that cannot be decrypted is skipped without being deleted and is not
                    // counted.
                    if (deJson == null) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject(deJson);
                    String update = null;
                    String author = null;
                    // A bad extrasJson only leaves update and author null; the main entry is still
                    // shown.
                    try {
                        String extrasJson = jsonObject.optString("extrasJson");
                        if (!TextUtils.isEmpty(extrasJson)) {
                            JSONObject extrasJsonObject = new JSONObject(extrasJson);
                            update = extrasJsonObject.optString("update");
                            author = extrasJsonObject.optString("author");
                        }
                    } catch (JSONException extraException) {
                        extraException.printStackTrace();
                    }
                    count++;
                    mc.addRow(new Object[] {
                            0,
                            jsonObject.optString("title"),
                            jsonObject.optString("contentDescription"),
                            updateTime,
                            jsonObject.optString("uri"),
                            jsonObject.optString("icon"),
                            jsonObject.optString("moreUri"),
                            update,
                            author,
                            updateTime
                    });
                    PALog.d(TAG, "title:" + jsonObject.optString("title") + " contentDescriptionuri："
                            + jsonObject.optString("uri") + "icon：" + jsonObject.optString("icon")
                            + "moreUri：" + jsonObject.optString("moreUri"));
                    // Only the newest readable entry is shown
                    break;
                } catch (JSONException e) {
                    // A row whose data decrypts but is not valid JSON is deleted, so it is not
                    // tried again on later queries.
                    storage.del(sContext, packName, id);
                    PALog.e(TAG, "JSONException", e);
                } catch (Exception ex) {
                    // Any other error for the row, such as a missing column, also deletes it by
                    // its unique_id.
                    storage.del(sContext, packName, id);
                    PALog.e(TAG, " Exception:" + ex);
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, " Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The placeholder keeps the column layout, so callers must treat the "0" values as meaning
        // that there is no content.
        if (mc.getCount() == 0) {
            mc.addRow(new Object[] {0, "0", "0", "0", "0", "0", "0", "0", "0", "0"});
        }
        return mc;
    }

}
