/*
 * Fills a row of app shortcuts from a suggestion. bindAsSuggestion passes the suggestion to the
 * title view and reads the string list "json" from the extra bundle. updateView then writes an
 * icon and label into each existing child of the apps_list layout, in order, and attaches a click
 * handler that logs the tap and launches the package. The layout's child count caps how many apps
 * are shown. Extra entries are ignored, and children without a matching pair keep whatever they
 * showed before.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

import java.util.ArrayList;

public class AppsCardView extends BaseCardView {
    public static final String VIEW_TYPE = "appsView";

    private Context mContext;
    private LinearLayout mAppsListLayout;
    private GroupTypeCardView mTitleView;

    private int NAME_MAX_LENGTH = 10;
    private int NAME_SUB_SIZE = 4;

    public AppsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAppsListLayout = findView(R.id.apps_list);
        mTitleView = findView(R.id.view_type);
    }

    @Override
    public void bindAsSuggestion(Suggestion s, String query, int position) {
        super.bindAsSuggestion(s, query, position);
        mTitleView.bindAsSuggestion(s);

        SuggestionExtras extra = s.getExtras();
        ArrayList<String> appsJson = extra.getExtraBundle().getStringArrayList("json");

        updateView(appsJson, mAppsListLayout);
    }

    private void updateView(ArrayList<String> json, LinearLayout viewBox) {
        // The number of child slots in the layout sets the upper bound of the loop.
        int size = mAppsListLayout.getChildCount();
        // With fewer than one full pair, the method returns without touching any child, so the
        // previous binding stays visible.
        if (json == null || json.size() < 2) {
            return;
        }
        // entries come in pairs: package name followed by app name
        for (int i = 0; i < size * 2; i += 2) {
            // Stops once no complete pair remains; for example, 3 children and a 5-entry list bind
            // indices 0 and 2, then break at 4, leaving the third child unchanged.
            if (i >= json.size() - 1) {
                break;
            }

            final String app = json.get(i);
            String name = json.get(i + 1);

            Drawable icon = Util.getAppIcon(mContext, app);
            View viewbox = mAppsListLayout.getChildAt(i / 2);

            AppHolder appHolder = new AppHolder();
            appHolder.title = app;
            // The recorded position is the even list index, not the child index; the second child
            // gets "2".
            appHolder.position = String.valueOf(i);
            viewbox.setTag(appHolder);
            viewbox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener reads the package from the view's current tag rather than from
                    // a captured local.
                    AppHolder appHolder = (AppHolder)v.getTag();
                    Analysis.trackOnClickItemEvent(mContext, "card_item_click_apps",
                            "1", VIEW_TYPE,
                            Util.getAppName(mContext, appHolder.title), appHolder.position);

                    Util.startAppByPackageName(mContext, appHolder.title);
                }
            });
            // Only direct children of a LinearLayout slot are scanned; every TextView gets the
            // name and every ImageView the icon.
            if (viewbox instanceof LinearLayout) {
                int childCount = ((LinearLayout)viewbox).getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View view = ((LinearLayout)viewbox).getChildAt(j);
                    if (view instanceof TextView) {
                        ((TextView)view).setText(name);
                    }
                    if (view instanceof ImageView) {
                        ((ImageView)view).setImageDrawable(icon);
                    }
                }
            }
        }
    }

    /**
     * Per-slot tag: title is the package name, and position is the list index sent to analytics.
     */
    private class AppHolder {
        String title;
        String position;
    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, AppsCardView.class, R.layout.card_view_apps, context);
        }
    }
}
