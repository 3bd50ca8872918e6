/*
 * Wraps the base resources in SystemResources once, on the first call, and returns that same
 * wrapper every time after, so all resource reads in the process go through it.
 */
package com.miui.home.launcher;

import android.app.Application;
import android.content.res.Resources;

import miui.content.res.SystemResources;

/**
 * The launcher's process, in which the assistant module runs: its resources are those of the
 * phone's system, the system's own framework strings included.
 */
public class LauncherApplication extends Application {
    private Resources mResources;

    @Override
    public Resources getResources() {
        if (mResources == null) {
            mResources = new SystemResources(super.getResources());
        }
        return mResources;
    }
}
