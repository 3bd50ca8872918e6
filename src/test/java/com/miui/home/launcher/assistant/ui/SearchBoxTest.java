package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ISearchManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/** S4: a tap on the search box opens global search; its scanner icon opens a scanner app. */
@RunWith(RobolectricTestRunner.class)
public class SearchBoxTest {
    private static final ComponentName GLOBAL_SEARCH =
            new ComponentName("com.android.quicksearchbox", "com.android.quicksearchbox.SearchActivity");

    private static void tap(TextView box, float x) {
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    @Test
    public void searchAndScanner() {
        // The system's search service names the global search activity.
        ShadowServiceManager.addBinderService(Context.SEARCH_SERVICE, ISearchManager.class,
                new ISearchManager.Default() {
                    @Override
                    public ComponentName getGlobalSearchActivity() {
                        return GLOBAL_SEARCH;
                    }
                });
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = Launcher.start();
        View root = launcher.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        TextView box = launcher.findViewById(R.id.action_search_text);
        shadowOf(app).clearNextStartedActivities();

        tap(box, 10);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
        assertEquals(GLOBAL_SEARCH, search.getComponent());
        assertEquals("minus_one_screen", search.getBundleExtra(SearchManager.APP_DATA).getString("source"));

        float icon = box.getWidth() - 1;
        tap(box, icon);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("miui.intent.action.SHOW_DOWNLOAD_DIALOG", install.getAction());
        assertEquals("com.xiaomi.scanner", install.getStringExtra("packageName"));

        Cards.installLaunchableApp(app, "com.miui.barcodescanner");
        tap(box, icon);
        Intent pad = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.barcodescanner", pad.getComponent().getPackageName());
        assertEquals("PersonalAssistant_SearchPad", pad.getStringExtra("miref"));

        Cards.installLaunchableApp(app, "com.xiaomi.scanner");
        tap(box, icon);
        Intent phone = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xiaomi.scanner", phone.getComponent().getPackageName());
        assertEquals("PersonalAssistant_SearchPhone", phone.getStringExtra("miref"));
        assertEquals(app.getPackageName(), phone.getStringExtra("fromApp"));
    }
}
