/*
 * Value object for one label, read from JSON or passed in directly: an icon key, a location, a
 * target and display text. It also carries a visibility flag that starts false and changes only
 * through setVisibility.
 */
package com.miui.home.launcher.assistant.util;

import org.json.JSONObject;

public class Label {
    private String mIcon;
    private String mLoc;
    private String mTarget;
    private String mText;
    private boolean mVisible;
    private static final String LABEL_ICON = "icon";
    private static final String LABEL_LOC = "loc";
    private static final String LABEL_TARGET = "target";
    private static final String LABEL_TEXT = "text";

    public Label(String icon, String loc, String target, String text) {
        this.mIcon = icon;
        this.mLoc = loc;
        this.mTarget = target;
        this.mText = text;
    }

    public Label(JSONObject jsonObject) {
        // optString yields an empty string for any missing key, so none of the fields set here is
        // null.
        this.mIcon = jsonObject.optString(LABEL_ICON);
        this.mLoc = jsonObject.optString(LABEL_LOC);
        this.mTarget = jsonObject.optString(LABEL_TARGET);
        this.mText = jsonObject.optString(LABEL_TEXT);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisibility(boolean visibility) {
        this.mVisible = visibility;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getLoc() {
        return mLoc;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getText() {
        return mText;
    }

    @Override
    public String toString() {
        // Meant for logging; the visibility flag is left out.
        return "mIcon = " + mIcon + ", mLoc = " + mLoc + ", mTarget = " + mTarget + ", mText = " + mText;
    }
}
