/*
 * Checks the search box on a window whose size is fixed by the qualifiers. A tap near the left
 * edge must start global search in the search app exactly once, with the source in its app data,
 * and be tracked once. Taps on the right end, the scanner icon, depend on what is installed. With
 * neither scanner installed they ask for a download, with only the pad scanner they open it, and
 * with the phone scanner installed they open that one with its own extras.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.AnalysisConfig;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * S4: on a 1080x2340 window, a tap through it on the search box opens global search once; its
 * scanner icon opens a scanner app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SearchBoxTest {
    /**
     * Component the global search intent must name explicitly.
     */
    private static final ComponentName GLOBAL_SEARCH =
            new ComponentName("com.android.quicksearchbox", "com.android.quicksearchbox.SearchActivity");

    /**
     * Counts recorded search click events, so a doubled event shows up as 2.
     */
    private static long searchClicks() {
        return AssistantApp.calls().stream()
                .filter(call -> AnalysisConfig.TRACK_ONCLICK_SEARCH_EVENT.equals(call.method)).count();
    }

    @Test
    public void searchAndScanner() {
        Application app = Cards.giveConsent();
        Launcher launcher = Launcher.start();
        View root = launcher.getWindow().getDecorView();
        // 780dp at xxhdpi (3×) is 2340 px, and 360dp is 1080 px, which confirms the qualifiers
        // took effect.
        assertEquals(2340, root.getHeight());
        TextView box = launcher.findViewById(R.id.action_search_text);
        // Clears activities started during launch, so the next read returns only what the tap
        // started.
        shadowOf(app).clearNextStartedActivities();

        // x = 10 is inside the text area at the left, well away from the icon at the right end.
        Cards.tap(box, 10, box.getHeight() / 2f);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
        assertEquals(GLOBAL_SEARCH, search.getComponent());
        assertEquals("minus_one_screen", search.getBundleExtra(SearchManager.APP_DATA).getString("source"));
        // A second started activity would mean the tap opened search twice.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The event is recorded asynchronously; waiting for at least one and then asserting
        // exactly one catches duplicates.
        Await.until(() -> searchClicks() >= 1);
        assertEquals(1, searchClicks());

        // The last pixel column of the box, where the scanner icon sits.
        float icon = box.getWidth() - 1;
        Cards.tap(box, icon, box.getHeight() / 2f);
        // Neither scanner package is installed, so the tap asks for a download of the scanner
        // package.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("miui.intent.action.SHOW_DOWNLOAD_DIALOG", install.getAction());
        assertEquals("com.xiaomi.scanner", install.getStringExtra("packageName"));

        // Only the pad scanner is installed, so it opens, tagged SearchPad.
        Cards.installLaunchableApp(app, "com.miui.barcodescanner");
        Cards.tap(box, icon, box.getHeight() / 2f);
        Intent pad = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.barcodescanner", pad.getComponent().getPackageName());
        assertEquals("PersonalAssistant_SearchPad", pad.getStringExtra("miref"));

        // With both installed, the phone scanner is chosen over the pad scanner and also receives
        // the calling package.
        Cards.installLaunchableApp(app, "com.xiaomi.scanner");
        Cards.tap(box, icon, box.getHeight() / 2f);
        Intent phone = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xiaomi.scanner", phone.getComponent().getPackageName());
        assertEquals("PersonalAssistant_SearchPhone", phone.getStringExtra("miref"));
        assertEquals(app.getPackageName(), phone.getStringExtra("fromApp"));
    }
}
