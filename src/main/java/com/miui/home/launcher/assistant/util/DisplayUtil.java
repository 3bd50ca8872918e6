/*
 * Reads the display's pixel width, for the current orientation, from the resources of a given
 * context.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;

public class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Width of the display in pixels, in the current orientation.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
