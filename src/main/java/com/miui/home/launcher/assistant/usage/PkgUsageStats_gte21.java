/*
 * Builds a map from package name to last-used time by calling the system usage-stats service's
 * queryUsageStats through reflection over the last seven days. One instance is shared per process
 * and is built from the application context on first request, so it never holds an activity. Each
 * load queries again and returns a new map. That map is empty when the query returns null or
 * nothing, and holds whatever was added before an exception.
 */
package com.miui.home.launcher.assistant.usage;

import android.content.Context;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.util.ReflectUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// API >= 21
public class PkgUsageStats_gte21 extends PkgUsageStatsCompat {
    private static final String TAG = "PkgUsageStats_gte21";
    /**
     * Interval type passed as the first queryUsageStats argument; 4 matches the platform's
     * best-interval constant, which lets the service pick the bucket size that fits the range.
     */
    private static final int INTERVAL_BEST = 4;
    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in int before
     * widening to long.
     */
    private static final long TIME_INTERVAL = 1000 * 60 * 60 * 24 * 7;
    private static PkgUsageStats_gte21 INST = null;

    private Object mUsageStatsManager;

    private PkgUsageStats_gte21(Context context) {
        mUsageStatsManager = context.getSystemService("usagestats");
    }

    public static synchronized PkgUsageStats_gte21 getInstance(Context context) {
        if (INST == null) {
            INST = new PkgUsageStats_gte21(context.getApplicationContext());
        }

        return INST;
    }

    @Override
    public Map<String, Long> loadAllPackageUsageStats() {
        long ts = System.currentTimeMillis();
        Map<String, Long> mAllPackageLastUseTime = new HashMap<String, Long>();
        Class<?>[] parameterTypes = new Class<?>[]{
                int.class, long.class, long.class
        };
        try {
            List<?> usageStats = ReflectUtil.callObjectMethod(mUsageStatsManager, List.class,
                    "queryUsageStats", parameterTypes, INTERVAL_BEST, ts -TIME_INTERVAL, ts);
            if (null == usageStats || usageStats.isEmpty()) {
                return mAllPackageLastUseTime;
            }

            // The two accessors are looked up once on the first element's class and reused for
            // every element, so all elements must share that class.
            Object object = usageStats.get(0);
            Class<? extends Object> clazz = object.getClass();
            Method getPackageName = clazz.getDeclaredMethod("getPackageName");
            Method getLastTimeUsed = clazz.getDeclaredMethod("getLastTimeUsed");
            getPackageName.setAccessible(true);
            String packageName;
            long lastUsed;
            for (Object stats : usageStats) {
                packageName = (String) getPackageName.invoke(stats);
                lastUsed = (Long) getLastTimeUsed.invoke(stats);
                // Empty names are skipped. A package listed in several buckets is put once per
                // bucket, so the last one in list order wins, not the latest time.
                if (!TextUtils.isEmpty(packageName)) {
                    mAllPackageLastUseTime.put(packageName, lastUsed);
                }
            }
        } catch (Exception e) {
            // Any reflection or cast failure ends the loop; the entries put so far are still
            // returned.
            PALog.e(TAG, "Exception:" + e);
        }

        return mAllPackageLastUseTime;
    }
}
