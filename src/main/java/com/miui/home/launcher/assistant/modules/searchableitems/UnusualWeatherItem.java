/*
 * Serves unusual-weather alerts as cursor rows, one per element of a JSON array. queryItem asks
 * UnusualWeatherReceiver for fresh data at most once per TIME_VALID window and passes a
 * LoadCallBack. That callback stores the returned text in mAlertMsg and, on its first usable
 * answer, pushes a cursor to AssistHolderController. queryItem converts whatever mAlertMsg holds
 * at call time, so the result of a request it starts shows up in a later query. An empty message
 * or "0" means no alerts.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.UnusualWeatherReceiver;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnusualWeatherItem implements SearchableItem {
    private static final String TAG = "UnusualWeatherItem";
    private static final long TIME_VALID = 180000L;
    private static volatile UnusualWeatherItem sInstance;
    private static long mQueryStamp = 0;
    private static String[] mColumnNames = {
            "_id", "title", "icon",
            "contentDescription", "json", "uri",
            "type", "updateTime"};

    private Context mContext;
    private String mAlertMsg;
    /**
     * Becomes true after the first successful push from LoadCallBack, and nothing here resets it,
     * so later answers only update mAlertMsg.
     */
    private boolean isFirstLoad = false;
    private final UnusualWeatherReceiver mUnusualWeatherReceiver;
    
    private UnusualWeatherItem(Context context) {
        mContext = context;
        mUnusualWeatherReceiver = UnusualWeatherReceiver.getInstance(context);
    }

    /**
     * Double-checked locking on the volatile sInstance; only the first caller's context is used.
     */
    public static UnusualWeatherItem getInstance(Context context) {
        if (null == sInstance) {
            synchronized (UnusualWeatherItem.class) {
                if (null == sInstance) {
                    sInstance = new UnusualWeatherItem(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Logging only: it writes each alert's fields to the debug log and returns null, so the
     * caller's log line reads "item:null".
     */
    private String getDataFromJson(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = new JSONObject(jsonArray.getString(i));
                    PALog.d(TAG, "city:" + item.optString("cityName") + ";level:" + item.optString("level") + ";publishTime："
                            + item.optString("publishTime") + "; title：" + item.optString("title") + ";detail：" + item.optString("detail")
                            + ";iconUrl：" + item.optString("iconUrl") + ";cityId:" + item.optString("cityId") + ";type:" + item.optString("type"));
                }
            }
        } catch (Exception e) {
            PALog.d(TAG, "json array", e);
        }
        return null;
    }
    
    private class LoadCallBack implements UnusualWeatherReceiver.LoadCallBack {

        @Override
        public void getUnusualWeather(String msg) {
            // Stored even when empty or "0", so the next queryItem returns null until a non-empty
            // answer arrives.
            mAlertMsg = msg;
            if (!isFirstLoad && !TextUtils.isEmpty(mAlertMsg) && !TextUtils.equals(mAlertMsg, "0")) {
                try {
                    JSONArray jsonArray = new JSONArray(msg);
                    MatrixCursor cursor = new MatrixCursor(mColumnNames);
                    // Walks the array from last to first; for a length of 3 the rows get _id 2, 1
                    // and 0 in that order.
                    for (int i = jsonArray.length(); i > 0;) {
                        if (i > 0) {
                            i--;
                        } else {
                            i = 0;
                        }
                        JSONObject item = new JSONObject(jsonArray.get(i).toString());
                        // title, iconUrl and detail fill the title, icon and contentDescription
                        // columns, and publishTime, cityId and type fill json, uri and type.
                        // updateTime is the time of the push.
                        cursor.addRow(new Object[] { i, item.optString("title"), item.optString("iconUrl"), item.optString("detail"),
                                item.optString("publishTime"), item.optString("cityId"), item.optString("type"), System.currentTimeMillis() });
                    }
                    // 22 is the card type of the unusual weather card
                    AssistHolderController.getInstance().updateCardAdapter(AssistantUriMatcher.URI_CONTENT_UNUSUAL_WEATHER, cursor);
                    isFirstLoad = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PALog.d(TAG, "item:" + getDataFromJson(msg));
        }
    }

    @Override
    public Cursor queryItem(String queryStr, int maxCount) {
        // The stamp starts at 0, so the first query always requests data; Math.abs also lets a
        // clock set backwards trigger a request.
        if (Math.abs(System.currentTimeMillis() - mQueryStamp) > TIME_VALID) {
            synchronized (UnusualWeatherItem.class) {
                mQueryStamp = System.currentTimeMillis();
            }
             mUnusualWeatherReceiver.getUnusualWeather(new LoadCallBack());
        }
        MatrixCursor cursor = null;
        try {
            // With no alerts, the caller gets null rather than an empty cursor.
            if (TextUtils.isEmpty(mAlertMsg) || TextUtils.equals(mAlertMsg, "0")) {
                cursor = null;
                return cursor;
            }
            cursor = new MatrixCursor(mColumnNames);

            JSONArray jsonArray = new JSONArray(mAlertMsg);
            String date = "";
            // updateTime is the request stamp as text while TimeUtils reports fewer than 2 hours
            // since it; otherwise it is an empty string.
            if (TimeUtils.getHoursBetween(mQueryStamp, System.currentTimeMillis()) < 2) {
                date = String.valueOf(mQueryStamp);
            }
            for (int i = jsonArray.length(); i > 0;) {
                if (i > 0) {
                    i--;
                } else {
                    i = 0;
                }
                JSONObject item = new JSONObject(jsonArray.get(i).toString());

                cursor.addRow(new Object[] { i, item.optString("title"), item.optString("iconUrl"), item.optString("detail"),
                        item.optString("publishTime"), item.optString("cityId"), item.optString("type"), date });
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return cursor;
        }
    }
}
