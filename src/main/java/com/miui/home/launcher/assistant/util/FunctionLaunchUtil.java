/*
 * Builds the quick-start picker list. loadRaw reads the bundled raw JSON into a string, parseJson
 * walks its top-level array, and parseFunction fills one FunctionLaunch per element from id, name
 * and parentName.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.model.FunctionLaunch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionLaunchUtil {
    private static final String TAG = "FunctionLaunchUtil";

    private FunctionLaunchUtil() {

    }

    public static List<FunctionLaunch> loadRaw(Context context) {
        InputStream is = context.getResources().openRawResource(
                R.raw.quick_start_picker);
        String jsonString = Util.inputStream2String(is);
        return parseJson(jsonString);
    }

    public static List<FunctionLaunch> parseJson(String jsonString) {
        List<FunctionLaunch> list = new ArrayList<FunctionLaunch>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString turns each element into text that parseFunction parses again. An
                // element that fails there still adds an entry, with whatever fields were set
                // before the failure.
                list.add(parseFunction(jsonArray.getString(i)));
            }
        } catch (JSONException e) {
            // An unparsable top-level string yields an empty list, never null; entries added
            // before a failure are kept.
            PALog.e(TAG, "JSONException", e);
        }
        return list;
    }

    private static FunctionLaunch parseFunction(String jsonString) {
        FunctionLaunch function = new FunctionLaunch();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString gives an empty string for a missing key, so absent fields become empty
            // rather than null.
            function.setId(jsonObject.optString("id"));
            function.setName(jsonObject.optString("name"));
            function.setParentName(jsonObject.optString("parentName"));
        } catch (JSONException e) {
            PALog.e(TAG, "JSONException", e);
        }
        return function;
    }
}
