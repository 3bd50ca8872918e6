/*
 * Hosts an app widget inside a card and resizes the card when the widget reports a new value. The
 * factory first asks the WidgetItem singleton for a card cached under the provider string, and
 * inflates and binds a new card only when none is cached. bindAsSuggestion creates the widget host
 * view, adds it as a child and registers the card in that cache, so later lists reuse the same
 * card. The update listener stores the reported value, and updateCardViewHeight, called by the
 * host view on widget updates, applies it as the layout height.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.modules.UserQuery;
import com.miui.home.launcher.assistant.modules.searchableitems.WidgetItem;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;

public class WidgetCardView extends BaseCardView {
    public static final String VIEW_TYPE = "widgetView";
    public static final String TAG = "WidgetCardView";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private AppWidgetProviderInfo mProviderInfo;
    /**
     * mCardViewHeight is the height last applied and mCardViewUpdateHeight the pending one; both
     * start at the fav_list_min_height dimension, so nothing changes until a different value
     * arrives.
     */
    private int mCardViewHeight;
    private int mCardViewUpdateHeight;
    private int mWidgetId;

    /**
     * Registered on the shared WidgetItem when the card finishes inflating; it only records the
     * value and does not trigger a layout.
     */
    private final WidgetItem.UpdateListener mUpdateListener = new WidgetItem.UpdateListener() {
        @Override
        public void itemCountUpdate(int num) {
            mCardViewUpdateHeight = num;
        }
    };

    public WidgetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCardViewHeight = context.getResources().getDimensionPixelSize(R.dimen.fav_list_min_height);
        mCardViewUpdateHeight = mCardViewHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        WidgetItem.getInstance(mContext).setUpdateListener(mUpdateListener);
    }

    /**
     * Applies the pending height only when it differs from the last one applied, then records it,
     * so repeat calls with the same value do nothing. It needs the card to already have layout
     * params.
     */
    public void updateCardViewHeight() {
        if (mCardViewUpdateHeight != mCardViewHeight) {
            ViewGroup.LayoutParams param = getLayoutParams();
            param.height = mCardViewUpdateHeight;
            setLayoutParams(param);
            PALog.d(TAG, "itemCountUpdate getHeight:" + getHeight() + " setHeight:" + param.height);
            mCardViewHeight = mCardViewUpdateHeight;
        }
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String queryText, int position) {
        try {
            SuggestionExtras extras = suggestion.getExtras();
            String prividerStr = extras.getExtra("provider");
            // An entry without a valid height is rejected here by the parse exception
            Integer.valueOf(extras.getExtra("height"));
            // A null host view means nothing is added and the card is not cached.
            WidgetItemHostView widgetView = WidgetItem.getInstance(mContext).createWidgetView(prividerStr);
            if(widgetView != null){
                addView(widgetView);

                //Store cache view
                WidgetItem.getInstance(mContext).addWidgetCacheView(prividerStr, this);
                PALog.d(TAG, "bindAsSuggestion prividerStr " + prividerStr);
            }
        } catch (Exception e) {
            // Any failure, including a bad height, is only logged and leaves the card without a
            // widget.
            PALog.d(TAG, "Exception " + e.getMessage());
        }

    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, WidgetCardView.class, R.layout.card_view_widget, context);
        }

        @Override
        public View createCardView(SuggestionCursor suggestion, UserQuery userQuery,
                View convertView, ViewGroup parent, int position) {
            SuggestionExtras extras = suggestion.getExtras();
            String prividerStr = extras.getExtra("provider");
            // A cached card is returned as is, without a second bind, so it keeps the widget added
            // by its first bind.
            View cardView = WidgetItem.getInstance(context).getWidgetCacheView(prividerStr);
            if(cardView == null ){
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cardView = layoutInflater.inflate(resId, parent, false);
                // The layout must inflate to a BaseCardView, because the new card is bound through
                // that type.
                if (!(cardView instanceof com.miui.home.launcher.assistant.ui.view.BaseCardView)) {
                    throw new IllegalArgumentException(
                            "Not a CardView Interface implementation: " + cardView);
                }
                ((BaseCardView) cardView).bindAsSuggestion(suggestion, userQuery.getContent(), position);
                
            }
            return cardView;
            
            
        }
    }


}
