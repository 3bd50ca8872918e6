/*
 * Returns the shared loader of each package's last-used time for this device: the API 21 variant
 * on Lollipop and later, and the older variant below it.
 */
package com.miui.home.launcher.assistant.usage;

import android.content.Context;
import android.os.Build;

import java.util.Map;

public abstract class PkgUsageStatsCompat {
    public static PkgUsageStatsCompat getInstance(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? PkgUsageStats_gte21.getInstance(context) : PkgUsageStats_lte19.getInstance(context);
    }

    public abstract Map<String, Long> loadAllPackageUsageStats();
}
