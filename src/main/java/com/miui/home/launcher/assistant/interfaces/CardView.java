/*
 * Contract for a card view that binds either a suggestion with its query and position, or an
 * adapter.
 */
package com.miui.home.launcher.assistant.interfaces;

import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.ui.adapter.SuggestionsAdapter;

public interface CardView {
	void bindAsSuggestion(Suggestion suggestion, String query, int position);
	void bindAdapter(SuggestionsAdapter<?> adapter, int position);
}
