/*
 * Stand-in for the companion assistant app (com.miui.personalassistant), which is not on this
 * machine: its transmission service, which the module binds with the action
 * com.miui.personalassistant.TRANSMISSION_PROVIDER and which answers some requests with a
 * broadcast, and its writing of card rows into the module's table
 * content://miui_personalassistant/data.
 */
package com.miui.personalassistant;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.miui.home.launcher.assistant.util.CryptUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import miui.assistant.provider.ITransmissionService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of the module's requests. Every call is recorded; the request methods it knows
 * are answered with a broadcast computed from the data given through the setters, and with the
 * answer of an app that knows nothing where that data is missing. All state is static.
 */
public final class AssistantApp {
    public static final String PACKAGE = "com.miui.personalassistant";
    public static final String TRANSMISSION_ACTION = "com.miui.personalassistant.TRANSMISSION_PROVIDER";

    private static final Uri DATA_URI = Uri.parse("content://miui_personalassistant/data");
    /** Speed in km/h for each traffic status: 0 unknown, 1 smooth, 2 slow, 3 jammed, 4 blocked. */
    private static final double[] SPEEDS = {30, 40, 20, 10, 5};

    private static final List<Call> sCalls = new ArrayList<>();
    private static double[] sLocation;
    private static String[] sLocationText;
    private static double[] sHome;
    private static String[] sHomeText;
    private static double[] sOffice;
    private static String[] sOfficeText;
    private static int[] sTraffic;
    private static String[] sWeather;
    private static final List<Event> sEvents = new ArrayList<>();
    private static final List<Birthday> sBirthdays = new ArrayList<>();
    private static long sAlarm;
    private static final List<JSONObject> sAlerts = new ArrayList<>();

    private AssistantApp() {
    }

    /** One invokeService call as the service received it. */
    public static final class Call {
        public final String[] args;
        public final String method;
        public final String[] extras;
        public final String extra;

        Call(String[] args, String method, String[] extras, String extra) {
            this.args = args;
            this.method = method;
            this.extras = extras;
            this.extra = extra;
        }
    }

    private static final class Event {
        long id;
        String title;
        long begin;
        long end;
        boolean allDay;
        String location;
    }

    private static final class Birthday {
        String name;
        int month;
        int day;
    }

    /** The binder the service hands out; its answers are broadcast through the given context. */
    public static IBinder service(final Context context) {
        return new ITransmissionService.Stub() {
            @Override
            public void invokeService(String[] args, String method, String[] extras, String extra) {
                Intent reply = answer(args, method, extras, extra);
                if (reply != null) {
                    context.sendBroadcast(reply);
                }
            }
        };
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(sCalls);
    }

    /** Forgets the recorded calls and all data. */
    public static synchronized void clear() {
        sCalls.clear();
        sLocation = null;
        sLocationText = null;
        sHome = null;
        sHomeText = null;
        sOffice = null;
        sOfficeText = null;
        sTraffic = null;
        sWeather = null;
        sEvents.clear();
        sBirthdays.clear();
        sAlarm = 0;
        sAlerts.clear();
    }

    /** The phone's current location: coordinates, street address and city. */
    public static synchronized void setLocation(double lat, double lng, String detail, String city) {
        sLocation = new double[]{lat, lng};
        sLocationText = new String[]{detail, city};
    }

    /** The home ("getHomeAddress") or office ("getOfficeAddress") address the user set. */
    public static synchronized void setAddress(String which, double lat, double lng, String detail, String city) {
        if ("getHomeAddress".equals(which)) {
            sHome = new double[]{lat, lng};
            sHomeText = new String[]{detail, city};
        } else if ("getOfficeAddress".equals(which)) {
            sOffice = new double[]{lat, lng};
            sOfficeText = new String[]{detail, city};
        }
    }

    /**
     * Traffic along any route, as the statuses (0 to 4) of equally long stretches from start to
     * end. Unset, a route is one stretch of status 0 (unknown).
     */
    public static synchronized void setTraffic(int... status) {
        sTraffic = status.clone();
    }

    /** Weather for the greeting: today's weather, today's air quality index (may be null), tomorrow's. */
    public static synchronized void setWeather(String today, String aqi, String tomorrow) {
        sWeather = new String[]{today, aqi, tomorrow};
    }

    /** A calendar event; times are epoch milliseconds. */
    public static synchronized void addEvent(long id, String title, long begin, long end, boolean allDay, String location) {
        Event event = new Event();
        event.id = id;
        event.title = title;
        event.begin = begin;
        event.end = end;
        event.allDay = allDay;
        event.location = location;
        sEvents.add(event);
    }

    /** A contact's birthday, every year on month (1 to 12) and day. */
    public static synchronized void addBirthday(String name, int month, int day) {
        Birthday birthday = new Birthday();
        birthday.name = name;
        birthday.month = month;
        birthday.day = day;
        sBirthdays.add(birthday);
    }

