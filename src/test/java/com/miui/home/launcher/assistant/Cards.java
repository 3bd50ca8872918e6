/*
 * Test fixtures for the assistant screen. giveConsent and installLaunchableApp set up the
 * application and its shadow package manager; row, boundCard, laidOutCard and awaitLaidOutCard
 * find cards in the screen's ListView; tap and text act on them and read them. Lookups go either
 * through the list's adapter or through its laid-out children, and waiting goes through
 * Launcher.settle.
 */
package com.miui.home.launcher.assistant;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.util.CardStatusUtil;

import org.robolectric.RuntimeEnvironment;

/** What the tests look up on the assistant screen's card list, and the state they start it in. */
public final class Cards {
    private Cards() {
    }

    /** Turns the consent card off, so that every card is served, and returns the application. */
    public static Application giveConsent() {
        Application app = RuntimeEnvironment.getApplication();
        // The status is stored through CardStatusUtil, the same store that Util.getCTACardStatus
        // reads for this key.
        CardStatusUtil.setCardStatus(app, "key_cta", false);
        return app;
    }

    /** An installed app whose launcher activity pkg.Main the package manager resolves. */
    public static void installLaunchableApp(Application app, String pkg) {
        installLaunchableApp(app, pkg, null, 0);
    }

    /** The same with the app's label (null reads as its package name) and ApplicationInfo flags. */
    public static void installLaunchableApp(Application app, String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // loadLabel returns nonLocalizedLabel first when it is set, so a given label needs no
        // string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        // After this, getPackageInfo and getApplicationInfo find pkg; ApplicationInfo.enabled
        // keeps its default of true, so Util.checkPackage also returns true.
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launch entry is registered for a MAIN intent with CATEGORY_LAUNCHER, restricted to
        // pkg.
        resolveActivity(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg),
                pkg, pkg + ".Main");
    }

    /** The activity pkg/name that the package manager resolves for the intent. */
    public static void resolveActivity(Application app, Intent intent, String pkg, String name) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = name;
        // The ResolveInfo carries only the package and class names, with no icon or label.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    /** The list's row of the card source of that name, or null. */
    public static SuggestionCursor row(ListView list, String source) {
        ListAdapter adapter = list.getAdapter();
        // Every adapter item is scanned, not just the laid-out rows, and the source name must
        // match exactly; the first match wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SuggestionCursor
                    && source.equals(((SuggestionCursor) item).getSuggestionSource().getName())) {
                return (SuggestionCursor) item;
            }
        }
        return null;
    }

    /** The first card of the type as the list's adapter makes and binds it (not laid out), or null. */
    public static <T extends View> T boundCard(ListView list, Class<T> type) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows before the match are built too, and then dropped.
            View row = adapter.getView(i, null, list);
            if (type.isInstance(row)) {
                return type.cast(row);
            }
        }
        return null;
    }

    /** The first card of the type among the list's laid-out rows, or null. */
    public static <T extends View> T laidOutCard(ListView list, Class<T> type) {
        // Only rows the ListView currently holds as children count, so a card scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                return type.cast(list.getChildAt(i));
            }
        }
        return null;
    }

    /** The laid-out card of the type, the main looper settled up to five times until it is there. */
    public static <T extends View> T awaitLaidOutCard(ListView list, Class<T> type) {
        T card = null;
        // Each round settles the looper and then looks again; after five rounds without the card,
        // the assert fails the test.
        for (int i = 0; i < 5 && card == null; i++) {
            Launcher.settle();
            card = laidOutCard(list, type);
        }
        assertNotNull(card);
        return card;
    }

    /** A finger's tap at (x, y) in the view: down, a small move and up, through its window's decor view. */
    public static void tap(View view, float x, float y) {
        // getLocationInWindow turns the view-local (x, y) into window coordinates, the frame in
        // which the root view dispatches events.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float wx = at[0] + x;
        float wy = at[1] + y;
        View root = view.getRootView();
        // Event times of 0, 20 and 50 ms and a 1 px move stay under the tap timeout and the touch
        // slop, so views see a click rather than a drag or a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wx, wy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, wx, wy + 1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, wx, wy + 1, 0));
        // Settling afterwards runs what the click posted, since View posts its click handling on
        // ACTION_UP.
        Launcher.settle();
    }

    /** The text of the TextView of that id inside the view. */
    public static String text(View view, int id) {
        // An id that is not a TextView throws ClassCastException, and an id that is absent throws
        // NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
