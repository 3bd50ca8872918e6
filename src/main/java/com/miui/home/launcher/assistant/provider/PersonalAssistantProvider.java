/*
 * Answers content queries for the assistant's search cards and exposes one SQLite table named
 * "data". query first asks AssistantUriMatcher for a card code. Each card case checks that card's
 * on/off flag, returns null when it is off, and otherwise passes one selection argument and a row
 * cap from the "limit" query parameter to that card's singleton queryItem. URIs with no card code
 * fall to sURIMatcher, which maps the data paths to DATA. Insert, delete, update and the data
 * query all run under mLock and reach mOpenHelper only when the caller passes isDMLAvailable;
 * getType knows only DATA, and bulkInsert stores nothing.
 */
package com.miui.home.launcher.assistant.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.searchableitems.AgendaItem;
import com.miui.home.launcher.assistant.modules.searchableitems.AppsItem;
import com.miui.home.launcher.assistant.modules.searchableitems.CtaItem;
import com.miui.home.launcher.assistant.modules.searchableitems.DailyGreetingItem;
import com.miui.home.launcher.assistant.modules.searchableitems.DiDiItem;
import com.miui.home.launcher.assistant.modules.searchableitems.DuokanItem;
import com.miui.home.launcher.assistant.modules.searchableitems.ExpressItem;
import com.miui.home.launcher.assistant.modules.searchableitems.FunctionLaunchItem;
import com.miui.home.launcher.assistant.modules.searchableitems.GuideItem;
import com.miui.home.launcher.assistant.modules.searchableitems.MapItem;
import com.miui.home.launcher.assistant.modules.searchableitems.MusicItem;
import com.miui.home.launcher.assistant.modules.searchableitems.RechargeItem;
import com.miui.home.launcher.assistant.modules.searchableitems.SearchableItem;
import com.miui.home.launcher.assistant.modules.searchableitems.SmarthomeItem;
import com.miui.home.launcher.assistant.modules.searchableitems.SmsBaseItem;
import com.miui.home.launcher.assistant.modules.searchableitems.SmsItem;
import com.miui.home.launcher.assistant.modules.searchableitems.SportItem;
import com.miui.home.launcher.assistant.modules.searchableitems.TaxiUberItem;
import com.miui.home.launcher.assistant.modules.searchableitems.TypeItem;
import com.miui.home.launcher.assistant.modules.searchableitems.UnusualWeatherItem;
import com.miui.home.launcher.assistant.modules.searchableitems.WidgetItem;
import com.miui.home.launcher.assistant.provider.database.DatabaseHelper;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.Util;

import miui.os.Build;

/**
 * Serves search cards by card URI, plus a raw "data" table that only the two packages accepted by
 * isDMLAvailable may read or change. Card results come from SearchableItem singletons, not from
 * this provider's database.
 */
public class PersonalAssistantProvider extends ContentProvider {
    private static final String APPLICATION_SUB_TYPE = "vnd.android.application";
    /**
     * Resolves to "vnd.android.cursor.dir/vnd.android.application", the MIME type getType returns
     * for every DATA URI.
     */
    public static final String APPLICATION_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + APPLICATION_SUB_TYPE;
    public static final String PACKAGE = "package";

    /**
     * Match code that buildUriMatcher gives every data path; card URIs are told apart by
     * AssistantUriMatcher's own codes instead.
     */
    public static final int DATA = 102;

