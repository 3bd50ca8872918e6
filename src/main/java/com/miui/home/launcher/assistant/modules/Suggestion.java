/*
 * The read-only view of one row used by adapters and cards. SuggestionCursor adds a movable
 * position, and SuggestionPosition pins that position to one index.
 */
package com.miui.home.launcher.assistant.modules;

/**
 * One card row: the source it came from, its style (the card view type) and its column values.
 */
public interface Suggestion {

    Source getSuggestionSource();

    /**
     * Values of the current row; null when there is no row data at all.
     */
    SuggestionExtras getExtras();

    String getStyleName();
}
