/*
 * Collects the per-corpus results of one round and owns them. SuggestionsProvider adds results,
 * adapters observe the round and read snapshots, and reference counting decides when everything is
 * closed. The list and both flags are guarded by this object's lock, while observer calls and
 * result closing run outside the lock. Once the round is closed, a result that arrives late is
 * closed at once instead of being stored, and observers are not told.
 */
package com.miui.home.launcher.assistant.modules;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one query round: one CorpusResult per queried corpus, added on the main thread
 * as the sources answer. Observers are told on the main thread after each added result. The
 * round is done once every corpus has answered. Holders take a reference with acquire and give
 * it back with release; the last release closes every result.
 */
public class Suggestions {
    private final int mExpectedCorpusCount;
    private final ArrayList<CorpusResult> mCorpusResults = new ArrayList<CorpusResult>();
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Starts at 0. release closes whenever the count ends at 0 or below, so a release with no
     * matching acquire also closes.
     */
    private int mRefCount = 0;
    /**
     * Set only by close and never cleared. It makes close run once, and it turns addCorpusResult
     * into an immediate close of the incoming result.
     */
    private boolean mClosed = false;

    public Suggestions(int expectedCorpusCount) {
        mExpectedCorpusCount = expectedCorpusCount;
    }

    /**
     * A snapshot, safe to walk from any thread while results are added or replaced.
     */
    public synchronized List<CorpusResult> getCorpusResults() {
        return new ArrayList<CorpusResult>(mCorpusResults);
    }

    public synchronized boolean isDone() {
        // With 3 expected corpora, two answers give false and the third gives true. Because
        // replaceOrAdd keeps one entry per source id, a replaced result does not raise the size.
        // An expected count of 0 is done from the start.
        return mCorpusResults.size() >= mExpectedCorpusCount;
    }

    public synchronized void acquire() {
        mRefCount++;
    }

    public void release() {
        synchronized (this) {
            mRefCount--;
            if (mRefCount > 0) {
                return;
            }
        }
        // close runs outside the lock because it closes results and unregisters observers.
        close();
    }

    /**
     * Adds the result of a source that answered, then tells the observers. Main thread.
     */
    public void addCorpusResult(CorpusResult result) {
        synchronized (this) {
            if (!mClosed) {
                replaceOrAdd(result);
                // Clearing the local marks that the list now owns the result. A non-null value
                // after the block means the round was closed, so the result is closed here
                // instead.
                result = null;
            }
        }
        if (result != null) {
            result.close();
            return;
        }
        mDataSetObservable.notifyChanged();
    }

    /**
     * Puts {@code cursor} (a CorpusResult) in place of the result of the same source and closes
     * the old one. Observers are not told; the caller refreshes.
     */
    public void updateCorpusResult(SuggestionCursor cursor) {
        CorpusResult old;
        synchronized (this) {
            // A cursor that is not a CorpusResult throws ClassCastException before the list
            // changes.
            old = replaceOrAdd((CorpusResult) cursor);
        }
        if (old != null) {
            old.close();
        }
    }

    private CorpusResult replaceOrAdd(CorpusResult result) {
        // Example: for the list [A from source 1, B from source 2], a new result from source 2
        // takes index 1 and B is returned so the caller can close it. The list order is kept, and
        // an unseen source is appended.
        int id = result.getSuggestionSource().getId();
        for (int i = 0; i < mCorpusResults.size(); i++) {
            if (mCorpusResults.get(i).getSuggestionSource().getId() == id) {
                return mCorpusResults.set(i, result);
            }
        }
        mCorpusResults.add(result);
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    private void close() {
        List<CorpusResult> results;
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
            // The list is copied and then cleared under the lock, so the results can be closed
            // outside it and any later getCorpusResults returns an empty list.
            results = new ArrayList<CorpusResult>(mCorpusResults);
            mCorpusResults.clear();
        }
        for (CorpusResult result : results) {
            result.close();
        }
        // Once the observers are dropped, adapters no longer hear of this round.
        mDataSetObservable.unregisterAll();
    }
}
