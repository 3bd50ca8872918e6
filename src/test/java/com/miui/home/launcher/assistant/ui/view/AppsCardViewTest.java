/*
 * Checks the recent-apps card under Robolectric. It installs four launchable apps, two of them
 * flagged as system apps, and records usage for one non-system app. It then starts the launcher
 * and reads the app slots of the bound AppsCardView. Next it clicks a slot and checks which
 * activity starts. Last, it runs a second apps query through the content provider and checks that
 * the list still holds the same row object. All packages and usage data are set up before
 * Launcher.start(), because the card is read right after start with no wait.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.modules.searchableitems.AppsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** C2: recently used apps and the white-listed system apps, newest first; a tap launches the app. */
@RunWith(RobolectricTestRunner.class)
public class AppsCardViewTest {
    @Test
    public void showsRecentAppsAndLaunchesOne() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The last argument is the application-info flags: 0 gives a normal app, while FLAG_SYSTEM
        // marks Camera and Settings as system apps.
        Cards.installLaunchableApp(app, "com.example.notes", "Notes", 0);
        Cards.installLaunchableApp(app, "com.example.unused", "Unused", 0);
        Cards.installLaunchableApp(app, "com.android.camera", "Camera", ApplicationInfo.FLAG_SYSTEM);
        Cards.installLaunchableApp(app, "com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        // Only Notes gets a usage entry, last used a minute ago inside a one-hour window, so
        // Unused has no usage and must be left out.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.notes").setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 60000).build());

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        ViewGroup slots = Cards.boundCard(list, AppsCardView.class).findViewById(R.id.apps_list);
        // Used apps first, then white-listed system apps; unused and other system apps are left out.
        assertEquals("Notes", name(slots.getChildAt(0)));
        assertEquals("Camera", name(slots.getChildAt(1)));
        // Only two apps qualify, Notes by use and Camera as a white-listed system app. The third
        // slot still exists but its text view is empty, and Settings is not shown although it is a
        // system app.
        assertEquals("", name(slots.getChildAt(2)));

        // Slot 1 is Camera, so the click must start the camera package's Main activity.
        slots.getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.camera", "com.android.camera.Main"), started.getComponent());

        // A later refresh that finds the same apps leaves the card as it is.
        SuggestionCursor shown = Cards.row(list, "apps");
        // Clears the item's stored query time before the provider query below, so that query
        // counts as a later refresh.
        AppsItem.getInstance(app).resetQueryTime();
        // Only the query's side effect matters here, so the returned cursor is closed at once.
        app.getContentResolver().query(Uri.parse("content://miui_personalassistant/apps_query"),
                null, null, new String[]{"apps", "apps"}, null).close();
        // Lets the work posted by the refresh finish before the row is compared.
        Launcher.settle();
        // assertSame compares object identity, so it fails if the refresh replaced the row with an
        // equal but new SuggestionCursor.
        assertSame(shown, Cards.row(list, "apps"));
    }

    /**
     * Returns the text of the first direct TextView child of a slot, or null if the slot has none.
     * The casts assume the slot is a ViewGroup.
     */
    private static String name(View slot) {
        for (int i = 0; i < ((ViewGroup) slot).getChildCount(); i++) {
            if (((ViewGroup) slot).getChildAt(i) instanceof TextView) {
                return ((TextView) ((ViewGroup) slot).getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
