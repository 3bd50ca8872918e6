/*
 * Wraps one Source and takes its name from it. Each query is timed with the uptime clock, and the
 * rows plus the latency are packed into a SingleSourceCorpusResult.
 */
package com.miui.home.launcher.assistant.modules;

import android.os.SystemClock;

/**
 * A group of results shown as one card; here each corpus holds exactly one {@link Source}.
 */
public class Corpus {
    private final Source mSource;

    public Corpus(Source source) {
        mSource = source;
    }

    public String getName() {
        return mSource.getName();
    }

    public Source getSource() {
        return mSource;
    }

    /**
     * Queries the source; runs on a worker thread.
     */
    public CorpusResult getSuggestions(UserQuery query) {
        long start = SystemClock.uptimeMillis();
        SourceResult result = mSource.getSuggestions(query);
        // The latency covers only the source call; for example, a start at 1000 ms and a return at
        // 1012 ms gives 12.
        return new SingleSourceCorpusResult(this, query, result, SystemClock.uptimeMillis() - start);
    }
}
