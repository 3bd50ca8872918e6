/*
 * Collects shared constants: content authority and broadcast actions, content query names, card
 * type tags, Uber deep-link parameters, SMS card codes and JSON field names, watched app
 * components, and assistant info tags. Nested interfaces group related keys. Every field in an
 * interface is implicitly public static final, so members written without modifiers are still
 * public.
 */
package com.miui.home.launcher.assistant.util;

public interface Constants {
    public static final String AUTHORITY = "miui_personalassistant";
    public static final String ACTION_PACKAGE = "com.miui.personalassistant";
    /**
     * Built from ACTION_PACKAGE, so changing that prefix also changes this action string.
     */
    public static final String ACTION_RESET_ASSIST_SERVICE = ACTION_PACKAGE + ".RESET_ASSIST_SERVICE";
    /**
     * CardStatusUtil.sendUpdateCardStatusBroadcast sends an intent with this action every time
     * card status is saved, rebuilt or cleared.
     */
    public static final String ACTION_MINUS_SCREEN_UPDATE_CARD_STATUS = "miui.intent.action.MINUS_SCREEN_UPDATE_CARD_STATUS";
    public static final String ACTION_MINUS_SCREEN_NOTIFY = "miui.intent.action.MINUS_SCREEN_UPDATE";
    public static final String ACTION_MINUS_SCREEN_ONRESUME = "miui.intent.action.MINUS_SCREEN_ONRESUME";
    public static final String ACTION_MINUS_SCREEN_ON_LAYOUT_CHANGED = "miui.intent.action.MINUS_SCREEN_ONLAYOUT_CHANGED";
    /**
     * These two action names carry no package prefix, unlike the actions above, so receivers must
     * match the exact bare strings.
     */
    public static final String ACTION_NO_RESULT_WHEN_DONE = "notify_no_result_when_done";
    public static final String ACTION_CLEAR_NO_RESULT_PAGE = "clear_no_result_page";

    /**
     * Names of content queries, with the key for a result limit below.
     */
    public static final String CONTENT_RECHARGE_QUERY = "recharge_query";
    public static final String CONTENT_EXPRESS_QUERY = "express_query";
    public static final String CONTENT_APPS_QUERY = "apps_query";

    public static final String QUERY_LIMIT = "limit";

    /**
     * Card type tags; CARD_TYPE_GUIDE has the same value as CardStatusUtil.QUERY_KEY.
     */
    public static final String CARD_TYPE_CTA = "cta";
    public static final String CARD_TYPE_CUSTOM = "custom";
    public static final String CARD_TYPE_DIDI = "didi_trip";
    public static final String CARD_TYPE_MAP = "map";
    public static final String CARD_TYPE_MUSIC = "music";
    public static final String CARD_TYPE_SPORT = "sport";
    public static final String CARD_TYPE_WIDGET = "widget";
    public static final String CARD_TYPE_EXPRESS = "express";
    public static final String CARD_TYPE_SUGGESTION = "suggestion";
    public static final String CARD_TYPE_AGENDA = "agenda";
    public static final String CARD_TYPE_DUOKAN = "duokan";
    public static final String CARD_TYPE_UNUSUAL_WEATHER = "unusual_weather";
    public static final String CARD_TYPE_SMS_MOVIE = "sms_movie";
    public static final String CARD_TYPE_SMS_TICKET = "sms_ticket";
    public static final String CARD_TYPE_SMS_GROUP = "sms_group";
    public static final String CARD_TYPE_GREETING = "daily_greeting";
    public static final String CARD_TYPE_TAXIUBER = "taxiuber";
    public static final String CARD_TYPE_GROUPTYPE = "type";
    public static final String CARD_TYPE_GUIDE = "guide";

    public static final int SETTINGS_BUTTON_MARGIN = 34;
    public static final String SETTING_ICON_SHOW = "apps";

    public static final String emptyData = "0";


    /**
     * Deep-link base with a trailing "?", followed by the query parameter names appended to it.
     * The dropoff keys contain square brackets as part of the name.
     */
    public interface TaxiUber {
        public static final String URI = "uber://?";
        public static final String ACTION = "action";
        public static final String PARTNER_DEEPLINK = "partner_deeplink";
        public static final String PRODUCT_ID = "product_id";
        public static final String PICKUP = "pickup";
        public static final String DROPOFF_LAT = "dropoff[latitude]";
        public static final String DROPOFF_LNG = "dropoff[longitude]";
        public static final String DROPOFF_ADDRESS = "dropoff[formatted_address]";
        public static final String LINK_TEXT = "link_text";
    }

