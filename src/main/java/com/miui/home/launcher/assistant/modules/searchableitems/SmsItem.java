/*
 * Builds up to three smart-SMS cards from encrypted rows in the assistant content storage and
 * serves each card as a one-row cursor for one of three query URIs. On the first of every three
 * queryItem calls, setResultFromDB fills resultList, first from event rows in group "1" whose
 * event is near, then from recently issued rows, deleting rows that have run out; getJson decrypts
 * each row with a key built from its timestamp. The second and third calls reuse that list, and
 * the third also clears it and closes both cursors, so the next call reloads from storage. All of
 * this runs under resultList's monitor.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsItem extends SmsBaseItem {
    public static final String SUGGEST_COLUMN_CONTENT = "content";
    public static final String SUGGEST_COLUMN_BUTTON_TYPE = "times";

    private static volatile SmsItem sInstance;
    public static final String RAW_EVENT_BUTTON = "event_button";
    public static final String RAW_INIT_BUTTON = "init_button";

    /**
     * Column order matches every row built in getCursorResult: id, card JSON, button type, package
     * name, display time.
     */
    private static String[] mColumnNames = {BaseColumns._ID, SUGGEST_COLUMN_CONTENT, SUGGEST_COLUMN_BUTTON_TYPE
                ,"type","updateTime"
        };
    private Context mContext;

    private final String TAG = "SmsItem";
    private final String DB_PACKAGENAME = "services.sms.SmsService";
    //图标显示多久
    private final long INIT_MILLS = 1 * 60 * 60 * 1000;
    /**
     * Date-only events stay visible for a day after their date; INIT_MILLS above serves as both
     * the one-hour window after a card is issued and the window after an exact-time event.
     */
    private final long NOTIME_SHOW_MILLS = 24 * 60 * 60 * 1000;
    private final long PRE_EVENT_SHOW_MILLS = 24 * 60 * 60 * 1000;
    private final long GROUP_SHOW_MILLS = 24 * 60 * 60 * 1000;

    private final int SMS_FIRST_INIT = 1;//第一张卡
    private final int SMS_SECOND_INIT = 2;//第二张卡
    private final int SMSCARD_COUNT = 3;//智能短信生成卡的数量

    private ContentStorage mContentStorage;
    /**
     * Holds at most SMSCARD_COUNT cards; index 0, 1 and 2 are the slots read by the three query
     * types, and the list is also the lock for queryItem.
     */
    private List<ResultShow> resultList = new ArrayList<>();
    /**
     * Both cursors stay open across the calls of one three-call cycle and are closed on the third.
     */
    private Cursor eventShowCursor,initShowCursor;

    private final String EVENTSHOW_GROUPID = "1";
    /**
     * Written by isEventStartValid and read right after it in setResultFromDB, so the value always
     * belongs to the card just checked.
     */
    private boolean isExactTime;//事件是否有具体时间

    /**
     * Counts calls within the current cycle, running 1 to 3 and then back to 0.
     */
    private int loop = 0;

    /**
     * One card: decrypted JSON, which pass produced it, the app package to open and the time text
     * to display.
     */
    private class ResultShow{
        private JSONObject data;
        private String buttonType; //  初始化&事件发生前
        private String packagename;
        private String showTime;

        public ResultShow(JSONObject data, String buttonType, String packagename, String showTime) {
            this.data = data;
            this.buttonType = buttonType;
            this.packagename = packagename;
            this.showTime = showTime;
        }

        public JSONObject getData() {
            return data;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }

        public String getButtonType() {
            return buttonType;
        }

        public void setButtonType(String buttonType) {
            this.buttonType = buttonType;
        }

        public String getPackagename() {
            return packagename;
        }

        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }

        public String getShowTime() {
            return showTime;
        }

        public void setShowTime(String showTime) {
            this.showTime = showTime;
        }
    }

    public SmsItem(Context context) {
        mContext = context;
    }

    /**
     * Double-checked lazy creation; the volatile field makes the new instance visible to other
     * threads, and only the context passed on the first call is kept.
     */
    public static SmsItem getInstance(Context context) {
        if(sInstance == null) {
            synchronized (SmsItem.class) {
                if(sInstance == null) {
                    sInstance = new SmsItem(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public Cursor queryItem(String selection, int limit, int searchType) {
        Cursor results = null;
        // Serializes the load, reuse and reset steps so one caller cannot clear the list while
        // another reads it.
        synchronized (resultList) {

            loop++;

            // Example: calls 1, 2 and 3 give load, reuse, and reuse plus reset; call 4 loads fresh
            // data again.
            if(loop == 1){
                setResultFromDB();
                for(ResultShow rs:resultList){
                    PALog.i(TAG,rs.getData()+",type:"+searchType);
                }
                results = getCursorResult(searchType);

            } else if( loop == 2){
                results = getCursorResult(searchType);

            }   else if( loop >=3 ){
                results = getCursorResult(searchType);

                // Dropping the storage and cursors makes the next cycle query the database anew.
                loop = 0;
                resultList.clear();
                mContentStorage = null;
                if(eventShowCursor != null) {
                    eventShowCursor.close();
                    eventShowCursor = null;
                }
                if (initShowCursor != null) {
                    initShowCursor.close();
                    initShowCursor = null;
                }
            }


            return results;
        }
    }


    /**
     * Maps the query URI to list slot 0, 1 or 2 and returns an empty cursor when that slot is not
     * filled or the type is unknown; with two cards, a movie query sees size 2, fails size > 2 and
     * gets no row.
     */
    private Cursor getCursorResult(int searchType) {

        MatrixCursor results = new MatrixCursor(mColumnNames);
        // 12、13、14 分别对应第一、二、三张卡
        switch (searchType){
            case AssistantUriMatcher.URI_CONTENT_SMS_TICKET_QUERY:
                if(resultList != null && resultList.size()>0){
                    ResultShow smsItem = resultList.get(0);
                    results.addRow(new Object[]{0,smsItem.getData(), smsItem.getButtonType(),smsItem.getPackagename(),smsItem.getShowTime()});
                }
                break;
            case AssistantUriMatcher.URI_CONTENT_SMS_GROUP_QUERY:
                if(resultList != null && resultList.size()>1){
                    ResultShow smsItem = resultList.get(1);
                    results.addRow(new Object[]{0,smsItem.getData(), smsItem.getButtonType(),smsItem.getPackagename(),smsItem.getShowTime()});
                }
                break;
            case AssistantUriMatcher.URI_CONTENT_SMS_MOVIE_QUERY:
                if(resultList != null && resultList.size()>2){
                    ResultShow smsItem = resultList.get(2);
                    results.addRow(new Object[]{0,smsItem.getData(), smsItem.getButtonType(),smsItem.getPackagename(),smsItem.getShowTime()});
                }
                break;
        }
        return results;

    }

    /**
     * Fills resultList in two passes over storage, stopping as soon as three cards are held.
     */
    private void setResultFromDB() {

        if(mContentStorage == null)
            mContentStorage = new AssistantContentStorage(mContext);

        if(eventShowCursor == null) //事件已发生的
            eventShowCursor =  mContentStorage.query(mContext,DB_PACKAGENAME,EVENTSHOW_GROUPID,"timestamp asc");

        // Rows come in ascending timestamp order, so the soonest events take the first slots.
        if(eventShowCursor != null && eventShowCursor.getCount()>0 && eventShowCursor.moveToFirst()){
            eventShowCursor.moveToFirst();
            while(!eventShowCursor.isAfterLast()){
                if(resultList.size()<SMSCARD_COUNT){
                    long endShowTime = eventShowCursor.getLong(eventShowCursor.getColumnIndex("timestamp")); //事件发生的时间
                    long currTime = System.currentTimeMillis();
                    // The timestamp column is the event time, so a passed event is deleted instead
                    // of shown.
                    if(currTime > endShowTime){ // 事件已过  提前删除
                        String uniqueId = eventShowCursor.getString(eventShowCursor.getColumnIndex("unique_id"));
                        mContentStorage.del(mContext,DB_PACKAGENAME,uniqueId);
                    }else{
                        JSONObject jsonObject = getJson(eventShowCursor, endShowTime);
                        if(jsonObject != null && isEventStartValid(jsonObject,currTime)){ //事件开始前一天内出现
                            String eventTimeContent;
                            // With a known time, the display text comes from one hour before the
                            // event time; date-only events get an empty string.
                            if(isExactTime)
                                eventTimeContent = TimeUtils.getHappenedTime(mContext, endShowTime - INIT_MILLS);
                            else
                                eventTimeContent = "";
                            addResult(jsonObject,RAW_EVENT_BUTTON,eventTimeContent);
                        }
                    }

                }else break;

                eventShowCursor.moveToNext();
            }
        }

        // Issued cards fill the remaining slots, newest first; unique_id holds the issue time in
        // milliseconds.
        if(resultList.size()<SMSCARD_COUNT){

            if(initShowCursor == null)//出卡
                initShowCursor =  mContentStorage.query(mContext,DB_PACKAGENAME,"unique_id desc");

            if(initShowCursor != null && initShowCursor.getCount()>0 && initShowCursor.moveToFirst()){
                initShowCursor.moveToFirst();
                while (!initShowCursor.isAfterLast()){
                    if(resultList.size()<SMSCARD_COUNT){
                        long initShowTime = initShowCursor.getLong(initShowCursor.getColumnIndex("unique_id")); //出卡时间
                        long endShowTime = initShowCursor.getLong(initShowCursor.getColumnIndex("timestamp")); //事件发生的时间
                        JSONObject jsonObject = getJson(initShowCursor, endShowTime );
                        if(jsonObject != null){
                            int cardType = jsonObject.optInt("card_type");
                            long currTime = System.currentTimeMillis();
                            String initTimeContent;
                            // For card_type 9 the limit is the value TimeUtils.getMillsFromMills
                            // returns for the issue time with a date-only pattern, plus 24 hours;
                            // past it the row is deleted.
                            if(9 == cardType){

                                long init24Time = TimeUtils.getMillsFromMills("yyyy-MM-dd",initShowTime)+GROUP_SHOW_MILLS;
                                if(currTime>init24Time){
                                    //超时 提前删除
                                    mContentStorage.del(mContext,DB_PACKAGENAME,String.valueOf(initShowTime));
                                }else{
                                    initTimeContent = TimeUtils.format(mContext,initShowTime);
                                    addResult(jsonObject,RAW_INIT_BUTTON,initTimeContent);
                                }
                            }else{
                                // Other issued cards show for one hour: issued at 10:00, shown
                                // until 11:00, then skipped but kept in storage.
                                if(currTime <= initShowTime+INIT_MILLS){
                                    initTimeContent = TimeUtils.format(mContext,initShowTime);
                                    addResult(jsonObject,RAW_INIT_BUTTON,initTimeContent);
                                }
                            }
                        }
                    }else break;

                    initShowCursor.moveToNext();
                }
            }

        }

    }

    /**
     * Skips a card whose JSON text equals one already held, so an event card is not added again by
     * the issued-card pass.
     */
    private void addResult(JSONObject jsonObject, String Button_type,String timeContent) {
        for(ResultShow rs : resultList){
            JSONObject dataJson = rs.getData();
            if(jsonObject.toString().equals(dataJson.toString()))
                return; //去重
        }
        String packageName = getPackageName(jsonObject.optString("platform"));
        ResultShow result = new ResultShow(jsonObject,Button_type,packageName,timeContent);
        resultList.add(result);
    }

    /**
     * The key is the row timestamp followed by the last three characters of DB_PACKAGENAME; a
     * parse failure is logged and gives null, which callers skip.
     */
    private JSONObject getJson(Cursor mCursor,long timestamp){
        String data = mCursor.getString(mCursor.getColumnIndex("data"));
        String salt = DB_PACKAGENAME.substring(DB_PACKAGENAME.length() - 3);
        String deData = CryptUtil.decrypt(data, (timestamp+salt));
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(deData);
        } catch (JSONException e){
            PALog.e(TAG,e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Returns the app package for the first platform name the text contains, checked in the order
     * written, falling back to the SMS app package.
     */
    private String getPackageName(String platform) {
        String packName="com.android.mms";

        if(platform.contains("阿里旅行")){
            packName="com.taobao.trip";
        }else if(platform.contains("去哪儿")){
            packName="com.Qunar";
        }else if(platform.contains("同程旅游")){
            packName="com.tongcheng.android";
        }else if(platform.contains("携程")){
            packName="ctrip.android.view";
        }else if(platform.contains("艺龙")){
            packName="com.dp.android.elong";
        }else if(platform.contains("美团")){
            packName="com.sankuai.meituan";
        }else if(platform.contains("百度糯米")){
            packName="com.nuomi";
        }else if(platform.contains("大众点评")){
            packName="com.dianping.v1";
        }else if(platform.contains("格瓦拉")){
            packName="com.gewara";
        }else if(platform.contains("时光网")){
            packName="com.mtime";
        }else if(platform.contains("猫眼电影")){
            packName="com.sankuai.movie";
        }else if(platform.contains("淘宝电影")){
            packName="com.sankuai.movie";
        }else if(platform.contains("万达电影")){
            packName="com.wandafilm.app";
        }else if(platform.contains("蜘蛛电影")){
            packName="com.spider.film";
        }else {
            packName="com.android.mms";
        }

        return packName;
    }

    /**
     * Chooses the date and time fields by card_type (train, plane, movie); any other type, or an
     * empty date, is never shown as an event.
     */
    private boolean isEventStartValid(JSONObject jsonObject, long currMills) {

        int cardType = jsonObject.optInt("card_type");

        String showDate;
        String showTime;

        switch (cardType){
            case 1: // 火车
                showDate = jsonObject.optString("field_departure_date");
                showTime = jsonObject.optString("field_departure_time");
                break;
            case 2: // 飞机
                showDate = jsonObject.optString("field_takeoff_date");
                showTime = jsonObject.optString("field_takeoff_time");
                break;
            case 10: // 电影
                showDate = jsonObject.optString("movie_parse_date");
                showTime = jsonObject.optString("movie_parse_time");
                break;
            default:
                return false;
        }

        // Date-only: shown from 24 hours before the date's millis to 24 hours after it. With a
        // time: for an 18:00 event, shown from 18:00 the day before until 19:00.
        if(!TextUtils.isEmpty(showDate)){
            if(TextUtils.isEmpty(showTime)){
                isExactTime = false;
                long eventMills = TimeUtils.getMillsFromDate(showDate);
                long showMills = eventMills - PRE_EVENT_SHOW_MILLS;
                long hideMills = eventMills + NOTIME_SHOW_MILLS;
                if(currMills>showMills && currMills<hideMills)
                    return true;
            }else {
                isExactTime = true;
                // Seconds are appended as ":00" to form a full timestamp before parsing.
                long eventMills = TimeUtils.getMillsTimeFromTime(showDate + " " + showTime +":" + "00");
                long showMills = eventMills - PRE_EVENT_SHOW_MILLS;
                long hideMills = eventMills + INIT_MILLS;

                if(currMills>showMills && currMills<hideMills){
                    return true;
                }
            }

        }
        return false;
    }


}
