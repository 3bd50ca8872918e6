/*
 * A base class for card adapters. It holds at most one Suggestions reference, observes that round,
 * and maps card style names to the integer view types a list adapter needs. Subclasses decide what
 * counts as empty and how notifications reach the list, and setSuggestions drives those
 * notifications. getListCardView gets the view from the CardViewManager and binds it back to this
 * adapter, so card clicks arrive at onSuggestionClicked. After close the adapter takes no more
 * rounds.
 */
package com.miui.home.launcher.assistant.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.CardView;
import com.miui.home.launcher.assistant.interfaces.CardViewManager;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.Suggestions;

import java.util.HashMap;

/**
 * Holds the current {@link Suggestions} and builds card views through the CardViewManager. While
 * suggestions are set, each change of them calls notifyDataSetChanged; setting null calls
 * notifyDataSetInvalidated. Replaced suggestions are released.
 */
public abstract class SuggestionsAdapterBase<A> implements SuggestionsAdapter<A> {
    private static final String TAG = "SuggestionsAdapterBase";

    private final CardViewManager mCardViewManager;
    /**
     * Card view type name to view type number; styles no factory knows share the next number.
     */
    private final HashMap<String, Integer> mViewTypeMap = new HashMap<String, Integer>();
    private Suggestions mSuggestions;
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any change the current round reports triggers a subclass refresh. This observer is
            // registered on only one round at a time.
            notifyDataSetChanged();
        }
    };
    private boolean mClosed = false;

    protected SuggestionsAdapterBase(CardViewManager cardViewManager) {
        mCardViewManager = cardViewManager;
        for (String type : cardViewManager.getCardViewTypes()) {
            mViewTypeMap.put(type, mViewTypeMap.size());
        }
    }

    public abstract boolean isEmpty();

    /**
     * Whether the adapter shows every result rather than only promoted ones.
     */
    public abstract boolean willPublishNonPromotedSuggestions();

    public abstract boolean isLastGroupHasMoreButton();

    protected abstract void notifyDataSetChanged();

    protected abstract void notifyDataSetInvalidated();

    @Override
    public void setSuggestions(Suggestions suggestions) {
        // Setting the same round again does nothing, so its reference is neither released nor kept
        // twice.
        if (mSuggestions == suggestions) {
            return;
        }
        if (mClosed) {
            // After close, a round passed in is released at once, so the caller's reference is
            // always used up.
            if (suggestions != null) {
                suggestions.release();
            }
            return;
        }
        Suggestions old = mSuggestions;
        if (old != null) {
            // The old round is unregistered before the switch so it can no longer refresh this
            // adapter.
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        mSuggestions = suggestions;
        if (suggestions != null) {
            suggestions.registerDataSetObserver(mDataSetObserver);
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        // The release comes after the list has been told about the new round, so the old round's
        // rows are closed only after the switch.
        if (old != null) {
            old.release();
        }
    }

    public Suggestions getSuggestions() {
        return mSuggestions;
    }

    /**
     * Nothing promotes suggestions here, so there are none.
     */
    public SuggestionCursor getCurrentPromotedSuggestions() {
        return null;
    }

    public int getSuggestionViewType(SuggestionCursor cursor) {
        Integer type = mViewTypeMap.get(mCardViewManager.getViewType(cursor));
        // A style missing from the map gets mViewTypeMap.size(), the one shared extra type; with 3
        // known types that is 3.
        return type == null ? mViewTypeMap.size() : type;
    }

    public int getSuggestionViewTypeCount() {
        // The count is one more than the known types, leaving room for the shared extra type: 3
        // known types give 4.
        return mViewTypeMap.size() + 1;
    }

    /**
     * The card for the cursor's rows, bound to this adapter so its clicks come here; null when no
     * factory takes the cursor's style.
     */
    public View getListCardView(SuggestionCursor cursor, int position, View convertView, ViewGroup parent) {
        // The cursor's own user query is passed, and position serves both as the list position and
        // as the binding index.
        View view = mCardViewManager.getView(cursor, cursor.getUserQuery(), convertView, parent, position);
        if (view instanceof CardView) {
            ((CardView) view).bindAdapter(this, position);
        }
        return view;
    }

    @Override
    public void onSuggestionClicked(long suggestionId) {
        PALog.d(TAG, "onSuggestionClicked " + suggestionId);
    }

    @Override
    public void onSuggestionQuickContactClicked(long suggestionId) {
        PALog.d(TAG, "onSuggestionQuickContactClicked " + suggestionId);
    }

    /**
     * Drops the current suggestions; later ones are released at once.
     */
    public void close() {
        // setSuggestions(null) runs while mClosed is still false, so the current round is still
        // released and the subclass gets notifyDataSetInvalidated. A second close finds the round
        // already null and returns early.
        setSuggestions(null);
        mClosed = true;
    }
}
