/*
 * Header view for a card group. onFinishInflate caches the name, icon and update-time views, and
 * bindAsSuggestion fills them from a suggestion's source and extras. The package, name and icon
 * persist in fields between binds, so the package-keyed branches reload only when the package
 * changes. The update time is displayed as the raw extra string, with no formatting.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.GroupView;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.Source;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.util.Util;

import miui.maml.util.AppIconsHelper;

public class CardGroupView extends FrameLayout implements GroupView {
    private static final String TAG = "CardGroupView";
    private TextView mCardNameView;
    private ImageView mCardIcon;
    private TextView mUpdateView;
    private String mPackageName;
    private Drawable mImageDrawable;
    private String mAppName;
    private Context mContext;

    public CardGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // These views are used later without null checks, so the group layout must contain all
        // three ids.
        mCardNameView = (TextView) findViewById(R.id.name);
        mCardIcon = (ImageView) findViewById(R.id.icon1);
        mUpdateView = (TextView) findViewById(R.id.card_update_time);
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion) {
        Source source = suggestion.getSuggestionSource();
        String type = source.getName().toString();
        if (InternalWhiteList.inGroupIconList(type)) {
            String packageName = getPackageName(suggestion);
            // The app is reloaded only when a non-empty package differs from the cached one. For
            // example, two binds in a row with the same "type" extra load the icon and name once.
            // An empty extra keeps the previous header.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.equals(mPackageName, packageName)) {
                mPackageName = packageName;
                mImageDrawable = Util.getAppIcon(mContext, mPackageName);
                mAppName =Util.getAppName(mContext, mPackageName);
            }
        } else if (TextUtils.equals("express",type)) {
            // Same caching as above: a repeated express bind keeps the name and icon from the
            // first one.
            if (!"com.miui.yellowpage".equals(mPackageName)) {
                mAppName = source.getLabel().toString();
                mImageDrawable = Util.getThemeStyleFromId(mContext, R.drawable.icon_express);
                mPackageName = "com.miui.yellowpage";
            }
        } else {
            // Clearing the package forces the next whitelist or express bind to reload.
            mPackageName = "";
            mAppName = source.getLabel().toString();
            mImageDrawable = source.getSourceIcon();
        }

        // "agenda" has already gone through the default branch, so its label comes from the
        // source. Only its icon is replaced with the calendar activity's icon. If that icon is
        // null, the icon view is hidden.
        if (TextUtils.equals("agenda", type)) {
            mImageDrawable = AppIconsHelper.getIconDrawable(mContext, "com.android.calendar", "com.android.calendar.homepage.AllInOneActivity", 0);
        }

        String updateTime = getUpdateTime(suggestion);
        mCardNameView.setText(null);
        mCardNameView.setText(mAppName);
        if (!TextUtils.isEmpty(updateTime)) {
            mUpdateView.setText(updateTime);
            mUpdateView.setVisibility(View.VISIBLE);
        } else {
            mUpdateView.setVisibility(View.GONE);
        }
        if (mImageDrawable != null) {
            mCardIcon.setImageDrawable(mImageDrawable);
            mCardIcon.setVisibility(View.VISIBLE);
        } else {
            mCardIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Null extras throw inside the try, and the method returns "". A missing extra gives null,
     * which TextUtils.isEmpty treats as empty, so the time view is hidden in both cases.
     */
    private String getUpdateTime(Suggestion suggestion) {
        String updateTime = "";
        try {
            updateTime = suggestion.getExtras().getExtra("updateTime");
        } catch (Exception e) {
            PALog.e(TAG, "getPackageName E " + e.getMessage());
        }
        return updateTime;
    }

    /**
     * Returns "" when extras are null. A null from getExtra is handled by the isEmpty check in the
     * caller.
     */
    private String getPackageName(Suggestion suggestion) {
        String packageName = "";
        try {
            if (suggestion.getExtras() != null) {
                packageName = suggestion.getExtras().getExtra("type");
            }
        } catch (Exception e) {
            PALog.e(TAG, "getPackageName E " + e.getMessage());
        }
        return packageName;
    }
}