    /**
     * Numeric codes for SMS-derived cards and raw message call types, plus the JSON field names
     * stored per record.
     */
    public interface SmsService {
        /** 1:Train ticket; 2:Airplane ticket; */

        public static final int TRAIN_TICKET_VALUE = 1;
        public static final int AIRPLANE_TICKET_VALUE = 2;

        /**
         * Group-buying and movie-ticket codes share the int type space with the ticket values
         * above.
         */
        public static final int GROUP_BUYING = 9;
        public static final int MOVIE_TICKET = 10;

        // type of raw sms
        public static final int RAW_SMS_CALLTYPE_ACTIVITY = 1;
        public static final int RAW_SMS_CALLTYPE_CALL = 2;

        /**
         * JSON keys stored for each parsed message. The three passenger fields split the names as
         * their comments describe.
         */
        public interface DbJsonField {
            public static final String MILLIS = "millis";//短信时间millis
            public static final String PLATFORM = "platform";//平台
            public static final String VALIDITY = "validity";//有效期
            public static final String CODE_NAME = "code_name";//码名
            public static final String CODE_NUMBER1 = "code_number1";//码号1
            public static final String CODE_NUMBER2 = "code_number2";//码号2
            public static final String CODE_NUMBER3 = "code_number3";//码号3

            public static final String GOODS_NAME = "goods_name";//商品名称
            public static final String OTHER_NAME = "other_name";//其他名称
            public static final String OTHER_NUMBER = "other_number";//其他号码

            public static final String MOVIE_NAME = "movie_name"; // String 电影名
            public static final String MOVIE_TIME = "movie_time";// Long 电影开影时间毫秒时间戳

            public static final String TICKETS_INFO = "tickets_info";//一个订单的所有信息(非json)
            public static final String SMS_PHONE_NUMBER = "sms_phone_number";
            public static final String GROUP_PHONE_NUMBER = "group_phone_number";
            public static final String CINEMA = "cinema";//cinemaName.seat.printcode

            /**
             * Flight and arrival keys use a field_ prefix, unlike the keys above.
             */
            public static final String FIELD_TAKEOFF_CITY = "field_takeoff_city";
            public static final String FIELD_TAKEOFF_AIRPORT = "field_takeoff_airport";
            public static final String FIELD_TAKEOFF_DATE = "field_takeoff_date";
            public static final String FIELD_TAKEOFF_TIME = "field_takeoff_time";
            public static final String FIELD_ARRIVE_CITY = "field_arrive_city";
            public static final String FIELD_ARRIVE_AIRPORT = "field_arrive_airport";
            public static final String FIELD_AIRLINE_COMPANY = "field_airline_company";
            public static final String FIELD_FLIGHT_NUMBER = "field_flight_number";
            public static final String FIELD_AIRLINE_PASSENGER1 = "field_airline_passenger1";//单次或往程名字
            public static final String FIELD_AIRLINE_PASSENGER2 = "field_airline_passenger2";//信息或回程名字
            public static final String FIELD_AIRLINE_PASSENGER3 = "field_airline_passenger3";//三个乘客全部名字
            public static final String FIELD_ARRIVE_TIME = "field_arrive_time";

        }

    }

    /**
     * A package, one of its activities, and view resource ids inside that activity, used as lookup
     * names.
     */
    public interface WatchedComponents {
        static final String APP_TAOBAO = "com.taobao.taobao";
        static final String ACTIVITY_TAOBAO = "com.taobao.cainiao.logistic.LogisticDetailActivity";

        static final String VIEW_ID_TAOBAO_AGENT = "tv_logistic_company";
        static final String VIEW_ID_TAOBAO_ORDER_NUMBER = "tv_logistic_waybill_number";
    }

    /**
     * Tag names for assistant info entries. AUTHORITY here is a separate constant from the outer
     * AUTHORITY and hides it inside this interface.
     */
    public interface AssistantInfoTags {
        public static final String INFO = "info";
        public static final String NAME = "name";
        public static final String LABEL = "label";
        public static final String PACKAGE_NAME = "package_name";
        public static final String STYLE_NAME = "style_name";
        public static final String WEIGHT = "weight";

        public static final String AUTHORITY = "authority";
        public static final String PATH = "path";
        public static final String ID = "id";
    }
}
