/*
 * Tints or clears an activity's status bar through static calls that share one piece of state.
 * saveStatusBarColorState arms preStatusBarColor, setStatusBarColor paints the bar, and
 * resetStatusBarColorState paints it fully transparent black and then disarms it; while disarmed,
 * setStatusBarColor returns at once. On Lollipop and later the colour goes straight to the window
 * through reflection, with an alpha built by count. On KitKat, transparencyBar makes the bar
 * translucent and a cached SystemBarTintManager draws the tint. The dark-mode extra flag and the
 * status bar height are independent helpers.
 */
package com.miui.home.launcher.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miui.home.launcher.assistant.config.PALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarUtil {

    private static final String TAG = "StatusBarUtil";

    /**
     * -1 means not armed, and setStatusBarColor does nothing until saveStatusBarColorState
     * replaces it; resetStatusBarColorState puts -1 back.
     */
    private static int preStatusBarColor = -1;
    /**
     * Shared across calls and bound to one activity; it is replaced only when a different activity
     * asks for a tint.
     */
    private static SystemBarTintManager mTintManager;
    /**
     * Scales every requested percentage, so percent 100 gives alpha 204 (0xCC), not full opacity.
     */
    public static final float PERCENT_SHADOW = .8f;

    private StatusBarUtil() {
    }

    public static boolean setMiuiStatusBarDarkMode(Activity activity,
                                                   boolean darkmode) {
        if (activity != null) {
            // MIUI 扩展标志：状态栏深色模式
            int darkModeFlag = 0x00000010;
            Window window = activity.getWindow();
            try {
                // The flag is passed both as value and as mask, so true sets only that bit and
                // false clears it, leaving the other extra flags alone; a window without
                // setExtraFlags lands in the catch and stays unchanged.
                window.getClass().getMethod("setExtraFlags", int.class, int.class)
                        .invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Returns false in every case, so callers cannot use the result to tell whether the flag
        // was applied.
        return false;
    }

    /**
     * colorString is six hex digits RRGGBB without '#'; percent is the opacity in percent before
     * PERCENT_SHADOW scaling.
     */
    public static void setStatusBarColor(Activity activity, String colorString, int percent) {
        PALog.i(TAG, "setStatusBarColor..." + "colorString=" + colorString + "\tpercent=" + percent + "\tactivity=" + activity);
        if (activity == null || preStatusBarColor == -1) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status must be cleared and system-bar backgrounds drawn, or the window's
            // status bar colour would not show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Builds #AARRGGBB, so percent 50 with "000000" gives "#66000000"; Color.parseColor
            // throws IllegalArgumentException for a string that is not a valid colour.
            int colorId = Color.parseColor("#" + count(percent) + colorString);
            Class<?> clz = window.getClass();
            try {
                Method setColorMethod = clz.getMethod(
                        "setStatusBarColor", int.class);
                setColorMethod.invoke(window, colorId);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            transparencyBar(activity);
            // The tint colour is set only when the manager is created for a new activity; later
            // calls for the same activity change only the alpha.
            if (mTintManager == null || mTintManager.getActivity() != activity) {
                mTintManager = new SystemBarTintManager(activity);
                mTintManager.setStatusBarTintEnabled(true);
                int colorId = Color.parseColor("#" + colorString);
                mTintManager.setStatusBarTintColor(colorId);
            }
            // Truncates instead of rounding: percent 13 gives 33.15 × 0.8 = 26.52, so alpha 26
            // here but 27 from count.
            int alpha = (int) (percent * 255 * 1.0f / 100 * PERCENT_SHADOW);
            mTintManager.setStatusBarAlpha(alpha);
        }
    }

    public static String count(int percent) {
        // Percent 100 gives 204, which is "CC". The result keeps two hex digits only while percent
        // is at most 125 (125 × 2.55 × 0.8 = 255).
        float temp = percent * 255 * 1.0f / 100 * PERCENT_SHADOW;
        int round = Math.round(temp);
        String hexString = Integer.toHexString(round);
        // Pads a single digit so the alpha always takes two characters; percent 2 gives 4.08,
        // rounded to 4, padded to "04".
        if (hexString.length() < 2) {
            hexString = "0" + hexString;
        }
        return hexString.toUpperCase();
    }

    public static void saveStatusBarColorState(Activity activity) {
        PALog.i(TAG, "saveStatusBarColorState..." + activity);
        if (activity != null) {
            // Any value other than -1 arms setStatusBarColor; this class never reads the colour
            // itself back.
            preStatusBarColor = Color.parseColor("#00000000");
        }
    }

    public static void resetStatusBarColorState(Activity activity) {
        PALog.i(TAG, "resetStatusBarColorState..." + activity);
        if (activity != null) {
            // Must run before preStatusBarColor returns to -1, because setStatusBarColor ignores
            // calls once disarmed; percent 0 yields a fully transparent black bar.
            setStatusBarColor(activity, "000000", 0);
            preStatusBarColor = -1;
        }
    }

    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Clearing both translucent flags and laying out under the bars lets content fill the
            // screen while the bars are painted transparent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Reflection failures are only printed, and the bar colours then stay as they were.
            Class<?> clz = window.getClass();
            try {
                Method setColorMethod = clz.getMethod(
                        "setStatusBarColor", int.class);
                setColorMethod.invoke(window, Color.TRANSPARENT);
                setColorMethod = clz.getMethod(
                        "setNavigationBarColor", int.class);
                setColorMethod.invoke(window, Color.TRANSPARENT);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // Before Lollipop, translucency flags are the only way to see through the bars; below
            // KitKat nothing changes.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int result = 0;
        // Looks up the framework dimension by name; an id of 0 means it was not found, so the
        // height stays 0, as it does for a null context.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}
