/*
 * Holds string keys used with the Preference helpers; it has no behaviour of its own.
 */
package com.miui.home.launcher.assistant.util;

public class Pref {

    /**
     * Key strings are passed as given; Preference adds its own prefix only in its Settings-backed
     * methods, so the same key names a different entry in each store.
     */
    public static final String KEY_APPS = "key_apps";
    public static final String KEY_SMS = "key_sms";
    public static final String KEY_AGENDA = "key_agenda";

    public static final String KEY_GUIDE = "key_guide";
    public static final String KEY_GUIDETYPE = "key_guidetype";//guide的类型

    public static final String KEY_WIDGET_FAV = "key_widget_fav";
    public static final String KEY_DATA_USAGE = "key_data_usage";
    public static final String KEY_DAILY_GREETING = "key_daily_greeting";
    public static final String KEY_MINUS_SCREEN = "key_in_minus_screen"; // 记录当前是否属于负一屏
    public static final String KEY_ENCRYPT = "key_encrypt_assi";
    public static final String KEY_CTA = "key_cta"; // CTA声明弹框
    public static final String KEY_UNUSUAL_WEATHER="key_unusual_weather";//恶劣天气的提醒

    public static final String KEY_CTA_SHOW_TIME = "key_cta_show_time"; // CTA声明弹框显示的时间

    public static final String KEY_COMMUTE = "key_commute";//通勤记录
    public static final String KEY_RIDE = "key_ride";//单车地址记录

    //ctr的卡片开关存储
    public static final String KEY_TRAN_MODE = "tran_mode";
    public static final String KEY_SHORTCUT = "key_shortcut";
    public static final String KEY_EXPRESS = "key_express";
    public static final String KEY_EXPRESS_SUPPORT_OTHER_APP= "key_express_support_other_app";

    public static final String KEY_DIDI = "key_didi_trip";
    public static final String KEY_STEP = "key_step";
    public static final String KEY_SHORTCUT_TYPE = "key_shortcut_type";
    public static final String KEY_MUSIC = "key_music";
    public static final String KEY_DUOKAN = "key_duokan";

    public static final String KEY_MULTI_ADAPTER_CURRENT_POSI = "key_multi_adapter_current_posi";

    public static final String SHAREDPREF_APP_SUGGEST = "app_suggest";

    //home公司命中数据
    public final static String KEY_LONGITUDE_HOME = "longitude_home";//经度
    /**
     * These home keys, their school counterparts, both city keys and the two LAST_ keys are the
     * ones PrefUtil.clearEncryptString resets to an empty string.
     */
    public final static String KEY_LATITUDE_HOME = "latitude_home";//纬度
    public final static String KEY_PICKED_WORD_HOME = "pick_word_home";
    public final static String KEY_ADDRESS_HOME= "address_home";

    //school命中的数据
    public final static String KEY_LONGITUDE_SCHOOL = "longitude_school";//经度
    public final static String KEY_LATITUDE_SCHOOL = "latitude_school";//纬度
    public final static String KEY_PICKED_WORD_SCHOOL = "pick_word_school";
    public final static String KEY_ADDRESS_SCHOOL= "address_school";

    /**
     * Unlike the home and school pairs, these two keys are not in the list that clearEncryptString
     * resets.
     */
    public final static String KEY_LONGITUDE = "longitude";//经度
    public final static String KEY_LATITUDE = "latitude";//纬度

    public static final String KEY_CITY_HOME= "city_home";
    public static final String KEY_CITY_SCHOOL= "city_school";

    /**
     * These carry a pref_ prefix, unlike the other keys here, so renaming them would leave values
     * already stored under the old names unread.
     */
    public static final String LAST_LATITUDE = "pref_last_latitude";
    public static final String LAST_LONGITUDE = "pref_last_longitude";

}
