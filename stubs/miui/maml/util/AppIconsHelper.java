package miui.maml.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the phone system's miui.maml.util.AppIconsHelper: icons of installed apps from the
 * PackageManager.
 */
public class AppIconsHelper {

    /**
     * The icon of the activity, or of the app when that activity does not exist; null when the app
     * is not installed. flags is not used here.
     */
    public static Drawable getIconDrawable(Context context, String packageName, String className, int flags) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getActivityIcon(new ComponentName(packageName, className));
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
