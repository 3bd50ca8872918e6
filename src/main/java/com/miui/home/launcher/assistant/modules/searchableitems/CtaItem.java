/*
 * Answers a "cta" query by reading stored cta rows from AssistantContentStorage, newest first,
 * then closing that cursor. It returns a one-row cursor holding only id 0 and the current time.
 * The stored rows are not copied into the result, so callers learn only when the query ran.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;

/**
 * query stored cta results and return a cursor holding the current timestamp
 */
public class CtaItem implements SearchableItem {
    private static final String TAG = "CtaItem";

    public static final String VIEW_TYPE= "CtaItem";

    private static volatile CtaItem sInstance;
    private Context mContext;
    private ContentStorage mContentStorage;

    private static final String searchType = "cta";
    private static String[] mColumnNames = { "_id",
            "timestamp" };

    public static CtaItem getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CtaItem.class) {
                if (sInstance == null) {
                    sInstance = new CtaItem(context);
                }
            }
        }
        return sInstance;
    }

    private CtaItem(Context context) {
        mContext = context;
    }

    public Cursor queryItem(String key, int limit) {
        Log.d(TAG, "queryItem..."+key+","+limit);
        // The storage is created on the first query, using the context kept by the singleton.
        if(mContentStorage == null) {
            mContentStorage = new AssistantContentStorage(mContext);
        }

        Cursor cursor = null;
        MatrixCursor matrixCursor = null;

        // The finally block closes the storage cursor on both paths. If the storage query throws,
        // the error is logged and null is returned, because matrixCursor has not been assigned
        // yet.
        try {
            String sortOrder = "timestamp desc";
            cursor = mContentStorage.query(mContext, searchType, sortOrder);
            int id = 0;
            matrixCursor = new MatrixCursor(mColumnNames);
            long updateTimeStamp = System.currentTimeMillis();
            matrixCursor.addRow(new Object[] { id, updateTimeStamp });
            return matrixCursor;
        } catch (Exception e) {
            Log.e(TAG," query "+e.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return matrixCursor;
    }
}
