/*
 * Shows a step-count card built from a suggestion's extras, and switches between a filled sport
 * row and an empty-state panel. onFinishInflate looks up the child views and wires the click
 * handlers, and bindAsSuggestion then fills them. When the title, contentDescription, cal and uri
 * extras are all the string "0" the empty panel is shown, otherwise the sport row. The uri extra
 * is stored as the sport row's tag so the click listener can open it later, after logging an
 * analytics event.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

public class SportCardView extends BaseCardView {
    public static final String VIEW_TYPE = "sportView";
    private Context mContext;
    private LinearLayout mSportItem;
    private TextView mStepsNumView;
    private TextView mUnitView;
    private TextView mSportDisView;
    private TextView mSportEnergyView;
    private LinearLayout mEmptyShow;
    private LinearLayout mEmptyDetail;
    private TextView mEmptyBtn;

    public SportCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The four text views are looked up inside the sport row rather than the whole card, so
        // they must be its descendants in the layout.
        mSportItem = findView(R.id.sport_item);
        mStepsNumView = findView(mSportItem, R.id.stepsnum);
        mSportDisView = findView(mSportItem, R.id.distance);
        mSportEnergyView = findView(mSportItem, R.id.energy);
        mUnitView = findView(mSportItem, R.id.unit);
        mSportItem.setOnClickListener(new ClickListener());

        mEmptyShow = findView(R.id.empty_show);
        mEmptyDetail = findView(R.id.empty_detail);
        mEmptyBtn = findView(R.id.empty_btn_app);
        // The empty-state detail area and its button do the same thing: both start the app whose
        // package name is given inline.
        mEmptyDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Util.startAppByPackageName(mContext, "com.xiaomi.hm.health");
            }
        });

        mEmptyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Util.startAppByPackageName(mContext, "com.xiaomi.hm.health");
            }
        });
    }

    @Override
    public void bindAsSuggestion(final Suggestion suggestion, String queryText, int position) {
        super.bindAsSuggestion(suggestion, queryText, position);
        SuggestionExtras extras = suggestion.getExtras();
        String titleText = extras.getExtra("title");
        String disText = extras.getExtra("contentDescription");
        String energyText = extras.getExtra("cal");
        String uriText = extras.getExtra("uri");
        String unitText = extras.getExtra("unit");
        // Only the exact text "0" in all four extras selects the empty state; for example, title
        // "0" with any other uri still shows the sport row. The unit extra is not part of this
        // test.
        if (TextUtils.equals(titleText, "0")
                && TextUtils.equals(disText, "0")
                && TextUtils.equals(energyText, "0")
                && TextUtils.equals(uriText, "0")) {
            if (mSportItem != null) {
                mSportItem.setVisibility(View.GONE);
            }
            if (mEmptyShow != null) {
                mEmptyShow.setVisibility(View.VISIBLE);
            }
            // mUpdateView comes from the base card; its text is cleared so the empty state shows
            // no update text.
            if (mUpdateView != null) {
                mUpdateView.setText(null);
            }
        } else {
            if (mSportItem != null) {
                mSportItem.setVisibility(View.VISIBLE);
            }
            if (mEmptyShow != null) {
                mEmptyShow.setVisibility(View.GONE);
            }

            // Each view is written only when its extra is non-empty, so a bind with a missing
            // value leaves the text from an earlier bind in place on a reused card.
            if (!TextUtils.isEmpty(titleText) && mStepsNumView != null) {
                mStepsNumView.setText(titleText);
            }
            if (!TextUtils.isEmpty(unitText) && mUnitView != null) {
                mUnitView.setText(unitText);
            }
            // The tag hands the uri to ClickListener, which reads it back as a String when the row
            // is tapped.
            if(mSportItem != null && !TextUtils.isEmpty(uriText)){
                mSportItem.setTag(uriText);
            }
            // The distance is trimmed only for the emptiness check and shown untrimmed, so "  " is
            // skipped but " 3 km" keeps its leading space.
            if (!TextUtils.isEmpty(disText.trim()) && mSportDisView != null) {
                mSportDisView.setText(disText);
            }

            if (!TextUtils.isEmpty(energyText) && mSportEnergyView != null) {
                mSportEnergyView.setText(energyText);
            }
        }

    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, SportCardView.class, R.layout.card_view_sport, context);
        }
    }

    /**
     * Handles taps on the sport row only; any other view id falls to the default branch and does
     * nothing.
     */
    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sport_item:
                // The event is logged before the tag is read, so the tap is recorded even if no
                // uri was ever stored.
                Analysis.trackOnClickItemEvent(mContext, "card_item_click_steps", "9", VIEW_TYPE, "main", "1");
                String uri = (String) mSportItem.getTag();
                Util.startActivityByUri(mContext, uri);
                break;
            default:
                break;
            }

        }

    }
}
