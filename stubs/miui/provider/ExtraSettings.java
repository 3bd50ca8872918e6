package miui.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the phone system's miui.provider.ExtraSettings: typed helpers on top of the
 * system settings.
 */
public class ExtraSettings {

    /**
     * Booleans in android.provider.Settings.System, stored as the int 1 or 0, so that
     * Settings.System.getInt reads back the same value.
     */
    public static class System {
        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.System.putInt(resolver, name, value ? 1 : 0);
        }

        public static boolean getBoolean(ContentResolver resolver, String name, boolean defValue) {
            return Settings.System.getInt(resolver, name, defValue ? 1 : 0) != 0;
        }
    }
}
