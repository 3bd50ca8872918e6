package miui.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.provider.Settings;

import java.util.Calendar;

/**
 * Stand-in for the phone system's miui.provider.ExtraNetwork: mobile data usage of today and of
 * this month, and the month's plan size.
 *
 * Usage is counted from TrafficStats' mobile byte counters, which run from boot. Each call adds
 * the bytes since the previous call to today's and this month's totals, kept in a private
 * SharedPreferences file; a new day or month starts its total from zero, and a counter smaller
 * than last time (a reboot) counts in full. The plan size is the system setting
 * {@link #MONTH_TOTAL} in Settings.System, in bytes; unset means no plan (0).
 */
public class ExtraNetwork {
    public static final String MONTH_TOTAL = "data_usage_month_total";
    private static final String PREFS_NAME = "extra_network_usage";

    /** Byte figures; monthTotal 0 means no plan is set. */
    public static class DataUsageDetail {
        public long monthTotal;
        public long monthUsed;
        public long todayUsed;
    }

    /** Returns null when this device has no mobile byte counters. */
    public static synchronized DataUsageDetail getUserDataUsageDetail(Context context) {
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return null;
        }
        long counter = rx + tx;
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        int month = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH);

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long last = prefs.getLong("counter", 0);
        long delta = counter >= last ? counter - last : counter;
        DataUsageDetail detail = new DataUsageDetail();
        detail.todayUsed = (prefs.getInt("day", day) == day ? prefs.getLong("today_used", 0) : 0) + delta;
        detail.monthUsed = (prefs.getInt("month", month) == month ? prefs.getLong("month_used", 0) : 0) + delta;
        detail.monthTotal = Settings.System.getLong(context.getContentResolver(), MONTH_TOTAL, 0);
        prefs.edit().putLong("counter", counter)
                .putInt("day", day).putLong("today_used", detail.todayUsed)
                .putInt("month", month).putLong("month_used", detail.monthUsed)
                .apply();
        return detail;
    }
}
