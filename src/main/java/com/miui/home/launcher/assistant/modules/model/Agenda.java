/*
 * Holds one calendar agenda entry. It can be built from a JSONObject or moved through an Android
 * Parcel. json2Object reads each field with the opt* getters, so missing keys become 0, false or
 * an empty string instead of throwing. The Parcel constructor and writeToParcel read and write the
 * fourteen fields in the same order, and a Parcel written by one is read back by the other.
 */
package com.miui.home.launcher.assistant.modules.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 日程
 */

public class Agenda implements Parcelable {
    private boolean allDay;   // 是否是全天
    private long begin; //开始时间
    private long end;   //结束时间
    private String title;   //日程title
    private String eventLocation;   //日程地点
    private long eventId;    //日程ID
    private int startDay;    //起始天
    private int endDay;  //结束天
    private int displayColor;
    private int selfAttendeeStatus;
    private String calendarDisplayName;
    private String customAppPackage;
    private String accountName;   //账户名称
    private String accountType;   //账户类型

    /**
     * Every field keeps its Java default, false, 0 or null, until a setter runs.
     */
    public Agenda() {
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(int displayColor) {
        this.displayColor = displayColor;
    }

    public int getSelfAttendeeStatus() {
        return selfAttendeeStatus;
    }

    public void setSelfAttendeeStatus(int selfAttendeeStatus) {
        this.selfAttendeeStatus = selfAttendeeStatus;
    }

    public String getCalendarDisplayName() {
        return calendarDisplayName;
    }

    public void setCalendarDisplayName(String calendarDisplayName) {
        this.calendarDisplayName = calendarDisplayName;
    }

    public String getCustomAppPackage() {
        return customAppPackage;
    }

    public void setCustomAppPackage(String customAppPackage) {
        this.customAppPackage = customAppPackage;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Only this exact text marks an entry as all-day.
     */
    private static final String ALL_DAY = "1";

    public static Agenda json2Object(JSONObject jsonObject) {
        Agenda agenda = new Agenda();
        // optString turns non-string values into text. Both "1" and the number 1 give "1" and so
        // true, while "0", "true", true or a missing key give false.
        agenda.setAllDay(ALL_DAY.equals(jsonObject.optString("allDay")));
        // A missing or non-numeric value gives 0 for begin, end and the other long and int fields
        // below.
        agenda.setBegin(jsonObject.optLong("begin"));
        agenda.setEnd(jsonObject.optLong("end"));
        agenda.setTitle(jsonObject.optString("title"));
        agenda.setEventLocation(jsonObject.optString("eventLocation"));
        // Several JSON keys differ from the field names, such as "event_id",
        // "calendar_displayName", "account_name" and "account_type". Renaming a field does not
        // change the key it is read from.
        agenda.setEventId(jsonObject.optLong("event_id"));
        agenda.setStartDay(jsonObject.optInt("startDay"));
        agenda.setEndDay(jsonObject.optInt("endDay"));
        agenda.setDisplayColor(jsonObject.optInt("displayColor"));
        agenda.setSelfAttendeeStatus(jsonObject.optInt("selfAttendeeStatus"));
        // optString returns "" rather than null for a missing key. After json2Object the string
        // fields are never null, but after unparcelling they can be.
        agenda.setCalendarDisplayName(jsonObject.optString("calendar_displayName"));
        agenda.setCustomAppPackage(jsonObject.optString("customAppPackage"));
        agenda.setAccountName(jsonObject.optString("account_name"));
        agenda.setAccountType(jsonObject.optString("account_type"));
        return agenda;
    }

    /**
     * Reads must follow the exact order and types of writeToParcel. Moving, adding or removing one
     * field on only one side shifts every later read.
     */
    protected Agenda(Parcel in) {
        // A boolean travels as one byte, and any non-zero byte reads back as true.
        allDay = in.readByte() != 0;
        begin = in.readLong();
        end = in.readLong();
        title = in.readString();
        eventLocation = in.readString();
        eventId = in.readLong();
        startDay = in.readInt();
        endDay = in.readInt();
        displayColor = in.readInt();
        selfAttendeeStatus = in.readInt();
        calendarDisplayName = in.readString();
        customAppPackage = in.readString();
        accountName = in.readString();
        accountType = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (allDay ? 1 : 0));
        dest.writeLong(begin);
        dest.writeLong(end);
        dest.writeString(title);
        dest.writeString(eventLocation);
        dest.writeLong(eventId);
        dest.writeInt(startDay);
        dest.writeInt(endDay);
        dest.writeInt(displayColor);
        dest.writeInt(selfAttendeeStatus);
        dest.writeString(calendarDisplayName);
        dest.writeString(customAppPackage);
        dest.writeString(accountName);
        dest.writeString(accountType);
    }

    /**
     * Android finds this creator through a public static field that must be named CREATOR. Without
     * it, an Agenda cannot be unparcelled.
     */
    public static final Creator<Agenda> CREATOR = new Creator<Agenda>() {
        @Override
        public Agenda createFromParcel(Parcel in) {
            return new Agenda(in);
        }

        @Override
        public Agenda[] newArray(int size) {
            return new Agenda[size];
        }
    };
}
