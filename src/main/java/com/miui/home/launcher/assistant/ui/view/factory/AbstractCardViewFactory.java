/*
 * Base for card factories that each serve one style name: canCreateCardView matches a suggestion's
 * style name against viewType, and createCardView reuses or inflates a view, then binds the
 * current cursor row to it. A manager asks each factory canCreateCardView and calls createCardView
 * on the first that accepts, so viewType is both the match key and the only type a subclass
 * reports.
 */
package com.miui.home.launcher.assistant.ui.view.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.CardView;
import com.miui.home.launcher.assistant.interfaces.CardViewFactory;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.UserQuery;
import com.miui.home.launcher.assistant.ui.view.GroupTypeCardView;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractCardViewFactory implements CardViewFactory {
    private static final String TAG = "AbstractCardViewFactory";
    protected String viewType;
    /**
     * The recycled view must be exactly this class to be reused; a subclass does not count.
     */
    protected Class<?> viewClass;
    protected int resId;
    protected Context context;

    public AbstractCardViewFactory(String viewType, Class<?> viewClass, int resId, Context context) {
        this.viewType = viewType;
        this.viewClass = viewClass;
        this.resId = resId;
        this.context = context;
    }

    @Override
    public View createCardView(SuggestionCursor cursor, UserQuery userQuery,
            View convertView, ViewGroup parent, int position) {

        // Reuse needs an exact class match, so a recycled view of another card type is dropped and
        // a fresh one is inflated from resId.
        if (convertView == null
                || !convertView.getClass().equals(viewClass)) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so the parent only supplies layout params and the caller adds
            // the view.
            convertView = inflater.inflate(resId, parent, false);
            PALog.d(TAG, "inflaterCard Item " + viewType) ;
        }

        // CardView is checked first, so a view that is both types is bound once, here; timing is
        // logged only in debug.
        if (convertView instanceof CardView) {
            if (PALog.isDebug()) PALog.start();
            ((CardView) convertView).bindAsSuggestion(
                    cursor, userQuery.getContent(), position);
            if (PALog.isDebug()) PALog.end(cursor.getSuggestionSource()
                    .getLabel().toString());
        } else if (convertView instanceof GroupTypeCardView) {
            ((GroupTypeCardView) convertView).bindAsSuggestion(
                    cursor, userQuery.getContent(), position);
        } else{
            // The unbound view is still returned.
            PALog.e(TAG, "error createCardView " + convertView + " resid:" + resId);
        }

        return convertView;
    }

    public Collection<String> getCardViewTypes() {
        return Collections.singletonList(viewType);
    }

    public String getCardViewType(Suggestion suggestion) {
        return viewType;
    }

    /**
     * Case-sensitive: a suggestion with style "apps" matches only a factory built with viewType
     * "apps", and a null style name gives false.
     */
    public boolean canCreateCardView(Suggestion suggestion) {
        return viewType.equals(suggestion.getStyleName());
    }
}