    private static final String TAG = "PersonalAssistantProvider";
    /**
     * Held around each data-table access in query, insert, delete and update, so those operations
     * on this provider instance never overlap.
     */
    private volatile Object mLock = new Object();
    /**
     * Set in onCreate; every data-table operation relies on onCreate having run first.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Built once at class load; query consults it only after AssistantUriMatcher finds no card,
     * while insert, delete, update and getType use it directly.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    /**
     * Keeps the shared DatabaseHelper instance; returning true tells the platform the provider
     * started.
     */
    public boolean onCreate() {
        PALog.d(TAG, "onCreate");
        this.mOpenHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Row cap for card queries, read with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException; "?limit=5" passes 5 to queryItem, and no parameter passes
        // Integer.MAX_VALUE.
        String param = uri.getQueryParameter("limit");
        // Card codes come from a separate matcher; a data-table URI is expected to match none of
        // the card cases below and so reach the default branch.
        int matchedUri = AssistantUriMatcher.getInstance().match(uri);
        Cursor cursor = null;
        // On global builds only the apps card is served; every other URI, the data table
        // included, returns null.
        if (!Build.IS_GLOBAL_BUILD || matchedUri == AssistantUriMatcher.URI_CONTENT_APPS_QUERY) {
            SmsBaseItem smsItem;
            // Each card reads its search text from selectionArgs, some cases from index 0 and
            // others from index 1, so the caller's array must be long enough for the card it hits
            // or the lookup throws ArrayIndexOutOfBoundsException.
            switch (matchedUri) {
                // The suggestion case has no break: it calls Util.getCardOrder and then runs the
                // custom case's type-item query.
                case AssistantUriMatcher.URI_CONTENT_TYPE_SUGGESTION_QUERY:
                    Util.getCardOrder(getContext());
                case AssistantUriMatcher.URI_CONTENT_TYPE_CUSTOM_QUERY:
                    SearchableItem typeItem = TypeItem.getInstance(getContext());
                    cursor = typeItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_APPS_QUERY:
                    // Card flags are read from CardStatusUtil under one key per card; a card
                    // switched off yields a null cursor, not an empty one.
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_apps")) {
                        return null;
                    }
                    SearchableItem appsItem = AppsItem.getInstance(getContext());
                    cursor = appsItem.queryItem(selectionArgs[0], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_FUNCTION_LAUNCH:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_shortcut")) {
                        return null;
                    }
                    SearchableItem functionLaunchItem = FunctionLaunchItem.getInstance(getContext());
                    cursor = functionLaunchItem.queryItem(selectionArgs[0], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_RECHARGE_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_data_usage")) {
                        return null;
                    }
                    SearchableItem rechargesItem = RechargeItem.getInstance(getContext());
                    cursor = rechargesItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;

                case AssistantUriMatcher.URI_CONTENT_MAP_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_commute")) {
                        return null;
                    }
                    SearchableItem mapItem = MapItem.getInstance(getContext());
                    cursor = mapItem.queryItem(selectionArgs[0], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_TAXIUBER_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_ride")) {
                        return null;
                    }
                    SearchableItem taxiItem = TaxiUberItem.getInstance(getContext());
                    cursor = taxiItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_MUSIC_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_music")) {
                        return null;
                    }
                    SearchableItem musicItem = MusicItem.getInstance(getContext());
                    cursor = musicItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_SMARTHOME_QUERY:
                    // The smart-home card has no status check, so it is queried whenever this case
                    // is reached, outside global builds.
                    SearchableItem smarthomeItem = SmarthomeItem.getInstance(getContext());
                    cursor = smarthomeItem.queryItem(selectionArgs[0], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_DUOKAN_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_duokan")) {
                        return null;
                    }
                    SearchableItem duokanItem = DuokanItem.getInstance(getContext());
                    cursor = duokanItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_SPORT_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_step")) {
                        return null;
                    }
                    SearchableItem sportItem = SportItem.getInstance(getContext());
                    cursor = sportItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_SMS_TICKET_QUERY:
                case AssistantUriMatcher.URI_CONTENT_SMS_GROUP_QUERY:
                case AssistantUriMatcher.URI_CONTENT_SMS_MOVIE_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_sms")) {
                        return null;
                    }
                    // The three SMS URIs share one flag and one SmsItem; matchedUri is passed on
                    // as a third argument, the only thing that differs among them.
                    smsItem = SmsItem.getInstance(getContext());
                    cursor = smsItem.queryItem(selectionArgs[0], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE, matchedUri);
                    break;
                case AssistantUriMatcher.URI_CONTENT_EXPRESS_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_express")) {
                        return null;
                    }
                    SearchableItem expressItem = ExpressItem.getInstance(getContext());
                    cursor = expressItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_CTA_QUERY:
                    // The CTA and guide cases test one "key_cta" flag in opposite ways, so for a
                    // given flag value only one of the CTA card and the guide card returns data.
                    if (!Util.getCTACardStatus(getContext(), "key_cta", "0")) {
                        return null;
                    }
                    SearchableItem ctaItem = CtaItem.getInstance(getContext());
                    cursor = ctaItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_GUIDE_QUERY:
                    if (Util.getCTACardStatus(getContext(), "key_cta", "0")) {
                        return null;
                    }
                    SearchableItem item = GuideItem.getInstance(getContext());
                    cursor = item.queryItem(selectionArgs[0], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_DAILY_GREETING:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_daily_greeting")) {
                        return null;
                    }
                    SearchableItem dailyGreetingItem = DailyGreetingItem.getInstance(getContext());
                    cursor = dailyGreetingItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_AGENDA_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_agenda")) {
                        return null;
                    }
                    SearchableItem agendaItem = AgendaItem.getInstance(getContext());
                    cursor = agendaItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_WIDGET_TYPE_QUERY:
                    if (!CardStatusUtil.getCardStatus(getContext(), "key_widget_fav")) {
                        return null;
                    }
                    SearchableItem widgetItem = WidgetItem.getInstance(getContext());
                    cursor = widgetItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_UNUSUAL_WEATHER:
                    if(!CardStatusUtil.getCardStatus(getContext(), "key_unusual_weather")) {
                        return null;
                    }
                    SearchableItem unusualWeatherItem = UnusualWeatherItem.getInstance(getContext());
                    cursor = unusualWeatherItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                case AssistantUriMatcher.URI_CONTENT_DIDI_TRIP:
                    if(!CardStatusUtil.getCardStatus(getContext(), "key_didi_trip")) {
                        return null;
                    }
                    SearchableItem didiItem = DiDiItem.getInstance(getContext());
                    cursor = didiItem.queryItem(selectionArgs[1], param != null ? Integer.parseInt(param) : Integer.MAX_VALUE);
                    break;
                default:
                    // Not a card uri: fall back to the raw data table
                    int match = sURIMatcher.match(uri);
                    // Any path through this branch that does not return a cursor, whether the URI
                    // is not a data path or the caller fails isDMLAvailable, ends in the
                    // IllegalArgumentException below rather than null.
                    if (match == DATA) {
                        synchronized (this.mLock) {
                            SQLiteQueryBuilder localSQLiteQueryBuilder = new SQLiteQueryBuilder();
                            if (isDMLAvailable()) {
                                localSQLiteQueryBuilder.setTables("data");
                                // Runs the caller's projection, selection, selectionArgs and
                                // sortOrder against "data" with no grouping or having, and returns
                                // that cursor directly instead of through the card path.
                                return localSQLiteQueryBuilder.query(this.mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                            }
                        }
                    }
                    throw new IllegalArgumentException("Unkown URI " + uri);
            }
        } else {
            return null;
        }
        // Reached only from card cases that broke out of the switch; the value is whatever that
        // card's queryItem returned.
        return cursor;
    }


    /**
     * Writes one row into the table named by the URI's first path segment, replacing any row that
     * clashes on a unique key (CONFLICT_REPLACE), and returns the URI with the new row id
     * appended, e.g. .../data and id 7 give .../data/7. If the insert fails, insertWithOnConflict
     * returns -1 and that is appended. A non-data URI or a rejected caller returns null, and each
     * path closes the writable database before returning.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri rt = null;
        synchronized (this.mLock) {
            int i = sURIMatcher.match(uri);

            SQLiteDatabase localSQLiteDatabase = this.mOpenHelper.getWritableDatabase();
            // Built before the match is checked, so a URI with no path segments or more than three
            // throws IllegalArgumentException here even when it is not a data path.
            SqlArguments args = new SqlArguments(uri);
            switch (i) {
                case DATA: {
                    long id;
                    if (isDMLAvailable()) {
                        id = localSQLiteDatabase.insertWithOnConflict(args.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        rt = ContentUris.withAppendedId(uri, id);
                        localSQLiteDatabase.close();
                        return rt;
                    }
                }
                // Also reached by falling through from DATA when the caller is rejected; rt is
                // still null at that point.
                default: {
                    if (localSQLiteDatabase != null) {
                        localSQLiteDatabase.close();
                    }

                }
            }
        }
        return rt;
    }

    /**
     * Returns the number of rows removed from "data"; a null selection removes every row, as
     * SQLiteDatabase.delete does. Every other case, a rejected caller included, throws
     * IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (this.mLock) {
            PALog.d(TAG, "delete..." + uri);
            int i = sURIMatcher.match(uri);
            SQLiteDatabase localSQLiteDatabase = this.mOpenHelper.getWritableDatabase();
            switch (i) {
                case DATA:
                    if (isDMLAvailable())
                        return localSQLiteDatabase.delete("data", selection, selectionArgs);
                    break;
                default:
                    break;
            }
            throw new IllegalArgumentException("URL " + uri + " doesn't support delete.");
        }
    }


    /**
     * Unlike delete, a non-data URI or a rejected caller returns 0 instead of throwing, and the
     * writable database is opened only once the caller has passed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        PALog.d(TAG, "update..." + uri);
        int rt = 0;
        synchronized (this.mLock) {
            int i = sURIMatcher.match(uri);
            switch (i) {
                case DATA: {

                    if (isDMLAvailable()) {
                        SQLiteDatabase localSQLiteDatabase = this.mOpenHelper.getWritableDatabase();
                        rt = localSQLiteDatabase.update("data", values, selection, selectionArgs);
                    }
                    break;
                }
                default:
            }
            return rt;
        }
    }

    /**
     * getCallingPackage names the app making the current IPC call; the test is an exact string
     * match, so only these two packages pass, and a null package fails.
     */
    private boolean isDMLAvailable() {
        if ("com.miui.personalassistant".equals(this.getCallingPackage()) || "com.miui.home".equals(this.getCallingPackage())) {
            return true;
        }
        return false;
    }


    @Override
    public String getType(Uri uri) {
        // Only data paths have a type; card URIs, which query serves, throw here.
        switch (sURIMatcher.match(uri)) {
            case DATA:
                return APPLICATION_DIR_TYPE;

            default:
                throw new IllegalArgumentException("URL " + uri + " doesn't support querying.");
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return 0;
    }

    /**
     * All three path shapes map to DATA. Unmatched URIs get NO_MATCH, which falls to the default
     * branches.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher localUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" matches exactly one segment, so data/package/x, data/x and data all give DATA, while
        // data/a/b, whose second segment is not "package", gives NO_MATCH.
        localUriMatcher.addURI("miui_personalassistant", "data/package/*", DATA);
        localUriMatcher.addURI("miui_personalassistant", "data/*", DATA);
        localUriMatcher.addURI("miui_personalassistant", "data", DATA);
        return localUriMatcher;
    }


    /**
     * Splits a data URI's path into table and packageName: segment 0 is the table and segment 1,
     * when present, is packageName. For .../data/package/com.x, table is "data" and packageName is
     * "package", because segment 2 is never read. where and args stay null, since nothing here
     * sets them.
     */
    static class SqlArguments {
        public String table = null;
        public String where = null;
        public String[] args = null;
        public String packageName = null;

        SqlArguments(Uri url) {
            if (url.getPathSegments().size() == 1) {
                this.table = selectTable(url.getPathSegments().get(0));
            } else if (url.getPathSegments().size() == 2) {
                this.table = selectTable(url.getPathSegments().get(0));
                this.packageName = url.getPathSegments().get(1);
            } else if (url.getPathSegments().size() == 3) {
                this.table = selectTable(url.getPathSegments().get(0));
                this.packageName = url.getPathSegments().get(1);
            } else {
                throw new IllegalArgumentException("Invalid URI: " + url);
            }
        }

        /**
         * Returns the segment unchanged, so the table is whatever the URI names; for DATA URIs
         * that is "data".
         */
        private String selectTable(String arg) {
            return arg;
        }

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            str.append("table=" + table);
            str.append(",packageName=" + packageName);
            str.append(",where=" + where);
            // A non-null args prints through the array's default toString, which shows its type
            // and identity hash, not its elements.
            str.append(",args=" + (args != null ? args.toString() : "null"));
            return str.toString();
        }

    }

}
