/*
 * A thin reader over a Cursor that it neither owns nor closes. Each getter reflects the row the
 * cursor is on at the time of the call, not the row it was on when this object was built.
 */
package com.miui.home.launcher.assistant.modules;

import android.database.Cursor;
import android.os.Bundle;

/**
 * Reads the columns of the current row of a cursor by name.
 */
public class SuggestionExtras {
    private final Cursor mCursor;

    public SuggestionExtras(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * The column as a string, or null when the cursor has no such column.
     */
    public String getExtra(String columnName) {
        int index = mCursor.getColumnIndex(columnName);
        // getString can also return null for a SQL null value, so a null result does not prove the
        // column is missing.
        return index < 0 ? null : mCursor.getString(index);
    }

    /**
     * The column as a long; throws when the cursor has no such column.
     */
    public long getLongExtra(String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name.
        return mCursor.getLong(mCursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * The Bundle the cursor carries (Cursor.getExtras()).
     */
    public Bundle getExtraBundle() {
        return mCursor.getExtras();
    }
}
