/*
 * The cursor-style contract shared by source results and corpus results. Callers move to a row and
 * then read it through the inherited getters, so every read depends on the last move.
 */
package com.miui.home.launcher.assistant.modules;

/**
 * A list of suggestions with a current position; the {@link Suggestion} getters read the current
 * row.
 */
public interface SuggestionCursor extends Suggestion {

    UserQuery getUserQuery();

    int getCount();

    /**
     * Moves to row {@code pos}. Returns false, and does not throw, for a position outside
     * [0, getCount()).
     */
    boolean moveTo(int pos);

    boolean moveToNext();
}
