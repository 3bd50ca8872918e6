/*
 * Builds the same package-to-last-used map on older releases. It reflectively calls the activity
 * manager's getAllPackageUsageStats and reads the public componentResumeTimes and packageName
 * fields of each returned record. A package's time is the newest of its component resume times, or
 * -1 when the record has no resume map. A single shared instance is built from the application
 * context. An exception part-way is logged, and the entries already added are kept.
 */
package com.miui.home.launcher.assistant.usage;

import android.app.ActivityManager;
import android.content.Context;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PkgUsageStats_lte19 extends PkgUsageStatsCompat {
    private static final String TAG = "PkgUsageStats_lte19";
    private static PkgUsageStats_lte19 INST = null;
    /**
     * Orders entries by time, newest first, so index 0 of a sorted list holds the latest resume.
     * Values are unboxed, so a null time throws and lands in the outer catch.
     */
    private static final Comparator<Map.Entry<String, Long>> TIME_COMPARATOR
            = new Comparator<Map.Entry<String, Long>>() {
        @Override
        public int compare(Map.Entry<String, Long> o1,
                           Map.Entry<String, Long> o2) {
            return o1.getValue() > o2.getValue() ? -1
                    : (o1.getValue() < o2.getValue() ? 1
                            : 0);
        }
    };
    private ActivityManager mAm;

    private PkgUsageStats_lte19(Context context)  {
        mAm = (ActivityManager) context.getSystemService("activity");
    }

    public static synchronized PkgUsageStats_lte19 getInstance(Context context) {
        if (INST == null) {
            INST = new PkgUsageStats_lte19(context.getApplicationContext());
        }

        return INST;
    }

    @Override
    public Map<String, Long> loadAllPackageUsageStats() {
        Map<String, Long> mAllPackageLastUseTime = new HashMap<>();
        try {
            Object[] usageStats = ReflectUtil.callObjectMethod(mAm, Object[].class,
                    "getAllPackageUsageStats", null);
            if (usageStats == null) {
                return mAllPackageLastUseTime;
            }

            // Both fields are resolved from the first record's class and then reused for every
            // later record.
            Field mComponentResumeTimesField = null;
            Field packageNameField = null;

            for (Object pus : usageStats) {
                if (mComponentResumeTimesField == null) {
                    mComponentResumeTimesField = pus.getClass().getField(
                            "componentResumeTimes");
                }
                if (packageNameField == null) {
                    packageNameField = pus.getClass().getField("packageName");
                }
                Map<String, Long> componentResumeTimes = (Map<String, Long>) mComponentResumeTimesField
                        .get(pus);
                if (componentResumeTimes != null) {
                    // With two or more components, the entries are copied and sorted, and the
                    // first one is taken. Example: {A=100, B=300} sorts to [B=300, A=100], so the
                    // package maps to 300.
                    if (componentResumeTimes.size() >= 2) {
                        List<Map.Entry<String, Long>> entryList = new ArrayList<Map.Entry<String, Long>>(
                                componentResumeTimes.entrySet());
                        Collections.sort(entryList, TIME_COMPARATOR);
                        mAllPackageLastUseTime.put((String) packageNameField.get(pus),
                                entryList.get(0).getValue());
                    } else {
                        // With exactly one component, its time is stored. With an empty map
                        // nothing is put, so the package is absent rather than -1.
                        Set<String> keys = componentResumeTimes.keySet();
                        for (String key : keys) {
                            mAllPackageLastUseTime.put((String) packageNameField.get(pus),
                                    componentResumeTimes.get(key));
                        }
                    }
                } else {
                    // -1 marks a record with no resume map at all, which tells it apart from a
                    // package with real times.
                    mAllPackageLastUseTime.put((String) packageNameField.get(pus), -1L);
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, "Exception:" + e);
        }
        return mAllPackageLastUseTime;
    }
}
