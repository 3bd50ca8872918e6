/*
 * Turns a byte count into a short value/unit string by dividing by 1024 until the value fits its
 * unit.
 */
package com.miui.home.launcher.assistant.util;

import java.text.DecimalFormat;

public class FormatBytesUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FormatBytesUtil() {
    }

    /**
     * Formats a byte count as "value/unit" in steps of 1024 with at most one decimal, so that the
     * card can split value and unit at "/": 512 gives "512/B", 1288490189 gives "1.2/GB".
     */
    public static String formatBytes(long bytes) {
        double value = bytes;
        int unit = 0;
        // The loop stops at TB, so larger counts stay in TB with a value of 1024 or more; Math.abs
        // lets negative counts scale the same way.
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern "0.#" keeps at most one decimal and drops a trailing zero, so 1536 gives
        // 1.5/KB and 2048 gives 2/KB.
        return new DecimalFormat("0.#").format(value) + "/" + UNITS[unit];
    }
}
