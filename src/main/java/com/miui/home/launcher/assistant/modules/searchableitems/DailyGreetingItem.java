/*
 * Builds the data for a daily greeting card that is shown only in a morning window (6:00–9:59) and
 * an evening window (19:00–23:59). queryItem picks the period and asks the shared
 * DailyGreetingReceiver for weather, then calendar data in the morning or alarm data in the
 * evening. It also decrypts the newest stored news record into a GreetingNewItemConfig and returns
 * a one-row MatrixCursor once weather text is cached. Loaded results come back through
 * LoadCallBack, which stores them in the text fields and pushes them to a live UpdateListener or,
 * without one, rebuilds the card cursor itself. The isMorning flag set by queryItem decides which
 * fields each path needs.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.modules.DailyGreetingReceiver;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.ui.AssistHolderController;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class DailyGreetingItem implements SearchableItem {
  private static final String TAG = "DailyGreetingItem";

  private static final String CONTENT_EMPTY = "";

  /**
   * Ten minutes in milliseconds (10 × 60 × 1000 = 600000). Weather is requested again only when
   * the last listener push is at least this old.
   */
  private static final long WEATHER_TIME_VALID = 10 * 60 * 1000;

  /**
   * 早报图片布局
   */
  public static final String EXTRA_NEWS_ITEM_MORNING_SWITCH = "itemMorningSwitch";

  /**
   * 晚报图片布局
   */
  public static final String EXTRA_NEWS_ITEM_NIGHT_SWITCH = "itemNightSwitch";

  public static final String EXTRA_NEWS_MORNING_TEXT = "itemMorningText";

  public static final String EXTRA_NEWS_NIGHT_TEXT = "itemNightText";

  public static final String EXTRA_NEWS_URL_MORNING_TITLE = "itemMorningUrlTitle";

  public static final String EXTRA_NEWS_URL_NIGHT_TITLE = "itemNightUrlTitle";

  public static final String EXTRA_NEWS_URL = "itemUrl";

  /**
   * volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile DailyGreetingItem sInstance;

  private ContentStorage mContentStorage;

  /**
   * 判断是否是早上，6:00-9:59是早上时间为true，
   * 19:00-23:59是晚上时间为false
   */
  private boolean isMorning;
  /**
   * Held weakly so a registered screen can be collected; every callback checks both the reference
   * and get() before using it.
   */
  private WeakReference<UpdateListener> mUpdateListener = null;

  private final DailyGreetingReceiver mGreetingReceiver;

  private Context mContext;

  /**
   * Set only when non-empty weather was pushed to a live listener. It starts at 0, so the first
   * query always requests weather.
   */
  private long mWeatherLastStmap;
  public static final String SUGGEST_COLUMN_GREETING_MORNING = "isMorning";
  public static final String SUGGEST_COLUMN_GREETING_WEATHER = "weather";
  public static final String SUGGEST_COLUMN_GREETING_SCHEDULE = "schedule";
  public static final String SUGGEST_COLUMN_GREETING_BIRTH = "birth";
  public static final String SUGGEST_COLUMN_GREETING_ALARM = "alarm";
  public static final String SUGGEST_COLUMN_GREETING_NEWS = "news";
  /**
   * Column order here must match the Object[] rows built in updateCardAdapter and queryItem; the
   * last column holds the time the row was built.
   */
  private static String[] mColumnNames = new String[] { BaseColumns._ID, SUGGEST_COLUMN_GREETING_MORNING, SUGGEST_COLUMN_GREETING_WEATHER, SUGGEST_COLUMN_GREETING_SCHEDULE, SUGGEST_COLUMN_GREETING_BIRTH, SUGGEST_COLUMN_GREETING_ALARM, SUGGEST_COLUMN_GREETING_NEWS, "updateTime", };

  /**
   * These fields are null until loaded. updateCardAdapter treats a null schedule, birth or alarm
   * field as not loaded yet, while CONTENT_EMPTY means loaded with nothing to show.
   */
  private String mWeatherContent;
  private String mScheduleContent;
  private String mBirthContent;
  private String mAlarmContent;
  private String mNewsContent;
  private GreetingNewItemConfig mNewsItemConfig;

  /**
   * Registers the callback on the shared receiver, so results from requests made through that
   * receiver land in this instance's fields.
   */
  private DailyGreetingItem(Context context) {
    mContext = context;
    mGreetingReceiver = DailyGreetingReceiver.getInstance(mContext);
    mGreetingReceiver.setLoadCallBack(new LoadCallBack());
  }

  /**
   * The Context from the first call is kept for the life of the singleton; contexts passed later
   * are ignored.
   */
  public static DailyGreetingItem getInstance(Context context) {
    if (sInstance == null) {
      synchronized (DailyGreetingItem.class) {
        if (sInstance == null) {
          sInstance = new DailyGreetingItem(context);
        }
      }
    }
    return sInstance;
  }

  /**
   * 设置问候语更新监听器
   *
   * @param updateListener
   */
  public void setUpdateListener(UpdateListener updateListener) {
    mUpdateListener = new WeakReference<>(updateListener);
  }

  private class LoadCallBack implements DailyGreetingReceiver.LoadCallBack {
    @Override
    public void onWeatherLoaded(String greetingWeather) {
      // Stored even when empty, so an empty result clears earlier weather and blocks card updates
      // until weather arrives again.
      mWeatherContent = greetingWeather;
      PALog.d(TAG, "onWeatherLoaded " + mWeatherContent + " " + mScheduleContent + " " + mBirthContent + " " + mAlarmContent);
      // With a live listener, a non-empty result is pushed and stamps the refresh time. An empty
      // result with a listener does nothing further.
      if (!TextUtils.isEmpty(mWeatherContent) && mUpdateListener != null && mUpdateListener.get() != null) {
        mUpdateListener.get().greetingDataUpdate(isMorning, mWeatherContent, mScheduleContent, mBirthContent, mAlarmContent, mNewsItemConfig);
        mWeatherLastStmap = System.currentTimeMillis();
      } else if (mUpdateListener == null || mUpdateListener.get() == null) {
        updateCardAdapter();
      }
    }

    @Override
    public void onCalendarLoaded(int num, int scheduleNum, List<String> birthList) {
      // num 0 formats scheduleNum into the description, num 1 uses the no-schedule string, and any
      // other value leaves the line empty.
      if (num == 0) {
        mScheduleContent = String.format(mContext.getResources().getString(R.string.greeting_schedule_desc), scheduleNum);
      } else if (num == 1) {
        mScheduleContent = mContext.getResources().getString(R.string.greeting_no_schedule);
      } else {
        mScheduleContent = CONTENT_EMPTY;
      }
      if (birthList == null || birthList.size() < 1) {
        mBirthContent = CONTENT_EMPTY;
      } else {
        // For example, ["A","B"] becomes "A、B" before it is formatted into the birthday text.
        String namelist = getBirthNameStrFormArrayList(birthList);
        if (!TextUtils.isEmpty(namelist)) {
          mBirthContent = String.format(mContext.getResources().getString(R.string.greeting_birth_desc), namelist);
        } else {
          mBirthContent = CONTENT_EMPTY;
        }
      }

      PALog.d(TAG, "onCalendarLoaded " + mWeatherContent + " " + mScheduleContent + " " + mBirthContent + " " + mAlarmContent);
      if (mUpdateListener == null || mUpdateListener.get() == null) {
        updateCardAdapter();
      } else {
        mUpdateListener.get().greetingDataUpdate(isMorning, mWeatherContent, mScheduleContent, mBirthContent, mAlarmContent, mNewsItemConfig);
      }
    }

    @Override
    public void onAlarmLoaded(int num, int hour, int minutes, long triggerAlarm) {
      if (num == 0) {
        // Before 21:00 only the alarm time is shown; from 21:00 the time left until the alarm is
        // added. For example, hour 7 and minutes 5 give "7:05".
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 21) {
          mAlarmContent = String.format(mContext.getResources().getString(R.string.greeting_alarm_desc), hour + ":" + String.format("%02d", minutes));
        } else {
          // The duration is measured from now to triggerAlarm by TimeUtils.
          mAlarmContent = String.format(mContext.getResources().getString(R.string.greeting_alarm_desc_with_duration), hour + ":" + String.format("%02d", minutes), TimeUtils.getHoursAndMinBetween(mContext, System.currentTimeMillis(), triggerAlarm));
        }
      } else if (num == 1) {
        mAlarmContent = mContext.getResources().getString(R.string.greeting_no_alarm);
      } else {
        mAlarmContent = CONTENT_EMPTY;
      }

      PALog.d(TAG, "onAlarmLoaded " + mWeatherContent + " " + mScheduleContent + " " + mBirthContent + " " + mAlarmContent);
      if (mUpdateListener == null || mUpdateListener.get() == null) {
        updateCardAdapter();
      } else {
        mUpdateListener.get().greetingDataUpdate(isMorning, mWeatherContent, mScheduleContent, mBirthContent, mAlarmContent, mNewsItemConfig);
      }
    }
  }

  public interface UpdateListener {
    /**
     * 问候语需要展示的对应的4个内容
     *
     * @param isMorning 是否早上
     * @param weather 天气
     * @param schedule 日程
     * @param birth 生日
     * @param alarm 闹钟
     * @param config News配置
     */
    void greetingDataUpdate(boolean isMorning, String weather, String schedule, String birth, String alarm, GreetingNewItemConfig config);
  }

  /**
   * 主界面卡片刷新
   */
  private void updateCardAdapter() {
    // A morning card needs weather plus both calendar fields non-null; an evening card needs
    // weather plus the alarm field. Otherwise nothing is sent and the card waits for the remaining
    // callback.
    boolean isUpdate = false;
    if (!TextUtils.isEmpty(mWeatherContent)) {
      if (isMorning) {
        if (mScheduleContent != null && mBirthContent != null) {
          isUpdate = true;
        }
      } else {
        if (mAlarmContent != null) {
          isUpdate = true;
        }
      }
    }
    if (isUpdate) {
      MatrixCursor matrixCursor = new MatrixCursor(mColumnNames);
      matrixCursor.addRow(new Object[] { 0, String.valueOf(isMorning), mWeatherContent, mScheduleContent, mBirthContent, mAlarmContent, mNewsContent, TimeUtils.format(mContext, System.currentTimeMillis()) });
      Bundle cursorExtras = new Bundle();
      // The parsed news config travels in the cursor extras because it is a Parcelable, not a
      // column value; it may be null.
      cursorExtras.putParcelable(SUGGEST_COLUMN_GREETING_NEWS, mNewsItemConfig);
      matrixCursor.setExtras(cursorExtras);
      AssistHolderController.getInstance().updateCardAdapter(AssistantUriMatcher.URI_CONTENT_DAILY_GREETING, matrixCursor);
    }
  }

  /**
   * @param pkgName
   * @param numMaxResult
   * @return Cursor. null indicates that this data not valid now.
   */
  @Override
  public Cursor queryItem(String pkgName, int numMaxResult) {
    if (TextUtils.isEmpty(pkgName)) {
      // 非法调用
      return null;
    }
    MatrixCursor cursor = null;

    // For example, hour 8 is morning and hour 20 is evening, while hour 3 or 14 returns null
    // without touching any state.
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    if ((hour >= 0 && hour < 6) || (hour >= 10 && hour < 19)) {
      return null;
    }
    Cursor c = null;
    try {
      // 6~9 点是早上时间, 19~23点使用晚上时间
      if (hour >= 6 && hour < 10) {
        isMorning = true;
      } else {
        isMorning = false;
      }
      // Math.abs also triggers a new request if the clock moved backwards by the window or more;
      // with debug logging on, every query requests weather.
      if (Math.abs(System.currentTimeMillis() - mWeatherLastStmap) >= WEATHER_TIME_VALID || PALog.isDebug()) {
        DailyGreetingReceiver.getInstance(mContext).getGreetingWeather(isMorning);
      }
      // Morning requests only calendar data and evening requests only alarm data, which matches
      // the fields updateCardAdapter checks.
      if (isMorning) {
        DailyGreetingReceiver.getInstance(mContext).getGreetingCalendar();
      } else {
        DailyGreetingReceiver.getInstance(mContext).getGreetingAlarm();
      }
      if (mContentStorage == null) {
        mContentStorage = new AssistantContentStorage(mContext);
      }
      // Sorted newest first, so only the latest stored news record is read.
      c = mContentStorage.query(mContext, pkgName, "timestamp desc");
      if (c != null && c.moveToFirst()) {
        long timestamp = c.getLong(c.getColumnIndex("timestamp"));
        String encryptedNewsContent = c.getString(c.getColumnIndex("data"));
        // The decryption key is the record's timestamp in decimal followed by the last three
        // characters of pkgName, so the record must have been stored under the same pair.
        String encryptedKey = pkgName.substring(pkgName.length() - 3);
        mNewsContent = CryptUtil.decrypt(encryptedNewsContent, String.valueOf(timestamp) + encryptedKey);
        PALog.d(TAG, mNewsContent);
        // Returns null when the text cannot be parsed as JSON; the row still carries the decrypted
        // text in the news column.
        mNewsItemConfig = getNewsItemConfigFormJson(mNewsContent);
      }
      // A query made before any weather has loaded returns null, and the card is filled later
      // through LoadCallBack.
      if (!TextUtils.isEmpty(mWeatherContent)) {
        cursor = new MatrixCursor(mColumnNames);
        cursor.addRow(new Object[] { 0, String.valueOf(isMorning), mWeatherContent, mScheduleContent, mBirthContent, mAlarmContent, mNewsContent, TimeUtils.format(mContext, System.currentTimeMillis()) });
        Bundle cursorExtras = new Bundle();
        cursorExtras.putParcelable(SUGGEST_COLUMN_GREETING_NEWS, mNewsItemConfig);
        cursor.setExtras(cursorExtras);
      }

    } catch (Exception e) {
      // Any failure is logged, and the method returns whatever cursor was built, possibly null.
      PALog.e(TAG, " query " + e.getMessage());
    } finally {
      // The storage cursor is closed on both success and failure; the returned MatrixCursor is
      // left for the caller to close.
      if (c != null) {
        c.close();
      }
    }
    return cursor;
  }

  private String getBirthNameStrFormArrayList(List<String> birthlist) {
    String birthNameStr = CONTENT_EMPTY;
    if (birthlist != null && birthlist.size() > 0) {
      StringBuilder builder = new StringBuilder();
      int size = birthlist.size();
      for (int i = 0; i < size; i++) {
        builder.append(birthlist.get(i));
        if (i < size - 1) {
          builder.append("、");
        }
      }
      birthNameStr = builder.toString();
    }
    return birthNameStr;
  }

  /**
   * Missing keys default to false or empty strings through the opt methods; any exception is
   * logged and the method returns null.
   */
  private GreetingNewItemConfig getNewsItemConfigFormJson(String newsContent) {
    GreetingNewItemConfig config = null;
    try {
      JSONObject jsonObject = new JSONObject(newsContent);
      boolean isMorning = jsonObject.optBoolean(EXTRA_NEWS_ITEM_MORNING_SWITCH);
      boolean isNight = jsonObject.optBoolean(EXTRA_NEWS_ITEM_NIGHT_SWITCH);
      String morningDesc = jsonObject.optString(EXTRA_NEWS_MORNING_TEXT);
      String nightDesc = jsonObject.optString(EXTRA_NEWS_NIGHT_TEXT);
      String morningUrlTitle = jsonObject.optString(EXTRA_NEWS_URL_MORNING_TITLE);
      String nightUrlTitle = jsonObject.optString(EXTRA_NEWS_URL_NIGHT_TITLE);
      String url = jsonObject.optString(EXTRA_NEWS_URL);
      config = new GreetingNewItemConfig(isMorning, isNight, url, morningDesc, nightDesc, morningUrlTitle, nightUrlTitle);
    } catch (Exception e) {
      PALog.e(TAG, "JSONException", e);
    }
    return config;
  }

  /**
   * Parcelable holder for the news switches, texts, titles and URL that are passed through the
   * cursor extras.
   */
  public static class GreetingNewItemConfig implements Parcelable {
    public boolean mMorningSwitch;
    public boolean mNightSwitch;
    public String mUrl;
    public String mMorningText;
    public String mNightText;
    public String mMorningUrlTitle;
    public String mNightUrlTitle;

    public GreetingNewItemConfig(boolean mMorningSwitch, boolean mNightSwitch, String mUrl, String mMorningText, String mNightText, String mMorningUrlTitle, String mNightUrlTitle) {
      this.mMorningSwitch = mMorningSwitch;
      this.mNightSwitch = mNightSwitch;
      this.mMorningText = mMorningText;
      this.mNightText = mNightText;
      this.mMorningUrlTitle = mMorningUrlTitle;
      this.mNightUrlTitle = mNightUrlTitle;
      this.mUrl = mUrl;
    }

    /**
     * The read order must match writeToParcel exactly (texts, switches as bytes, titles, url),
     * which differs from the public constructor's argument order.
     */
    protected GreetingNewItemConfig(Parcel in) {
      mMorningText = in.readString();
      mNightText = in.readString();
      mMorningSwitch = in.readByte() != 0;
      mNightSwitch = in.readByte() != 0;
      mMorningUrlTitle = in.readString();
      mNightUrlTitle = in.readString();
      mUrl = in.readString();
    }

    public static final Creator<GreetingNewItemConfig> CREATOR = new Creator<GreetingNewItemConfig>() {
      @Override
      public GreetingNewItemConfig createFromParcel(Parcel in) {
        return new GreetingNewItemConfig(in);
      }

      @Override
      public GreetingNewItemConfig[] newArray(int size) {
        return new GreetingNewItemConfig[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(mMorningText);
      dest.writeString(mNightText);
      // Each boolean is written as one byte, 1 for true; the reader treats any non-zero byte as
      // true.
      dest.writeByte((byte) (mMorningSwitch ? 1 : 0));
      dest.writeByte((byte) (mNightSwitch ? 1 : 0));
      dest.writeString(mMorningUrlTitle);
      dest.writeString(mNightUrlTitle);
      dest.writeString(mUrl);
    }
  }
}
