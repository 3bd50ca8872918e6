/*
 * Keeps suggestions in the order they were added, with a current index. Moves change only the
 * index, and the getters forward to the suggestion at that index.
 */
package com.miui.home.launcher.assistant.modules;

import java.util.ArrayList;

/**
 * A cursor over a list of suggestions. It starts on row 0, so after the first add the getters
 * read that suggestion.
 */
public class ListSuggestionCursor extends AbstractSuggestionCursorWrapper {
    private final ArrayList<Suggestion> mSuggestions = new ArrayList<Suggestion>();
    /**
     * On an empty list the getters throw IndexOutOfBoundsException, since mPos is 0 with no
     * element there.
     */
    private int mPos = 0;

    public ListSuggestionCursor(UserQuery userQuery) {
        super(userQuery);
    }

    public boolean add(Suggestion suggestion) {
        return mSuggestions.add(suggestion);
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    /**
     * A position outside the list returns false and keeps the current row.
     */
    @Override
    public boolean moveTo(int pos) {
        if (pos < 0 || pos >= mSuggestions.size()) {
            return false;
        }
        mPos = pos;
        return true;
    }

    @Override
    public boolean moveToNext() {
        // At the last row this returns false and the index stays put, so a moveToNext loop ends
        // without going past the end.
        return moveTo(mPos + 1);
    }

    private Suggestion current() {
        return mSuggestions.get(mPos);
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
