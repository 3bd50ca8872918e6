/*
 * Adds close, which the holder calls when it no longer needs the rows.
 */
package com.miui.home.launcher.assistant.modules;

/**
 * The rows one {@link Source} returned for a query.
 */
public interface SourceResult extends SuggestionCursor {

    void close();
}
