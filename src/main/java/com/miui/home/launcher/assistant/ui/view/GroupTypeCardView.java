/*
 * Header for a card group: one text view showing the label of the suggestion's source, created
 * through the Factory under VIEW_TYPE with the layout in resid.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.interfaces.GroupView;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;

public class GroupTypeCardView extends RelativeLayout implements GroupView {
    public static final String VIEW_TYPE = "typeView";
    public static final int resid = R.layout.card_view_type;
    private TextView mCardNameView;

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(GroupTypeCardView.VIEW_TYPE, GroupTypeCardView.class, GroupTypeCardView.resid, context);
        }
    }

    public GroupTypeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        // Looked up once after inflation; both bind methods use it without checking for null.
        this.mCardNameView = (TextView) findViewById(R.id.type_name);
    }

    public void bindAsSuggestion(Suggestion suggestion, String queryKey, int position) {
        this.mCardNameView.setText(suggestion.getSuggestionSource().getLabel());
    }

    /**
     * Overload without query and position, called by cards such as FunctionLaunchCardView that
     * embed this header; it sets the same label as the three-argument form.
     */
    public void bindAsSuggestion(Suggestion suggestion) {
        this.mCardNameView.setText(suggestion.getSuggestionSource().getLabel());
    }
}
