/*
 * Builds a commute traffic card. In the morning it targets the office and in the evening it
 * targets home, and outside those hours it clears everything. queryItem refreshes at most once per
 * TIME_VALID and starts an asynchronous chain through LoadCallBack. That chain looks up the
 * destination, then the current location through the chosen map app, then the ETA. When the ETA
 * arrives it builds the title, merged traffic segments and a deep-link URI, and pushes a one-row
 * cursor to AssistHolderController. Work is posted to a HandlerThread that createHandlerThread
 * rebuilds on demand and clearData quits. The instance fields, the static query stamp and the
 * router list are shared between the caller's thread and the callbacks.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.AppsModel;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.LocationReceiver;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.ui.model.TrafficModel;
import com.miui.home.launcher.assistant.util.MapUtil;
import com.miui.home.launcher.assistant.util.StringUtil;
import com.miui.home.launcher.assistant.util.TimeUtils;
import com.miui.home.launcher.assistant.util.Util;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapItem implements SearchableItem {
    private String preTitle;
    private static Context mContext;
    /**
     * Prefix of the AutoNavi route URI; setMapUri appends miuiMake and the coordinate parameters
     * after it.
     */
    private String autoNaviStr = "androidamap://route?sourceApplication=";
    private String autoNaviPkgname = "com.autonavi.minimap";
    private final String baiduMapPkgname = "com.baidu.BaiduMap";
    /**
     * Passed as the source application value in both the AutoNavi and the Baidu URIs.
     */
    private final String miuiMake = "miuiMinusOneScreen";

    private String mPkgname;
    /**
     * First package reported by MapUtil.getMapAppList, used when mPkgname is empty or no longer
     * installed.
     */
    private String mRecentPkgname;
    private String mCurrentLong;
    private String mCurrentLat;
    private String mCurrentCity;
    private String mDestinationCity;
    private String mCurrentAddress;
    private String mDestinationAddress;
    private String mDestinationLong;
    private String mDestinationLat;
    private String mTitle;
    private String mDes;
    private String mUri;
    private int mDuration;
    /**
     * True while the current cycle targets home; a change of direction triggers clearData before
     * the new destination is requested.
     */
    private boolean isHome = false;
    /**
     * Set once the ETA callback has pushed a card. It blocks further pushes and the synchronous
     * package lookup until clearData resets it.
     */
    private boolean updateScreen = false;
    private static final String TAG = "MapItem";
    private static ArrayList<AppsModel> mMapAppList = new ArrayList();
    /**
     * Time of the last refresh in queryItem; 0 makes the next queryItem refresh, because the
     * difference from the current time far exceeds TIME_VALID.
     */
    private static long mQueryStamp = 0;
    /**
     * Flattened length/status pairs of merged traffic segments, handed to cursors through their
     * extras bundle.
     */
    private static ArrayList<String> mMapRouterList = new ArrayList();
    /**
     * Column order must match the arrays passed to addRow in the ETA callback and in queryItem.
     */
    private static final String[] mColumnNames;
    private static MapItem sInstance;
    private HandlerThread mThread;
    private Looper mLooper;
    private final LocationReceiver mLocationReceiver;
    private LoadCallBack mCallBack;
    private String TITLE_HOME;
    private String TITLE_OFFIC;
    private String TITLE_MIDDLE;
    private String TITLE_MINUTES;
    private String TITLE_HOURS;
    /**
     * 180000 ms, so queryItem starts a new lookup at most every three minutes.
     */
    private static final long TIME_VALID = 180000;
    private static final long TIME_DELAY = 600;
    /**
     * Delay before the background retry of the recent-package lookup in resetMapAppList.
     */
    private static final long PKGNAME_TIME_DELAY = 2000;
    private Handler mHandler;
    /**
     * Reads the location fields when it runs, so it uses whatever coordinates the callbacks stored
     * last; exceptions are logged instead of escaping the handler thread.
     */
    private Runnable mEtaRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                mLocationReceiver.getEtaInfo(mCurrentLong, mCurrentLat, mCurrentAddress,
                    mDestinationLong, mDestinationLat, mDestinationAddress, mPkgname, mCallBack);
            } catch (Exception e) {
                PALog.e(TAG, "Exception", e);
            }
        }
    };
    private Runnable mCurrentLoctionRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                mLocationReceiver.getCurrentLocation(mPkgname, mCallBack);
            } catch (Exception e) {
                PALog.e(TAG, "Exception", e);
            }
        }
    };
    /**
     * Sends the destination to the taxi card; posted with TIME_DELAY by showTaxiUberCard.
     */
    private Runnable mTaxiRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                TaxiUberItem.showTaxi(mDestinationAddress, mDestinationLat, mDestinationLong);
            } catch (Exception e) {
                PALog.e(TAG, "Exception", e);
            }
        }
    };
    private Runnable mRecentPkgnameRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                getRecentPkgname();
            } catch (Exception e) {
                PALog.e(TAG, "Exception", e);
            }
        }
    };

    /**
     * Receives the asynchronous steps in order: getSetAddress stores the destination,
     * getCurrentLocation stores the origin and requests the ETA, and getEtaInfo builds and pushes
     * the card.
     */
    private class LoadCallBack implements LocationReceiver.LoadCallBack {

        /**
         * get the current location
         */
        @Override
        public void getCurrentLocation(String latitude, String longitude, String detail) {
            mCurrentLong = longitude;
            mCurrentLat = latitude;
            PALog.d(TAG, "current:" + mCurrentAddress + ";" + mCurrentLong + ";" + mCurrentLat);
            PALog.d(TAG, "Destina:" + mDestinationAddress + ";" + mDestinationLong + ";" + mDestinationLat);
            try {
                // detail is expected to be a JSON object carrying "detail" and "city"; if parsing
                // fails, only the coordinates above are kept and no ETA is requested.
                JSONObject jsonLoc = new JSONObject(detail);
                mCurrentAddress = jsonLoc.optString("detail");
                mCurrentCity = jsonLoc.optString("city");
                // A destination in another city ends the cycle: state is cleared and showTaxi gets
                // empty strings.
                if (!TextUtils.isEmpty(mDestinationCity) && !mCurrentCity.equals(mDestinationCity)) {
                    clearData();
                    TaxiUberItem.showTaxi("", "", "");
                } else {
                    createHandlerThread();
                    // The handler is null when the looper could not be obtained, so posting is
                    // skipped.
                    if (mHandler != null && null != mThread && mThread.isAlive()) {
                        mHandler.removeCallbacks(mEtaRunnable);
                        mHandler.post(mEtaRunnable);
                    }
                }
            } catch (JSONException e) {
                PALog.d(TAG, "getCurrentLocation:", e);
            }
        }

        @Override
        public void getEtaInfo(String etaInfo) {
            if (!TextUtils.isEmpty(etaInfo)) {
                try {
                    JSONObject respObj = new JSONObject(etaInfo);
                    // getString throws when "msg" is missing, so the catch below skips every later
                    // step.
                    mDes = respObj.getString("msg");
                    JSONObject routeObj = respObj.optJSONObject("route");
                    if (routeObj == null) {
                        return;
                    }
                    mDuration = routeObj.optInt("duration");
                    // A duration of 10 or less shows no card; mPkgname is also emptied, so the
                    // next resetMapAppList picks the package again.
                    if (mDuration <= 10) {
                        mPkgname = "";
                        clearData();
                        return;
                    }
                    showTaxiUberCard();
                    JSONObject trafficObj = respObj.optJSONObject("traffic");
                    sortDataByStatus(trafficObj);
                    // Duration is treated as minutes: 75 gives preTitle + TITLE_MIDDLE + "1" +
                    // TITLE_HOURS + "15" + TITLE_MINUTES, while 45 uses the minutes-only form.
                    if (mDuration > 60 && !TextUtils.isDigitsOnly(preTitle)) {
                        mTitle = preTitle + TITLE_MIDDLE + (mDuration / 60) + TITLE_HOURS + (mDuration % 60) + TITLE_MINUTES;
                    } else if (!TextUtils.isEmpty(preTitle)) {
                        mTitle = preTitle + TITLE_MIDDLE + mDuration + TITLE_MINUTES;
                    }
                    if (!updateScreen) {
                        setMapUri();
                        if (checkMapData()) {
                            MatrixCursor cursor = new MatrixCursor(mColumnNames);
                            // The row holds _id, the map package as type, the title, the ETA
                            // message, the fixed "trafficRemind" key, the intent URI and the push
                            // time.
                            cursor.addRow(new Object[]{0, mPkgname, mTitle, mDes, "trafficRemind", mUri, System.currentTimeMillis()});
                            Bundle mapBundle = new Bundle();
                            mapBundle.putStringArrayList("trafficRemind", mMapRouterList);
                            cursor.setExtras(mapBundle);
                            AssistHolderController.getInstance().updateCardAdapter(AssistantUriMatcher.URI_CONTENT_MAP_QUERY, cursor);
                            updateScreen = true;
                        }
                    }
                } catch (JSONException e) {
                    PALog.d(TAG, "etadetail", e);
                }
                PALog.d(TAG, "etadetail:" + etaInfo);
            }
        }

        @Override
        public void getSetAddress(String latitude, String longitude, String detail, String cityName) {
            PALog.d(TAG, "getSetAddress:" + detail + ";long:" + longitude + ";lat:" + latitude);
            mDestinationLong = longitude;
            mDestinationLat = latitude;
            mDestinationAddress = detail;
            mDestinationCity = cityName;
            if (!TextUtils.isEmpty(mDestinationLong)
                    && !TextUtils.isEmpty(mDestinationLat)
                    && !TextUtils.isEmpty(mDestinationAddress)) {
                getMapApp();
            } else {
                clearData();
                TaxiUberItem.showTaxi("", "", "");
            }
        }

    }

    /**
     * Titles are read once from the resources of the context passed to the first getInstance call.
     */
    private MapItem(Context context) {
        mContext = context;
        mCallBack = new LoadCallBack();
        mLocationReceiver = new LocationReceiver(context);
        TITLE_HOME = context.getResources().getString(R.string.map_title_home);
        TITLE_OFFIC = context.getResources().getString(R.string.map_title_offic);
        TITLE_MIDDLE = context.getResources().getString(R.string.map_title_middle);
        TITLE_MINUTES = context.getResources().getString(R.string.map_title_minutes);
        TITLE_HOURS = context.getResources().getString(R.string.map_title_hours);
    }

    /*
     * open taxi card
     */
    private void showTaxiUberCard() {
        // Runs on the handler thread after TIME_DELAY; a pending post is removed first so repeated
        // ETA results send one taxi update.
        createHandlerThread();
        if (mHandler != null && null != mThread && mThread.isAlive()) {
            mHandler.removeCallbacks(mTaxiRunnable);
            mHandler.postDelayed(mTaxiRunnable, TIME_DELAY);
        }
    }

    /*
     * merge consecutive traffic segments with the same status into the router list
     */
    private void sortDataByStatus(JSONObject traffic) {
        // A null traffic object leaves the previous router list unchanged.
        if (traffic != null) {
            ArrayList<TrafficModel> sortList = new ArrayList();
            try {
                // Both fields hold JSON arrays as strings; a missing field gives "", whose parse
                // throws and leaves sortList empty.
                JSONArray lengthAry = new JSONArray(traffic.optString("length"));
                JSONArray statusAry = new JSONArray(traffic.optString("status"));
                // Arrays of different length are ignored, which leaves sortList empty and the
                // router list unchanged.
                if (lengthAry != null && statusAry != null && lengthAry.length() == statusAry.length()) {
                    int lengthAryLen = lengthAry.length();
                    for (int i = 0; i < lengthAryLen; i++) {
                        sortList.add(new TrafficModel(String.valueOf(lengthAry.get(i)), String.valueOf(statusAry.get(i))));
                    }
                }
            } catch (Exception e) {
                    PALog.d(TAG, "sortDataByStatus:" + e);
            }
            ArrayList<TrafficModel> list = new ArrayList();
            // Consecutive segments with equal status are merged by adding their lengths: lengths
            // [100,200,50] with statuses [1,1,2] give [(300,1),(50,2)].
            if (!sortList.isEmpty()) {
                TrafficModel item = sortList.get(0);
                int listPosition = 1;
                int list_position = 0;
                list.add(0, item);
                int sortListSize = sortList.size();
                for (int sortList_position = 1; sortList_position < sortListSize; sortList_position++) {
                    String sortItemStatus = sortList.get(sortList_position).getStatus();
                    Integer count;
                    if (TextUtils.equals(sortItemStatus, item.getStatus())) {
                        // Lengths are parsed as integers, so each entry must be a decimal number.
                        count = Integer.valueOf(list.get(list_position).getLength());
                        count = count + Integer.valueOf(sortList.get(sortList_position).getLength());
                        list.get(list_position).setLength(String.valueOf(count));
                    }
                    if (!TextUtils.equals(sortItemStatus, item.getStatus())) {
                        list.add(listPosition, sortList.get(sortList_position));
                        listPosition++;
                        item = sortList.get(sortList_position);
                        list_position = list.size() - 1;
                    }
                }
            }
            // The list is rebuilt only when at least one segment was parsed. It holds two entries
            // per merged segment, as in ["300","1","50","2"].
            if (!list.isEmpty()) {
                mMapRouterList.clear();
                int listSize = list.size();
                for (int position = 0; position < listSize; position++) {
                    mMapRouterList.add(list.get(position).getLength());
                    mMapRouterList.add(list.get(position).getStatus());
                    if (mMapRouterList.size() >= listSize * 2) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Lazy singleton; later calls ignore their context argument.
     */
    public static synchronized MapItem getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MapItem(context);
        }
        return sInstance;
    }

    public static synchronized void resetQueryTime() {
        mQueryStamp = 0;
    }

    /*
     * request the current location through the selected map app
     */
    private void getMapApp() {
        // Without a selected map package no location request is made and the chain stops here.
        if (!TextUtils.isEmpty(mPkgname)) {
            createHandlerThread();
            if (mHandler != null && null != mThread && mThread.isAlive()) {
                mHandler.removeCallbacks(mCurrentLoctionRunnable);
                mHandler.post(mCurrentLoctionRunnable);
            }
        }
    }

    /*
     * clear data
     */
    private void clearData() {
        // Resets the card fields, the router list and the query stamp, so the next queryItem
        // refreshes regardless of TIME_VALID.
        mTitle = "";
        mDes = "";
        mUri = "";
        mMapRouterList.clear();
        resetQueryTime();
        if (updateScreen) {
            updateScreen = false;
        }
        // Quitting the looper drops runnables still queued on it, such as a delayed taxi or
        // package lookup.
        if (mHandler != null && null != mThread && mThread.isAlive()) {
            mThread.quit();
        }
    }

    private void createHandlerThread() {
        // A live thread is kept with its handler; otherwise a new HandlerThread replaces mThread,
        // mLooper and mHandler.
        if (null != mThread && mThread.isAlive()) {
            return;
        }
        // getLooper blocks until the new thread has prepared its looper and returns null if the
        // thread is no longer alive.
        mThread = new HandlerThread("MapItem");
        mThread.start();
        mLooper = mThread.getLooper();
        if (null != mLooper) {
            mHandler = new Handler(mLooper);
        } else {
            mHandler = null;
        }
    }

    /**
     * choose the map app package to use
     */
    private void resetMapAppList() {
        // Drops a previously chosen package when the stamp was reset or when that package is no
        // longer installed.
        if (mQueryStamp == 0 || !Util.isInstalled(mContext, mPkgname)) {
            mPkgname = "";
        }
        // The synchronous lookup runs only while no card has been pushed in this cycle.
        if (!updateScreen) {
            getRecentPkgname();
        }
        // With no usable package, the lookup is retried on the handler after PKGNAME_TIME_DELAY.
        // Meanwhile the last recent package is adopted if it is still installed.
        if (TextUtils.isEmpty(mPkgname)) {
            createHandlerThread();
            if (mHandler != null && null != mThread && mThread.isAlive()) {
                mHandler.removeCallbacks(mRecentPkgnameRunnable);
                mHandler.postDelayed(mRecentPkgnameRunnable, PKGNAME_TIME_DELAY);
            }
            if (!TextUtils.isEmpty(mRecentPkgname) && Util.isInstalled(mContext, mRecentPkgname)) {
                mPkgname = mRecentPkgname;
            }
        }
    }

    /**
     * Get the most recent use of APP package name
     */
    private void getRecentPkgname() {
        // The list is replaced by the result of MapUtil.getMapAppList, and its first entry is
        // taken as the most recent map app.
        mMapAppList.clear();
        mMapAppList = MapUtil.getMapAppList(mContext);
        if (!mMapAppList.isEmpty()) {
            // An empty package name in the first entry keeps the previous mRecentPkgname.
            if (!TextUtils.isEmpty(mMapAppList.get(0).getPkgName())) {
                mRecentPkgname = mMapAppList.get(0).getPkgName();
            }
        }
        if (mMapAppList.isEmpty()) {
            mRecentPkgname = "";
        }
    }

    /*
     * build the navigation uri for the map app
     */
    private void setMapUri() {
        // AutoNavi receives raw coordinates in a VIEW intent bound to its package and flagged for
        // a new task; the intent is stored in serialized form.
        if (!TextUtils.isEmpty(mPkgname) && mPkgname.equals(autoNaviPkgname)) {
            String routeParams = StringUtil.stringConnect(
                    "&slat=", mCurrentLat, "&slon=", mCurrentLong, "&sname=",
                    mCurrentAddress, "&dlat=", mDestinationLat,
                    "&dlon=", mDestinationLong, "&dname=", mDestinationAddress,
                    "&dev=0&m=0&t=2");
            Intent intent = new Intent("android.intent.action.VIEW", Uri
                    .parse(StringUtil.stringConnect(autoNaviStr, miuiMake, routeParams)));
            intent.setPackage(autoNaviPkgname);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mUri = intent.toUri(0);
        } else if (!TextUtils.isEmpty(mPkgname)
                && mPkgname.equals(baiduMapPkgname)
                && !TextUtils.isEmpty(mCurrentLat)
                && !TextUtils.isEmpty(mCurrentLong)
                && !TextUtils.isEmpty(mDestinationLat)
                && !TextUtils.isEmpty(mDestinationLong)) {
            // Baidu receives origin and destination converted through MapUtil.getBDLat and
            // getBDLng; this branch needs all four coordinates.
            String bslat = String.valueOf(MapUtil.getBDLat(Double.valueOf(mCurrentLat), Double.valueOf(mCurrentLong)));
            String bslng = String.valueOf(MapUtil.getBDLng(Double.valueOf(mCurrentLat), Double.valueOf(mCurrentLong)));
            String bdlat = String.valueOf(MapUtil.getBDLat(Double.valueOf(mDestinationLat), Double.valueOf(mDestinationLong)));
            String bdlng = String.valueOf(MapUtil.getBDLng(Double.valueOf(mDestinationLat), Double.valueOf(mDestinationLong)));
            try {
                String baiduUri = StringUtil.stringConnect("intent://map/direction?origin=latlng:",
                        bslat, ",", bslng, "|name:", mCurrentAddress, "&destination=latlng:",
                        bdlat, ",", bdlng, "|name:", mDestinationAddress, "&mode=driving&src=",
                        miuiMake, "#Intent;", "scheme=bdapp;package=", baiduMapPkgname, ";end");
                mUri = Intent.getIntent(baiduUri).toUri(0);
            } catch (URISyntaxException e) {
                PALog.e(TAG, "baiduUri:", e);
            }
        }

    }

    /*
     * check mapdata
     */
    private boolean checkMapData() {
        // A card is valid only when every displayed field is present, the trip is longer than 10
        // minutes and at least one traffic segment exists.
        return !TextUtils.isEmpty(mTitle)
            && !TextUtils.isEmpty(mDes)
            && !TextUtils.isEmpty(mUri)
            && mDuration > 10
            && !mMapRouterList.isEmpty()
            && !TextUtils.isEmpty(mPkgname);
    }

    /*
     * in the morning window query the route to the office, in the evening
     * window the route home; outside these windows no card is shown
     */
    @Override
    public Cursor queryItem(String searchKey, int searchLimit) {
        MatrixCursor lastCursor = null;
        // Local hour in 24-hour form, used to pick the commute direction.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Math.abs also starts a refresh when the clock moves back by more than three minutes.
        if (Math.abs(System.currentTimeMillis() - mQueryStamp) > TIME_VALID) {
            synchronized (MapItem.class) {
                mQueryStamp = System.currentTimeMillis();
            }
            // Morning window runs from 07:00 to 10:59 and targets the office address.
            if (hourOfDay >= 7 && hourOfDay <= 10) {
                resetMapAppList();
                // No current and no recent map package means no route can be opened, so the card
                // is cleared and null returned.
                if (TextUtils.isEmpty(mPkgname) && TextUtils.isEmpty(mRecentPkgname)) {
                    clearData();
                    return lastCursor;
                }
                // Switching from the home route discards its data before the office address is
                // requested.
                if (isHome) {
                    clearData();
                    isHome = false;
                }
                if (!isHome) {
                    preTitle = TITLE_OFFIC;
                    // Starts the asynchronous chain; the result reaches the screen through the ETA
                    // callback rather than through this call's return value.
                    mLocationReceiver.getSetAddress("getOfficeAddress", mCallBack);
                }
            } else if (hourOfDay >= 18 && hourOfDay <= 21) {
                resetMapAppList();
                if (TextUtils.isEmpty(mPkgname) && TextUtils.isEmpty(mRecentPkgname)) {
                    clearData();
                    return lastCursor;
                }
                if (!isHome) {
                    clearData();
                    isHome = true;
                }
                if (isHome) {
                    preTitle = TITLE_HOME;
                    mLocationReceiver.getSetAddress("getHomeAddress", mCallBack);
                }
            } else {
                // Outside both windows, state is cleared and no cursor is returned.
                clearData();
                return lastCursor;
            }
        }

        PALog.d(TAG, "query:" + mTitle + mDes + mPkgname);
        // The URI is rebuilt from the current fields on every call, including calls that fall
        // within TIME_VALID.
        setMapUri();
        if (checkMapData()) {
            String timeStamp = "";
            // The stamp is reported only while it is less than two hours old; otherwise updateTime
            // is an empty string.
            if (TimeUtils.getHoursBetween(mQueryStamp, System.currentTimeMillis()) < 2) {
                timeStamp = String.valueOf(mQueryStamp);
            }
            lastCursor = new MatrixCursor(mColumnNames);
            lastCursor.addRow(new Object[]{0, mPkgname, mTitle, mDes, "trafficRemind", mUri, timeStamp});
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("trafficRemind", mMapRouterList);
            lastCursor.setExtras(bundle);
        } else {
            // Incomplete cached data also resets the stamp, so the next call queries again instead
            // of waiting three minutes.
            clearData();
        }
        if (lastCursor != null && lastCursor.getCount() > 0) {
            // Records that the commute card was shown whenever a row is returned.
            InternalWhiteList.setShowList("key_commute", 1);
        }
        return lastCursor;
    }

    static {
        // Column names shared by every cursor this class builds.
        mColumnNames = new String[]{
            "_id",
            "type",
            "title",
            "contentDescription",
            "trafficRemind",
            "uri",
            "updateTime"};
    }
}
