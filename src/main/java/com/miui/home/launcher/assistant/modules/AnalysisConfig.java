/*
 * Holds only constants, shared between the analytics calls in Analysis and the service requests.
 * They fall into several groups: slot indices for the argument arrays that the track methods
 * build, and event names passed with those arrays to TransmissionProvider.invokeService. Others
 * are data keys and names paired with broadcast action strings, and old and new card keys that
 * Analysis.getNewType converts between. The rest are click keys, card IDs and categories. Indices
 * must stay within the array sizes Analysis allocates: five for screen cards and button clicks,
 * six for item clicks.
 */
package com.miui.home.launcher.assistant.modules;

public class AnalysisConfig {

    /**
     * Private so no instance is ever made.
     */
    private AnalysisConfig() {}
    
    /** Event & key for track  **/
    public static final int TRACK_SCREEN_CARDS_TYPE = 0;
    /**
     * Slots 1 to 4 of the five-slot screen-card array, with the category at slot 0;
     * trackScreenCards writes PREFIX plus the card key at slot 1 and the package, or an empty
     * string, at slot 4.
     */
    public static final int TRACK_SCREEN_CARDS_KEY = 1;
    public static final int TRACK_SCREEN_CARDS_LOCATION = 2;
    public static final int TRACK_SCREEN_CARDS_ITEM_QUANTITY = 3;
    public static final int TRACK_SCREEN_CARDS_ITEM_SOURCE = 4;
    /**
     * Event name sent with the screen-card array.
     */
    public static final String TRACK_SCREEN_CARDS_EVENT = "track_screen_cards_event";
    
    /**
     * Item-click slots, declared out of order: category 0, key 1, card ID 2, card name 3, item
     * name 4, location 5, six slots in all.
     */
    public static final int TRACK_ONCLICK_ITEM_CATEGORY = 0;
    public static final int TRACK_ONCLICK_ITEM_KEY = 1;
    public static final int TRACK_ONCLICK_CARD_NAME = 3;
    public static final int TRACK_ONCLICK_ITEM_NAME = 4;
    public static final int TRACK_ONCLICK_CARD_ID = 2;
    public static final int TRACK_ONCLICK_ITEM_LOCATION = 5;
    /**
     * Shares index 4 with TRACK_ONCLICK_ITEM_NAME; the two never meet, because the button array is
     * built on its own with five slots and no item name.
     */
    public static final int TRACK_ONCLICK_BUTTON_NAME = 4;
    /**
     * Event names sent with the item and button arrays; the search event is sent with no array.
     */
    public static final String TRACK_ONCLICK_ITEM_EVENT = "trackOnClickItemEvent";
    public static final String TRACK_ONCLICK_BUTTON_EVENT = "trackOnClickButtonEvent";
    public static final String TRACK_ONCLICK_SEARCH_EVENT = "trackOnClickSearchEvent";
    /**
     * Sent by trackPageStart and trackPageEnd, each with a one-element array holding the card
     * count.
     */
    public static final String TRACK_PAGE_START = "track_page_start";
    public static final String TRACK_PAGE_END = "track_page_end";
    
    /**
     * Keys for data values; URL and IMAGE_URL hold the same string, so a value stored under one is
     * read by the other.
     */
    public static final String CATEGORY = "category";
    public static final String CONTENT = "content";
    public static final String URL = "url";
    public static final String NAME = "name";
    public static final String CARDNAME = "cardName";
    public static final String ETA_INFO = "etaInfo";
    public static final String REQ_TPYE = "greeting_type";
    public static final String ACTION = "action";
    public static final String REQ_STATUS = "status";
    public static final String AIDL_AGENDA_METHOD = "agenda_method";
    public static final String INTENT_KEY_AGENDA = "key_agenda";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String TYPE = "type";
    public static final String GREETING_WEATHER_FROM = "weather_from";
    public static final String GREETING_WEATHER_TO = "weather_to";
    public static final String GREETING_WEATHER_AQI = "weather_aqi";
    public static final String GREETING_ALARM_TIME = "alarm_time";
    public static final String GREETING_ALARM_HOUR = "alarm_hour";
    public static final String GREETING_ALARM_MINUTES = "alarm_minutes";
    
    public static final String SEARCH_CLICK = "search_click";
    public static final String LOAD_IMAGE = "load_image";
    public static final String IMAGE_URL = "url";
    public static final String GET_CURRENT_LOCATION = "getCurrentLocation";
    public static final String LOCATION_CITY = "locationCity";
    // Sets whether the yellow page may use the network
    public static final String SET_YELLOW_PAGE_NETWORK_ALLOWED = "setYellowPageNetworkAllowed";
    public static final String GET_ETA_INFO = "getEtaInfo";
    public static final String GET_GREETING_CALENDAR = "get_greeting_calendar";
    public static final String GREETING_CALENDAR_BIRTH_NAME = "calendar_birth_name";
    public static final String GREETING_CALENDAR_EVENT_COUNT = "calendar_event_count";
    /**
     * Calendar greeting type codes 0 to 2, in the order today, next three days, none.
     */
    public static final int TYPE_TODAY_EVENT = 0;
    public static final int TYPE_NEXT_THREE_DAY_EVENT = 1;
    public static final int TYPE_NO_EVENT = 2;
    
