/*
 * Reports whether some activity can handle an Intent, so callers can skip launching one that
 * nothing resolves; a null intent always counts as unresolvable.
 */
package com.miui.home.launcher.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class IntentUtil {

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent != null) {
            PackageManager pm = context.getPackageManager();
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            return (ri != null);
        }
        return false;
    }

    public static boolean canResolveIntent(Context context, Intent intent, boolean isXspace) {
        if (intent != null) {
            PackageManager pm = context.getPackageManager();
            ResolveInfo ri = null;
            if (isXspace) {
                // When isXspace is set, resolution runs for user id 999 rather than the calling
                // user.
                ri = pm.resolveActivityAsUser(intent, 0, 999);
            } else {
                ri = pm.resolveActivity(intent, 0);
            }
            return (ri != null);
        }
        return false;
    }
}
