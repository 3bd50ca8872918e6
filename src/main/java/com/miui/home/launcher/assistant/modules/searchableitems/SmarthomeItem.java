/*
 * Returns up to three cards stored under the package named by searchKey, newest first, in a
 * cursor. Each stored row is decrypted with its timestamp followed by the last three characters of
 * searchKey, then parsed as JSON. Records that fail to decrypt are skipped. Records that are
 * expired or fail to parse are deleted from storage as they are met. A null searchKey gives null
 * instead of a cursor.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmarthomeItem implements SearchableItem {

    /**
     * Upper bound on the rows returned by queryItem.
     */
    public static final int MaxItemCount = 3;

    private static final String TAG = "SmarthomeItem";

    private static String[] mColumnNames = new String[]{
            "_id", SUGGEST_COLUMN_TITLE,
            SUGGEST_COLUMN_CONTENT_DESC,
            SUGGEST_COLUMN_UPDATETIME, SUGGEST_COLUMN_CONTENT_URI,
            SUGGEST_COLUMN_CONTENT_MOREURI,
            SUGGEST_COLUMN_CONTENT_TIMESTAMP
            };

    /**
     * Replaced on each getInstance call; queryItem uses whichever context came last.
     */
    private static Context sContext;
    private static SmarthomeItem sInstance;

    public static synchronized SmarthomeItem getInstance(Context context) {
        sContext = context;
        if (sInstance == null) {
            sInstance = new SmarthomeItem();
        }
        return sInstance;
    }

    @Override
    public Cursor queryItem(final String searchKey, final int limit) {
        if (searchKey == null) {
            return null;
        }
        ContentStorage contentStorage = new AssistantContentStorage(sContext);
        String packageName = searchKey;

        MatrixCursor outPointer = new MatrixCursor(mColumnNames);
        Cursor pointer = null;
        try {
            pointer = contentStorage.query(sContext, packageName,
                    SUGGEST_COLUMN_CONTENT_TIMESTAMP + " desc");
            int count = 0;
            int recordCount = 0;
            long now = System.currentTimeMillis();
            // moveToNext runs before the count test, so the loop stops once three rows were added
            // even when more remain.
            while (pointer != null && pointer.moveToNext()
                    && recordCount < MaxItemCount) {
                String _id = pointer.getString(pointer
                        .getColumnIndex("unique_id"));
                try {
                    long timeStamp = pointer.getLong(pointer
                            .getColumnIndex(SUGGEST_COLUMN_CONTENT_TIMESTAMP));
                    String data = pointer.getString(pointer
                            .getColumnIndex("data"));
                    // searchKey needs at least three characters; otherwise substring throws inside
                    // the inner try, and the row is deleted like a bad record.
                    String secret = searchKey
                            .substring(searchKey.length() - 3);
                    String oriData = CryptUtil
                            .decrypt(data, (timeStamp + secret));

                    // A record that fails to decrypt is skipped but kept in storage.
                    if (oriData == null) {
                        continue;
                    }
                    JSONObject json = new JSONObject(oriData);
                    // Here the expiration is an absolute time in milliseconds compared with now. A
                    // missing key gives "", which parseLong rejects, so the record is deleted by
                    // the Exception catch.
                    long expirationTime = Long.parseLong(json
                            .optString(SUGGEST_COLUMN_CONTENT_EXPIRATION_TIME));

                    if (expirationTime < now) {
                        contentStorage.del(sContext, packageName, _id);
                        continue;
                    }
                    // The formatted time is used only for the log; the UPDATETIME column gets the
                    // raw timestamp.
                    String updateTime = TimeUtils.format(sContext, timeStamp);
                    recordCount++;
                    outPointer.addRow(new Object[] { count++,
                            json.optString(SUGGEST_COLUMN_TITLE),
                            json.optString(SUGGEST_COLUMN_CONTENT_DESC),
                            timeStamp,
                            json.optString(SUGGEST_COLUMN_CONTENT_URI),
                            json.optString(SUGGEST_COLUMN_CONTENT_MOREURI),
                            timeStamp });
                    PALog.d(TAG,
                            "title:" + json.optString(SUGGEST_COLUMN_TITLE)+ " "+
                            SUGGEST_COLUMN_CONTENT_DESC+ " updateTime:" + updateTime);
                } catch (JSONException e) {
                    // A record that is not valid JSON is deleted, so it is not parsed again on
                    // later queries.
                    contentStorage.del(sContext, packageName, _id);
                    PALog.e(TAG, "JSONException", e);
                } catch (Exception e) {
                    contentStorage.del(sContext, packageName, _id);
                    PALog.e(TAG, " Exception:" + e);
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, " Exception:" + e);
        } finally {
            if (pointer != null) {
                pointer.close();
            }
        }
        return outPointer;
    }
}
