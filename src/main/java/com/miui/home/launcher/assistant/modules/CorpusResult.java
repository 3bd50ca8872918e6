/*
 * Adds to a suggestion cursor the corpus that produced the rows and how long the query took;
 * callers close it when they are done.
 */
package com.miui.home.launcher.assistant.modules;

/**
 * The rows one {@link Corpus} returned for a query.
 */
public interface CorpusResult extends SuggestionCursor {

    Corpus getCorpus();

    /**
     * Milliseconds the query took.
     */
    long getLatency();

    void close();
}
