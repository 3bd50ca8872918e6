/*
 * Turns epoch milliseconds into localized relative or absolute time labels, and converts date
 * strings to and from milliseconds. format and the formatTime variants share one path:
 * getFormatDate renders the instant with resource patterns, getHourFromTimeString pulls the hour
 * from the full timestamp, get12HourPrefix maps that hour to a time-of-day word, and is24Hour
 * picks the 12- or 24-hour text. Calendar-day distance comes from getDaysBetween, which compares
 * local midnights. Each call builds a new SimpleDateFormat using the default time zone and locale.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final String TAG = "TimeUtils";
    /**
     * Computed in int arithmetic; 86,400,000 fits in an int, so the product does not overflow
     * before widening to long.
     */
    private static final long UNIT_DAY = 1000 * 60 * 60 * 24;
    private static final long UNIT_HOUR = 1000 * 60 * 60;
    private static final long UNIT_MINUTE = 1000 * 60;
    /**
     * Half-open [start, end) hour ranges matched by index to R.array.day_time_space, so hour 12
     * falls in {12, 13} at index 3. The ranges cover 0–23 without gaps, so only hours outside that
     * span, such as 25, match nothing.
     */
    private static final int[][] TIME_SPACE = {{0, 1}, {1, 6}, {6, 12}, {12, 13}, {13, 18}, {18, 19}, {19, 24}};

    /**
     * 判断是否24小时进制
     * @param context 进行get操作的上下文
     * @return true:是24小时短制; false:不是24小时制
     */
    public static boolean is24Hour(Context context) {
        // TIME_12_24 holds "12" or "24"; an unset or empty value counts as 24-hour.
        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        return !TextUtils.isEmpty(timeFormat) ? timeFormat.equals("24") : true;
    }

    /**
     * 获取对应当前小时的早中晚修饰词
     * @param context 进行操作的上下文
     * @param hour 需要获取修饰词的小时的值
     * @return 正确返回早中晚修饰词，错误返回空字符串
     */
    public static String get12HourPrefix(Context context, int hour) {
        String[] timeTexts = context.getResources().getStringArray(R.array.day_time_space);
        for (int i = 0, len = TIME_SPACE.length; i < len; i++) {
            // Indexes timeTexts by bucket, so the array needs at least seven entries in TIME_SPACE
            // order.
            if (hour >= TIME_SPACE[i][0] && hour < TIME_SPACE[i][1]) {
                return timeTexts[i];
            }
        }
        return "";
    }

    /**
     * 获取小时字段的时间数值
     * @param timestr 需要操作的时间日期格式的字符串
     * @return 小时的时间数值
     */
    public static int getHourFromTimeString(String timestr) {
        // Reads the two characters 8 to 6 places from the end, so the text must end in "HH:mm:ss";
        // "...14:05:09" gives 14. Empty input gives 25, which no TIME_SPACE range contains, so the
        // prefix becomes "".
        return TextUtils.isEmpty(timestr) ? 25 : Integer.parseInt(timestr.substring(timestr.length() - 8, timestr.length() - 6));
    }

    /**
     * 根据指定的毫秒数转换成时间的格式 (最远到年)
     * @param context 进行操作的上下文
     * @param milliseconds 输入的毫秒数
     * @return 表示的时间: 年月日 (上午/下午)时分;月日 时分;昨天 时分;时分;N分钟前;刚刚
     */
    public static String format(Context context, long milliseconds) {
        // 0 means no time and yields an empty label.
        if (0 == milliseconds) {
            return "";
        }
        long now = System.currentTimeMillis();
        long interval = now - milliseconds;

        // The hour comes from the full-format pattern so the prefix matches the instant's own
        // hour; all five strings are built up front, though each branch uses only some.
        int hourNum = getHourFromTimeString(getFormatDate(context.getString(R.string.year_month_day_all_format_en), milliseconds));
        String prefix = get12HourPrefix(context, hourNum);
        String monthDayStr = getFormatDate(context.getString(R.string.month_format_en), milliseconds);
        String hour24MinuteStr = getFormatDate(context.getString(R.string.hour24_format_en), milliseconds);
        String hour12MinuteStr = getFormatDate(context.getString(R.string.hour12_format_en), milliseconds);
        // 是未来的某一个时间
        if (interval < 0) {
            // A future instant always shows its full date, whatever its year.
            String yearPrefix = getFormatDate(context.getString(R.string.year_month_day_format), milliseconds);
            if (!is24Hour(context)) {
                return StringUtil.stringConnect(yearPrefix, "", prefix, " ", hour12MinuteStr);
            } else {
                return StringUtil.stringConnect(yearPrefix, " ", hour24MinuteStr);
            }
        } else if (interval < UNIT_MINUTE) {
            // Less than 60,000 ms ago.
            return context.getString(R.string.just_now);
        } else if (interval < UNIT_HOUR) {
            // Truncates, so 150,000 ms gives 2, shown in the plural form for 2.
            int mins = (int) (interval / UNIT_MINUTE);
            return context.getResources().getQuantityString(R.plurals.mins_ago, mins, mins);
        } else if (isInSameYear(milliseconds, now)) {
            // At least an hour ago and in the same year; days counts midnights crossed, so 23:30
            // yesterday seen at 00:40 today is 1, "yesterday", not 0.
            int days = (int) getDaysBetween(milliseconds, now);
            if (days == 0) {
                // With an empty prefix the 24-hour text is used even in 12-hour mode.
                if (!is24Hour(context) && !TextUtils.isEmpty(prefix)) {
                    return StringUtil.stringConnect(prefix, " ", hour12MinuteStr);
                }
                return hour24MinuteStr;
            } else if (days == 1) {
                String yesterday = context.getString(R.string.yesterday);
                if (!is24Hour(context)) {
                    if (!TextUtils.isEmpty(prefix)) {
                        return StringUtil.stringConnect(yesterday, " ", prefix, "", hour12MinuteStr);
                    } else {
                        return StringUtil.stringConnect(yesterday, " ", hour24MinuteStr);
                    }
                } else {
                    return StringUtil.stringConnect(yesterday, " ", hour24MinuteStr);

                }
            } else  if (!is24Hour(context)) {
                if (!TextUtils.isEmpty(prefix)) {
                    return StringUtil.stringConnect(monthDayStr, " ", prefix, " ", hour12MinuteStr);
                } else {
                    return StringUtil.stringConnect(monthDayStr, " ", hour24MinuteStr);
                }
            } else {
                return StringUtil.stringConnect(monthDayStr, " ", hour24MinuteStr);

            }
        }

        // Reached only for instants at least an hour in the past and in an earlier year;
        // yearPrefix carries the full date.
        String yearPrefix = getFormatDate(context.getString(R.string.year_month_day_format), milliseconds);
        if (!is24Hour(context)) {
            return StringUtil.stringConnect(yearPrefix, " ", prefix, " ", hour12MinuteStr);
        } else {
            return StringUtil.stringConnect(yearPrefix, " ", hour24MinuteStr);

        }
    }

    /**
     * 获取对应格式的格式化日期
     * @param pattern 日期的格式
     * @param milliseconds 需要转成时间的毫秒数
     * @return 需要填充的日期格式
     */
    public static String getFormatDate(String pattern, long milliseconds) {
        SimpleDateFormat format = new SimpleDateFormat();
        // DateFormat.format accepts a Number as epoch milliseconds, so the boxed long is formatted
        // directly.
        format.applyPattern(pattern);
        return format.format(milliseconds);
    }

    public static String formatMonthDay(Context context, long milliseconds) {
        SimpleDateFormat format = new SimpleDateFormat();
        // Same as getFormatDate, but with the month-day resource pattern.
        format.applyPattern(context.getString(R.string.month_day_format));
        return format.format(milliseconds);
    }

    /**
     * 判断是不是同一年
     * @param fromTime 日期一
     * @param toTime 日期二
     * @return 是同一年返回true
     */
    public static boolean isInSameYear(long fromTime, long toTime) {
        // Compares only the YEAR field in the default time zone, so argument order does not
        // matter.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(fromTime);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(toTime);
        if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            return false;
        }
        return true;
    }

    /**
     * 获取输入的日期之间的天数,比如 昨天跟今天是1天之间，前天跟今天是2天之间
     * @param fromTime 日期一
     * @param toTime 日期二
     * @return 日期一与日期二之间隔的天数
     */
    public static long getDaysBetween(long fromTime, long toTime) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(fromTime);
        // Both instants drop to local midnight so only the date counts: 23:59 and 00:01 the next
        // day give 1, and a fromTime later than toTime gives a negative count.
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(toTime);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        // Rounded, as a day across a daylight-saving change is an hour shorter or longer.
        return Math.round((calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / (double) UNIT_DAY);
    }

    /**
     * 获取两个时刻点之间间隔的小时
     * @param fromTime fromTime
     * @param toTime toTime
     * @return 整数小时
     */
    public static long getHoursBetween(long fromTime, long toTime) {

        // Integer division truncates toward zero: 119 minutes gives 1, and -90 minutes gives -1.
        return (toTime - fromTime) / UNIT_HOUR;
    }

    /**
     * 获取两个时刻点之间的相隔的时间
     * @param context 上下文
     * @param fromTime fromTime
     * @param toTime toTime
     * @return 时间的表示字符串
     */
    public static String getHoursAndMinBetween(Context context, long fromTime, long toTime) {

        StringBuilder sb = new StringBuilder();
        long diff = toTime - fromTime;
        // min is what remains after whole hours: 5,400,000 ms gives hour 1 and min 90 - 60 = 30. A
        // difference under a minute yields "", and exact hours omit the minutes part.
        long hour = diff / UNIT_HOUR;
        long min = diff / UNIT_MINUTE - hour * 60;

        if (hour != 0) {
            sb.append(hour + context.getResources().getString(R.string.map_title_hours));
        }
        if (min != 0) {
            sb.append(min + context.getResources().getString(R.string.map_title_minutes));
        }
        return sb.toString();
    }

    /**
     * 将 yyyy-MM-dd的日期格式跟化成 yyyy年MM月dd日的格式
     * @param dateString 输入的时间字符串
     * @return yyyy年MM月dd日的时间字符串
     */
    public static String formatDate(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            try {
                // If parsing fails, the input is returned unchanged; parse needs only a matching
                // prefix, so text after the day is ignored.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                Date date = input.parse(dateString);
                SimpleDateFormat output = new SimpleDateFormat("yyyy年MM月dd日");
                dateString = output.format(date);
            } catch (ParseException e) {
                PALog.e(TAG, e.getMessage());
            }
        }
        return dateString;
    }

    /**
     * 从时间字符串截取
     * @param time 时间字符串参数
     * @return 截取后的时间
     */
    public static String formatTime(String time) {
        // Keeps the first five characters, e.g. "HH:mm" from "HH:mm:ss", so the input needs at
        // least five; null or empty input is returned as is.
        return !TextUtils.isEmpty(time) ? time.substring(0, 5) : time;
    }

    /**
     * 获取指定时间的毫秒数
     * @param dateStr 时间的字符串 yyyy-MM-dd
     * @return 时间字符串转成毫秒，错误时返回0
     */
    public static long getMillsFromDate(String dateStr) {
        long time = 0L;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Parsed in the default time zone, so the result is local midnight of that day;
            // unparseable text leaves 0.
            Date date = format.parse(dateStr);
            time = date.getTime();
        } catch (ParseException e) {
            PALog.e(TAG, e.getMessage());
        }
        return time;
    }

    /**
     * 获取指定时间的毫秒数
     * @param timeStr 时间字符串 yyyy-MM-dd HH:mm:ss
     * @return 时间字符串转成毫秒，错误时返回0
     */
    public static long getMillsTimeFromTime(String timeStr) {
        long time = 0;
        try {
            // Like getMillsFromDate but to the second; the 0 returned on failure equals the epoch
            // itself.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(timeStr);
            time = date.getTime();
        } catch (ParseException e) {
            PALog.e(TAG, e.getMessage());
        }
        return time;
    }

    /**
     * 根据指定的毫秒数计算距离该时刻还有多久 (最远到小时)
     * @param context 进行操作的上下文
     * @param milliseconds 输入的毫秒数
     * @return 表示的时间: N小时;N分钟;已发生
     */
    public static String getHappenedTime(Context context, long milliseconds) {

        if (0 == milliseconds) {
            return "";
        }
        long now = System.currentTimeMillis();

        long interval = milliseconds - now;
        // An instant now or already past is reported as happened.
        if (interval <= 0) {
            return context.getResources().getString(R.string.sms_happened);
        } else if(interval < UNIT_HOUR) {
            // Adds 1 so partial minutes count up: 90 seconds left shows 2 and 30 seconds shows 1,
            // never 0.
            int mins = (int) (interval / UNIT_MINUTE);
            return (mins + 1) + context.getResources().getString(R.string.sms_minute_suffix);
        } else {
            // Whole hours, truncated, so 119 minutes left shows 1 hour.
            int hours = (int) (interval / UNIT_HOUR);
            return hours + context.getResources().getString(R.string.sms_hour_suffix);
        }
    }

    /**
     * 根据指定的毫秒数转换成当天时间的格式，不是当天时返回空字符串
     * @param context 进行操作的上下文
     * @param milliseconds 输入的毫秒数
     * @return 表示的时间: 上午/下午 时分;09:58
     */
    public static String formatTime(Context context, long milliseconds) {

        if (0 == milliseconds) {
            return "";
        }
        long now = System.currentTimeMillis();
        int hourNum = getHourFromTimeString(getFormatDate(context.getString(R.string.year_month_day_all_format_en), milliseconds));
        String prefix = get12HourPrefix(context, hourNum);
        String hour24MinuteStr = getFormatDate(context.getString(R.string.hour24_format_en), milliseconds);
        String hour12MinuteStr = getFormatDate(context.getString(R.string.hour12_format_en), milliseconds);

        // Labels only instants on the current local date, past or future; any other day gives "".
        int days = (int) getDaysBetween(milliseconds, now);
        if (days == 0) {
            // Unlike format, an empty prefix still uses the 12-hour text.
            if (!is24Hour(context)) {
                if (!TextUtils.isEmpty(prefix)) {
                    return StringUtil.stringConnect(prefix, " ", hour12MinuteStr);
                }
                return hour12MinuteStr;
            } else {
                return hour24MinuteStr;
            }
        }
        return "";
    }

    /**
     * 根据指定的毫秒数转换成时分的格式，不考虑日期
     * @param context 进行操作的上下文
     * @param milliseconds 输入的毫秒数
     * @return 表示的时间: 上午/下午 时分;10:00
     */
    public static String formatTimeNoDays(Context context, long milliseconds) {
        if (0 == milliseconds) {
            return "";
        }

        // Same hour-to-prefix path as format, but with no date comparison, so any day yields just
        // the time.
        String prefix = get12HourPrefix(context, getHourFromTimeString(getFormatDate(context.getString(R.string.year_month_day_all_format_en), milliseconds)));
        String hour24MinuteStr = getFormatDate(context.getString(R.string.hour24_format_en), milliseconds);
        if (!is24Hour(context)) {
            String hour12MinuteStr = getFormatDate(context.getString(R.string.hour12_format_en), milliseconds);
            if (!TextUtils.isEmpty(prefix)) {
                return StringUtil.stringConnect(prefix, " ", hour12MinuteStr);
            }
            return hour12MinuteStr;
        }
        return hour24MinuteStr;
    }

    /**
     * 取得当前的时间
     * @param hour 需要取得的当前时分
     * @return 返回毫秒数
     */
    public static long getTodayTimes(int hour) {
        Calendar cal = Calendar.getInstance();
        // Keeps today's date and zeroes everything below the hour; Calendar is lenient by default,
        // so hour 24 rolls over to midnight of the next day.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 将long型的时间转化为相应格式的毫秒数
     * @param format 表示时间的时间格式
     * @param mills 时间的数值
     * @return 该时间该格式的毫秒数
     */
    public static long getMillsFromMills (String format, long mills) {
        // Formats and parses back with the same pattern, dropping every field the pattern lacks;
        // "yyyy-MM-dd" gives local midnight of that day. A parse failure gives 0.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String str = formatter.format(mills);
        Date date = null;
        long newMills = 0L;
        try {
            date = formatter.parse(str);
            newMills = date.getTime();
        } catch (ParseException pe) {
            PALog.e(TAG, "ParseException", pe);
        }
        return newMills;
    }
}
