package miui.yellowpage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the phone system's miui.yellowpage.YellowPageUtils: requests to the yellow-page
 * app's provider (authority "miui.yellowpage").
 */
public class YellowPageUtils {
    private static final Uri EXPRESS_URI = Uri.parse("content://miui.yellowpage/express");

    /**
     * Asks the yellow-page app to look up the tracking status of a parcel; the app then pushes the
     * result into the assistant's data. Sent as a query on content://miui.yellowpage/express with
     * the parameters agent (carrier) and order ("number,package" as given). Nothing happens when
     * the app is not installed.
     */
    public static void queryExpressInfo(Context context, String agent, String order) {
        Uri uri = EXPRESS_URI.buildUpon().appendQueryParameter("agent", agent)
                .appendQueryParameter("order", order).build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
    }
}
