/*
 * Wraps an AssistantInfo together with a Context. The getters pass through to the info,
 * getSourceIcon asks Util for the icon of the package, and getSuggestions builds a content URI
 * from the suggest authority and path, queries it, and wraps whatever cursor comes back in an
 * AssistantSourceResult tagged with this source and its style.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.util.Util;

/**
 * A card source described by one AssistantInfo; its rows come from
 * content://&lt;authority&gt;/&lt;path&gt; of this app's provider.
 */
public class Source {
    private static final String TAG = "Source";

    private final Context mContext;
    private final AssistantInfo mInfo;

    public Source(Context context, AssistantInfo info) {
        mContext = context;
        mInfo = info;
    }

    public int getId() {
        return mInfo.getId();
    }

    public String getName() {
        return mInfo.getName();
    }

    public String getLabel() {
        return mInfo.getLabel();
    }

    public int getWeight() {
        return mInfo.getWeight();
    }

    public void setWeight(int weight) {
        // Writes into the AssistantInfo itself, so every Source built on the same info object sees
        // the new weight.
        mInfo.setWeight(weight);
    }

    public String getPackageName() {
        return mInfo.getPackageName();
    }

    public String getStyleName() {
        return mInfo.getStyleName();
    }

    public String getSuggestAuthority() {
        return mInfo.getSuggestAuthority();
    }

    public String getSuggestPath() {
        return mInfo.getSuggestPath();
    }

    /**
     * The icon of the source's package, or null when it has none or it is not installed.
     */
    public Drawable getSourceIcon() {
        return Util.getAppIcon(mContext, getPackageName());
    }

    /**
     * Queries the source's URI; runs on a worker thread. The source's key (its package name, else
     * its name: the items use it as their storage package) goes into both selection arguments,
     * since the provider reads index 0 for some sources and 1 for others. A failed query gives a
     * result without rows.
     */
    public SourceResult getSuggestions(UserQuery query) {
        Uri uri = new Uri.Builder().scheme("content").authority(getSuggestAuthority())
                .path(getSuggestPath()).build();
        // A null or empty package name falls back to the source name.
        String key = TextUtils.isEmpty(getPackageName()) ? getName() : getPackageName();
        Cursor cursor = null;
        try {
            // Projection and sort order are null, so every column comes back in the provider's own
            // order. The selection text comes from the info.
            cursor = mContext.getContentResolver().query(uri, null, mInfo.getSuggestSelection(),
                    new String[]{key, key}, null);
        } catch (Exception e) {
            // The exception is logged and cursor stays null. A resolver that returns null without
            // throwing ends in the same state.
            PALog.e(TAG, "query " + uri + " failed", e);
        }
        return new AssistantSourceResult(this, query, cursor, getStyleName());
    }
}
