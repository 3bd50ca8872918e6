/*
 * Builds the launcher's "app suggest" list of up to ten recently used apps. getOrderApps scans
 * installed packages and usage stats into mAppModelList, sorted by most recent use. copyData
 * flattens the first entries into mResultList as alternating package name and display name.
 * queryItem serves that list inside a one-row cursor's extras: it builds the list synchronously
 * when empty, otherwise refreshes it on a background handler thread once it is older than ten
 * minutes and pushes a changed list to AssistHolderController. All state is static and shared by
 * the singleton; mResultList is guarded by the instance lock and mAppModelList by its own.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.AppsModel;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.usage.PkgUsageStatsCompat;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.StringUtil;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AppsItem implements SearchableItem {
    private static final String TAG = AppsItem.class.getSimpleName();

    public static final long TIME_INVALID = -1;
    public static final int APPS_COUNT = 10;
    /**
     * Ten minutes in milliseconds (600000), the age after which queryItem schedules a background
     * refresh.
     */
    private static final long TIME_VALID = 10 * 60 * 1000;
    private static AppsItem sInstance;

    private static Context sContext;

    private static final int NAME_SUB_SIZE = 4;
    private static final int NAME_MAX_LENGTH = 10;

    /**
     * Time of the last build or refresh request. A value of 0 forces the next non-empty query to
     * refresh, because the current time minus 0 exceeds TIME_VALID.
     */
    private static long mQueryStamp = 0;

    /**
     * Flattened pairs: index 2k is a package name and 2k+1 its display name, at most APPS_COUNT
     * pairs (20 entries).
     */
    private static ArrayList<String> mResultList = new ArrayList<String>();

    private static ArrayList<AppsModel> mAppModelList = new ArrayList<AppsModel>();

    private static String[] mColumnNames = {
            "_id", "json"
    };

    private final String SHAREDPREF_APP_SUGGEST = "app_suggest";
    private final String CONFIG_PATH = "/MIUI/assistant/file/launch_config.txt";

    private Handler mHandler = null;

    /**
     * Refreshes run on a dedicated HandlerThread named "appstime", started here and never stopped,
     * so package scans stay off the querying thread.
     */
    private AppsItem() {
        HandlerThread t = new HandlerThread("appstime");
        t.start();
        mHandler = new Handler(t.getLooper());
    }

    public static synchronized AppsItem getInstance(Context context) {
        // Every call replaces sContext with the application context, so the singleton never holds
        // an activity; the instance itself is created only once.
        sContext = context.getApplicationContext();
        if (sInstance == null) {
            sInstance = new AppsItem();
        }
        return sInstance;
    }

    /**
     * Creates an intent that matches the launcher activities of apps.
     */
    static Intent getLaunchableIntent() {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches home-screen entry points. getOrderApps
        // narrows the intent to one package with setPackage and treats a null resolveActivity as
        // an app with no launcher icon.
        Intent launchable_it = new Intent(Intent.ACTION_MAIN, null);
        launchable_it.addCategory(Intent.CATEGORY_LAUNCHER);
        return launchable_it;
    }

    private void getOrderApps() {
        // Holding the list's lock for the whole rebuild keeps copyData, which takes the same lock,
        // from reading a half-filled list.
        synchronized (mAppModelList) {
            mAppModelList.clear();
            final PackageManager packageManager = sContext.getPackageManager();
            PkgUsageStatsCompat compat = PkgUsageStatsCompat.getInstance(sContext);
            Map<String, Long> lastTimeUsedMap = compat.loadAllPackageUsageStats();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

            for (PackageInfo info : packageInfos) {
                // Hidden packages are skipped first, so they stay excluded even if they are also
                // on the show list.
                if (InternalWhiteList.isHidePkg(info.packageName)) {
                    continue;
                }

                String packageName = info.packageName;
                Intent intent = getLaunchableIntent();
                intent.setPackage(packageName);
                final ResolveInfo ri = sContext.getPackageManager()
                        .resolveActivity(intent, PackageManager.GET_SIGNATURES);
                if (ri != null) {
                    // Show-listed apps are included without usage data, system or not, with
                    // lastTimeUsed defaulting to 1 when it is absent or 0. Other apps must be
                    // non-system and present in the usage map, and they keep even a recorded 0.
                    if (InternalWhiteList.isShowPkg(packageName)) {
                        AppsModel model = new AppsModel();
                        model.setPkgName(packageName);
                        long lastTimeUsed = 1;
                        if (lastTimeUsedMap.containsKey(packageName)
                                && lastTimeUsedMap.get(packageName).longValue() != 0) {
                            lastTimeUsed = lastTimeUsedMap.get(packageName).longValue();
                        }
                        model.setLastTimeUsed(lastTimeUsed);
                        mAppModelList.add(model);
                        PALog.d("AssistantPkgStatus", "packageName:" + packageName
                                + ", lastTimeUsed:" + lastTimeUsed);
                    } else if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && lastTimeUsedMap.containsKey(packageName)) {
                        long lastTimeUsed = lastTimeUsedMap.get(packageName).longValue();
                        AppsModel model = new AppsModel();
                        model.setPkgName(packageName);
                        model.setLastTimeUsed(lastTimeUsed);
                        mAppModelList.add(model);
                        PALog.d("AssistantPkgStatus", "packageName:" + packageName
                                + ", lastTimeUsed:" + lastTimeUsed);
                    }
                }
            }
            // Sorts newest first. E.g. times 5000, 1 and 9000 become 9000, 5000, 1, so a
            // show-listed app with no usage (1) lands after every app with a real time but ahead
            // of a non-system app recorded with 0.
            if (mAppModelList.size() > 1) {
                Collections.sort(mAppModelList, new Comparator<AppsModel>() {
                    public int compare(AppsModel left, AppsModel right) {
                        return (left.getLastTimeUsed() < right.getLastTimeUsed()) ? 1
                                : ((left.getLastTimeUsed() == right.getLastTimeUsed()) ? 0 : -1);
                    }
                });
            }
        }
    }

    public synchronized void resetQueryTime() {
        mQueryStamp = 0;
    }

    /**
     * Appends rather than replaces, so callers must clear mResultList first or call this only when
     * the list is empty. An exception from a name lookup ends the loop and keeps the pairs added
     * so far.
     */
    private void copyData() {
        try {
            synchronized (mAppModelList) {
                for (AppsModel eachModel : mAppModelList) {
                    String pkg = eachModel.getPkgName();
                    String appname = Util.getAppName(sContext, pkg);
                    // When StringUtil.getStringLength reports more than 10, the name becomes its
                    // first four characters plus "..", e.g. "Calculator Plus" becomes "Calc..".
                    if (StringUtil.getStringLength(appname) > NAME_MAX_LENGTH) {
                        appname = appname.substring(0, NAME_SUB_SIZE) + ".."; // app name is too long
                    }

                    mResultList.add(pkg);
                    mResultList.add(appname);

                    // Checked after each pair is added, so the loop stops at exactly 10 pairs, 20
                    // entries.
                    if (mResultList.size() >= APPS_COUNT * 2) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, "Exception", e);
        }
    }

    private void startAppsRunable() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getOrderApps();
                ArrayList<String> temp = new ArrayList<String>();
                // Queries are served from mResultList, so it is refilled under their lock.
                synchronized (AppsItem.this) {
                    temp.addAll(mResultList);
                    mResultList.clear();
                    copyData();
                }
                // Only a changed list notifies the card adapter. The list is copied before going
                // into the Bundle, so later refills do not alter what the adapter received.
                if (!temp.equals(mResultList)) {
                    temp = new ArrayList<String>(mResultList);
                    MatrixCursor cursor = new MatrixCursor(mColumnNames);
                    cursor.addRow(new Object[] {
                            0, "json"
                    });
                    Bundle extra = new Bundle();
                    extra.putStringArrayList("json", temp);
                    cursor.setExtras(extra);

                    AssistHolderController.getInstance().updateCardAdapter(
                            AssistantUriMatcher.URI_CONTENT_APPS_QUERY, cursor);
                }
            }
        });
    }

    @Override
    public synchronized Cursor queryItem(String key, int limit) {
        PALog.i(TAG, "queryItem key" + key + "; limit=" + limit);
        MatrixCursor cursor = null;

        // Returns null unless the shortcut card is on and set to the app-suggest type.
        boolean isShowDynamic = getIsShowFromProvider();

        if (!isShowDynamic) {
            return cursor;
        }

        // First use builds the list on the calling thread so this call already has data. Later
        // calls return the current list at once. In debug builds, or when the stamp is over ten
        // minutes old, they also start a background refresh that reports through
        // updateCardAdapter; abs also covers a clock set backwards.
        if (mResultList.isEmpty()) {
            mQueryStamp = System.currentTimeMillis();
            getOrderApps();
            copyData();
        } else if (PALog.isDebug() || Math.abs(System.currentTimeMillis() - mQueryStamp) > TIME_VALID) {
            mQueryStamp = System.currentTimeMillis();
            startAppsRunable();
        }

        // One placeholder row (_id 0, "json"); the pairs are read from the "json" extra, a copy of
        // mResultList.
        cursor = new MatrixCursor(mColumnNames);
        int id = 0;
        try {
            ArrayList<String> temp = new ArrayList<String>();
            temp.addAll(mResultList);
            cursor.addRow(new Object[]{
                    id++, "json"
            });
            Bundle extra = new Bundle();
            extra.putStringArrayList("json", temp);
            cursor.setExtras(extra);

        } catch (Exception e) {
            PALog.e(TAG, " e: " + e.getMessage());
        }

        return cursor;

    }

    /**
     * True only when the "key_shortcut" card status is on and the type from Util.getAppCardType
     * equals "app_suggest".
     */
    private boolean getIsShowFromProvider() {

        boolean hasTheConfig = CardStatusUtil.getCardStatus(sContext,
                "key_shortcut");

        if (hasTheConfig) {

            String type = Util.getAppCardType(sContext,
                    "key_shortcut_type");

            if (SHAREDPREF_APP_SUGGEST.equals(type))
                return true;
        }
        return false;
    }
}
