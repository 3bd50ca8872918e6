/*
 * Holds shared constants for the assistant's content provider database: the provider authority and
 * content URI, the name of its single data table and index, and package-name strings used as row
 * keys in that table and as identifiers in setting-order entries.
 */
package com.miui.home.launcher.assistant.provider.database;

import android.net.Uri;

public class AppIndex {
    public static final String AUTHORITY = "miui_personalassistant";
    public static final Uri CONTENT_URI = Uri.parse("content://miui_personalassistant");
    public static final String DATA_TABLE = "data";
    public static final String DATA_TABLE_INDEX = "data_idx";
    /**
     * Row key for the function-launch JSON list; the upgrade code reads and rewrites the row
     * stored under this key.
     */
    public static final String FUNCTIONLAUNCH_PACKAGENAME = "com.miui.personalassistant.FUNCTIONLAUNCH";
    public static final String MIUI_HOME = "com.miui.home";
    public static final String PACKAGE = "package";
    public static final String PACKAGE_DIDI_TRIP = "com.sdu.didi.psnger";
    public static final String PACKAGE_DUOKAN = "com.duokan.reader";
    public static final String PACKAGE_FAVORITE = "com.miui.personalassistant.favorite";
    public static final String PACKAGE_FLOW = "com.miui.securitycenter";
    public static final String PACKAGE_MI_SPORT = "com.xiaomi.hm.health";
    public static final String PERSONAL_ASSIST = "com.miui.personalassistant";
    public static final String SCHEME = "content";
    public static final String SETTING_ORDER_PACKAGENAME = "com.miui.personalassistant.SETTINGS_ORDER";

    public AppIndex() {
    }
}
