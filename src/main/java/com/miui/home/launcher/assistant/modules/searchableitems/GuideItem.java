/*
 * Builds a cursor of guide cards, at most MaxItemCount rows, for a search query. On the first
 * query with a newer date value it stores that date, clears the chosen guide type and reopens the
 * guide card; if the guide card is off, it returns null. Otherwise it reads the stored rows oldest
 * first and decrypts each one to JSON. It maps the cardId to a card key and adds a row only when
 * that card passes a chain of per-card filters. Calls share the static context, the lazily made
 * storage, and the "key_guide_date" and "key_guidetype" preferences.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.MapUtil;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.home.launcher.assistant.util.Util;

import java.util.Calendar;

import org.json.JSONObject;

public class GuideItem implements SearchableItem {
    private static final String TAG = "GuideItem";
    private static final boolean DBG = true;
    public static final String SUGGEST_COLUMN_CARD_ID = "cardId";
    public static final String SUGGEST_COLUMN_SUB_TITLE = "subTitle";
    public static final String SUGGEST_COLUMN_BTN1_STR = "btnName1";
    public static final String SUGGEST_COLUMN_BTN2_STR = "btnName2";
    public static final String SUGGEST_COLUMN_BTN1_ACT = "btnAction1";
    public static final String SUGGEST_COLUMN_BTN2_ACT = "btnAction2";
    public static final String QUERY_KEY = "guide";
    /**
     * Caps the rows added; rows that are filtered out or fail do not count toward it.
     */
    public static final int MaxItemCount = 10;

    /**
     * The order here must match the Object[] passed to addRow in queryItem.
     */
    private static String[] mColumnNames = {
        BaseColumns._ID, "title",
        SUGGEST_COLUMN_SUB_TITLE, "type",
        SUGGEST_COLUMN_BTN1_STR, SUGGEST_COLUMN_BTN2_STR,
        SUGGEST_COLUMN_BTN1_ACT, SUGGEST_COLUMN_BTN2_ACT,
        "timestamp"};

    private ContentStorage mContentStorage;

    private static GuideItem sInstance = null;
    /**
     * Static and overwritten by every getInstance call, so a query uses the most recently supplied
     * context.
     */
    private static Context mContext = null;

    private GuideItem() {
    }

    public static synchronized GuideItem getInstance(Context context) {
        mContext = context;
        if (sInstance == null) {
            sInstance = new GuideItem();
        }
        return sInstance;
    }

    @Override
    public Cursor queryItem(String constraint, int limit) {
        MatrixCursor res = null;

        // With no stored date the default 0 is compared, so any larger date value triggers the
        // reset below.
        int pre_date = Preference.getInt(mContext, "key_guide_date", 0);
        int nextDate = Util.getDateValue();

        boolean cardGuideStatus = CardStatusUtil.getCardStatus(mContext, "key_guide");
        // When the date value has advanced, the stored guide type is cleared so the type filter
        // below accepts any card again, and the guide card is reopened even if it was closed.
        if (nextDate > pre_date) {
            Preference.setInt(mContext, "key_guide_date", nextDate);
            Preference.setString(mContext, "key_guidetype", null);
            if (!cardGuideStatus) {
                CardStatusUtil.setCardStatus(mContext, "key_guide", true);
                cardGuideStatus = true;
            }
        }
        if (!cardGuideStatus) return null;

        // Created once and reused by later queries.
        if (mContentStorage == null) {
            mContentStorage = new AssistantContentStorage(mContext);
        }
        res = new MatrixCursor(mColumnNames);
        // Ascending timestamps mean older guides take the limited slots first.
        Cursor mCursor = mContentStorage.query(mContext, QUERY_KEY, "timestamp" + " asc");
        {
            int count = 0;
            while (mCursor != null && mCursor.moveToNext() && count < MaxItemCount) {
                // Any failure within a row, such as decryption, JSON parsing or a non-numeric
                // cardId, is logged; that row is skipped and the loop moves on.
                try {
                    long timeStamp = mCursor.getLong(mCursor.getColumnIndex("timestamp"));
                    String cdata = mCursor.getString(mCursor.getColumnIndex("data"));
                    // decryption key is the row timestamp plus the last three characters of the query key
                    String key = QUERY_KEY.substring(QUERY_KEY.length() - 3);
                    String jsonStr = CryptUtil.decrypt(cdata, String.valueOf(timeStamp) + key);
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String cardId = jsonObject.optString(SUGGEST_COLUMN_CARD_ID);

                    // An empty cardId leaves cardkey null, and rows are only added inside the
                    // non-empty cardkey branch, so such rows are dropped.
                    int gid = 0;
                    String cardkey = null;
                    if (!TextUtils.isEmpty(cardId)) {
                        gid = Integer.valueOf(cardId);
                        cardkey = Util.getCardKey(gid);
                    }

                    if (!TextUtils.isEmpty(cardkey)) {
                        // Each card has its own guide switch, stored under the card key plus
                        // "guide".
                        if (!CardStatusUtil.getCardStatus(mContext, cardkey + "guide")) {
                            if (DBG) {
                                PALog.d(TAG, "continue close " + cardkey + "guide");
                            }
                            continue;
                        }

                        if (!Util.getCardAuto(mContext, cardkey)) {
                            if (DBG) {
                                PALog.d(TAG, "continue close " + cardkey);
                            }
                            continue;
                        }
                        // While "key_guidetype" is unset, the default is cardkey itself, so the
                        // check passes; once it is set, only that card type gets through.
                        if (!cardkey.equals(Preference.getString(mContext, "key_guidetype", cardkey))) {
                            if (DBG) {
                                PALog.d(TAG, "continue " + cardkey + " pref: "
                                        + Preference.getString(mContext, "key_guidetype", cardkey));
                            }
                            continue;
                        }

                        // The express guide is skipped below API 23 or when the support-other-app
                        // switch is already on.
                        if ("key_express".equals(cardkey)
                                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                || CardStatusUtil.getCardStatus(mContext, "key_express_support_other_app"))) {
                            if (DBG) {
                                PALog.d(TAG, "continue key_express_support_other_app close");
                            }
                            continue;
                        }

                        // The favorite-widget guide appears only while that card is still off.
                        if ("key_widget_fav".equals(cardkey) &&
                                CardStatusUtil.getCardStatus(mContext, "key_widget_fav")) {
                            continue;
                        }

                        // The commute guide needs no map preference set yet and at least one map
                        // app available.
                        if ("key_commute".equals(cardkey)
                                && (Util.isSetMapPref(mContext) || MapUtil.getMapAppList(mContext).isEmpty())) {
                            if (DBG) {
                                PALog.d(TAG, "continue " + "  MapPef | MapList");
                            }
                            continue;
                        }
                        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        // The commute guide passes only in hours 7–10 and 18–21 inclusive: hour 8
                        // passes, hour 12 fails as it is above 10 and below 18, and hour 22 fails
                        // as it is above 21.
                        if ("key_commute".equals(cardkey)
                                && ((currentHour > 21 || currentHour < 7 || (currentHour > 10 && currentHour < 18)))) {
                            if (DBG) {
                                PALog.d(TAG, "continue " + "  time");
                            }
                            continue;
                        }
                        // The "type" column carries the card key and "timestamp" is written as 0;
                        // the values follow mColumnNames order.
                        res.addRow(new Object[]{
                                gid,
                                jsonObject.optString("title"),
                                jsonObject.optString(SUGGEST_COLUMN_SUB_TITLE),
                                cardkey,
                                jsonObject.optString(SUGGEST_COLUMN_BTN1_STR),
                                jsonObject.optString(SUGGEST_COLUMN_BTN2_STR),
                                jsonObject.optString(SUGGEST_COLUMN_BTN1_ACT),
                                jsonObject.optString(SUGGEST_COLUMN_BTN2_ACT),
                                0,
                        });
                        count += 1;
                    }
                } catch (Exception e) {
                    PALog.e(TAG, " query " + e.getMessage());
                }
            }
            // The source cursor is closed once the loop ends, whether it stopped at the cap or at
            // the last row.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return res;
    }

}
