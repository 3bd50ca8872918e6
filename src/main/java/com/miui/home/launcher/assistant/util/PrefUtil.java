/*
 * Clears a fixed set of location keys and reads stored strings back through CryptUtil decryption
 * with a caller-supplied key.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class PrefUtil {

    private PrefUtil(){};

    public static void clearEncryptString(Context context) {
        if (context == null) {
            return;
        }
        // Values are written through Preference.setString, so they land in the Settings store
        // under formatted keys, and an empty string there reads back as defValue from
        // Preference.getString.
        ArrayList<String> keyList = new ArrayList<>();
        keyList.add(Pref.KEY_PICKED_WORD_HOME);
        keyList.add(Pref.KEY_LATITUDE_HOME);
        keyList.add(Pref.KEY_LONGITUDE_HOME);
        keyList.add(Pref.KEY_ADDRESS_HOME);

        keyList.add(Pref.KEY_PICKED_WORD_SCHOOL);
        keyList.add(Pref.KEY_LATITUDE_SCHOOL);
        keyList.add(Pref.KEY_LONGITUDE_SCHOOL);
        keyList.add(Pref.KEY_ADDRESS_SCHOOL);

        keyList.add(Pref.KEY_CITY_HOME);
        keyList.add(Pref.KEY_CITY_SCHOOL);

        keyList.add(Pref.LAST_LATITUDE);
        keyList.add(Pref.LAST_LONGITUDE);

        for (String key: keyList) {
            Preference.setString(context, key, "");
        }
    }

    /**
     * Returns null, not defValue, when context, key or inputKey is missing. An absent value comes
     * back as defValue, and a stored value equal to defValue is not decrypted.
     */
    public static String getDecryptString(Context context, String key, String defValue, String inputKey) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(inputKey)) {
            return null;
        }

        String result = Preference.getString(context, key, defValue);
        // After clearEncryptString, getString returns defValue for these keys, so this check skips
        // decryption and defValue comes back unchanged; a null defValue with an absent entry
        // returns null.
        if (result != null && !result.equals(defValue)) {
            result = CryptUtil.decrypt(result, inputKey);
        }

        return result;
    }
}
