/*
 * Returns sport card data stored by an installed app, as one MatrixCursor built from encrypted
 * rows in the assistant content storage. queryItem treats selection as that app's package name and
 * returns null when it is null or the app is not installed. Rows are read newest first; expired
 * ones become placeholder rows, unexpired ones count toward MaxItemCount, and rows that fail to
 * decrypt or parse are deleted. When no row was added, a single row of "0" values is returned.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Util;

import org.json.JSONObject;

public class SportItem implements SearchableItem{
    private static final String TAG = "SportItem";
    public static final int MaxItemCount = 1;
    public static final String SUGGEST_COLUMN_UNIT = "unit";
    public static final String SUGGEST_COLUMN_EXPIRATIONTIME = "expirationTime";
    public static final String SUGGEST_COLUMN_CAL = "cal";
    public static final String SUGGEST_COLUMN_EXTRASJSON = "extrasJson";

    private static String[] mColumnNames = {BaseColumns._ID, "title", "contentDescription",
            SportItem.SUGGEST_COLUMN_UNIT ,SUGGEST_COLUMN_EXPIRATIONTIME,SUGGEST_COLUMN_CAL,"updateTime",
            "uri","timestamp"};
    private static Context sContext;
    private static SportItem sInstance;

    private SportItem() {};

    /**
     * Each call replaces the shared context that queryItem later uses.
     */
    public static synchronized SportItem getInstance(Context context) {
        sContext = context;
        if (sInstance == null) {
            sInstance = new SportItem();
        }
        return sInstance;
    }

    @Override
    public Cursor queryItem(String selection, int limit) {
        if(selection != null) {
            String cpName = selection;
            boolean isSecureSpace = Util.isSecureSpace(sContext);
            if(!Util.isInstalled(sContext,cpName,isSecureSpace)) {
                return null;
            }
            ContentStorage contentStorage = new AssistantContentStorage(sContext);

            MatrixCursor results = new MatrixCursor(mColumnNames);
            Cursor mCursor = null;
            try {
                mCursor = contentStorage.query(sContext, cpName, "timestamp desc");
                int id = 0;
                int success = 0;
                // 获取系统时间
                long systemTime = System.currentTimeMillis();
                // Stops once one unexpired row is added, so expired rows read before it each leave
                // a placeholder, and the cursor may hold several rows; every row uses id 0.
                while(mCursor != null && mCursor.moveToNext() && success < MaxItemCount) {
                    String uniqueId = mCursor.getString(mCursor.getColumnIndex("unique_id"));
                    try {
                        long timestamp = mCursor.getLong(mCursor.getColumnIndex("timestamp"));
                        String data = mCursor.getString(mCursor.getColumnIndex("data"));
                        // The key is the row timestamp followed by the last three characters of
                        // the package name.
                        String salt = cpName.substring(cpName.length() - 3);
                        String deData = CryptUtil.decrypt(data, timestamp+salt);
                        if(deData != null) {
                            JSONObject jsonObjectData = new JSONObject(deData);
                            // A missing expirationTime gives an empty string, which Long.parseLong
                            // rejects; the catch below then deletes the row.
                            long timeTest = Long.parseLong(jsonObjectData.optString("expirationTime"));
                            String extrasJson = jsonObjectData.optString("extrasJson");
                            JSONObject jsonObject = new JSONObject(extrasJson);

                            // 已过期的数据只占位，不计入显示数量
                            if(timeTest < systemTime) {
                                // Placeholder rows put the expiration time, not the row timestamp,
                                // in the updateTime column.
                                results.addRow(new Object[]{id,"0","0",jsonObjectData.optString("unit"),jsonObjectData.optString("expirationTime"),"0"
                                        ,timeTest,jsonObjectData.optString("uri"),timestamp});
                            } else {
                                success ++;

                                results.addRow(new Object[]{id,jsonObject.optString("title"),jsonObject.optString("contentDescription"),
                                    jsonObjectData.optString("unit"),jsonObjectData.optString("expirationTime"),jsonObject.optString("cal")
                                    ,timestamp,jsonObjectData.optString("uri"),timestamp});
                            }
                        }
                    } catch(Exception e) {
                        // Any failure for one row removes it so it is not retried on later
                        // queries; the loop then continues.
                        contentStorage.del(sContext, cpName, uniqueId);
                        PALog.e(TAG, " Exception:", e);
                    }
                }
            } catch (Exception e){
                PALog.e(TAG, " Exception:", e);
            } finally {
                if(mCursor != null)
                    mCursor.close();
            }

            // Keeps the result non-empty, so callers get at least one row whenever the app is
            // installed.
            if(results.getCount() ==0)
                results.addRow(new Object[]{"0","0","0","0","0","0","0","0","0"});

            return results;
        }
        return null;
    }
}
