/*
 * Forwards a screen-update broadcast to a single listener through one lazily created shared
 * instance. Callers set the listener with setUpdateListener and start delivery with
 * registerReceiver; broadcasts that arrive before a listener is set are dropped.
 */
package com.miui.home.launcher.assistant.ui.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class FunctionLaunchReceiver {
    private Context mContext;
    /**
     * One listener only: a later setUpdateListener replaces the earlier one, and null stops
     * delivery.
     */
    private IUpdateLisener mIUpdateLisener;
    public static FunctionLaunchReceiver sInstance;

    private BroadcastReceiver mScreenUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
           if(mIUpdateLisener != null)
           {
               mIUpdateLisener.update();
           }
        }
    };

    public static interface IUpdateLisener
    {
        public void update();
    }

    public FunctionLaunchReceiver(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept for the shared instance; contexts passed on later calls
     * are ignored.
     */
    public static FunctionLaunchReceiver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FunctionLaunchReceiver.class) {
                if (sInstance == null) {
                    sInstance = new FunctionLaunchReceiver(context);
                }
            }
        }
        return sInstance;
    }

    public void registerReceiver() {
        IntentFilter filer = new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE");
        // Each call registers the same receiver object with the kept context.
        mContext.registerReceiver(mScreenUpdateReceiver, filer);
    }

    public void unregisterReceiver() {
        if (mScreenUpdateReceiver != null) {
            // The platform throws IllegalArgumentException if this receiver is not currently
            // registered.
            mContext.unregisterReceiver(mScreenUpdateReceiver);
        }
    }

    public void setUpdateListener(IUpdateLisener lisener)
    {
        mIUpdateLisener = lisener;
    }
}
