/*
 * Collects static helpers that the assistant's cards share: package lookups in the main and second
 * space, card switches resolved through sCardKeyMap and CardStatusUtil, the stored card order
 * passed to InternalWhiteList, image downloads on ThreadPool handed back through the view's
 * thread, list height measuring, and starting activities from stored uris, actions or package
 * names. All the start helpers go through two private methods that add FLAG_ACTIVITY_NEW_TASK and
 * log failures instead of throwing them. The only state is the static key map, filled once when
 * the class loads.
 */
package com.miui.home.launcher.assistant.util;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.AnalysisConfig;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.provider.TransmissionProvider;
import com.miui.home.launcher.assistant.provider.database.AppIndex;
import com.miui.home.launcher.assistant.provider.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {
    private static final String TAG = "Util";
    /**
     * User id of the second space (XSpace), as in IntentUtil.
     */
    private static final int XSPACE_USER_ID = 999;
    private static final String CALENDAR_PACKAGE = "com.android.calendar";
    /**
     * Source id (the provider's match code) -> card status key, as the provider gates each card.
     * Ids without an entry (the group titles, smart home) have no switch.
     */
    private static final HashMap<Integer, String> sCardKeyMap = new HashMap<Integer, String>();

    static {
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_APPS_QUERY, "key_apps");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_FUNCTION_LAUNCH, "key_shortcut");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_RECHARGE_QUERY, "key_data_usage");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_MAP_QUERY, "key_commute");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_TAXIUBER_QUERY, "key_ride");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_MUSIC_QUERY, "key_music");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_DUOKAN_QUERY, "key_duokan");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_SPORT_QUERY, "key_step");
        // Three SMS sources share key_sms, so one switch turns the ticket, group and movie cards
        // on or off together.
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_SMS_TICKET_QUERY, "key_sms");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_SMS_GROUP_QUERY, "key_sms");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_SMS_MOVIE_QUERY, "key_sms");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_EXPRESS_QUERY, "key_express");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_CTA_QUERY, "key_cta");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_GUIDE_QUERY, "key_guide");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_DAILY_GREETING, "key_daily_greeting");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_AGENDA_QUERY, "key_agenda");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_WIDGET_TYPE_QUERY, "key_widget_fav");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_UNUSUAL_WEATHER, "key_unusual_weather");
        sCardKeyMap.put(AssistantUriMatcher.URI_CONTENT_DIDI_TRIP, "key_didi_trip");
    }

    private Util() {
    }

    /**
     * True when this process runs in the second space (XSpace).
     */
    public static boolean isSecureSpace(Context context) {
        return UserHandle.myUserId() == XSPACE_USER_ID;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isInstalled(context, packageName, false);
    }

    /**
     * With otherSpace the package is looked up in the second space (user 999), otherwise for the
     * calling user. A null or empty package is not installed.
     */
    public static boolean isInstalled(Context context, String packageName, boolean otherSpace) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            if (otherSpace) {
                // getPackageInfoAsUser is a hidden PackageManager method; like getPackageInfo, it
                // throws NameNotFoundException when the package is absent for that user.
                pm.getPackageInfoAsUser(packageName, 0, XSPACE_USER_ID);
            } else {
                pm.getPackageInfo(packageName, 0);
            }
            // Either lookup returns normally only when the package exists, so reaching this line
            // means the package is installed.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the package is installed and enabled.
     */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            // A package that is installed but disabled gives false here, unlike isInstalled, which
            // only checks that the package is present.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Application label, or null when the package is unknown.
     */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Application icon as a BitmapDrawable (so it can be saved to a file), or null when the
     * package is unknown.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            // A BitmapDrawable is returned exactly as the package manager gave it; any other
            // drawable is drawn into a new bitmap.
            if (icon instanceof BitmapDrawable) {
                return icon;
            }
            // Vector and colour drawables can report -1 as their intrinsic size, and createBitmap
            // throws for a size of zero or less, so each side is at least 1 pixel.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The bounds must match the bitmap before draw, or the drawable would paint at
            // whatever bounds it had before.
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(bitmap));
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getCalendarAppIcon(Context context) {
        return getAppIcon(context, CALENDAR_PACKAGE);
    }

    /**
     * Stored type of the shortcut card: "app_suggest" (the default) or "function_launch".
     */
    public static String getAppCardType(Context context, String key) {
        return Preference.getString(context, key, Pref.SHAREDPREF_APP_SUGGEST);
    }

    /**
     * Card status key of a source id, or null for an id without a switch.
     */
    public static String getCardKey(int cardId) {
        return sCardKeyMap.get(cardId);
    }

    /**
     * Whether the card of this source is switched on. A source without a switch is always on.
     */
    public static boolean isCardOpen(Context context, int cardId) {
        String key = getCardKey(cardId);
        // An unmapped id gives a null key, which isEmpty treats as on without reading any status;
        // for URI_CONTENT_APPS_QUERY the key is key_apps, and its stored status decides.
        return TextUtils.isEmpty(key) || CardStatusUtil.getCardStatus(context, key);
    }

    /**
     * Whether a guide may be offered for the card. The favourites guide offers to switch its card
     * on, so it is always allowed (the guide item drops it while the card is on); any other guide
     * helps with a card that is on.
     */
    public static boolean getCardAuto(Context context, String cardKey) {
        return "key_widget_fav".equals(cardKey) || CardStatusUtil.getBooleanCardValue(context, cardKey);
    }

    /**
     * True when the consent card is due: the key's card status is on and the user has not turned
     * the card down. The value "1" first records the refusal under key (in the preferences file);
     * any other value only reads.
     */
    public static boolean getCTACardStatus(Context context, String key, String value) {
        if ("1".equals(value)) {
            Preference.setStringPref(key, value, context);
        }
        // The stored value defaults to "0", so a key that was never refused reads as not refused:
        // value "0" with the status on gives true, and after one call with "1" every later call
        // gives false.
        return CardStatusUtil.getCardStatus(context, key)
                && !"1".equals(Preference.getStringPref(key, context, "0"));
    }

    /**
     * Reads the stored custom card order (package SETTINGS_ORDER of the data table) and hands it
     * to InternalWhiteList: each item's "packageName" gets its position from 1. No stored order
     * leaves an empty order.
     */
    public static void getCardOrder(Context context) {
        // A null result means nothing is stored and leaves the map empty; items that are not
        // objects are skipped.
        JSONArray array = AssistantContentStorage.getDbData(
                DatabaseHelper.getInstance(context).getReadableDatabase(), AppIndex.SETTING_ORDER_PACKAGENAME);
        Map<String, Integer> order = new HashMap<String, Integer>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Positions follow array indexes from 1, skipped items included, so [A, 5, B]
                    // gives A=1 and B=3; a duplicate package keeps its last position, and an item
                    // without packageName maps the empty string.
                    order.put(item.optString("packageName"), i + 1);
                }
            }
        }
        InternalWhiteList.setCardOrder(order);
    }

    /**
     * True once a home or office place is stored.
     */
    public static boolean isSetMapPref(Context context) {
        // Only the latitude of each place is read; a missing one reads as the empty default.
        return !TextUtils.isEmpty(Preference.getString(context, Pref.KEY_LATITUDE_HOME, ""))
                || !TextUtils.isEmpty(Preference.getString(context, Pref.KEY_LATITUDE_SCHOOL, ""));
    }

    /**
     * Today as yyyyMMdd, e.g. 20240131, so a later day is always a larger value.
     */
    public static int getDateValue() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: year Y, month index m and day d give Y*10000
        // + (m+1)*100 + d, in the default time zone.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Asks the screen to refresh (miui.intent.action.MINUS_SCREEN_UPDATE without extras).
     */
    public static void sendUpdateScreenBroadcast(Context context) {
        context.sendBroadcast(new Intent(Constants.ACTION_MINUS_SCREEN_NOTIFY));
    }

    public static void setYellowPageNetworkAllowed(Context context) {
        // The call reaches the service through TransmissionProvider's invokeService, with only the
        // method constant set.
        TransmissionProvider.getInstance(context).invokeService(null,
                AnalysisConfig.SET_YELLOW_PAGE_NETWORK_ALLOWED, null, null);
    }

    public static boolean inStrArray(String[] array, String s) {
        // A null array throws NullPointerException; a null s matches only a null element, because
        // TextUtils.equals treats two nulls as equal.
        for (String item : array) {
            if (TextUtils.equals(item, s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed. A read error is logged and gives the
     * text read so far.
     */
    public static String inputStream2String(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is read in 4096-byte chunks, and only the n bytes each read returned are
        // written, so a short last read adds no stale bytes.
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            PALog.e(TAG, "IOException", e);
        } finally {
            // The stream is closed whether or not reading failed, so the caller must not use it
            // afterwards.
            try {
                is.close();
            } catch (IOException e) {
                PALog.e(TAG, "IOException", e);
            }
        }
        // Decoding happens once, at the end, so a multi-byte UTF-8 character split across two
        // reads is still joined; malformed bytes become replacement characters.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Text that contains markup is rendered as HTML, other text is returned as it is; the visible
     * characters stay the same either way.
     */
    public static CharSequence formatText(String text, Suggestion suggestion) {
        // Text counts as markup when it has a '<' anywhere and a '>' after its first character:
        // "a<b>c" is rendered as HTML, while "<" alone or "x > y" is not.
        if (text != null && text.indexOf('<') >= 0 && text.indexOf('>') > 0) {
            // The two-argument fromHtml needs API 24.
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        // A null text returns null.
        return text;
    }

    /**
     * MD5 of the device IMEI as lowercase hex, or "" when the IMEI cannot be read.
     */
    public static String getMD5Imei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs phone-state permission; without it the SecurityException lands in
            // the catch and the method returns "".
            String imei = tm.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(imei.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff turns the signed byte into 0..255, so that -1 prints as ff; the 16-byte
                // digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            PALog.e(TAG, "getMD5Imei", e);
            return "";
        }
    }

    /**
     * Id of the named drawable of this package by reflection on R.drawable; 0 when unknown.
     */
    public static int getDrawableIdFromRes(String resName) {
        int id = 0;
        try {
            // getField finds only public fields of R.drawable; an unknown name or any other
            // failure leaves id at 0, which is never a valid resource id.
            Field field = R.drawable.class.getField(resName);
            id = field.getInt(null);
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * The drawable of this package's id in the context's theme, or null when there is none.
     */
    public static Drawable getThemeStyleFromId(Context context, int drawableId) {
        try {
            // Passing the theme resolves theme attributes inside the drawable.
            return context.getResources().getDrawable(drawableId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Drawable of a label icon; null for resId 0 (no icon).
     */
    public static Drawable getLabelView(Context context, int resId) {
        // 0 is checked before the lookup because it is never a valid resource id.
        return resId == 0 ? null : getThemeStyleFromId(context, resId);
    }

    /**
     * Decoded image file, or null when the file is missing or not an image.
     */
    public static Bitmap getLocalBitmap(String path) {
        // isFile is false for directories and missing paths; decodeFile itself returns null for a
        // file it cannot decode.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Downloads the image in the background and shows it in the view. A failed download leaves
     * the view as it is.
     */
    public static void imageDisplay(final Context context, final ImageView view, final String url) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The download runs on a pool thread because the platform refuses network access
                // on the main thread.
                final Bitmap bitmap = loadBitmap(context, url);
                if (bitmap == null) {
                    return;
                }
                // post hands the bitmap to the view's thread, since views may only be changed
                // there; when several calls target one view, the last download to finish sets the
                // image.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Same as imageDisplay; the view's own scale type and size decide how the image is fitted.
     */
    public static void imageDisplayByStyle(Context context, ImageView view, String url) {
        imageDisplay(context, view, url);
    }

    private static Bitmap loadBitmap(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            Resources res = context.getResources();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds and come from integer resources; a value of 0 for
            // either would mean waiting without limit.
            conn.setConnectTimeout(res.getInteger(R.integer.image_connection_timeout));
            conn.setReadTimeout(res.getInteger(R.integer.image_read_timeout));
            // getInputStream throws IOException for HTTP error statuses, and the catch turns that
            // into null.
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, so the caller skips the
                // view.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            PALog.e(TAG, "loadBitmap " + url, e);
            return null;
        } finally {
            // disconnect runs on every path, after the input stream has been closed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <E extends View> E findViewById(View parent, int id) {
        // The unchecked cast is tested only where the caller assigns the result, so a wrong target
        // type throws ClassCastException at the call site.
        return (E) parent.findViewById(id);
    }

    /**
     * Sets the list's height to the sum of its rows and the dividers between them, plus one more
     * divider below the last row when addBottomDivider is set.
     */
    public static void resetListViewHeight(ListView listView, boolean addBottomDivider) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            // Each row is made fresh without a convertView and measured with no size limit, so its
            // height is the height it takes when unconstrained.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        // n rows have n - 1 dividers between them, or n with the bottom one: 3 rows of 100 px with
        // 2 px dividers give 304, or 306 with addBottomDivider; an empty adapter gives 0 either
        // way.
        int dividers = addBottomDivider ? count : Math.max(count - 1, 0);
        height += listView.getDividerHeight() * dividers;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list must already have layout params, for example by being inflated or added to a
        // parent; setting them again makes the new height take effect in the next layout.
        params.height = height;
        listView.setLayoutParams(params);
    }

    /**
     * True while a navigation bar takes part of the screen: the usable display is smaller than
     * the real one.
     */
    public static boolean isMixBarShow(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // getSize leaves out system decorations such as the navigation bar, and getRealSize does
        // not, so a shortfall on either axis counts.
        return real.x > usable.x || real.y > usable.y;
    }

    /**
     * Adds "userId@" to the authority of a content uri that has no user yet.
     */
    public static Uri maybeAddUserId(Uri uri, int userId) {
        return ContentProvider.maybeAddUserId(uri, userId);
    }

    /**
     * Builds the intent a stored uri names: "intent:" uris and uris with an "#Intent;...;end"
     * part are parsed as intents, any other uri becomes a VIEW of it. Starts in a new task.
     */
    public static Intent createIntentByUri(Context context, String uri, boolean isXspace)
            throws URISyntaxException {
        // A malformed uri throws URISyntaxException to the caller, and a null uri throws
        // NullPointerException at startsWith.
        Intent intent = Intent.parseUri(uri, uri.startsWith("intent:") ? Intent.URI_INTENT_SCHEME : 0);
        // NEW_TASK lets the start succeed from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void startActivityByUri(Context context, String uri) {
        startActivityByUri(context, uri, 0);
    }

    public static void startActivityByUriClearTask(Context context, String uri) {
        // CLEAR_TASK acts only together with the NEW_TASK that createIntentByUri adds: the
        // target's task is emptied before the activity starts.
        startActivityByUri(context, uri, Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void startActivityByUriClearTop(Context context, String uri) {
        // CLEAR_TOP finishes the activities above an existing instance of the target in its task.
        startActivityByUri(context, uri, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Every start by uri passes through here, so parse failures and start failures alike are
     * logged, never thrown.
     */
    private static void startActivityByUri(Context context, String uri, int flags) {
        try {
            Intent intent = createIntentByUri(context, uri, false);
            intent.addFlags(flags);
            context.startActivity(intent);
        } catch (Exception e) {
            PALog.e(TAG, "startActivityByUri " + uri, e);
        }
    }

    public static void startActivityByAction(Context context, String action) {
        startActivity(context, new Intent(action));
    }

    /**
     * Starts the app's launcher activity; nothing happens for an app without one.
     */
    public static void startAppByPackageName(Context context, String packageName) {
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(context, intent);
        }
    }

    public static void startAppByPackageNameAndClassName(Context context, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The explicit component alone selects the target, so no category is set; a missing class
        // fails inside startActivity and is logged.
        intent.setClassName(packageName, className);
        startActivity(context, intent);
    }

    /**
     * Starts in a new task; a missing activity or a refused start is only logged.
     */
    private static void startActivity(Context context, Intent intent) {
        // The flag is added to the caller's own intent object, so an intent that is reused keeps
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PALog.e(TAG, "startActivity " + intent, e);
        }
    }
}
