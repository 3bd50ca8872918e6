/*
 * Builds a cursor of tracked parcels for a package from encrypted rows in AssistantContentStorage.
 * Each row is decrypted and parsed, then dropped when it looks finished or stale; rows that fail
 * to parse are deleted. Kept entries collect in mExpressList, are sorted newest message first,
 * and, at most once per ten minutes, each is sent to YellowPageUtils.queryExpressInfo on the
 * thread pool to refresh it. mOrderPkg and mStatusFlag are scratch state: getExtraJson fills them
 * for the current row, and queryItem reads them in the same loop pass, so queries must not
 * overlap.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.model.Express;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.ThreadPool;
import com.miui.home.launcher.assistant.util.TimeUtils;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import miui.yellowpage.YellowPageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressItem implements SearchableItem{
    public static final String SUGGEST_COLUMN_ORDERNUMBER = "orderNumber";
    public static final String SUGGEST_COLUMN_AGENT = "agent";
    public static final String SUGGEST_COLUMN_LASTMESSAGETIME = "lastMessageTime";
    public static final String SUGGEST_COLUMN_STATUS = "status";
    private static ExpressItem sInstance;
    private static Context sContext;
    private static final String TAG = "ExpressItem";
    /**
     * Static and starting at 0, so the first updateExpressData call in a process always sends
     * refresh requests.
     */
    private static long mQueryStamp = 0;
    private static String[] mColumnNames = new String[]{"_id", "title", "contentDescription",
            SUGGEST_COLUMN_AGENT, SUGGEST_COLUMN_ORDERNUMBER, SUGGEST_COLUMN_STATUS,
            SUGGEST_COLUMN_LASTMESSAGETIME, "updateTime", "uri", "timestamp", "extrasJson", "json"};
    /**
     * Ten minutes in milliseconds, the minimum gap between two rounds of refresh requests.
     */
    private static final long TIME_VALID = 10 * 60 * 1000;
    /**
     * Filled from resources by the constructor and then compared against row status values; the
     * status arrays below hold every status the code recognises.
     */
    private static String STATUS_COMPLETE;
    private static String EXPRESS_COMPLETE_FLAG;
    private String[] EXPRESS_STATUS_all;
    private String[] EXPRESS_STATUS_FLAG_ALL;
    private String mOrderPkg;
    private String mStatusFlag;
    /**
     * Rebuilt on each queryItem call and read by updateExpressData.
     */
    private ArrayList<Express> mExpressList = new ArrayList<Express>();
    private ContentStorage mContentStorage;

    private ExpressItem(Context context) {
        sContext = context;
        STATUS_COMPLETE = context.getString(R.string.express_complete);
        EXPRESS_COMPLETE_FLAG = context.getString(R.string.express_complete_flag);
        EXPRESS_STATUS_all = context.getResources().getStringArray(R.array.express_status_all);
        EXPRESS_STATUS_FLAG_ALL = context.getResources().getStringArray(R.array.express_status_flag_all);
    }

    public static synchronized ExpressItem getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExpressItem(context);
        }
        return sInstance;
    }

    /**
     * optInt returns 0 when statusFlag is missing or not a number, so mStatusFlag becomes "0" and
     * never empty whenever extrasJson parses; a missing pkgName becomes "". On a parse failure the
     * fields keep the null values set at the start of the row.
     */
    private void getExtraJson(String extrasJson) {
        try {
            if (!TextUtils.isEmpty(extrasJson)) {
                JSONObject extrasJsonObject = new JSONObject(extrasJson);
                String flag = String.valueOf(extrasJsonObject
                        .optInt("statusFlag"));
                String pkgName = extrasJsonObject.optString("pkgName");
                if (TextUtils.isEmpty(flag)) {
                    flag = "";
                }
                mStatusFlag = flag;
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = "";
                }
                mOrderPkg = pkgName;
            }
        } catch (JSONException e) {
            PALog.d(TAG, "jsonException status flag:" + e);
        }
    }

    /**
     * Runs on ThreadPool, so the caller does not wait. The package defaults to
     * "com.miui.yellowpage" unless orderPkg is non-empty and not the text "null", and the order
     * number and package are joined with a comma, e.g. "123,com.miui.yellowpage". An empty order
     * number sends nothing.
     */
    private void yellowPageQuery(final String agent, final String number,
                                 final String orderPkg) {
        ThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String pkg = "com.miui.yellowpage";
                    // If the pkg is not empty we will use the orderPkg instead of the default.
                    if (!TextUtils.isEmpty(orderPkg) && !orderPkg.equals("null")) {
                        pkg = orderPkg;
                    }
                    if (!TextUtils.isEmpty(number)) {
                        YellowPageUtils.queryExpressInfo(sContext, agent == null ? "" : agent, number
                                + "," + pkg);
                    }
                } catch (Exception e) {
                    PALog.e(TAG, "Exception", e);
                }
            }

        });
    }

    private void updateExpressData() {
        // Math.abs also covers a clock set backwards: with mQueryStamp at 1,000,000 and the clock
        // now at 1,300,000, only 300,000 ms have passed, so nothing is sent.
        if (Math.abs(System.currentTimeMillis() - mQueryStamp) > TIME_VALID) {
            synchronized (ExpressItem.class) {
                mQueryStamp = System.currentTimeMillis();
            }
            int size = mExpressList.size();
            for (int i = 0; i < size; i++) {
                Express express = mExpressList.get(i);
                yellowPageQuery(express.getAgent(), express.getOrderNumber(),
                        express.getOrderPkgName());
            }
        }
    }

    @Override
    public Cursor queryItem(String packName, int limit) {
        if (packName == null) {
            return null;
        }
        // The storage is created once, on first query, and reused afterwards.
        if (mContentStorage == null) {
            mContentStorage = new AssistantContentStorage(sContext);
        }
        Cursor cursor = null;
        MatrixCursor mc = null;
        try {
            cursor = mContentStorage
                    .query(sContext, packName, "timestamp desc");
            if (mExpressList.size() > 0) {
                mExpressList.clear();
            }
            while (cursor != null && cursor.moveToNext()) {
                // Reset for every row so values from an earlier row's extrasJson cannot carry over
                // to this row.
                mOrderPkg = null;
                mStatusFlag = null;
                String uin = cursor
                        .getString(cursor.getColumnIndex("unique_id"));
                try {
                    long updateTime = cursor.getLong(cursor
                            .getColumnIndex("timestamp"));
                    String json = cursor
                            .getString(cursor.getColumnIndex("data"));
                    // Same key scheme as the stored data expects: the row timestamp followed by
                    // the package's last three characters.
                    String key = packName.substring(packName.length() - 3);
                    String deJson = CryptUtil.decrypt(json,
                            String.valueOf(updateTime) + key);
                    if (deJson != null) {
                        JSONObject jsonObject = new JSONObject(deJson);
                        String lastMessageTime = "";
                        long lastMsgTimeStamp = 0;
                        String status = "";
                        // A lastMessageTime that is not a number makes parseLong throw, and the
                        // generic catch below then deletes the row from storage.
                        if (jsonObject.has(SUGGEST_COLUMN_LASTMESSAGETIME)) {
                            lastMessageTime = jsonObject
                                    .optString(SUGGEST_COLUMN_LASTMESSAGETIME);
                            lastMsgTimeStamp = Long.parseLong(jsonObject
                                    .optString(SUGGEST_COLUMN_LASTMESSAGETIME));
                        }
                        if (jsonObject.has(SUGGEST_COLUMN_STATUS)) {
                            status = jsonObject.optString(SUGGEST_COLUMN_STATUS);
                        }
                        if (jsonObject.has("extrasJson")) {
                            getExtraJson(jsonObject.optString("extrasJson"));
                        }
                        long curTime = System.currentTimeMillis();
                        // A missing message time counts as now, so such a row is never dropped for
                        // age here.
                        if (TextUtils.isEmpty(lastMessageTime)) {
                            lastMessageTime = String.valueOf(curTime);
                        }
                        boolean mayRemove = false;
                        // A row with a status or flag is dropped when its message is from an
                        // earlier year, or when it is at least one day old and marked complete;
                        // e.g. a complete parcel from yesterday is dropped, and one from this
                        // morning is kept.
                        if (!TextUtils.isEmpty(lastMessageTime)
                                && (!TextUtils.isEmpty(status) || !TextUtils
                                .isEmpty(mStatusFlag))) {
                            long lastMsgTime = Long.parseLong(lastMessageTime);
                            if (TimeUtils.isInSameYear(lastMsgTime, curTime)) {
                                int day = (int) TimeUtils.getDaysBetween(
                                        lastMsgTime, curTime);
                                if (day >= 1
                                        && (TextUtils.equals(status,
                                        STATUS_COMPLETE) || TextUtils
                                        .equals(mStatusFlag,
                                                EXPRESS_COMPLETE_FLAG))) {
                                    mayRemove = true;
                                }
                            } else {
                                mayRemove = true;
                            }
                        }
                        // When neither the status nor the flag is recognised, the sort time is set
                        // to 0 so the entry sorts last, and the entry is skipped once its message
                        // is 24 or more hours old.
                        if (!Util.inStrArray(EXPRESS_STATUS_all, status)
                                && !Util.inStrArray(EXPRESS_STATUS_FLAG_ALL,
                                mStatusFlag)) {
                            lastMsgTimeStamp = 0;
                            long modityTimeStamp = curTime;
                            String expressLastMessageTime = jsonObject
                                    .optString(SUGGEST_COLUMN_LASTMESSAGETIME);
                            if (!TextUtils.isEmpty(expressLastMessageTime)) {
                                modityTimeStamp = Long
                                        .parseLong(expressLastMessageTime);
                            }
                            int hours = (int) TimeUtils.getHoursBetween(
                                    modityTimeStamp, curTime);
                            if (hours >= 24) {
                                continue;
                            }
                        }
                        // Entries dropped here stay in storage; only rows that fail to parse are
                        // deleted.
                        if (!mayRemove) {
                            String agent = jsonObject
                                    .optString(SUGGEST_COLUMN_AGENT);
                            String orderNumber = jsonObject
                                    .optString(SUGGEST_COLUMN_ORDERNUMBER);
                            Express express = new Express(
                                    jsonObject.optString("title"),
                                    jsonObject.optString("contentDescription"),
                                    agent,
                                    orderNumber,
                                    jsonObject.optString(SUGGEST_COLUMN_STATUS),
                                    lastMsgTimeStamp, String.valueOf(updateTime),
                                    jsonObject.optString("uri"), mOrderPkg,
                                    mStatusFlag);
                            mExpressList.add(express);
                            PALog.d(TAG, "title:" + jsonObject.optString("title")
                                    + " contentDescription:"
                                    + jsonObject.optString("contentDescription")
                                    + " orderNumber:"
                                    + jsonObject.optString(SUGGEST_COLUMN_ORDERNUMBER)
                                    + " lastMsgTime:" + lastMsgTimeStamp);
                        }
                    }
                } catch (JSONException e) {
                    // Deleting by unique_id stops the same bad row from failing again on every
                    // later query.
                    mContentStorage.del(sContext, packName, uin);
                    PALog.e(TAG, "JSONException", e);
                } catch (Exception ex) {
                    mContentStorage.del(sContext, packName, uin);
                    PALog.e(TAG, " Exception:", ex);
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, " Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int size = mExpressList.size();
        if (size > 0) {
            mc = new MatrixCursor(mColumnNames);
            // Sorts in descending order of message time, so the newest parcel comes first and
            // entries with time 0 come last; equal times compare as equal.
            Collections.sort(mExpressList, new Comparator<Express>() {

                @Override
                public int compare(Express express1, Express express2) {
                    long lastMsgTime1 = express1.getLastMsgTime();
                    long lastMsgTime2 = express2.getLastMsgTime();
                    if (lastMsgTime1 < lastMsgTime2) {
                        return 1;
                    } else if (lastMsgTime1 == lastMsgTime2) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            // Called after sorting, so refresh requests go out newest first.
            updateExpressData();
            for (int count = 0; count < size; count++) {
                Express express = mExpressList.get(count);
                // _id is the row's position after sorting, and the message time is formatted
                // through TimeUtils.format, so a 0 time is passed to it as well.
                mc.addRow(new Object[]{
                        count,
                        express.getTitle(),
                        express.getDesc(),
                        express.getAgent(),
                        express.getOrderNumber(),
                        express.getStatus(),
                        TimeUtils.format(sContext, express.getLastMsgTime()),
                        express.getUpdateCardTime(),
                        express.getUri(),
                        express.getUpdateCardTime(),
                        express.getOrderPkgName(),
                        express.getStatusFlag()
                });
            }
        }

        // Sets the "key_express" show flag only when at least one row is returned.
        if (mc != null && mc.getCount() > 0) {
            InternalWhiteList.setShowList("key_express", 1);
        }
        // Returns null, not an empty cursor, when no entry survives the filters.
        return mc;
    }

}
