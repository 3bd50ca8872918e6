/*
 * Shows a daily greeting card whose look depends on whether it is morning or night, fills it from
 * greeting data, and turns taps on its rows into launches of the weather, calendar, alarm or news
 * screens. Data arrives two ways: once from the bound Suggestion's extras, and afterwards through
 * a listener registered on the DailyGreetingItem singleton. Both paths feed updateCardView, which
 * sets text, row visibility and row backgrounds in one pass. Each launch records a click event
 * through Analysis before it starts the activity.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.modules.searchableitems.DailyGreetingItem;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.TimeUtils;
import com.miui.home.launcher.assistant.util.Util;

public class DailyGreetingCardView extends BaseCardView {
    private static final String TAG = "DailyGreetingCardView";

    private static final String VIEW_TYPE = "dailyView";
    private static final String WEATHER_ACTION = "com.miui.weather.widget_weather_detail";
    private static final String CALENDAR_ACTION_DATA_TYPE = "time/epoch";
    private static final String NEWS_ACTION = "com.miui.yellowpage.activity.GREETING_WEB";

    /**
     * Each id pairs with the name below it and both go into the click event sent by
     * addClickAnalysis, so a new tap target needs its own id and name.
     */
    private static final String ANALYSIS_ID_WEATHER = "0";
    private static final String ANALYSIS_ID_CALENDAR = "1";
    private static final String ANALYSIS_ID_NEWS_DETAIL = "2";
    private static final String ANALYSIS_ID_ALARM = "3";
    private static final String ANALYSIS_NAME_WEATHER = "weather";
    private static final String ANALYSIS_NAME_CALENDAR = "calendar";
    private static final String ANALYSIS_NAME_NEWS_DETAIL = "news_detail";
    private static final String ANALYSIS_NAME_ALARM = "alarm";

    private static final String NEWS_EXTRA_TITLE = "title";
    private static final String NEWS_EXTRA_IS_MORNING = "is_morning";
    private static final String NEWS_EXTRA_URL = "url";
    private Context mContext;
    private LinearLayout mWeatherItem;
    private TextView mWeatherTitle;
    private TextView mWeatherDesc;
    private TextView mWeatherNextDesc;
    private LinearLayout mScheduleItem;
    private TextView mScheduleDesc;
    private LinearLayout mBirthItem;
    private TextView mBirthDesc;
    private LinearLayout mAlarmItem;
    private TextView mAlramDesc;
    private RelativeLayout mNewsItem;
    private TextView mNewsDesc;

    /**
     * Only the first bindAsSuggestion reads the suggestion extras; once data has been shown, later
     * changes come through mUpdateListener instead.
     */
    private boolean mIsFirstUpdate = true;

    public DailyGreetingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWeatherItem = (LinearLayout) findViewById(R.id.greeting_weather_item);
        mWeatherTitle = (TextView) findViewById(R.id.greeting_weather_title);
        mWeatherDesc = (TextView) findViewById(R.id.greeting_weather_desc);
        mWeatherNextDesc = (TextView) findViewById(R.id.greeting_weather_next_desc);
        mScheduleItem = (LinearLayout) findViewById(R.id.greeting_schedule_item);
        mScheduleDesc = (TextView) findViewById(R.id.greeting_schedule_desc);
        mBirthItem = (LinearLayout) findViewById(R.id.greeting_birth_item);
        mBirthDesc = (TextView) findViewById(R.id.greeting_birth_desc);
        mAlarmItem = (LinearLayout) findViewById(R.id.greeting_alarm_item);
        mAlramDesc = (TextView) findViewById(R.id.greeting_alarm_desc);
        mNewsItem = (RelativeLayout) findViewById(R.id.greeting_news_item);
        mNewsDesc = (TextView) findViewById(R.id.greeting_news_desc);

        mWeatherItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWeatherApp(mContext);
            }
        });

        mScheduleItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCalendarApp(mContext);
            }
        });

        mBirthItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCalendarApp(mContext);
            }
        });

        mAlarmItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAlarmApp(mContext);
            }
        });

        // Registered after all rows are looked up, because the callback writes straight into those
        // views.
        DailyGreetingItem.getInstance(mContext).setUpdateListener(mUpdateListener);
    }

    /**
     * Forwards every push from DailyGreetingItem unchanged to updateCardView, so both data paths
     * render the same way.
     */
    private final DailyGreetingItem.UpdateListener mUpdateListener = new DailyGreetingItem.UpdateListener() {
        @Override
        public void greetingDataUpdate(boolean isMorning, String mWeatherContent,
                String mScheduleContent, String mBirthContent, String mAlarmContent,
                DailyGreetingItem.GreetingNewItemConfig mNewsConfig) {
            updateCardView(isMorning, mWeatherContent, mScheduleContent, mBirthContent,
                    mAlarmContent, mNewsConfig);
        }
    };

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String userQuery, int position) {
        super.bindAsSuggestion(suggestion, userQuery, position);
        // Rebinding the same view later keeps whatever the listener has shown since and does not
        // roll it back to the suggestion's snapshot.
        if (mIsFirstUpdate) {
            SuggestionExtras extras = suggestion.getExtras();
            boolean isMorning = Boolean.parseBoolean(extras.getExtra("isMorning"));
            String mWeatherContent = extras.getExtra("weather");
            String mScheduleContent = extras.getExtra("schedule");
            String mBirthContent = extras.getExtra("birth");
            String mAlarmContent = extras.getExtra("alarm");
            extras.getExtra("news");
            Bundle bundle = extras.getExtraBundle();
            // The news settings are read as a Parcelable from the extras bundle, not as a string
            // extra; if the key is absent the result is null and the news row is hidden.
            DailyGreetingItem.GreetingNewItemConfig mNewsItemConfig = bundle.getParcelable("news");
            updateCardView(isMorning, mWeatherContent, mScheduleContent, mBirthContent, mAlarmContent, mNewsItemConfig);
            mIsFirstUpdate = false;
        }
    }

    /**
     * Each call sets every row's visibility again, so the card shows only the current call's data
     * and nothing left over from an earlier morning or night state. Row backgrounds are reset
     * first and the bottom visible row is picked at the end.
     */
    private void updateCardView(boolean isMorning, String mWeatherContent, String mScheduleContent, String mBirthContent, String mAlarmContent, DailyGreetingItem.GreetingNewItemConfig mNewsItemConfig) {
        PALog.d(TAG, "updateCardView "+ mWeatherContent + " " + mScheduleContent + " " + mBirthContent + " "+ mAlarmContent);
        // Null, empty or blank weather text leaves the last weather lines as they were instead of
        // clearing them.
        if (!TextUtils.isEmpty(mWeatherContent)
                && !TextUtils.isEmpty(mWeatherContent.trim())) {
            // Weather text can carry a second line after "&&": "Sunny 20°&&Rain tomorrow" gives
            // "Sunny 20°" in the main line and "Rain tomorrow" in the next line, while text with
            // no "&&" clears the next line.
            String[] splits = mWeatherContent.trim().split("&&");
            if (splits.length == 1) {
                mWeatherDesc.setText(splits[0]);
                mWeatherNextDesc.setText("");
            } else if (splits.length == 2) {
                mWeatherDesc.setText(splits[0]);
                mWeatherNextDesc.setText(splits[1]);
            }
        }

        // Morning shows schedule and birthday rows and hides the alarm row. Night does the
        // reverse.
        if (isMorning) {
            setLayoutBg(mWeatherItem, mContext, R.drawable.greeting_day_bg);
            mWeatherTitle.setText(mContext.getResources().getString(R.string.greeting_title_morning));
            mAlarmItem.setVisibility(View.GONE);
            // These rows are set to the middle background on every call, so a row that was last in
            // an earlier update does not keep its last-row background.
            setLayoutBg(mScheduleItem, mContext, R.drawable.greeting_list_middle);
            setLayoutBg(mBirthItem, mContext, R.drawable.greeting_list_middle);
            if (!TextUtils.isEmpty(mScheduleContent)) {
                mScheduleItem.setVisibility(View.VISIBLE);
                mScheduleDesc.setText(mScheduleContent);
            } else {
                mScheduleItem.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mBirthContent)) {
                mBirthItem.setVisibility(View.VISIBLE);
                mBirthDesc.setText(mBirthContent);
            } else {
                mBirthItem.setVisibility(View.GONE);
            }
        } else {
            setLayoutBg(mWeatherItem, mContext, R.drawable.greeting_night_bg);
            mWeatherTitle.setText(mContext.getResources().getString(R.string.greeting_title_night));
            mScheduleItem.setVisibility(View.GONE);
            mBirthItem.setVisibility(View.GONE);
            // The alarm row's background is reset here for the same reason as the morning rows.
            setLayoutBg(mAlarmItem, mContext, R.drawable.greeting_list_middle);
            if (!TextUtils.isEmpty(mAlarmContent)) {
                mAlarmItem.setVisibility(View.VISIBLE);
                mAlramDesc.setText(mAlarmContent);
            } else {
                mAlarmItem.setVisibility(View.GONE);
            }
        }

        // The news row appears only when the config's switch for the current period is on. Its
        // text and tap target come from the period's own fields, and both periods share one base
        // URL.
        if (mNewsItemConfig != null) {
            try {
                final boolean itemMorningSwitch = mNewsItemConfig.mMorningSwitch;
                final boolean itemNightSwitch = mNewsItemConfig.mNightSwitch;
                String descMorning = mNewsItemConfig.mMorningText;
                String descNight = mNewsItemConfig.mNightText;
                final String urlMorningTitle = mNewsItemConfig.mMorningUrlTitle;
                final String urlNightTitle = mNewsItemConfig.mNightUrlTitle;
                final String baseUrl = mNewsItemConfig.mUrl;
                if (isMorning) {
                    if (itemMorningSwitch) {
                        mNewsItem.setVisibility(View.VISIBLE);
                        mNewsDesc.setText(descMorning);
                        // The listener is replaced on each update, so a tap always uses the title
                        // and URL from the latest config.
                        mNewsItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoNewsDetailsActivity(urlMorningTitle, isMorning, baseUrl);
                            }
                        });
                    } else {
                        mNewsItem.setVisibility(View.GONE);
                    }
                } else {
                    if (itemNightSwitch) {
                        mNewsItem.setVisibility(View.VISIBLE);
                        mNewsDesc.setText(descNight);
                        mNewsItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoNewsDetailsActivity(urlNightTitle, isMorning, baseUrl);
                            }
                        });
                    } else {
                        mNewsItem.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the config hides the news row instead of leaving it
                // half filled.
                PALog.e(TAG, "exception", e);
                mNewsItem.setVisibility(View.GONE);
            }
        } else {
            mNewsItem.setVisibility(View.GONE);
        }

        // With no news row showing, the lowest visible list row gets the last-row background.
        // Morning checks birthday before schedule, and night checks only alarm. When news is
        // visible, the rows above it keep the middle background.
        if (mNewsItem.getVisibility() == View.GONE) {
            if (isMorning) {
                if (mBirthItem.getVisibility() == View.VISIBLE) {
                    setLayoutBg(mBirthItem, mContext, R.drawable.greeting_list_last);
                } else if (mScheduleItem.getVisibility() == View.VISIBLE) {
                    setLayoutBg(mScheduleItem, mContext, R.drawable.greeting_list_last);
                }
            } else {
                if (mAlarmItem.getVisibility() == View.VISIBLE) {
                    setLayoutBg(mAlarmItem, mContext, R.drawable.greeting_list_last);
                }
            }
        }
    }

    /**
     * Failure to start the activity, such as no handler for the action, is logged and ignored. The
     * click event is recorded before the attempt either way.
     */
    private void gotoWeatherApp(Context context) {
        addClickAnalysis(ANALYSIS_ID_WEATHER, ANALYSIS_NAME_WEATHER);
        try {
            Intent intent = new Intent();
            intent.setAction(WEATHER_ACTION);
            // NEW_TASK is needed to start an activity from a Context that may not be an Activity.
            // CLEAR_TASK starts the target in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            PALog.e(TAG, "exception", e);
        }
    }

    private void gotoAlarmApp(Context context) {
        addClickAnalysis(ANALYSIS_ID_ALARM, ANALYSIS_NAME_ALARM);
        try {
            Intent intent = new Intent();
            intent.setAction(AlarmClock.ACTION_SHOW_ALARMS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            PALog.e(TAG, "exception", e);
        }
    }

    private void gotoCalendarApp(Context context) {
        addClickAnalysis(ANALYSIS_ID_CALENDAR, ANALYSIS_NAME_CALENDAR);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the calendar content URI with the "time/epoch" MIME type through ACTION_VIEW.
            // The schedule and birthday rows both land here and share one analysis id.
            intent.setDataAndType(CalendarContract.CONTENT_URI, CALENDAR_ACTION_DATA_TYPE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            PALog.e(TAG, "exception", e);
        }
    }

    /**
     * Sends the title, the period flag and the built URL as extras of the news action.
     */
    private void gotoNewsDetailsActivity(String title, boolean isMorning, String baseUrl) {
        addClickAnalysis(ANALYSIS_ID_NEWS_DETAIL, ANALYSIS_NAME_NEWS_DETAIL);
        try {
            Intent intent = new Intent();
            intent.setAction(NEWS_ACTION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            // The title gets today's month and day in parentheses, for example "Morning read(" +
            // TimeUtils.formatMonthDay(now) + ")".
            bundle.putString(NEWS_EXTRA_TITLE, title + "(" + TimeUtils.formatMonthDay(mContext, System.currentTimeMillis()) + ")");
            bundle.putBoolean(NEWS_EXTRA_IS_MORNING, isMorning);
            bundle.putString(NEWS_EXTRA_URL, getGreetingNewsUrl(mContext, isMorning, baseUrl));
            PALog.d(TAG, getGreetingNewsUrl(mContext, isMorning, baseUrl));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } catch (Exception e) {
            PALog.e(TAG, "exception", e);
        }
    }

    /**
     * Builds baseUrl + "?imei=" + Util.getMD5Imei(context) + "&type=morning" (or "&type=night").
     * The "?" is always added, so baseUrl is expected to have no query string of its own.
     */
    private String getGreetingNewsUrl(Context context, boolean isMorning, String baseUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("?imei=" + Util.getMD5Imei(context));
        if (isMorning) {
            sb.append("&type=morning");
        } else {
            sb.append("&type=night");
        }
        return sb.toString();
    }

    /**
     * Ties the "dailyView" view type to this class and the card_view_greeting layout.
     */
    public static class Factory extends AbstractCardViewFactory {

        public Factory(Context context) {
            super(VIEW_TYPE, DailyGreetingCardView.class, R.layout.card_view_greeting, context);
        }
    }

    /**
     * Every tap on this card logs the same event name "card_item_click_daily_greeting" under this
     * view type. Only the id and name differ.
     */
    private void addClickAnalysis(String str, String name) {
        Analysis.trackOnClickButtonEvent(mContext, "card_item_click_daily_greeting", str, VIEW_TYPE, name);
    }
}
