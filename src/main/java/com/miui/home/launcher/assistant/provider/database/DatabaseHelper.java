/*
 * Manages the assistant's SQLite database through one process-wide helper that creates the single
 * data table and migrates stored rows and preferences on version upgrades. Each row is keyed by a
 * package-name string and holds JSON array data. Function-launch rows are read and written through
 * AssistantContentStorage. The setting-order row uses this class's own getDbData and
 * replaceDbData, which build the crypt key from the row's timestamp and the last three characters
 * of the package name. containsItem lets the setting-order migration test entries by their
 * packageName field.
 */
package com.miui.home.launcher.assistant.provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.model.FunctionLaunch;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.FunctionLaunchUtil;
import com.miui.home.launcher.assistant.util.PrefUtil;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.home.launcher.assistant.util.SettingOrderUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final boolean DBG = true;
    private static final int FUNCTIONLAUNCH_ICON_SIZE = 5;
    private static final String NAME = "assistant.db";
    private static final String TAG = "module.DatabaseHelper";
    public static final int VERSION = 12;
    /**
     * volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built helper.
     */
    private static volatile DatabaseHelper mInstance;
    private final String CONFIG_PATH;
    private Context mContext;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.CONFIG_PATH = "/MIUI/assistant";
        this.mContext = context;
    }

    /**
     * The unlocked read skips the lock once the helper exists, and the second check inside the
     * lock stops two threads that both saw null from each building one. Only the first caller's
     * Context is kept; later arguments are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DatabaseHelper(context);
                }
            }
        }
        return mInstance;
    }

    public void onCreate(SQLiteDatabase db) {
        createDataTable(db);
    }

    /**
     * Steps are cumulative: each test looks only at oldVersion, so one upgrade runs every step
     * whose threshold it meets, in this order. From 4, for example: not 1 or 3, not at most 2,
     * below 5 copies the preferences, not 5, then the translation refresh, card status, class-name
     * patch, widget_fav reset and setting-order merge all run.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PALog.i(TAG, "onUpgrade Database up grade from " + oldVersion + " to " + newVersion);
        // Exclusive, and reached only from versions 1 and 3; version 2 runs neither step.
        if (oldVersion == 1) {
            clearFunctionLaunchDb(db);
        } else if (oldVersion == 3) {
            modifyFunctionLaunchDb(db);
        }
        if (2 >= oldVersion) {
            PrefUtil.clearEncryptString(this.mContext);
        }
        if (5 > oldVersion) {
            // Copies each value from its old key to its new one, defaulting to 1 when the old key
            // was never set; old keys stay in place.
            Preference.setInt(this.mContext, "key_data_usage", Preference.getInt(this.mContext, "key_flow", 1));
            Preference.setInt(this.mContext, "key_ride", Preference.getInt(this.mContext, "key_taxi", 1));
            Preference.setInt(this.mContext, "key_sms", Preference.getInt(this.mContext, "key_groupon", 1));
            Preference.setInt(this.mContext, "key_step", Preference.getInt(this.mContext, "key_sport", 1));
        }
        if (5 == oldVersion) {
            modifyFunctionLaunchField(db);
        }
        if (oldVersion <= 6) {
            modifyFunctionLaunchTrans(db);
        }
        if (oldVersion <= 8) {
            CardStatusUtil.updateCardStatusStorage(this.mContext);
        }
        if (oldVersion <= 9) {
            modifyFunctionLaunchWXTimeLine(db);
        }
        if (oldVersion <= 10) {
            Preference.setInt(this.mContext, "key_widget_fav", 0);
        }
        if (oldVersion <= 11) {
            modifySettingOrderDb(db);
        }
    }

    /**
     * Replaces className on entries whose id is the string "66", then writes the whole array back
     * even if nothing matched. A non-object entry is logged and skipped, and a null or empty array
     * writes nothing.
     */
    private void modifyFunctionLaunchWXTimeLine(SQLiteDatabase db) {
        PALog.i(TAG, "modifyFunctionLaunchWXTimeLine db=" + db);
        JSONArray array = AssistantContentStorage.getDbData(db, AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        PALog.i(TAG, "modifyFunctionLaunchWXTimeLine array=" + array);
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    PALog.i(TAG, "modifyFunctionLaunchWXTimeLine " + i + " jsonObject=" + jsonObject);
                    if (jsonObject != null && TextUtils.equals(jsonObject.optString("id"), "66")) {
                        jsonObject.put("className", "com.tencent.mm.plugin.sns.ui.En_424b8e16");
                        PALog.i(TAG, "modifyFunctionLaunchWXTimeLine " + i + " CHANGE TO jsonObject=" + jsonObject);
                    }
                } catch (JSONException e) {
                    PALog.e(TAG, "JSONException", e);
                }
            }
            AssistantContentStorage.setDbData(db, array.toString(), AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        }
    }

    /**
     * Only logs; overriding replaces SQLiteOpenHelper's default, which throws on downgrade, so a
     * newer file still opens with its schema untouched.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PALog.d(TAG, "onDowngrade Database down grade from " + oldVersion + " to " + newVersion);
    }

    /**
     * IF NOT EXISTS lets this run again on an existing database without error. The index leads
     * with package, matching the package=? lookups.
     */
    public void createDataTable(SQLiteDatabase db) {
        PALog.d(TAG, "createDataTable..." + db);
        db.execSQL("CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY AUTOINCREMENT,package TEXT COLLATE LOCALIZED, unique_id TEXT, group_id TEXT, timestamp BIGINT, data TEXT);");
        db.execSQL("CREATE INDEX IF NOT EXISTS data_idx ON data (package, unique_id, group_id);");
    }

    /**
     * A failed delete is only logged; the shortcut preferences are set either way, so the type
     * becomes app_suggest even if rows remain.
     */
    private void clearFunctionLaunchDb(SQLiteDatabase db) {
        PALog.i(TAG, "clearFunctionLaunchDb db=" + db);
        String deleteFunctionLaunchSql = "DELETE FROM data WHERE package = 'com.miui.personalassistant.FUNCTIONLAUNCH' ";
        try {
            db.execSQL(deleteFunctionLaunchSql);
        } catch (SQLException e) {
            PALog.e(TAG, "SQLException", e);
        }
        Preference.setBoolean(this.mContext, "key_shortcut", true);
        Preference.setString(this.mContext, "key_shortcut_type", "app_suggest");
    }

    private void modifyFunctionLaunchDb(SQLiteDatabase db) {
        JSONArray array = AssistantContentStorage.getDbData(db, AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        // Clears only when a list was read and its size is not 5, the value of
        // FUNCTIONLAUNCH_ICON_SIZE; a null result leaves the row alone.
        if (array != null && array.length() != 5) {
            clearFunctionLaunchDb(db);
        }
    }

    /**
     * Entry i gets launch_icon/launch_icon(i+1).png under the external storage config directory,
     * so index 0 maps to launch_icon1.png; list order decides which file each entry uses.
     */
    private void modifyFunctionLaunchField(SQLiteDatabase db) {
        JSONArray array = AssistantContentStorage.getDbData(db, AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        String storeDirPath = Environment.getExternalStorageDirectory() + "/MIUI/assistant";
        String filePath = storeDirPath + "/launch_icon/";
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    String fileName = "launch_icon" + (i + 1) + ".png";
                    JSONObject jsonObject = array.getJSONObject(i);
                    jsonObject.put("drawablePath", filePath + fileName);
                } catch (JSONException e) {
                    PALog.e(TAG, "JSONException", e);
                }
            }
            AssistantContentStorage.setDbData(db, array.toString(), AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        }
    }

    /**
     * Refreshes name and parentName of each stored entry from the raw list, matched by id. Empty
     * or "null" ids are skipped, and entries with no matching raw id keep their old values.
     */
    private void modifyFunctionLaunchTrans(SQLiteDatabase db) {
        JSONArray array = AssistantContentStorage.getDbData(db, AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        if (array != null && array.length() > 0) {
            List<FunctionLaunch> rawList = FunctionLaunchUtil.loadRaw(this.mContext);
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObjectDb = array.getJSONObject(i);
                    String id = jsonObjectDb.optString("id");
                    if (!(TextUtils.isEmpty(id) || "null".equals(id))) {
                        // The loop does not stop at a match, so if raw items share an id the last
                        // one wins.
                        for (FunctionLaunch fl : rawList) {
                            if (id.equals(fl.getId())) {
                                jsonObjectDb.put("name", fl.getName());
                                jsonObjectDb.put("parentName", fl.getParentName());
                            }
                        }
                    }
                } catch (JSONException e) {
                    PALog.e(TAG, "JSONException", e);
                }
            }
            AssistantContentStorage.setDbData(db, array.toString(), AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        }
    }

    /**
     * With no stored order, writes a default five-item list in the order shown. Otherwise it
     * appends the PACKAGE_DUOKAN and PACKAGE_FAVORITE items if absent and swaps the
     * "com.didi.trip" entry for a PACKAGE_DIDI_TRIP one. The row is rewritten only when something
     * changed.
     */
    private void modifySettingOrderDb(SQLiteDatabase db) {
        JSONArray array = getDbData(db, AppIndex.SETTING_ORDER_PACKAGENAME);
        if (array == null || array.length() <= 0) {
            JSONArray jsonArray = new JSONArray();
            SettingOrderUtil.addNewSettingItem(jsonArray, "remain_flow", AppIndex.PACKAGE_FLOW, "key_data_usage");
            SettingOrderUtil.addNewSettingItem(jsonArray, "mi_sport", AppIndex.PACKAGE_MI_SPORT, "key_step");
            SettingOrderUtil.addNewSettingItem(jsonArray, "duokan_reading", AppIndex.PACKAGE_DUOKAN, "key_duokan");
            SettingOrderUtil.addNewSettingItem(jsonArray, "widget_fav", AppIndex.PACKAGE_FAVORITE, "key_widget_fav");
            SettingOrderUtil.addNewSettingItem(jsonArray, "didi_trip", AppIndex.PACKAGE_DIDI_TRIP, "key_didi_trip");
            replaceDbData(db, jsonArray.toString(), AppIndex.SETTING_ORDER_PACKAGENAME);
            return;
        }
        PALog.d(TAG, "getSettingOrderDb ->" + array.toString());
        boolean isModified = false;
        if (!containsItem(array, AppIndex.PACKAGE_DUOKAN)) {
            SettingOrderUtil.addNewSettingItem(array, "duokan_reading", AppIndex.PACKAGE_DUOKAN, "key_duokan");
            isModified = true;
        }
        if (!containsItem(array, AppIndex.PACKAGE_FAVORITE)) {
            SettingOrderUtil.addNewSettingItem(array, "widget_fav", AppIndex.PACKAGE_FAVORITE, "key_widget_fav");
            isModified = true;
        }
        if (containsItem(array, "com.didi.trip")) {
            // removeSettingItem returns the array to keep using, so it is reassigned before the
            // later containsItem check.
            array = SettingOrderUtil.removeSettingItem(array, "com.didi.trip");
            isModified = true;
        }
        if (!containsItem(array, AppIndex.PACKAGE_DIDI_TRIP)) {
            SettingOrderUtil.addNewSettingItem(array, "didi_trip", AppIndex.PACKAGE_DIDI_TRIP, "key_didi_trip");
            isModified = true;
        }
        if (isModified) {
            replaceDbData(db, array.toString(), AppIndex.SETTING_ORDER_PACKAGENAME);
        }
    }

    /**
     * Reads only the first matching row. The key is the stored timestamp as decimal text plus the
     * package name's last three characters; for SETTING_ORDER_PACKAGENAME with timestamp 1000 that
     * is "1000DER". It returns null when there is no row, the data is empty, decryption yields
     * empty text, or any exception is thrown, including for a package name under three characters.
     * The cursor is closed on every path.
     */
    private JSONArray getDbData(SQLiteDatabase db, String packageName) {
        JSONArray array = null;
        Cursor cursor = null;
        String[] columns = new String[]{AppIndex.PACKAGE, "timestamp", "data"};
        String selection = "package=?";
        String[] selectionArgs = new String[]{packageName};
        try {
            cursor = db.query("data", columns, selection, selectionArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return array;
            }
            String data = cursor.getString(cursor.getColumnIndex("data"));
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            String sub = packageName.substring(packageName.length() - 3);
            long stmp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            String deData = CryptUtil.decrypt(data, String.valueOf(stmp) + sub);
            if (TextUtils.isEmpty(deData)) {
                return null;
            }
            array = new JSONArray(deData);
        } catch (Exception e) {
            PALog.e(TAG, "Exception in getDbData", e);
            return array;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Encrypts with a fresh currentTimeMillis stamp and stores that same stamp in the timestamp
     * column, since getDbData rebuilds the key from it; the two values must be written together.
     * If a row exists, it updates every row for the package; otherwise it inserts one with
     * unique_id 0. Exceptions are logged and swallowed.
     */
    private void replaceDbData(SQLiteDatabase db, String dataStr, String packageName) {
        String selection = "package=?";
        String[] selectionArgs = new String[]{packageName};
        Cursor cursor = null;
        try {
            cursor = db.query("data", new String[]{"data"}, selection, selectionArgs, null, null, null);
            long stamp = System.currentTimeMillis();
            String enData = CryptUtil.encrypt(dataStr, String.valueOf(stamp) + packageName.substring(packageName.length() - 3));
            ContentValues cv = new ContentValues();
            cv.put("timestamp", stamp);
            cv.put("data", enData);
            if (cursor == null || !cursor.moveToFirst()) {
                PALog.d(TAG, "insertSettingDb");
                cv.put(AppIndex.PACKAGE, packageName);
                cv.put("unique_id", 0);
                db.insert("data", AppIndex.PACKAGE, cv);
            } else {
                PALog.d(TAG, "updateSettingDb");
                db.update("data", cv, selection, selectionArgs);
            }
            if (cursor == null) {
                return;
            }
            cursor.close();
        } catch (Exception e) {
            PALog.e(TAG, "Exception", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Compares each entry's packageName field. Non-object entries are logged and skipped, and a
     * null array or empty name returns false.
     */
    private boolean containsItem(JSONArray array, String packageName) {
        if (!(array == null || TextUtils.isEmpty(packageName))) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (TextUtils.equals(packageName, array.getJSONObject(i).optString("packageName"))) {
                        return true;
                    }
                } catch (Exception e) {
                    PALog.e(TAG, "Exception ", e);
                }
            }
        }
        return false;
    }
}
