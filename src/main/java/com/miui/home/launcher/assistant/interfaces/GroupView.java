/*
 * Contract for a grouped view that binds itself to one suggestion.
 */
package com.miui.home.launcher.assistant.interfaces;

import com.miui.home.launcher.assistant.modules.Suggestion;

public interface GroupView {
	void bindAsSuggestion(Suggestion suggestion);
}
