/*
 * Maps an AQI string to a level from 0 to 5 and uses that level to pick and fill localized labels.
 * The string is parsed to an int, with -1 on failure, then graded on one of two threshold scales
 * chosen by Build.IS_INTERNATIONAL_BUILD. A level of -1 means no label.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;

import miui.os.Build;

public class WeatherUtil {

    private static final String TAG = "WeatherUtil";
    public static final String WEATHER_DESC_SPLIT = "&&";

    /**
     * Levels double as indices into aqi_title, aqi_title_append and aqi_title_prefix, which
     * therefore need six entries each.
     */
    public static final int AQILEVEL_GOOD = 0;
    public static final int AQILEVEL_MODERATE = 1;
    public static final int AQILEVEL_LIGHT_POLLUTION = 2;
    public static final int AQILEVEL_UNHEALTHY = 3;
    public static final int AQILEVEL_DANGEROUS = 4;
    public static final int AQILEVEL_HAZARDOUS = 5;

    /**
     * 根据污染指数的数值获取带前缀和后缀的AQI描述，无法识别时返回空字符串
     */
    public static String getAQIWithPrefixAndAppend(String aqiValue, Context context) {
        int level = getAQILevel(aqiValue);
        if (level == -1) {
            return "";
        }
        String[] title = context.getResources().getStringArray(R.array.aqi_title);
        String[] append = context.getResources().getStringArray(R.array.aqi_title_append);
        String[] prefix = context.getResources().getStringArray(R.array.aqi_title_prefix);
        // Formats from the inside out: the value fills title[level], that result fills
        // append[level], and that fills prefix[level].
        return String.format(prefix[level],
                String.format(append[level],
                        String.format(title[level], aqiValue)));
    }

    /**
     * 转成空气污染指数的数字，失败时返回-1
     */
    private static int getAQINumber(String aqiValue) {
        int aqi = -1;
        try {
            // Catching every Exception covers null and non-numeric input alike; both give -1.
            aqi = Integer.valueOf(aqiValue);
        } catch (Exception e) {
            PALog.e(TAG, "NumberFormatException", e);
        }
        return aqi;
    }

    /**
     * 转换成空气污染等级
     */
    private static int getAQILevel(String aqiValue) {
        int aqi = getAQINumber(aqiValue);
        // The scales part above 100: 180 grades 3 on the domestic scale but 2 on the international
        // one.
        return Build.IS_INTERNATIONAL_BUILD ? getInternationalAQILevel(aqi) : getAQILevel(aqi);
    }

    private static int getAQILevel(int aqi) {
        // Bands are 0–50, 51–100, 101–150, 151–200, 201–300 and above 300; negative values,
        // including the -1 parse failure, give -1.
        if (aqi >= 0 && aqi <= 50) {
            // 优
            return AQILEVEL_GOOD;
        } else if (aqi > 50 && aqi <= 100) {
            // 良
            return AQILEVEL_MODERATE;
        } else if (aqi > 100 && aqi <= 150) {
            // 轻度污染
            return AQILEVEL_LIGHT_POLLUTION;
        } else if (aqi > 150 && aqi <= 200) {
            // 中度污染
            return AQILEVEL_UNHEALTHY;
        } else if (aqi > 200 && aqi <= 300) {
            // 重度污染
            return AQILEVEL_DANGEROUS;
        } else if (aqi > 300) {
            // 严重污染
            return AQILEVEL_HAZARDOUS;
        }
        // 未检测
        return -1;
    }

    private static int getInternationalAQILevel(int aqi) {
        // The upper bands are wider than on the domestic scale: 101–200, 201–300, 301–400 and
        // above 400.
        if (aqi >= 0 && aqi <= 50) {
            return AQILEVEL_GOOD;
        } else if (aqi > 50 && aqi <= 100) {
            return AQILEVEL_MODERATE;
        } else if (aqi > 100 && aqi <= 200) {
            return AQILEVEL_LIGHT_POLLUTION;
        } else if (aqi > 200 && aqi <= 300) {
            return AQILEVEL_UNHEALTHY;
        } else if (aqi > 300 && aqi <= 400) {
            return AQILEVEL_DANGEROUS;
        } else if (aqi > 400) {
            return AQILEVEL_HAZARDOUS;
        }
        return -1;
    }
}
