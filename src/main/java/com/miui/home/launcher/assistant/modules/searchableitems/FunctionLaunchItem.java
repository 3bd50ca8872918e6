/*
 * Answers a search query with a cursor that only signals that function-launch entries exist, while
 * the entries themselves travel in the cursor's extras. queryItem first checks the card settings
 * through getIsShowFromProvider. If the card is visible, getDataFromDb reads and decrypts the
 * first stored row, and parseJson turns that JSON array into FunctionLaunch objects.
 * mContentStorage is replaced on every query and must be set before getDataFromDb runs.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.modules.model.FunctionLaunch;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionLaunchItem implements SearchableItem {

    /**
     * Key for looking up the stored row; its last three characters also form part of the
     * decryption key.
     */
    public static final String DB_PACKAGENAME = "com.miui.personalassistant.FUNCTIONLAUNCH";

    /**
     * The cursor carries only an id and a fixed content value; consumers read the real list from
     * the extras under BUNDLE_FUNCTIONLAUNCH.
     */
    private static String[] mColumnNames = {"_id", FunctionLaunchItem.SUGGEST_COLUMN_CONTENT_JSON};

    public static final String PREFERENCE_KEY = "launchactivity_key";

    public static final String VIEW_TYPE = "FunctionLaunchItem";
    public static final String SUGGEST_COLUMN_CONTENT_JSON = "content_json";
    public static final String BUNDLE_FUNCTIONLAUNCH = "bundle_functionlaunch";

    private static volatile FunctionLaunchItem sInstance = null;
    private Context mContext = null;
    private ContentStorage mContentStorage;

    private final String CONFIG_PATH = "/MIUI/assistant/file/launch_config.txt";
    private final String SHAREDPREF_FUNCTION_LAUNCH = "function_launch";

    public FunctionLaunchItem(Context context) {
        mContext = context;
    }

    /**
     * Lazy singleton with double-checked locking on the volatile sInstance; only the context from
     * the first call is kept, and later contexts are ignored.
     */
    public static FunctionLaunchItem getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FunctionLaunchItem.class) {
                if (sInstance == null) {
                    sInstance = new FunctionLaunchItem(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public Cursor queryItem(String constraint, int limit) {
        MatrixCursor cursor = null;
        // A hidden card yields null rather than an empty cursor, so callers must handle null.
        boolean isShow = getIsShowFromProvider();
        if (!isShow) {
            return null;
        }
        cursor = new MatrixCursor(mColumnNames);
        // Must be assigned before getDataFromDb, which queries through it.
        mContentStorage = new AssistantContentStorage(mContext);
        ArrayList<FunctionLaunch> function_launchs = parseJson(getDataFromDb());
        // With no entries the cursor is returned with no row and no extras.
        if (function_launchs != null && function_launchs.size() > 0) {
            cursor.addRow(new Object[]{0, "json"});
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(BUNDLE_FUNCTIONLAUNCH, function_launchs);
            cursor.setExtras(extras);
        }
        return cursor;
    }

    /**
     * Returns null for null or empty input. On a JSONException the entries parsed before the
     * failure are kept, so a three-element array whose third element is not an object yields a
     * list of two.
     */
    private ArrayList<FunctionLaunch> parseJson(String functionLaunchStr) {
        ArrayList<FunctionLaunch> mFunctionLaunchs = null;
        if (!TextUtils.isEmpty(functionLaunchStr)) {
            mFunctionLaunchs = new ArrayList<>();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(functionLaunchStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    mFunctionLaunchs.add(FunctionLaunch.createObject(jsonObject));
                }
            } catch (JSONException e) {
                PALog.e("FunctionLaunchItem", "JSONException", e);
            }
        }
        return mFunctionLaunchs;
    }

    /**
     * Visible only when the "key_shortcut" card is on and the shortcut type setting equals
     * SHAREDPREF_FUNCTION_LAUNCH; any other type value, null included, hides it.
     */
    private boolean getIsShowFromProvider() {
        boolean isShow = CardStatusUtil.getCardStatus(mContext,
                "key_shortcut");
        if (isShow) {
            String preValue = Util.getAppCardType(mContext, "key_shortcut_type");
            isShow = SHAREDPREF_FUNCTION_LAUNCH.equals(preValue)
                    ? true : false;
        }
        return isShow;
    }

    /**
     * Only the first row is read. Returns null when there is no row or its "data" is empty.
     */
    private String getDataFromDb() {
        String result = null;
        Cursor mCursor = mContentStorage.query(mContext, DB_PACKAGENAME, "");
        String data = null;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                data = mCursor.getString(mCursor.getColumnIndex("data"));
            }
        }
        if (!TextUtils.isEmpty(data)) {
            // decryption key is the row timestamp plus the last three characters of the query key
            String key = DB_PACKAGENAME.substring(DB_PACKAGENAME.length() - 3);
            // The cursor is still on the first row, so the timestamp comes from the same row as
            // the data; a timestamp of 1500 gives a key of "1500" followed by the last three
            // characters of DB_PACKAGENAME.
            long time = mCursor.getLong(mCursor.getColumnIndex("timestamp"));
            result = CryptUtil.decrypt(data, String.valueOf(time) + key);
        }
        // The cursor is closed only after decryption, because reading the timestamp needs it open.
        if (mCursor != null) {
            mCursor.close();
        }
        return result;

    }
}
