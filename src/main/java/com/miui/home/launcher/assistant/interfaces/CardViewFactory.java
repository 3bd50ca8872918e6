/*
 * Contract for a factory that reports whether it handles a suggestion, builds the view for a
 * cursor row and query from a convertView and parent, and names the view types it produces.
 */
package com.miui.home.launcher.assistant.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.UserQuery;

import java.util.Collection;

public interface CardViewFactory {
	boolean canCreateCardView(Suggestion suggestion);
	
	View createCardView(SuggestionCursor cursor, UserQuery userQuery, View convertView,
            ViewGroup parent, int position);
	
	String getCardViewType(Suggestion suggestion);
	
	Collection<String> getCardViewTypes();
}
