/*
 * Reads and writes small values in two stores: the system Settings table through the content
 * resolver, with each key wrapped by formatKey, and a private SharedPreferences file named by
 * PREFERENCES_NAME, with keys used as given. Booleans on the Settings side go through
 * ExtraSettings instead of Settings. A key written by one family of methods is not visible to the
 * other, so callers must read with the same family they wrote with.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import miui.provider.ExtraSettings;

public class Preference {
    private static final String PREFERENCES_NAME = "com.miui.personalassistant_preferences";

    public static final String PREF_CTA_CONFIRMED = "PREF_CTA_CONFIRMED";

    //工具卡片的状态
    public static final int CARD_STATUS_DEFAULT_CLOSE = 0;
    public static final int CARD_STATUS_DEFAULT_OPEN = 1;
    public static final int CARD_STATUS_DISABLE = 2;
    public static final int CARD_STATUS_OPEN = 3;
    public static final int CARD_STATUS_CLOSE = 4;



    private static final String PREF_FORMAT = "com.miui.personalassistant.preferences.%s";
    /**
     * For example, key_cta becomes com.miui.personalassistant.preferences.key_cta; every
     * Settings-backed getter and setter applies this, and the SharedPreferences ones do not.
     */
    private static final String formatKey(String key) {
        return String.format(PREF_FORMAT, key);
    }

    public static final String PREF_GUIDE_DATE = "key_guide_date";

    private Preference() {
    }

    public static void setLong(Context context, String key, Long value) {
        // value is unboxed, so a null Long throws NullPointerException; the same holds for
        // setInt's Integer value and getInt's Integer defValue.
        Settings.System.putLong(context.getContentResolver(), formatKey(key), value);
    }

    public static long getLong(Context context, String key, long defValue) {
        // Settings.System.getLong falls back to defValue when the entry is missing or is not a
        // parsable number.
        return Settings.System.getLong(context.getContentResolver(), formatKey(key), defValue);
    }

    public static void setInt(Context context, String key, Integer value) {
        Settings.System.putInt(context.getContentResolver(), formatKey(key), value);
    }

    public static int getInt(Context context, String key, Integer defValue) {
        return Settings.System.getInt(context.getContentResolver(), formatKey(key), defValue);
    }

    public static void setString(Context context, String key, String value) {
        Settings.System.putString(context.getContentResolver(), formatKey(key), value);
    }

    public static String getString(Context context, String key, String defValue) {
        String res = Settings.System.getString(context.getContentResolver(), formatKey(key));
        // An empty stored string is treated like a missing one, so writing an empty string with
        // setString makes later reads return defValue.
        return TextUtils.isEmpty(res) ? defValue : res;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        ExtraSettings.System.putBoolean(context.getContentResolver(), formatKey(key), value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return ExtraSettings.System.getBoolean(context.getContentResolver(), formatKey(key), defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        Settings.System.putFloat(context.getContentResolver(), formatKey(key), value);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return Settings.System.getFloat(context.getContentResolver(), formatKey(key), defValue);
    }

    public static void setIntPref(String key, int value, Context context) {
        // MODE_PRIVATE limits the file to this app's uid.
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    public static int getIntPref(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default is fixed at 0, so a stored 0 and a missing key cannot be told apart here;
        // containsKey can separate them.
        return prefs.getInt(key, 0);
    }

    public static void setLongPref(String key, long value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLongPref(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public static boolean getBooleanPref(String key, Context context, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static void setBooleanPref(String key, boolean value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getStringPref(String key, Context context, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Unlike getString, an empty stored string is returned as is and is not replaced by
        // defValue.
        return prefs.getString(key, defValue);
    }

    public static void setStringPref(String key, String value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean containsKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Checks only the SharedPreferences file; keys written through the Settings-backed methods
        // are not seen here.
        return prefs.contains(key);
    }
}
