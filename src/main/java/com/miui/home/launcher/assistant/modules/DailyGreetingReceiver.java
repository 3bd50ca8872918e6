/*
 * Sends each greeting request through TransmissionProvider and receives the answers as broadcasts.
 * The one BroadcastReceiver routes each broadcast by action to the single LoadCallBack. Requests
 * and answers are not paired: any answer goes to whatever callback is set when it arrives, and
 * setLoadCallBack replaces the earlier callback. registerReceiver must run before answers arrive,
 * and unRegisterReceiver must follow it; both use the context from the first getInstance.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.provider.TransmissionProvider;
import com.miui.home.launcher.assistant.util.WeatherUtil;

import java.util.List;

/**
 * Keeps one shared instance. Asks the assistant app for the weather, calendar and alarm parts of
 * the daily greeting and hands the answer broadcasts to the one callback set.
 */
public class DailyGreetingReceiver {
    private static DailyGreetingReceiver sInstance;
    private Context mContext;
    /**
     * One listener at a time. Setting null silences delivery, because onReceive returns early.
     */
    private LoadCallBack mCallBack;

    private DailyGreetingReceiver(Context context) {
        mContext = context;
    }

    public synchronized static DailyGreetingReceiver getInstance(Context context) {
        if (sInstance == null) {
            // The first context passed is kept for good.
            sInstance = new DailyGreetingReceiver(context);
        }
        return sInstance;
    }

    public void setLoadCallBack(LoadCallBack loadCallBack) {
        mCallBack = loadCallBack;
    }

    public void registerReceiver() {
        IntentFilter greetingFilter = new IntentFilter();
        greetingFilter.addAction(AnalysisConfig.GET_GREETING_WEATHER_ACTION);
        greetingFilter.addAction(AnalysisConfig.GET_GREETING_CALENDAR_ACTION);
        greetingFilter.addAction(AnalysisConfig.GET_GREETING_ALARM_ACTION);
        mContext.registerReceiver(mGreetingReceiver, greetingFilter);
    }

    public void unRegisterReceiver() {
        // Android throws IllegalArgumentException if registerReceiver was not called first.
        mContext.unregisterReceiver(mGreetingReceiver);
    }

    private final BroadcastReceiver mGreetingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // The broadcast is dropped if it has no extras or no callback has been set yet.
            if (bundle == null || mCallBack == null) {
                return;
            }
            if (TextUtils.equals(action, AnalysisConfig.GET_GREETING_WEATHER_ACTION)) {
                mCallBack.onWeatherLoaded(getWeatherText(bundle));
            } else if (TextUtils.equals(action, AnalysisConfig.GET_GREETING_CALENDAR_ACTION)) {
                // The birthday list is null when its key is missing and is passed on as it is.
                List<String> birthList = bundle.getStringArrayList(AnalysisConfig.GREETING_CALENDAR_BIRTH_NAME);
                // Missing int keys read as 0, so a broadcast without them reports zero counts.
                mCallBack.onCalendarLoaded(bundle.getInt(AnalysisConfig.REQ_STATUS),
                        bundle.getInt(AnalysisConfig.GREETING_CALENDAR_EVENT_COUNT), birthList);
            } else if (TextUtils.equals(action, AnalysisConfig.GET_GREETING_ALARM_ACTION)) {
                // A missing alarm time reads as 0L.
                mCallBack.onAlarmLoaded(bundle.getInt(AnalysisConfig.REQ_STATUS),
                        bundle.getInt(AnalysisConfig.GREETING_ALARM_HOUR),
                        bundle.getInt(AnalysisConfig.GREETING_ALARM_MINUTES),
                        bundle.getLong(AnalysisConfig.GREETING_ALARM_TIME));
            }
        }
    };

    /**
     * Builds "current&&next": the current weather with its air quality text, then the next
     * weather. Without a current weather the text is empty.
     */
    private String getWeatherText(Bundle bundle) {
        String from = bundle.getString(AnalysisConfig.GREETING_WEATHER_FROM);
        if (TextUtils.isEmpty(from)) {
            return "";
        }
        String weather = from + WeatherUtil.getAQIWithPrefixAndAppend(
                bundle.getString(AnalysisConfig.GREETING_WEATHER_AQI), mContext);
        String to = bundle.getString(AnalysisConfig.GREETING_WEATHER_TO);
        if (!TextUtils.isEmpty(to)) {
            // The separator is added only when a next weather exists, so without one the text
            // holds only the current part.
            weather = weather + WeatherUtil.WEATHER_DESC_SPLIT + to;
        }
        return weather;
    }

    /**
     * 获取问候语天气，早上与晚上分开请求
     */
    public void getGreetingWeather(boolean isMorning) {
        // The morning flag is sent as the string "true" or "false".
        String[] params = {String.valueOf(isMorning)};
        // Nothing comes back from this call; the answer is handled when the weather broadcast
        // reaches the receiver above.
        TransmissionProvider.getInstance(mContext).invokeService(params, AnalysisConfig.GET_GREETING_WEATHER, null, "");
    }

    /**
     * 获取问候语日程与生日
     */
    public void getGreetingCalendar() {
        String[] params = {};
        TransmissionProvider.getInstance(mContext).invokeService(params, AnalysisConfig.GET_GREETING_CALENDAR, null, "");
    }

    /**
     * 获取问候语闹钟
     */
    public void getGreetingAlarm() {
        String[] params = {};
        TransmissionProvider.getInstance(mContext).invokeService(params, AnalysisConfig.GET_GREETING_ALARM, null, "");
    }

    /**
     * The callbacks are called from onReceive, which runs on the main thread, because the receiver
     * is registered without a handler.
     */
    public interface LoadCallBack {
        void onWeatherLoaded(String greetingWeather);

        void onCalendarLoaded(int num, int scheduleNum, List<String> birthList);

        void onAlarmLoaded(int num, int hour, int minutes, long triggerAlarm);
    }
}
