/*
 * Classifies connectivity for card views. isNetworkConnected treats any connected active network
 * as usable, except when the Wi-Fi network is known to be disconnected and getNetworkClass reports
 * 2g. getNetworkClass maps the active network to wifi, or else maps the telephony network type to
 * 2g, 3g or 4g.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class CardViewUtils {
    public static final String PREF_CTA_CONFIRMED = "PREF_CTA_CONFIRMED";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conn != null) {
            NetworkInfo info = conn.getActiveNetworkInfo();
            if(info != null && info.isConnected()) {
                // Trace: with an active connection, if Wi-Fi info exists and Wi-Fi is down, the
                // mobile class decides, and 2g gives false. A connected Wi-Fi, or no Wi-Fi info,
                // gives true.
                info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(info != null && !info.isConnected()) {
                    if("2g".equals(getNetworkClass(context))) {
                        return false;
                    }
                } else {
                    return true;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * An active Wi-Fi network wins. Otherwise the telephony network type is used, even if the
     * active network is something else or there is none.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = tm.getNetworkType();
            switch(networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                // Unknown and unlisted telephony types report "wifi", so isNetworkConnected treats
                // them as usable.
                default:
                    return "wifi";
            }
        }
    }
}
