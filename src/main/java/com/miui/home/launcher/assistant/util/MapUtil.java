/*
 * Offers static helpers for coordinates: conversions between GCJ02 and BD09 coordinate pairs, a
 * great-circle distance in kilometres, and a list of installed packages from a fixed set, ordered
 * by most recent use. Each conversion method shares the x_pi factor, and getDistance relies on rad
 * and EARTH_RADIUS. No method keeps state between calls beyond the fixed package set.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;

import com.miui.home.launcher.assistant.modules.AppsModel;
import com.miui.home.launcher.assistant.usage.PkgUsageStatsCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapUtil {

    /**
     * Fixed set of package names checked by getMapAppList; being a HashSet, its iteration order is
     * unspecified, which is why that method sorts its result.
     */
    private static Set<String> MAP_LIST = new HashSet<String>();
    static {
        MAP_LIST.add("com.baidu.BaiduMap");
        MAP_LIST.add("com.autonavi.minimap");
    }

    /**
     * Equal to pi * 3000 / 180 as written; it scales the coordinates inside the small sine and
     * cosine perturbations of each conversion.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    private static final double EARTH_RADIUS = 6378.137;

    private MapUtil() {
    }

    /**
     * 把 GCJ(火星) 转换为BD(百度)
     */
    public static void Convert_GCJ02_To_BD09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
    }

    /**
     * 把 GCJ(火星) 转换为BD(百度)
     *
     * @return 百度纬度
     */
    public static double getBDLat(double gg_lat, double gg_lon) {
        // Treats longitude as x and latitude as y, nudges the polar radius and angle, and returns
        // the sine part plus a fixed offset; for (0, 0), z is 0 and the result is exactly 0.006.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        return z * Math.sin(theta) + 0.006;
    }

    /**
     * 把 GCJ(火星) 转换为BD(百度)
     *
     * @return 百度经度
     */
    public static double getBDLng(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        // Same polar form as getBDLat, but it returns the cosine part, so for (0, 0) the result is
        // 0.0065.
        return z * Math.cos(theta) + 0.0065;
    }

    /**
     * 把百度坐标转换为gcj02
     */
    public static void Convert_BD09_To_GCJ02(double bd_lat, double bd_lon) {
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
    }

    public static ArrayList<AppsModel> getMapAppList(Context context) {
        ArrayList<AppsModel> applist = new ArrayList<AppsModel>();
        PkgUsageStatsCompat helper = PkgUsageStatsCompat
                .getInstance(context);
        Map<String, Long> pkgUsageStatsMap = helper.loadAllPackageUsageStats();

        // Keeps only packages that are installed and have a nonzero entry in the usage stats map.
        for (String mapPkgName : MAP_LIST) {
            if (Util.isInstalled(context, mapPkgName)
                    && pkgUsageStatsMap.containsKey(mapPkgName)
                    && !(pkgUsageStatsMap.get(mapPkgName) == 0)) {
                AppsModel model = new AppsModel();
                model.setPkgName(mapPkgName);
                model.setLastTimeUsed(pkgUsageStatsMap.get(mapPkgName));
                applist.add(model);
            }
        }
        if (applist.size() > 1) {
            Collections.sort(applist, new Comparator<AppsModel>() {
                @Override
                public int compare(AppsModel lhs, AppsModel rhs) {
                    // Orders by descending last-used time: 200 sorts before 100 because
                    // compare(100, 200) returns 1.
                    return lhs.getLastTimeUsed() < rhs.getLastTimeUsed() ?
                            1 : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed() ? 0 : -1);
                }
            });
        }

        return applist;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 计算两点之间距离
     *
     * @return 千米
     */
    public static double getDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine form of the central angle; two equator points one degree apart give about
        // 0.017453 radians, which times EARTH_RADIUS is about 111.32 km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }
}
