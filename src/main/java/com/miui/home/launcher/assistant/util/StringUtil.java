/*
 * Small string helpers: a width count that weighs CJK ideographs double, varargs concatenation,
 * and lookup of app strings by field name through reflection on R.string.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.R;

import java.lang.reflect.Field;

public class StringUtil {

    /**
     * 对String字符串的长度进行计算
     * 一个中文算两位;
     * 一个英文算一位;
     * @param value 进行计算的字符串
     * @return 转换的字符长度
     */
    public static int getStringLength(String value) {
        int valueLength = 0;
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // Matches one char in the CJK Unified Ideographs block, so "ab中" counts 1 + 1 + 2 = 4;
        // everything else, full-width punctuation included, counts 1.
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    public static String stringConnect(String... params) {
        // A null array yields null, not ""; null elements are appended as the text "null".
        String result = null;
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (String param : params) {
                sb.append(param);
            }
            result = sb.toString();
        }
        return result;
    }

    public static String getStringResource(Context context, String stringName) {
        if (context == null || TextUtils.isEmpty(stringName)) {
            return null;
        }
        String string = null;
        // An id of 0 means no such field, so null is returned.
        int id = getStringIdFromRes(stringName);
        if (id > 0) {
            string = context.getResources().getString(id);
        }
        return string;
    }

    public static int getStringIdFromRes(String resName) {
        int id = 0;
        try {
            // R.string fields are static, so getInt ignores the object passed; an unknown name
            // leaves id at 0.
            Field field = R.string.class.getField(resName);
            id = field.getInt(resName);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
        return id;
    }
}
