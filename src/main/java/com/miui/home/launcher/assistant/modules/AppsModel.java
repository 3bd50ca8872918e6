/*
 * Holds one app's package name and last-used time; the time is 0 and the name null until set.
 */
package com.miui.home.launcher.assistant.modules;

public class AppsModel {

    private String mPkgName;
    private long mLastTimeUsed;

    public AppsModel() {
        mLastTimeUsed = 0;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setLastTimeUsed(long lastTimeUsed){
        mLastTimeUsed = lastTimeUsed;
    }

    public long getLastTimeUsed(){
        return mLastTimeUsed;
    }
}