    public static final String GET_GREETING_WEATHER = "get_greeting_weather";
    public static final String GREETING_WEATHER_EXTRA = "weather_extra";
    public static final String GREETING_WEATHER_RANGE = "weather_range";
    
    public static final String GET_GREETING_ALARM = "get_greeting_alarm";
    /**
     * Alarm greeting type codes, numbered 0 to 2 like the calendar ones, so a code alone does not
     * tell which set it came from.
     */
    public static final int TYPE_NEXT_DAY_ALARM = 0;
    public static final int TYPE_NEXT_THREE_DAY_ALARM = 1;
    public static final int TYPE_NO_ALARM = 2;
    
    public static final String GET_SET_ADDRESS = "getSetAddress";
    public static final String GET_HOME_ADDRESS = "getHomeAddress";
    public static final String GET_OFFICE_ADDRESS = "getOfficeAddress";

    public static final String GET_UNUSUAL_WEATHER = "getunusualweather";
    public static final String UNUSUAL_WEATHER_DETAIL = "unusual_weather_detail";
    public static final String LOCATION_DETAIL = "location_detail";

    public static final String CTA = "cta";
    public static final String SESSION_START = "session_start";
    public static final String VALUE = "value";
    // agenda
    public static final String ACTION_BROADCAST_AGENDA = "com.miui.personalassistant.QUERY_AGENDA";
    
    public static final int TRACKAPP_OPEN = 0;//wants to track app open event
    public static final String APP_OPEN = "app_open";
    /**
     * Broadcast action strings sharing one prefix with ACTION_BROADCAST_AGENDA. Most pair with a
     * name constant above; for example, GET_ETA_INFO goes with GET_ETA_INFO_ACTION and LOAD_IMAGE
     * with LOAD_IMAGE_ACTION.
     */
    public static final String GET_ETA_INFO_ACTION = "com.miui.personalassistant.getetalineinfo";
    public static final String GET_UNUSUAL_WEATHER_ACTION = "com.miui.personalassistant.getunusualweather";
    public static final String GET_SET_ADDRESS_ACTION = "com.miui.personalassistant.getsetaddress";
    public static final String GET_GREETING_CALENDAR_ACTION = "com.miui.personalassistant.getgreetingcalendar";
    public static final String GET_GREETING_ALARM_ACTION = "com.miui.personalassistant.getgreetingalarm";
    public static final String GET_GREETING_WEATHER_ACTION = "com.miui.personalassistant.getgreetingweather";
    public static final String QUERY_CARD_STATUS = "com.miui.personalassistant.querycardstatus";
    public static final String GET_CURRENT_LOCATION_ACTION = "com.miui.personalassistant.getcurrentlocation";
    public static final String LOAD_IMAGE_ACTION = "com.miui.personalassistant.loadbitmap";

    /**
     * Prepended to the card key in trackScreenCards, so "apps" becomes "card_view_apps", equal to
     * APPS.
     */
    public static final String PREFIX = "card_view_";

    /** card view key **/
    public static final String SUGGESTION = "suggestion";
    /**
     * Older card keys that Analysis.getNewType renames: guide to guide1, custom to dynamic,
     * recharge to data_usage, duokan to novel, map to commute, taxiuber to ride, widget to
     * favorite, sport to steps and sms_group to sms_coupon. Suggestion and the SMS train, flight,
     * movie and ticket keys pass through unchanged.
     */
    public static final String GUIDE = "guide";
    public static final String CUSTOM = "custom";
    public static final String RECHARGE = "recharge";
    public static final String DUOKAN = "duokan";
    public static final String MAP = "map";
    public static final String TAXIUBER = "taxiuber";
    public static final String WIDGET = "widget";
    public static final String SPORT = "sport";
    public static final String SMS_TRAIN = "sms_train";
    public static final String SMS_FLIGHT = "sms_flight";
    /**
     * Unlike its neighbours, this value already starts with PREFIX, so prepending PREFIX again
     * would double it.
     */
    public static final String SMS_MOVIE = "card_view_sms_movie";
    public static final String SMS_GROUP = "sms_group";
    public static final String SMS_TICKET = "sms_ticket";
    
