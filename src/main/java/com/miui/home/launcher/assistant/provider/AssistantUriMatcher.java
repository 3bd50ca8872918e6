/*
 * Holds the match codes for assistant content URIs and a single shared UriMatcher whose default
 * result is NO_MATCH. The constructor registers no URIs, so the instance matches nothing until
 * addURI is called on it.
 */
package com.miui.home.launcher.assistant.provider;

import android.content.UriMatcher;

public class AssistantUriMatcher extends UriMatcher {

    /**
     * Codes returned by match for registered URIs. 20 is not assigned here, so the values are not
     * contiguous.
     */
    public static final int URI_CONTENT_ACTIVITY_QUERY = 0;
    public static final int URI_CONTENT_TYPE_SUGGESTION_QUERY = 1;
    public static final int URI_CONTENT_TYPE_CUSTOM_QUERY = 2;
    public static final int URI_CONTENT_APPS_QUERY = 3;
    public static final int URI_CONTENT_FUNCTION_LAUNCH = 4;
    public static final int URI_CONTENT_RECHARGE_QUERY = 5;
    public static final int URI_CONTENT_MAP_QUERY = 6;
    public static final int URI_CONTENT_TAXIUBER_QUERY = 7;
    public static final int URI_CONTENT_MUSIC_QUERY = 8;
    public static final int URI_CONTENT_SMARTHOME_QUERY = 9;
    public static final int URI_CONTENT_DUOKAN_QUERY = 10;
    public static final int URI_CONTENT_SPORT_QUERY = 11;
    public static final int URI_CONTENT_SMS_TICKET_QUERY = 12;
    public static final int URI_CONTENT_SMS_GROUP_QUERY = 13;
    public static final int URI_CONTENT_SMS_MOVIE_QUERY = 14;
    public static final int URI_CONTENT_EXPRESS_QUERY = 15;
    public static final int URI_CONTENT_CTA_QUERY = 16;
    public static final int URI_CONTENT_GUIDE_QUERY = 17;
    public static final int URI_CONTENT_DAILY_GREETING = 18;
    public static final int URI_CONTENT_AGENDA_QUERY = 19;
    public static final int URI_CONTENT_WIDGET_TYPE_QUERY = 21;
    public static final int URI_CONTENT_UNUSUAL_WEATHER = 22;
    public static final int URI_CONTENT_DIDI_TRIP = 23;


    private static AssistantUriMatcher sAssistantUriMatcher ;

    private AssistantUriMatcher(int code){
        super(code);
    }

    /**
     * Lazily creates the shared instance, and is synchronized so concurrent first calls still get
     * one object. Every caller receives the same matcher, so URIs added through one caller are
     * seen by all.
     */
    public synchronized static AssistantUriMatcher getInstance(){
        if (sAssistantUriMatcher == null) {
            sAssistantUriMatcher = new AssistantUriMatcher(NO_MATCH);
        }
        return sAssistantUriMatcher;
    }
}