    /** When the next alarm rings, epoch milliseconds; 0 for none. */
    public static synchronized void setAlarm(long time) {
        sAlarm = time;
    }

    /** A weather alert for a city; publishTime in epoch milliseconds. */
    public static synchronized void addUnusualWeather(String cityId, String cityName, String type, String level,
            String title, String detail, String iconUrl, long publishTime) {
        try {
            JSONObject alert = new JSONObject();
            alert.put("cityId", cityId);
            alert.put("cityName", cityName);
            alert.put("type", type);
            alert.put("level", level);
            alert.put("title", title);
            alert.put("detail", detail);
            alert.put("iconUrl", iconUrl);
            alert.put("publishTime", String.valueOf(publishTime));
            sAlerts.add(alert);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a card row the way the app does: data is json encrypted with the timestamp followed
     * by the last three characters of pkg. A row with the same package and unique_id is updated.
     * False when the provider refuses the caller or writes nothing.
     */
    public static boolean writeCard(Context context, String pkg, String uniqueId, String groupId, long timestamp, String json) {
        String where = "package = ? and unique_id = ?";
        String[] whereArgs = {pkg, uniqueId};
        ContentValues cv = new ContentValues();
        cv.put("group_id", groupId);
        cv.put("timestamp", timestamp);
        cv.put("data", CryptUtil.encrypt(json, String.valueOf(timestamp) + pkg.substring(pkg.length() - 3)));
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(DATA_URI, new String[]{"_id"}, where, whereArgs, null);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (count > 0) {
            return context.getContentResolver().update(DATA_URI, cv, where, whereArgs) > 0;
        }
        cv.put("package", pkg);
        cv.put("unique_id", uniqueId);
        return context.getContentResolver().insert(DATA_URI, cv) != null;
    }

    private static synchronized Intent answer(String[] args, String method, String[] extras, String extra) {
        sCalls.add(new Call(args == null ? null : args.clone(), method, extras == null ? null : extras.clone(), extra));
        try {
            switch (String.valueOf(method)) {
                case "getCurrentLocation":
                    return currentLocation(extra);
                case "getEtaInfo":
                    return eta(args, extra);
                case "getSetAddress":
                    return setAddressReply(args[0], extra);
                case "get_greeting_weather":
                    return greetingWeather(Boolean.parseBoolean(args[0]));
                case "get_greeting_calendar":
                    return greetingCalendar();
                case "get_greeting_alarm":
                    return greetingAlarm();
                case "agenda_method":
                    return agenda();
                case "getunusualweather":
                    return unusualWeather();
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent currentLocation(String requestId) throws JSONException {
        Intent intent = new Intent("com.miui.personalassistant.getcurrentlocation").putExtra("request_id", requestId);
        if (sLocation == null) {
            return intent.putExtra("latitude", "").putExtra("longitude", "").putExtra("location_detail", "");
        }
        JSONObject detail = new JSONObject();
        detail.put("detail", sLocationText[0]);
        detail.put("city", sLocationText[1]);
        return intent.putExtra("latitude", String.valueOf(sLocation[0]))
                .putExtra("longitude", String.valueOf(sLocation[1]))
                .putExtra("location_detail", detail.toString());
    }

    /**
     * Route from args {curLng, curLat, curAddress, dstLng, dstLat, dstAddress, pkgName}: the
     * straight line between the two points, cut into the stretches of setTraffic, each driven at
     * the speed of its status. Coordinates that don't parse give an empty etaInfo.
     */
    private static Intent eta(String[] args, String requestId) throws JSONException {
        Intent intent = new Intent("com.miui.personalassistant.getetalineinfo").putExtra("request_id", requestId);
        double meters;
        try {
            meters = distance(Double.parseDouble(args[1]), Double.parseDouble(args[0]),
                    Double.parseDouble(args[4]), Double.parseDouble(args[3]));
        } catch (RuntimeException e) {
            return intent.putExtra("etaInfo", "");
        }
        int[] status = sTraffic == null ? new int[]{0} : sTraffic;
        JSONArray lengths = new JSONArray();
        JSONArray statuses = new JSONArray();
        double minutes = 0;
        long total = Math.round(meters);
        for (int i = 0; i < status.length; i++) {
            long length = total / status.length + (i < total % status.length ? 1 : 0);
            lengths.put(String.valueOf(length));
            statuses.put(String.valueOf(status[i]));
            minutes += length / (SPEEDS[status[i]] * 1000 / 60);
        }
        JSONObject traffic = new JSONObject();
        traffic.put("length", lengths.toString());
        traffic.put("status", statuses.toString());
        JSONObject route = new JSONObject();
        route.put("duration", (int) Math.round(minutes));
        JSONObject eta = new JSONObject();
        eta.put("msg", String.format(Locale.US, "%.1f km to %s", meters / 1000, args[5]));
        eta.put("route", route);
        eta.put("traffic", traffic);
        return intent.putExtra("etaInfo", eta.toString());
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Intent setAddressReply(String which, String requestId) {
        double[] point = "getHomeAddress".equals(which) ? sHome : "getOfficeAddress".equals(which) ? sOffice : null;
        String[] text = "getHomeAddress".equals(which) ? sHomeText : sOfficeText;
        Intent intent = new Intent("com.miui.personalassistant.getsetaddress").putExtra("request_id", requestId);
        if (point == null) {
            return intent.putExtra("latitude", "").putExtra("longitude", "")
                    .putExtra("location_detail", "").putExtra("locationCity", "");
        }
        return intent.putExtra("latitude", String.valueOf(point[0])).putExtra("longitude", String.valueOf(point[1]))
                .putExtra("location_detail", text[0]).putExtra("locationCity", text[1]);
    }

    /** Morning: today's weather and air quality; evening: the same followed by tomorrow's. */
    private static Intent greetingWeather(boolean morning) {
        Intent intent = new Intent("com.miui.personalassistant.getgreetingweather");
        if (sWeather == null) {
            return intent.putExtra("weather_from", "");
        }
        intent.putExtra("weather_from", sWeather[0]);
        if (sWeather[1] != null) {
            intent.putExtra("weather_aqi", sWeather[1]);
        }
        if (!morning && sWeather[2] != null) {
            intent.putExtra("weather_to", sWeather[2]);
        }
        return intent;
    }

    /** Start of the day that is days after today, local time. */
    private static long dayStart(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** Events that start from the start of day from up to the start of day to, by start time. */
    private static List<Event> events(int from, int to) {
        List<Event> list = new ArrayList<>();
        for (Event event : sEvents) {
            if (event.begin >= dayStart(from) && event.begin < dayStart(to)) {
                list.add(event);
            }
        }
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(a.begin, b.begin);
            }
        });
        return list;
    }

    /** Status 0 with today's count, else 1 when events start in the next three days, else 2. */
    private static Intent greetingCalendar() {
        int today = events(0, 1).size();
        int status = today > 0 ? 0 : events(1, 4).isEmpty() ? 2 : 1;
        Intent intent = new Intent("com.miui.personalassistant.getgreetingcalendar")
                .putExtra("status", status).putExtra("calendar_event_count", today);
        Calendar now = Calendar.getInstance();
        ArrayList<String> names = new ArrayList<>();
        for (Birthday birthday : sBirthdays) {
            if (birthday.month == now.get(Calendar.MONTH) + 1 && birthday.day == now.get(Calendar.DAY_OF_MONTH)) {
                names.add(birthday.name);
            }
        }
        if (!names.isEmpty()) {
            intent.putStringArrayListExtra("calendar_birth_name", names);
        }
        return intent;
    }

    /** Status 0 when the alarm rings today or tomorrow, 1 within the three days after, else 2. */
    private static Intent greetingAlarm() {
        Intent intent = new Intent("com.miui.personalassistant.getgreetingalarm");
        if (sAlarm <= System.currentTimeMillis() || sAlarm >= dayStart(4)) {
            return intent.putExtra("status", 2).putExtra("alarm_hour", 0).putExtra("alarm_minutes", 0)
                    .putExtra("alarm_time", 0L);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sAlarm);
        return intent.putExtra("status", sAlarm < dayStart(2) ? 0 : 1)
                .putExtra("alarm_hour", c.get(Calendar.HOUR_OF_DAY))
                .putExtra("alarm_minutes", c.get(Calendar.MINUTE))
                .putExtra("alarm_time", sAlarm);
    }

    /** Today's events as a JSON array; empty text when there are none. */
    private static Intent agenda() throws JSONException {
        JSONArray array = new JSONArray();
        for (Event event : events(0, 1)) {
            JSONObject item = new JSONObject();
            item.put("event_id", event.id);
            item.put("title", event.title);
            item.put("begin", event.begin);
            item.put("end", event.end);
            item.put("allDay", event.allDay ? "1" : "0");
            item.put("eventLocation", event.location);
            array.put(item);
        }
        return new Intent("com.miui.personalassistant.QUERY_AGENDA")
                .putExtra("key_agenda", array.length() == 0 ? "" : array.toString());
    }

    /** The alerts for the current location's city (all of them while no location is set); "0" for none. */
    private static Intent unusualWeather() {
        JSONArray array = new JSONArray();
        for (JSONObject alert : sAlerts) {
            if (sLocation == null || alert.optString("cityName").equals(sLocationText[1])) {
                array.put(alert);
            }
        }
        return new Intent("com.miui.personalassistant.getunusualweather")
                .putExtra("unusual_weather_detail", array.length() == 0 ? "0" : array.toString());
    }
}
