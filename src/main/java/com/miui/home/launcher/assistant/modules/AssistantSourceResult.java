/*
 * Adapts an Android Cursor to the suggestion-cursor interface: count and moves go to the cursor,
 * while the source, style name and extras are fixed for the whole result. A null cursor gives an
 * empty result whose moves always return false and whose extras are null.
 */
package com.miui.home.launcher.assistant.modules;

import android.database.Cursor;

/**
 * The cursor a card source returned, or null for a source without rows. It starts on the first
 * row.
 */
public class AssistantSourceResult extends AbstractSuggestionCursorWrapper implements SourceResult {
    private final Source mSource;
    private final Cursor mCursor;
    private final String mStyleName;
    private final SuggestionExtras mExtras;

    public AssistantSourceResult(Source source, UserQuery userQuery, Cursor cursor, String styleName) {
        super(userQuery);
        mSource = source;
        mCursor = cursor;
        mStyleName = styleName;
        mExtras = cursor == null ? null : new SuggestionExtras(cursor);
        if (cursor != null) {
            // Moving to the first row up front lets the getters read row 0 without a move; on an
            // empty cursor this just returns false.
            cursor.moveToFirst();
        }
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public boolean moveTo(int pos) {
        // moveToPosition returns false for a position outside 0 to count-1.
        return mCursor != null && mCursor.moveToPosition(pos);
    }

    @Override
    public boolean moveToNext() {
        return mCursor != null && mCursor.moveToNext();
    }

    @Override
    public Source getSuggestionSource() {
        return mSource;
    }

    @Override
    public SuggestionExtras getExtras() {
        return mExtras;
    }

    @Override
    public String getStyleName() {
        return mStyleName;
    }

    @Override
    public void close() {
        if (mCursor != null) {
            // Closing releases the underlying cursor; a null cursor leaves nothing to close.
            mCursor.close();
        }
    }
}
