/*
 * A single shared object asks for an unusual-weather notice and hands the reply to whichever
 * callback asked last. getUnusualWeather stores the callback in a static field, then calls
 * TransmissionProvider.invokeService with the method name "getunusualweather". A static
 * BroadcastReceiver listens for the matching action and passes the "unusual_weather_detail" string
 * from its extras to that callback. The reply is only heard while registerReceiver is in effect,
 * so call it before the request and call unRegisterReceiver when done.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.provider.TransmissionProvider;

public class UnusualWeatherReceiver {
    /**
     * Static and shared by every caller, and each getUnusualWeather call replaces it. Until the
     * first call it is null, and any broadcast that arrives before then is dropped.
     */
    private static LoadCallBack sCallback;
    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    private static volatile UnusualWeatherReceiver sInstance;
    private Context mContext;

    private UnusualWeatherReceiver(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept and used for every later register, unregister and
     * service call; contexts passed in later are ignored.
     */
    public synchronized static UnusualWeatherReceiver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UnusualWeatherReceiver.class) {
                if (sInstance == null) {
                    sInstance = new UnusualWeatherReceiver(context);
                }
            }
        }
        return sInstance;
    }

    public void registerReceiver() {
        IntentFilter unusualWeatherFilter = new IntentFilter();
        unusualWeatherFilter.addAction("com.miui.personalassistant.getunusualweather");
        // The static receiver is registered on the stored context, so delivery depends on that
        // context staying alive.
        mContext.registerReceiver(mUnusualWeatherReceiver, unusualWeatherFilter);
    }

    public void unRegisterReceiver() {
        // The platform throws IllegalArgumentException if the receiver is not currently registered
        // on this context.
        mContext.unregisterReceiver(mUnusualWeatherReceiver);
    }

    private static final BroadcastReceiver mUnusualWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (TextUtils.equals(action, "com.miui.personalassistant.getunusualweather")) {
                // A missing extras bundle or no stored callback means the broadcast is ignored
                // without notice.
                if (bundle == null || sCallback == null) {
                    return;
                }
                // This is null when the extra is absent, and it is passed to the callback
                // unchanged.
                String msg = bundle.getString("unusual_weather_detail");
                sCallback.getUnusualWeather(msg);
            }
        }
    };

    /**
     * 获取天气注意事项
     */
    public void getUnusualWeather(LoadCallBack loadCallBack) {
        // The latest caller's callback receives the result.
        synchronized (UnusualWeatherReceiver.class) {
            sCallback = loadCallBack;
        }
        String[] params = {};
        TransmissionProvider.getInstance(mContext).invokeService(params, "getunusualweather", null, "");
    }

    public interface LoadCallBack {
        void getUnusualWeather(String msg);
    }
}
