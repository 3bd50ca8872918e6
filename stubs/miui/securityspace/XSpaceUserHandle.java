package miui.securityspace;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * Stand-in for the phone system's miui.securityspace.XSpaceUserHandle: the second-space user
 * (user id 999) that runs a second copy of an app.
 */
public class XSpaceUserHandle {
    private static final int XSPACE_USER_ID = 999;
    private static final int PER_USER_RANGE = 100000;

    /** The icon with the system's badge for the second-space user drawn on it. */
    public static Drawable getXSpaceIcon(Context context, Drawable icon) {
        UserHandle user = UserHandle.getUserHandleForUid(XSPACE_USER_ID * PER_USER_RANGE);
        return context.getPackageManager().getUserBadgedIcon(icon, user);
    }
}
