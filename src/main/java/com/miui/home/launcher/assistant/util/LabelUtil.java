/*
 * Parses label lists from JSON and shows a label's icon on a TextView as a compound drawable.
 * parserLabel turns a JSON array into Label objects. setTextViewDrawables uses only the first
 * label: it maps the label's icon key to a resource id through the static sLabelMap and places the
 * drawable to the left or right of the text.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelUtil {
    public static final String LABEL_LOC_CENTER = "center";
    public static final String LABEL_LOC_LEFT = "left";
    public static final String LABEL_LOC_RIGHT = "right";
    private static HashMap<String, Integer> sLabelMap = new HashMap<>();

    /**
     * Returns 0 for any key not in sLabelMap, null included.
     */
    public static int getLabelDrawableId(String label) {
        if (sLabelMap.containsKey(label)) {
            return sLabelMap.get(label);
        }

        return 0;
    }

    /**
     * Throws for a null TextView. A null or empty list, or a null first label, clears all four
     * compound drawables so no icon from an earlier bind is left behind.
     */
    public static void setTextViewDrawables(Context context, TextView tv, ArrayList<Label> labels) {
        if (null == tv) {
            throw new IllegalArgumentException("Textview can not be null.");
        } else {
            if (null != labels && !labels.isEmpty()) {
                Label l = labels.get(0);
                if (null != l) {
                    setTextViewDrawable(context, tv, labels.get(0));
                    return;
                }
            }

            setDrawableNull(tv);
        }
    }

    private static void setTextViewDrawable(Context context, TextView tv, Label l) {
        if (null != l) {
            String pos = l.getLoc();
            String icon = l.getIcon();
            int resId = getLabelDrawableId(icon);
            // Only a loc equal to left places the icon on the left; right, center, empty or any
            // other value puts it on the right.
            if (!TextUtils.isEmpty(pos) && LABEL_LOC_LEFT.equals(pos)) {
                placeDrawableLeft(context, tv, resId);
            } else {
                placeDrawableRight(context, tv, resId);
            }

        }
    }

    private static void placeDrawableLeft(Context context, TextView tv, int resId) {
        tv.setCompoundDrawablesWithIntrinsicBounds(Util.getLabelView(context, resId), null, null, null);
    }

    private static void placeDrawableRight(Context context, TextView tv, int resId) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getLabelView(context, resId), null);
    }

    private static void setDrawableNull(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Returns an empty list for a null or empty array and null when reading an element throws
     * JSONException, so callers must handle both. Each element is cast to JSONObject.
     */
    public static ArrayList<Label> parserLabel(JSONArray extreme) {
        ArrayList<Label> infos = null;

        try {
            infos = new ArrayList<>();
            if (null != extreme && extreme.length() > 0) {
                for(int j = 0; j < extreme.length(); ++j) {
                    JSONObject joLabel = (JSONObject)extreme.get(j);
                    if (null != joLabel) {
                        Label l = new Label(joLabel);
                        infos.add(l);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            infos = null;
        }

        return infos;
    }
}
