/*
 * Checks the route card under Robolectric. It first picks a default time zone in which the current
 * hour is 8. It then gives consent, installs the map package with recent usage, and sets the
 * location, office address and traffic answers through AssistantApp. After that it waits for the
 * card, checks its text, its traffic extras and its thread use, and clicks the button to check the
 * map intent.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.personalassistant.AssistantApp;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** C5: in the morning, the route to work from the location channel with its traffic; a tap opens the map. */
@RunWith(RobolectricTestRunner.class)
public class MapCardViewTest {
    private static final String AMAP = "com.autonavi.minimap";

    @Test
    public void showsRouteToWorkAndOpensMap() {
        // A time zone in which it is now 08:xx, inside the morning window.
        int offset = Math.floorMod(8 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        // %+03d always prints a sign and two digits, such as +05 or -11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Application app = Cards.giveConsent();
        PackageInfo amap = new PackageInfo();
        amap.packageName = AMAP;
        shadowOf(app.getPackageManager()).installPackage(amap);
        long now = System.currentTimeMillis();
        // Recent usage of the map package, one minute old inside a one-hour window.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(AMAP).setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 60000).build());
        AssistantApp.setLocation(39.90, 116.40, "Home street 1", "Beijing");
        AssistantApp.setAddress("getOfficeAddress", 39.99, 116.48, "Office tower", "Beijing");
        // Four traffic stretches with statuses 1, 1, 3 and 2. The two leading 1s are expected to
        // merge into one.
        AssistantApp.setTraffic(1, 1, 3, 2);

        // Counted before start, so that only threads created by this launcher are compared.
        long workersBefore = mapWorkers();
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        // The card comes later, pushed once the address, location and route answers are in.
        Await.until(() -> Cards.boundCard(list, MapCardView.class) != null);
        // Every step of the lookup runs on the one worker thread.
        assertTrue(mapWorkers() <= workersBefore + 1);
        View card = Cards.boundCard(list, MapCardView.class);
        assertEquals("To work about 36 min", Cards.text(card, R.id.map_title));
        assertEquals("12.1 km to Office tower", Cards.text(card, R.id.map_des));
        // Traffic as (length, status) pairs, the two smooth stretches merged into one.
        ArrayList<String> traffic = Cards.row(list, "map").getExtras()
                .getExtraBundle().getStringArrayList("trafficRemind");
        // The list alternates length and status, so the statuses sit at the odd indexes. Three
        // pairs make six entries after the merge.
        List<String> statuses = Arrays.asList(traffic.get(1), traffic.get(3), traffic.get(5));
        assertEquals(Arrays.asList("1", "3", "2"), statuses);
        assertEquals(6, traffic.size());

        card.findViewById(R.id.map_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AMAP, started.getPackage());
        // The source coordinates come from the location and the destination from the office
        // address. 39.90 is printed as 39.9 because a double drops the trailing zero.
        assertEquals("androidamap://route?sourceApplication=miuiMinusOneScreen&slat=39.9&slon=116.4&sname=Home street 1"
                + "&dlat=39.99&dlon=116.48&dname=Office tower&dev=0&m=0&t=2", started.getData().toString());
    }

    /**
     * Counts the live threads named MapItem.
     */
    private static long mapWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("MapItem")).count();
    }
}
