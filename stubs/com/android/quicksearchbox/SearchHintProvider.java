/*
 * Stand-in for the search app's (com.android.quicksearchbox) hint provider, which is not on this
 * machine: content://com.android.quicksearchbox.xiaomi/suggest_last_access_hint, one row with
 * the column hint, and a change notified on that uri when the hint changes.
 */
package com.android.quicksearchbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class SearchHintProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.quicksearchbox.xiaomi";
    public static final Uri HINT_URI = Uri.parse("content://" + AUTHORITY + "/suggest_last_access_hint");

    private static volatile String sHint;

    /** The search app records a new last hint and tells its observers. */
    public static void setHint(Context context, String hint) {
        sHint = hint;
        context.getContentResolver().notifyChange(HINT_URI, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"hint"});
        if (sHint != null) {
            cursor.addRow(new Object[]{sHint});
        }
        return cursor;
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
