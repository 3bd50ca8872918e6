/*
 * Base for suggestion cards. After inflation it looks up an optional header (name, icon, update
 * time) inside card_header, and bindAsSuggestion fills that header from the suggestion's source.
 * The name, icon and package are kept in fields across binds, so a branch that does not assign one
 * of them leaves the value from an earlier bind on screen. Click handling forwards to the adapter
 * with the stored suggestion id. Until bindAdapter is called, those forwards do nothing.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.CardView;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.Source;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.ui.adapter.SuggestionsAdapter;
import com.miui.home.launcher.assistant.util.TimeUtils;
import com.miui.home.launcher.assistant.util.Util;

public abstract class BaseCardView extends LinearLayout implements CardView {
    private static final String TAG = "BaseCardView";

    /**
     * Set by bindAdapter, which widens the int id it receives. It is sent back to the adapter on
     * every click callback.
     */
    private long mSuggestionId;
    private SuggestionsAdapter<?> mAdapter;
    protected int INDEX = 2;
    protected FrameLayout mCardHeader;

    protected TextView mCardNameView;
    protected ImageView mCardIcon;
    protected TextView mUpdateView;
    /**
     * These three fields persist between binds. The express branch reads mPackageName as a cache
     * key, and only the default branch clears it.
     */
    protected Drawable mImageDrawable;
    protected String mPackageName;
    protected String mAppName;
    /**
     * The view's own copy of the constructor context, used for icon, name and string lookups.
     */
    private Context mContext;

    public BaseCardView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header fields stay null until this runs, because child views only exist once
        // inflation has finished.
        getHeaderElements();
    }

    protected void getHeaderElements() {
        // A layout without card_header leaves every header field null, and the bind code then
        // skips the header entirely.
        mCardHeader = findView(R.id.card_header);
        if (mCardHeader != null) {
            mCardNameView = findView(mCardHeader, R.id.name);
            mCardIcon = findView(mCardHeader, R.id.icon1);
            mUpdateView = findView(mCardHeader, R.id.card_update_time);
        }
    }

    /**
     * An empty pkgName skips the lookup, so the name and icon from the previous bind are shown
     * again. The icon view is used without a null check, so it needs a header that contains icon1.
     */
    protected void setValueByPkgName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            mImageDrawable = Util.getAppIcon(mContext, pkgName);
            mAppName = Util.getAppName(mContext, pkgName);
        }
        if (mCardNameView != null && !TextUtils.isEmpty(mAppName)) {
            mCardNameView.setText(mAppName);
        }
        if (mImageDrawable != null) {
            mCardIcon.setImageDrawable(mImageDrawable);
            mCardIcon.setVisibility(View.VISIBLE);
        } else {
            mCardIcon.setVisibility(View.GONE);
        }
    }

    public void bindAsSuggestion(Suggestion suggestion, String userQuery, int position) {
        // The click listener is replaced on every bind, and long-press is turned off, so a
        // recycled card does not keep handlers from an earlier bind.
        setOnClickListener(new ClickListener());
        setLongClickable(false);
        setOnLongClickListener(null);
        PALog.i(TAG, "userQuery:" +userQuery+", position:"+position);
        if (mCardHeader != null) {
            mCardHeader.setVisibility(View.VISIBLE);
        }
        setHeaderElementsText(suggestion);
    }

    /**
     * The branch is picked by the source name. "map" is tested before the whitelist, so it wins if
     * both match. After the branch, the header is filled from the fields, not from locals.
     */
    private void setHeaderElementsText(Suggestion suggestion) {
        Source source = suggestion.getSuggestionSource();
        String type = source.getName().toString();
        if (mCardHeader != null) {
            if (TextUtils.equals("map",type)) {
                mImageDrawable = Util.getThemeStyleFromId(mContext, R.drawable.icon_map_title);
                mAppName = mContext.getString(R.string.map_title);
            } else if (InternalWhiteList.inGroupIconList(type)) {
                // The app package comes from the "type" extra. If it is empty, the name and icon
                // from the previous bind stay.
                String packageName = getPackageName(suggestion);
                if (!TextUtils.isEmpty(packageName)) {
                    mImageDrawable = Util.getAppIcon(mContext, packageName);
                    mAppName = Util.getAppName(mContext, packageName);
                }
            } else if (TextUtils.equals("express",type)) {
                // This is skipped when mPackageName already holds this package. For example,
                // express, then express again loads once. Express, then another default-branch
                // type, then express reloads, because the default branch cleared the package.
                if (!"com.miui.yellowpage".equals(mPackageName)) {
                    mAppName = source.getLabel().toString();
                    mImageDrawable = Util.getThemeStyleFromId(mContext, R.drawable.icon_express);
                    mPackageName = "com.miui.yellowpage";
                }
            } else if (TextUtils.equals("agenda", type)) {
                // Uses the calendar app's icon and falls back to the source icon when that lookup
                // returns null.
                Drawable drawable = Util.getCalendarAppIcon(mContext);
                if (drawable != null) {
                    mImageDrawable = drawable;
                } else {
                    mImageDrawable = source.getSourceIcon();
                }
                mAppName = source.getLabel().toString();
            } else if (TextUtils.equals("didi_trip", type)){
                mImageDrawable = mContext.getResources().getDrawable(R.drawable.ic_didi);
                mAppName = source.getLabel().toString();
            } else {
                // Clearing the package makes the next express bind load its name and icon again.
                mPackageName = "";
                mAppName = source.getLabel().toString();
                mImageDrawable = source.getSourceIcon();
            }

            // An empty result hides the time view instead of leaving the old text visible.
            String updateTime = getUpdateTime(suggestion);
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
    }

    /**
     * The extra is parsed as a long before formatting. Text that is not a number, or extras that
     * are null, throw inside the try, and the method returns "", which hides the time view.
     */
    private String getUpdateTime(Suggestion suggestion) {
        String updateTime = "";
        try {
            String updateTxt = suggestion.getExtras().getExtra("updateTime");
            if (!TextUtils.isEmpty(updateTxt)) {
                updateTime = TimeUtils.format(mContext, Long.parseLong(updateTxt));
            }
        } catch (Exception e) {
            PALog.e(TAG, "getPackageName E " + e.getMessage());
        }
        return updateTime;
    }

    /**
     * Returns "" when extras are null. getExtra may itself return null, which callers treat as
     * empty through TextUtils.isEmpty.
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

    @Override
    public void bindAdapter(SuggestionsAdapter<?> adapter, int suggestionId) {
        mAdapter = adapter;
        mSuggestionId = suggestionId;
    }

    /**
     * Does nothing until bindAdapter has supplied an adapter. The same applies to the two methods
     * below.
     */
    protected void onSuggestionClicked() {
        if (mAdapter != null) {
            mAdapter.onSuggestionClicked(mSuggestionId);
        }
    }

    protected void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataChanged();
        }
    }

    /**
     * Action clicks are reported through the adapter's quick-contact callback with the same id.
     */
    protected void onSuggestionActionClicked() {
        if (mAdapter != null) {
            mAdapter.onSuggestionQuickContactClicked(mSuggestionId);
        }
    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            onSuggestionClicked();
        }
    }

    /**
     * The returned view type is inferred from the assignment target, so callers need no cast.
     */
    protected <E extends View> E findView(int resId) {
        return Util.findViewById(this, resId);
    }

    protected <E extends View> E findView(View view, int resId) {
        return Util.findViewById(view, resId);
    }

    /**
     * A null view or null context leaves the background unchanged.
     */
    protected void setLayoutBg(View v, Context context, int draw) {
        if (null != v && null != context) {
            v.setBackgroundDrawable(context.getResources().getDrawable(draw));
        }
    }
}
