/*
 * Lets a list keep many rows of one cursor as separate Suggestion objects without copying their
 * data.
 */
package com.miui.home.launcher.assistant.modules;

/**
 * One row of a shared cursor. Every getter first moves the cursor to that row, so several
 * positions can share one cursor.
 */
public class SuggestionPosition implements Suggestion {
    private final SuggestionCursor mCursor;
    private final int mPosition;

    public SuggestionPosition(SuggestionCursor cursor, int position) {
        mCursor = cursor;
        mPosition = position;
    }

    private SuggestionCursor current() {
        // The result of moveTo is ignored: if the index is out of range, the getters still run
        // against whatever state the cursor is left in.
        mCursor.moveTo(mPosition);
        return mCursor;
    }

    @Override
    public Source getSuggestionSource() {
        return current().getSuggestionSource();
    }

    @Override
    public SuggestionExtras getExtras() {
        return current().getExtras();
    }

    @Override
    public String getStyleName() {
        return current().getStyleName();
    }
}
