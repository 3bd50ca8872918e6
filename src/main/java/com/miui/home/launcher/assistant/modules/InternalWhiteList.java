/*
 * Static lookup tables shared by the whole process; the class has no instances. Fixed package and
 * source sets answer membership questions, a concurrent map collects the cards that reported
 * content in the current refresh, and a volatile reference holds the custom card order, which is
 * replaced whole. cleanShowMap must run at the start of a refresh, before cards call setShowList;
 * otherwise entries from the previous refresh still make inShowList return true.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.ComponentName;

import com.miui.home.launcher.assistant.provider.database.AppIndex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Built-in package and card lists, the cards shown in the current refresh, and the custom card
 * order last read by Util.getCardOrder.
 */
public class InternalWhiteList {

    /**
     * System apps that the apps card suggests even though they are system apps.
     */
    private static final Set<String> sShowPkgs = new HashSet<String>(Arrays.asList(
            "com.android.browser", "com.android.camera", "com.android.contacts",
            "com.android.mms", "com.android.calendar", "com.android.deskclock",
            "com.android.email", "com.miui.player", "com.miui.yellowpage",
            "com.miui.securitycenter", "com.xiaomi.scanner"));

    /**
     * Apps the apps card never suggests: the host launcher and the assistant app.
     */
    private static final Set<String> sHidePkgs = new HashSet<String>(Arrays.asList(
            AppIndex.MIUI_HOME, AppIndex.PERSONAL_ASSIST));

    /**
     * Sources whose card header shows the icon and name of the app in the row's "type" column.
     */
    private static final Set<String> sGroupIconList = new HashSet<String>(Arrays.asList(
            "music", "taxiuber", "widget"));

    /**
     * Card key -> value set by a card that has content in the current refresh.
     */
    private static final Map<String, Integer> sShowMap = new ConcurrentHashMap<String, Integer>();

    /**
     * Package name -> position (from 1) in the stored custom card order.
     */
    private static volatile Map<String, Integer> sCardOrder = Collections.emptyMap();

    private InternalWhiteList() {
    }

    public static boolean isShowPkg(String pkg) {
        return sShowPkgs.contains(pkg);
    }

    public static boolean isHidePkg(String pkg) {
        return sHidePkgs.contains(pkg);
    }

    public static boolean inGroupIconList(String sourceName) {
        return sGroupIconList.contains(sourceName);
    }

    /**
     * Only the favourites widgets of the assistant are hosted in the widget card.
     */
    public static boolean inWidgetList(ComponentName provider) {
        // A null provider gives false.
        return provider != null && AppIndex.PACKAGE_FAVORITE.equals(provider.getPackageName());
    }

    public static void cleanShowMap() {
        sShowMap.clear();
    }

    public static void setShowList(String key, int value) {
        // A repeated key overwrites the old value; a value of 0 or less counts as not shown.
        sShowMap.put(key, value);
    }

    /**
     * True when a card set this key with a positive value since the last cleanShowMap.
     */
    public static boolean inShowList(String key) {
        // The null key is handled first because ConcurrentHashMap.get throws on a null key.
        Integer value = key == null ? null : sShowMap.get(key);
        return value != null && value > 0;
    }

    /**
     * Replaces the whole order; the map is kept as given.
     */
    public static void setCardOrder(Map<String, Integer> order) {
        // Readers use the map without locks, so callers must not change it afterwards; a null map
        // would make getCardOrder throw.
        sCardOrder = order;
    }

    /**
     * Position of the package in the custom card order, from 1; 0 when it is not listed.
     */
    public static int getCardOrder(String pkg) {
        Integer order = sCardOrder.get(pkg);
        // For example, an order of {a=1, b=2} gives 2 for "b" and 0 for "c".
        return order == null ? 0 : order;
    }
}
