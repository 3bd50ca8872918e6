/*
 * Shows a list of unusual-weather alerts by binding a fixed set of item views inside a wrapper to
 * the rows of a suggestion cursor. bindAsSuggestion walks the wrapper's children, moves the cursor
 * to the matching row and hands the cursor to each child, hiding children that have no row.
 * Afterwards the cursor is moved back to its first row so later readers start from the top.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

public class UnusualWeatherCardView extends BaseCardView {
    public static final String VIEW_TYPE = "UnusualWeatherView";
    private LinearLayout mWrapper;
    private ImageView mTitleIcon;
    private Context mContext;

    public UnusualWeatherCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWrapper = findView(R.id.wrapper);
        mTitleIcon = findView(R.id.un_weather_icon);
        // The header icon is set once at inflate time through the theme lookup, not on each bind.
        mTitleIcon.setImageDrawable(Util.getThemeStyleFromId(mContext, R.drawable.icon_unusualweather));

    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String queryText,int position) {
        super.bindAsSuggestion(suggestion, queryText, position);

        // Only cursor suggestions are bound; any other suggestion leaves the items as they were.
        if (suggestion instanceof SuggestionCursor) {
            try {
                SuggestionCursor cursor = (SuggestionCursor) suggestion;
                int childrenCount  = cursor.getCount();
                PALog.d(VIEW_TYPE, "childrenCount:" + childrenCount);
                // The wrapper's child count caps how many alerts appear; with 3 children and a
                // cursor of 2 rows, children 0 and 1 are bound and child 2 is hidden.
                for (int i = 0; i < mWrapper.getChildCount(); i++) {
                    cursor.moveTo(i);
                    if(i >= childrenCount){
                        mWrapper.getChildAt(i).setVisibility(View.GONE);
                        continue;
                    }
                    // Every visible child must be an UnusualWeatherItemCardView; any other type
                    // throws here, and the catch below stops binding the remaining children.
                    UnusualWeatherItemCardView itemView = (UnusualWeatherItemCardView) mWrapper
                            .getChildAt(i);
                    itemView.setVisibility(View.VISIBLE);
                    // The item reads the cursor's current row and gets its index and the row count
                    // so it can choose its background.
                    itemView.bindAsSuggestion(cursor,i,childrenCount);
                }
            } catch (Exception e) {
                PALog.e(VIEW_TYPE, "e:", e);
            } finally {
                ((SuggestionCursor) suggestion).moveTo(0);
            }
        }

    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, UnusualWeatherCardView.class, R.layout.card_view_unusual_weather,
                    context);
        }

    }

}
