/*
 * Supplies a placeholder result: queryItem ignores its keyword and limit and returns a cursor
 * meant to hold one row whose only column, _id, is 0. If adding the row throws, the error is
 * logged and the empty cursor is returned.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;

public class TypeItem implements SearchableItem {
    
    private static final boolean DBG = true;
    private static final String TAG = "TypeItem";
    
    private static Context mContext;
    private static TypeItem sInstance;
    private static String[] mColumnNames = {"_id"};
    
    private ContentStorage mContentStorage;
    
    private TypeItem() {
    }
    
    /**
     * Synchronized lazy singleton that, unlike the private constructor, replaces the static
     * mContext on every call.
     */
    public static synchronized TypeItem getInstance(Context ctx) {
        mContext = ctx;
        if (sInstance == null) {
            sInstance = new TypeItem();
        }
        return sInstance;
    }

    @Override
    public Cursor queryItem(String keyword, int limit) {
        MatrixCursor tCursor = new MatrixCursor(mColumnNames);
        try {
            tCursor.addRow(new Object[]{ 0 });
        } catch (Exception e) {
            PALog.e(TAG, " query " + e.getMessage());
        }
        return tCursor;
    }

}