    /** card view key **/
    public static final String FAVORITE = "favorite";
    /**
     * Current card keys returned by getNewType, together with FAVORITE above, which comes from
     * widget.
     */
    public static final String DYNAMIC = "dynamic";
    public static final String DATAUSAGE = "data_usage";
    public static final String NOVEL = "novel";
    public static final String COMMUTE = "commute";
    public static final String RIDE = "ride";
    public static final String STEPS = "steps";
    public static final String SMS_COUPON = "sms_coupon";
    /**
     * Already carries PREFIX and differs from DATAUSAGE, which has no prefix, so the two strings
     * are not interchangeable.
     */
    public static final String DATA_USAGE = "card_view_data_usage";
    public static final String MUSIC = "card_view_music";
    public static final String FUNCTION_LAUNCH = "card_view_function_launch";
    public static final String GUIDE1 = "guide1";
    /** card item click key**/
    public static final String APPS = "card_view_apps";
    /**
     * Item-click keys. A few constant names keep the old card key while the value uses the new
     * one; for example, CARD_ITEM_CLICK_SPORT holds "card_item_click_steps" and
     * CARD_ITEM_CLICK_DUOKAN holds "card_item_click_novel".
     */
    public static final String CARD_ITEM_CLICK_APPS = "card_item_click_apps";
    public static final String CARD_ITEM_CLICK_MUSIC = "card_item_click_music";
    public static final String EXPRESS = "card_view_express";
    public static final String CARD_ITEM_CLICK_EXPRESS = "card_item_click_express";
    public static final String CARD_ITEM_CLICK_DATA_USAGE = "card_item_click_data_usage"; 
    public static final String CARD_ITEM_CLICK_SPORT = "card_item_click_steps";
    public static final String CARD_ITEM_CLICK_SMS = "card_item_click_sms";
    public static final String CARD_ITEM_CLICK_FUNCTION_LAUNCH = "card_item_click_function_launch";
    public static final String CARD_ITEM_CLICK_UNUSUAL_WEATHER = "card_item_click_unusual_weather";
    public static final String CARD_ITEM_CLICK_COMMUTE = "card_item_click_commute";
    public static final String CARD_ITEM_CLICK_DAILY_SCHEDULE = "card_item_click_schedule";
    public static final String CARD_ITEM_CLICK_DAILY_GREETING = "card_item_click_daily_greeting";
    public static final String CARD_ITEM_CLICK_DUOKAN = "card_item_click_novel";
    /**
     * Returned by Analysis.getSmsViewKey for SMS content codes 1, 2, 10 and 9, in this order.
     */
    public static final String CARD_ITEM_CLICK_SMS_TRAIN = "card_item_click_sms_train";
    public static final String CARD_ITEM_CLICK_SMS_FLIGHT = "card_item_click_sms_flight";
    public static final String CARD_ITEM_CLICK_SMS_MOVIE = "card_item_click_sms_movie";
    public static final String CARD_ITEM_CLICK_SMS_COUPON = "card_item_click_sms_coupon";
    /** card ID **/
    public static final String CARD_ID_APPS = "1";
    /**
     * Card IDs are kept as decimal strings because they go straight into the TRACK_ONCLICK_CARD_ID
     * slot of a string click array.
     */
    public static final String CARD_ID_EXPRESS = "2";
    public static final String CARD_ID_RECHARGE = "3";
    public static final String CARD_ID_MAP = "4";
    public static final String CARD_ID_DUOKAN = "5";
    public static final String CARD_ID_MUSIC = "6";
    public static final String CARD_ID_RIDE = "7";
    public static final String CARD_ID_SPORT = "9";
    public static final String CARD_ID_SMS = "10";
    public static final String CARD_ID_UNUSUALWEATHER = "11";

    /** card button click key **/
    public static final String CARD_BUTTON_CLICK_DUOKAN = "card_button_click_novel";
    /**
     * Returned by Analysis.getSmsBtnKey for SMS content codes 1, 2, 10 and 9, in this order.
     */
    public static final String CARD_BUTTON_CLICK_SMS_TRAIN = "card_button_click_sms_train";
    public static final String CARD_BUTTON_CLICK_SMS_FLIGHT = "card_button_click_sms_flight";
    public static final String CARD_BUTTON_CLICK_SMS_MOVIE = "card_button_click_sms_movie";
    public static final String CARD_BUTTON_CLICK_SMS_COUPON = "card_button_click_sms_coupon";
    /**
     * The value uses the new data_usage name, although the constant keeps the old recharge name.
     */
    public static final String CARD_BUTTON_CLICK_RECHARGE = "card_button_click_data_usage";
    public static final String CARD_BUTTON_CLICK_RIDE = "card_button_click_ride";
    public static final String CARD_BUTTON_CLICK_GUIDE1 = "card_button_click_guide1";

    // category
    public static final String CATEGORY_CARDS = "Cards";
    /**
     * Category values; CATEGORY_CARDS is written at slot 0 by trackScreenCards,
     * trackOnClickItemEvent and trackOnClickButtonEvent.
     */
    public static final String CATEGORY_AUDIENCE = "Audience";
}
