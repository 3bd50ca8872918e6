/*
 * Contract for choosing a view type per suggestion, listing every type, and returning the view for
 * a cursor position from a convertView and parent, as an Android adapter does.
 */
package com.miui.home.launcher.assistant.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.UserQuery;

import java.util.Collection;

public interface CardViewManager {

	String getViewType(Suggestion suggestion);

	Collection<String> getCardViewTypes();

	View getView(SuggestionCursor cursor, UserQuery userQuery, View convertView,
			ViewGroup parent, int position);

}
