/*
 * Stand-in for the yellow-page app (com.miui.yellowpage), which is not on this machine: its
 * provider, authority miui.yellowpage, as far as the assistant module asks it. A ride query
 * (path miui.home.launcher.assistant.didi) is answered with one price estimate per destination
 * that has coordinates, sent as the broadcast miui.home.launcher.assistant.didi.CALLAPI. Other
 * queries find nothing.
 */
package com.miui.yellowpage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

public class YellowPageApp extends ContentProvider {
    public static final String AUTHORITY = "miui.yellowpage";
    private static final String RIDE_PATH = "miui.home.launcher.assistant.didi";
    /** Fare in cents: the starting fare covers the first 3 km, then a rate per km. */
    private static final int START_FARE = 1000;
    private static final int START_METERS = 3000;
    private static final int CENTS_PER_KM = 200;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (RIDE_PATH.equals(uri.getLastPathSegment())) {
            estimate(uri, "tolat", "tolng", "destination_home");
            estimate(uri, "tolatCompany", "tolngCompany", "destination_company");
        }
        return null;
    }

    private void estimate(Uri uri, String latKey, String lngKey, String type) {
        String toLat = uri.getQueryParameter(latKey);
        String toLng = uri.getQueryParameter(lngKey);
        if (TextUtils.isEmpty(toLat) || TextUtils.isEmpty(toLng)) {
            return;
        }
        float[] meters = new float[1];
        try {
            Location.distanceBetween(Double.parseDouble(uri.getQueryParameter("fromlat")),
                    Double.parseDouble(uri.getQueryParameter("fromlng")),
                    Double.parseDouble(toLat), Double.parseDouble(toLng), meters);
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }
        int price = START_FARE + Math.max(0, Math.round((meters[0] - START_METERS) * CENTS_PER_KM / 1000f));
        getContext().sendBroadcast(new Intent("miui.home.launcher.assistant.didi.CALLAPI")
                .putExtra("destination_type", type).putExtra("estimate_price", price));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
