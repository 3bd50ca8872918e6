/*
 * Builds a view as high as the status bar at the top of the activity's decor view, once, in the
 * constructor; later calls change only its visibility, colour and alpha. The view starts hidden,
 * so setStatusBarTintEnabled(true) is needed before any tint shows. Colour and alpha can be set in
 * any order.
 */
package com.miui.home.launcher.assistant.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints a translucent status bar (API 19-20) by laying a coloured view of the status bar's height
 * over the top of the activity's decor view.
 */
public class SystemBarTintManager {
    private final Activity mActivity;
    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
        // The platform's decor view is a FrameLayout, which is why FrameLayout params with gravity
        // TOP pin the view to the top edge.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        // It is added as the last child, so it draws above the activity's content.
        decorView.addView(mStatusBarTintView);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    /**
     * alpha runs from 0 (clear) to 255 (opaque).
     */
    public void setStatusBarAlpha(int alpha) {
        // View alpha runs from 0 to 1, so 128 gives about 0.5, and this multiplies with the alpha
        // already in the tint colour.
        mStatusBarTintView.setAlpha(alpha / 255f);
    }
}
