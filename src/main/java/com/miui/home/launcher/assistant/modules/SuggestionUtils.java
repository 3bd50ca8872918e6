/*
 * Static helpers over suggestion cursors.
 */
package com.miui.home.launcher.assistant.modules;

public class SuggestionUtils {

    private SuggestionUtils() {
    }

    /**
     * Key of the current row: the source id and the row's "_id" column.
     */
    public static String getSuggestionKey(SuggestionCursor suggestion) {
        // For source id 7 and _id "42" the key is "7#42". A row without an _id column gives
        // "7#null".
        return suggestion.getSuggestionSource().getId() + "#" + suggestion.getExtras().getExtra("_id");
    }
}
