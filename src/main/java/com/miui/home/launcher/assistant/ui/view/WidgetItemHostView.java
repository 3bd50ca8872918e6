/*
 * An AppWidgetHostView used inside WidgetCardView. After each remote update it asks the parent
 * card to apply its pending height and clears the margins of its single child. It never intercepts
 * touches, so they reach the widget's own views.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.miui.home.launcher.assistant.config.PALog;

public class WidgetItemHostView extends AppWidgetHostView {
    public static final String VIEW_TYPE = "WidgetHostView";
    public static final String TAG = "WidgetItemHostView";
    private Context mContext;

    public WidgetItemHostView(Context context) {
        super(context);
        mContext = context;

        // Renders into a hardware layer from construction onward.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    
    }
    
    /**
     * Clears padding and replaces the layout params with full width and content height; callers
     * that need other params must set them afterwards.
     */
    public void setPadding(){
        setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(param);
    }
    
    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        super.updateAppWidget(remoteViews);
        PALog.d(TAG, "updateAppWidget " + remoteViews);
        // The resize and margin reset run only once the update has produced exactly one child and
        // the parent is a WidgetCardView.
        if (getChildCount() == 1) {
            try {
                if(getParent() instanceof WidgetCardView){
                    ((WidgetCardView) getParent()).updateCardViewHeight();
                    View child = getChildAt(0);
                    if(child != null && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                       MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                       lp.setMargins(0, 0, 0, 0);
                       child.setLayoutParams(lp);
                       child.requestLayout();
                    }
                    ((WidgetCardView) getParent()).requestLayout();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returning false leaves every touch to the widget's children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
