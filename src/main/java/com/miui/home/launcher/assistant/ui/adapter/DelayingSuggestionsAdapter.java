/*
 * Sits in front of a SuggestionsAdapterBase and decides when a new round replaces the one on
 * screen. A round that should not be shown yet is kept as pending and observed; each change it
 * reports runs shouldPublish again, and when that passes the round goes to the delegate and is no
 * longer pending. All other SuggestionsAdapter calls go straight to the delegate. The pending
 * round's reference is released here when it is dropped, unless the delegate has taken it.
 */
package com.miui.home.launcher.assistant.ui.adapter;

import android.database.DataSetObserver;

import com.miui.home.launcher.assistant.modules.CorpusResult;
import com.miui.home.launcher.assistant.modules.Suggestions;

/**
 * Holds new suggestions back from the delegate until they are worth showing, so a refresh does
 * not replace the cards on screen with a half-answered round. A round is handed over once every
 * source has answered; while the delegate shows nothing, it is handed over as soon as one source
 * has rows (if the delegate shows non-promoted results).
 */
public class DelayingSuggestionsAdapter<A> implements SuggestionsAdapter<A> {
    private final SuggestionsAdapterBase<A> mDelegate;
    /**
     * At most one round waits here, and this adapter holds its reference until it is released or
     * handed to the delegate.
     */
    private Suggestions mPendingSuggestions;
    private final DataSetObserver mPendingObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (shouldPublish(mPendingSuggestions)) {
                // The round is handed over before the pending slot is cleared, so
                // setPendingSuggestions sees that the delegate now holds it and does not release
                // it.
                mDelegate.setSuggestions(mPendingSuggestions);
                setPendingSuggestions(null);
            }
        }
    };

    public DelayingSuggestionsAdapter(SuggestionsAdapterBase<A> delegate) {
        mDelegate = delegate;
    }

    public void close() {
        // The pending round is dropped first, while the delegate still holds its own round for the
        // identity check.
        setPendingSuggestions(null);
        mDelegate.close();
    }

    @Override
    public void setSuggestions(Suggestions suggestions) {
        // A null round goes straight through, which clears the delegate's round, and it also drops
        // any pending round; null is never kept as pending.
        if (suggestions == null || shouldPublish(suggestions)) {
            mDelegate.setSuggestions(suggestions);
            setPendingSuggestions(null);
        } else {
            setPendingSuggestions(suggestions);
        }
    }

    private boolean shouldPublish(Suggestions suggestions) {
        if (suggestions.isDone()) {
            return true;
        }
        // Once cards are shown, a partly answered round waits until it is done. Example: if the
        // delegate shows cards and 1 of 4 corpora has answered, this returns false; if the
        // delegate is empty and that one answer has 2 rows, it returns true.
        if (!mDelegate.isEmpty() || !mDelegate.willPublishNonPromotedSuggestions()) {
            return false;
        }
        for (CorpusResult result : suggestions.getCorpusResults()) {
            if (result.getCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the pending suggestions, releasing the old ones unless the delegate took them.
     */
    private void setPendingSuggestions(Suggestions suggestions) {
        if (mPendingSuggestions == suggestions) {
            return;
        }
        if (mPendingSuggestions != null) {
            mPendingSuggestions.unregisterDataSetObserver(mPendingObserver);
            // The identity check keeps a reference that the delegate now owns from being released
            // here.
            if (mPendingSuggestions != mDelegate.getSuggestions()) {
                mPendingSuggestions.release();
            }
        }
        mPendingSuggestions = suggestions;
        if (suggestions != null) {
            suggestions.registerDataSetObserver(mPendingObserver);
        }
    }

    @Override
    public A getListAdapter() {
        return mDelegate.getListAdapter();
    }

    @Override
    public int getCardViewCount() {
        return mDelegate.getCardViewCount();
    }

    @Override
    public void notifyDataChanged() {
        mDelegate.notifyDataChanged();
    }

    @Override
    public void onSuggestionClicked(long suggestionId) {
        mDelegate.onSuggestionClicked(suggestionId);
    }

    @Override
    public void onSuggestionQuickContactClicked(long suggestionId) {
        mDelegate.onSuggestionQuickContactClicked(suggestionId);
    }
}
