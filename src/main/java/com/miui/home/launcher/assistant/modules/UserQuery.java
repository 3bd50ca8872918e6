/*
 * Holds one search query: its text, an optional tag map, a source string and two flags. The
 * one-argument constructor leaves selectAll false, update true, and from and tag null. mSearchType
 * stays "TEXT" because nothing in the class changes it. mSearchId is 0 until setSearchId is
 * called.
 */
package com.miui.home.launcher.assistant.modules;

import java.util.Map;

public class UserQuery {
    private String mContent;
    private Map<String, String> mTag;
    private String mFrom;
    private boolean mSelectAll = false; //是否全选
    private boolean mUpdate = true; // 是否更新
    private String mSearchType = "TEXT";
    private long mSearchId = 0L;

    public UserQuery(String content) {
        mContent = content;
    }

    public UserQuery(String content, boolean selectAll, boolean update, String from, Map<String, String> tag) {
        mContent = content;
        mSelectAll = selectAll;
        mUpdate = update;
        mFrom = from;
        // The map is stored by reference, so later changes the caller makes to it show through
        // getTag.
        mTag = tag;
    }

    public String getContent() {
        return mContent;
    }

    public Map<String, String> getTag() {
        return mTag;
    }

    public boolean getSelectAll() {
        return mSelectAll;
    }

    public boolean getUpdate() {
        return mUpdate;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public String getSearchType() {
        return mSearchType;
    }

    public long getSearchId() {
        return mSearchId;
    }

    public void setSearchId(long searchId) {
        mSearchId = searchId;
    }

    @Override
    public String toString() {
        // Only the content and the tag appear here; the flags, source and search id are left out.
        return "content = " + mContent + ", mTag = " + mTag;
    }
}
