/*
 * Stores each assistant card's on/off status as one digit in a single preference string, at the
 * position given by a fixed table, and keeps that string cached in a static field. Cards not in
 * the table are kept as separate int preferences under their own name. Reads go through getInt,
 * which loads the cache when it is empty. A write replaces one digit, saves the string, broadcasts
 * the change and reloads the cache. Visibility also depends on the CTA card: all but a few
 * privileged cards show only while that card is off. The string can be rebuilt from per-card int
 * preferences or cleared.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.home.launcher.assistant.config.PALog;

import java.util.LinkedHashMap;

public class CardStatusUtil {
    private static final String TAG = "CardStatusUtil";
    public static final String QUERY_KEY = "guide";
    private static final String KEY_CARD_STATUS = "personalassistant_key_card_status";
    /**
     * Cached copy of the stored string. Null or empty makes getInt and setCardStatus reload it
     * before indexing.
     */
    private static String mCardStatusString = null;
    /**
     * Insertion order equals position order, so iterating keySet yields digits in string order.
     * The 20 entries give a 20-character string.
     */
    private static final LinkedHashMap<String, Integer> sCardNameMap = new LinkedHashMap<String, Integer>();

    static {
        // card key -> position of its status digit in the stored status string
        sCardNameMap.put("key_shortcut", 0);
        sCardNameMap.put("key_express", 1);// 包裹
        sCardNameMap.put("key_daily_greeting", 2);// 贴士
        sCardNameMap.put("key_music", 3);// 音乐
        sCardNameMap.put("key_unusual_weather", 4);// 天气
        sCardNameMap.put("key_agenda", 5);// 接下来的安排
        sCardNameMap.put("key_commute", 6);// 通勤
        sCardNameMap.put("key_sms", 7);// 短信
        sCardNameMap.put("key_data_usage", 8);//流量
        sCardNameMap.put("key_step", 9);// 运动
        sCardNameMap.put("key_duokan", 10);// 多看
        sCardNameMap.put("key_widget_fav", 11);// 收藏
        sCardNameMap.put("key_cta", 12);// CTA卡片
        sCardNameMap.put("key_ride", 13);// 行程
        sCardNameMap.put("key_expressguide", 14);
        sCardNameMap.put("key_widget_favguide", 15);// 收藏 (二级页面的)
        sCardNameMap.put("key_commuteguide", 16);// 通勤 (二级页面的)
        sCardNameMap.put("key_express_support_other_app", 17); // 支持更多快递
        sCardNameMap.put("key_guide", 18);
        sCardNameMap.put("key_apps", 19);//apps
    }

    private CardStatusUtil() {

    }

    /**
     * A null context leaves the cache unchanged. A stored empty string is replaced by the default
     * string, so the cache is never empty after a call with a context.
     */
    public static void updateCardStatus(Context context) {
        if (context != null) {
            mCardStatusString = Preference.getString(context, KEY_CARD_STATUS, getDefaultCardStatusString());
            if (TextUtils.isEmpty(mCardStatusString)) {
                mCardStatusString = getDefaultCardStatusString();
            }

            PALog.i(TAG, "updateCardStatus..." + mCardStatusString);
        }
    }

    /**
     * The reload runs after the broadcast so that the cache matches the value just saved.
     */
    public static void sendUpdateCardStatusBroadcast(Context context) {
        PALog.i(TAG, "sendUpdateCardStatusBroadcast...context="+context);
        if (context != null) {
            context.sendBroadcast(new Intent(Constants.ACTION_MINUS_SCREEN_UPDATE_CARD_STATUS));
            CardStatusUtil.updateCardStatus(context);
        }
    }

    // the uniform method to get card status
    public static boolean getCardStatus(Context context, String cardName) {
        // Example: key_music with key_cta open returns false even when its own digit is open,
        // while key_apps ignores key_cta. key_cta is itself privileged, so only its own digit
        // decides it.
        boolean result = false;
        if (context == null || TextUtils.isEmpty(cardName)) {
            return false;
        }

        // 这几张卡片的优先级大于cta，对应几种情况：
        // 1、后台cta关闭，这几张卡片根据后台status判断是否显示
        // 2、后台cta展示，用户未关闭cta，这几张卡片机根据后台status判断是否显示
        // 3、后台cta展示，用户已关闭cta，这几张卡片都不显示
        if (isMoreImportantThanCTA(cardName)) {
            result = getBooleanCardValue(context, cardName);
        } else if (!getBooleanCardValue(context, "key_cta") && getBooleanCardValue(context, cardName)) {
            // 其余的卡片根据status判断是否显示
            result = true;
        }
        return result;
    }

    public static void setCardStatus(Context context, String cardName, boolean enable) {
        PALog.i(TAG, cardName + " setCardStatus enable=" + enable);
        if (context == null || TextUtils.isEmpty(cardName)) {
            return;
        }

        // The reload guarantees a non-empty cache before the substring calls below.
        if (TextUtils.isEmpty(mCardStatusString)) {
            PALog.i(TAG, "Not Found mCardStatusString=" + mCardStatusString);
            updateCardStatus(context);
        }

        if (sCardNameMap.containsKey(cardName)) {
            int position = sCardNameMap.get(cardName);
            // A position past the end of the stored string is only logged, and nothing is saved or
            // broadcast.
            if (position < mCardStatusString.length()) {
                int status = enable ? Preference.CARD_STATUS_OPEN : Preference.CARD_STATUS_CLOSE;
                // The status int is joined as text, so it must be one digit to keep later
                // positions aligned. Example: position 3 in "1111…" becomes "111" + status + the
                // rest.
                String end = mCardStatusString.substring(0, position) + status + mCardStatusString.substring(position + 1);
                Preference.setString(context, KEY_CARD_STATUS, end);
                sendUpdateCardStatusBroadcast(context);
                PALog.i(TAG, "setInt success FROM " + mCardStatusString + " TO " + end);

            } else {
                PALog.i(TAG, "Not Found position=" + position + " length=" + mCardStatusString.length());
            }

        } else {
            // Cards outside the table are saved as their own int preference, and no broadcast is
            // sent for them.
            Preference.setInt(context, cardName, enable ? Preference.CARD_STATUS_OPEN : Preference.CARD_STATUS_CLOSE);
        }
    }

    /**
     * key_shortcut_type is not in the position table, so its status comes from its own int
     * preference.
     */
    private static boolean isMoreImportantThanCTA(String cardName) {
        return TextUtils.equals(cardName, "key_cta")
                || TextUtils.equals(cardName, "key_apps")
                || TextUtils.equals(cardName, "key_shortcut") || TextUtils.equals(cardName, "key_shortcut_type");
    }

    /**
     * Three cards default to closed, and all others to default-open. Both default-open and open
     * count as shown.
     */
    public static boolean getBooleanCardValue(Context context, String cardName) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(cardName)) {
            return result;
        }

        int status = 0;
        if (TextUtils.equals(cardName, "key_express_support_other_app")
               || TextUtils.equals(cardName, "key_widget_fav")
               || TextUtils.equals(cardName, "key_duokan")) {
            status = getInt(context, cardName, Preference.CARD_STATUS_CLOSE);
        } else {
            status = getInt(context, cardName, Preference.CARD_STATUS_DEFAULT_OPEN);
        }

        if (status == Preference.CARD_STATUS_DEFAULT_OPEN || status == Preference.CARD_STATUS_OPEN) {
            result = true;
        }

        return result;
    }

    private static int getInt(Context context, String cardName, int defaultStatus) {
        int status = defaultStatus;
        if (context == null || TextUtils.isEmpty(cardName)) {
            return status;
        }

        if (TextUtils.isEmpty(mCardStatusString)) {
            updateCardStatus(context);
        }

        if (sCardNameMap.containsKey(cardName)) {
            int position = sCardNameMap.get(cardName);
            // A stored string shorter than the card's position gives the default.
            if (position < mCardStatusString.length()) {
                char end = mCardStatusString.charAt(position);
                // The single character is parsed as a decimal digit to give the status.
                status = Integer.valueOf(String.valueOf(end));
            }
        } else {
            status = Preference.getInt(context, cardName, defaultStatus);
        }
        return status;
    }

    /**
     * Writes "4" for the three default-closed cards and "1" for the rest, in position order,
     * giving "11111111114411111411".
     */
    private static String getDefaultCardStatusString() {
        String defaultString = new String();

        for (String key : sCardNameMap.keySet()) {
            if (TextUtils.equals(key, "key_express_support_other_app")
                   || TextUtils.equals(key, "key_widget_fav")
                   || TextUtils.equals(key, "key_duokan")) {
                defaultString += "4";
            } else {
                defaultString += "1";
            }

            PALog.i(TAG, "getDefaultCardStatusString " + key + ", defaultString=" + defaultString);
        }

        PALog.i(TAG, "getDefaultCardStatusString:" + defaultString);
        return defaultString;
    }

    /**
     * Rebuilds the whole string from the per-card int preferences with the same defaults as
     * getBooleanCardValue. Each stored int must be one digit for positions to stay aligned. Saving
     * and broadcasting also reloads the cache; it is synchronized on the class so two rebuilds
     * never interleave.
     */
    public static synchronized void updateCardStatusStorage(Context context) {
        PALog.i(TAG, "updateCardStatusStorage START");
        StringBuilder defaultString = new StringBuilder();
        for (String card : sCardNameMap.keySet()) {
            if (TextUtils.equals(card, "key_express_support_other_app")
                   || TextUtils.equals(card, "key_widget_fav")
                   || TextUtils.equals(card, "key_duokan")) {
                defaultString.append(Preference.getInt(context, card, Preference.CARD_STATUS_CLOSE));
            } else {
                defaultString.append(Preference.getInt(context, card, Preference.CARD_STATUS_DEFAULT_OPEN));
            }
            PALog.i(TAG, card + "; updateCardStatusStorage defaultString=" + defaultString);
        }

        PALog.i(TAG, "updateCardStatusStorage..." + defaultString + ",length=" + defaultString.toString().length());

        Preference.setString(context, KEY_CARD_STATUS, defaultString.toString());
        sendUpdateCardStatusBroadcast(context);

        Util.sendUpdateScreenBroadcast(context);
    }

    /**
     * Saving an empty string makes the reload inside sendUpdateCardStatusBroadcast fall back to
     * the default string, so every card returns to its default.
     */
    public static void clearData(Context context){
        if(context != null){
            Preference.setString(context, KEY_CARD_STATUS, "");
            Toast.makeText(context, "clear data successfully", Toast.LENGTH_SHORT).show();
            sendUpdateCardStatusBroadcast(context);
            Util.sendUpdateScreenBroadcast(context);
        }
    }
}
