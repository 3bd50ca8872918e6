/*
 * The contract between the card list and whatever supplies its results. DelayingSuggestionsAdapter
 * implements it by delegation, and SuggestionsAdapterBase is the base of concrete adapters. The
 * click methods receive the clicked suggestion's id.
 */
package com.miui.home.launcher.assistant.ui.adapter;

import com.miui.home.launcher.assistant.modules.Suggestions;

/**
 * Shows {@link Suggestions} through a list adapter of type A.
 */
public interface SuggestionsAdapter<A> {

    void setSuggestions(Suggestions suggestions);

    A getListAdapter();

    int getCardViewCount();

    /**
     * Rebuilds the list from the current suggestions.
     */
    void notifyDataChanged();

    void onSuggestionClicked(long suggestionId);

    void onSuggestionQuickContactClicked(long suggestionId);
}
