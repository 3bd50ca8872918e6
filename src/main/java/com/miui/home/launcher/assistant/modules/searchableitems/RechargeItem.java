/*
 * Builds a one-row cursor that sums up this month's mobile data use, read from ExtraNetwork: a
 * title string, the bytes used this month and today, and the bytes left or over the limit, each
 * passed through FormatBytesUtil. With no data or a zero monthly total, the row holds "0" in every
 * value column.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.FormatBytesUtil;

import miui.provider.ExtraNetwork;

public class RechargeItem implements SearchableItem {

    private final static String TAG = RechargeItem.class.getSimpleName();
    private static String[] mColumnNames = new String[]{
                "_id", SUGGEST_COLUMN_CONTENT_DESC,
                RECHARGE_MONTH_USED, RECHARGE_DAY_USED,
                RECHARGE_MONTH_LEFT};
    /**
     * Replaced on each getInstance call, so queryItem uses the latest context passed in.
     */
    private static Context sContext;

    private static RechargeItem sInstance;

    private RechargeItem() {
    }

    public static synchronized RechargeItem getInstance(final Context context) {
        sContext = context;
        if (sInstance == null) {
            sInstance = new RechargeItem();
        }
        return sInstance;
    }

    @Override
    public synchronized Cursor queryItem(String searchKey, int limit) {
        MatrixCursor outPointer = new MatrixCursor(mColumnNames);
        int count = 0;
        ExtraNetwork.DataUsageDetail dataDetail = ExtraNetwork.getUserDataUsageDetail(sContext);
        if (dataDetail == null || dataDetail.monthTotal == 0) {
            outPointer.addRow(new Object[] {
                    count, "0", "0", "0", "0"
            });
            return outPointer;
        }
        long monthUsed;
        String decs = sContext.getString(R.string.recharge_title_remaining);
        long remain;
        // Past the limit, remain holds the overage and the title switches to the over string:
        // total 1000 and used 1200 give 200 with the over title.
        if (dataDetail.monthTotal > dataDetail.monthUsed) {
            remain = dataDetail.monthTotal - dataDetail.monthUsed;
        } else {
            remain = dataDetail.monthUsed - dataDetail.monthTotal;
            decs = sContext.getString(R.string.recharge_title_over);
        }
        monthUsed = dataDetail.monthUsed;
        long todayUsed = dataDetail.todayUsed;
        // Month use is raised to today's use when today's figure is larger, so the month value
        // never shows less than the day value.
        if (todayUsed > monthUsed) {
            monthUsed = todayUsed;
        }

        outPointer.addRow(new Object[]{
                count, decs, FormatBytesUtil.formatBytes(monthUsed), FormatBytesUtil.formatBytes(todayUsed),
                FormatBytesUtil.formatBytes(remain)
        });
        return outPointer;
    }
}
