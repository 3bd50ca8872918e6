package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.personalassistant.AssistantApp;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** C6: with the commute card on, its destination is the ride's; a tap opens the taxi app there. */
@RunWith(RobolectricTestRunner.class)
public class TaxiUberCardViewTest {
    @Test
    public void showsRideToWorkAndOpensTaxiApp() {
        // A time zone in which it is now 08:xx, inside the morning window.
        int offset = Math.floorMod(8 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        // %+03d writes the sign and two digits, so +5 becomes GMT+05:00 and −7 becomes GMT-07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Application app = Cards.giveConsent();
        Cards.installLaunchableApp(app, "com.ubercab");
        Cards.installLaunchableApp(app, "com.autonavi.minimap");
        long now = System.currentTimeMillis();
        // The map app is recorded as last used a minute before now, inside a stats window that
        // began an hour earlier.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.autonavi.minimap").setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 60000).build());
        AssistantApp.setLocation(39.90, 116.40, "Home street 1", "Beijing");
        AssistantApp.setAddress("getOfficeAddress", 39.99, 116.48, "Office tower", "Beijing");
        // Two stretches of equal length, with statuses 1 and 3; the stub splits any route this
        // way.
        AssistantApp.setTraffic(1, 3);

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        // The commute card hands its destination on; the ride is served on the next visit.
        Await.until(() -> Cards.boundCard(list, MapCardView.class) != null);
        Launcher.settle();
        Launcher.enterScreen(launcher);
        Await.until(() -> Cards.boundCard(list, TaxiUberCardView.class) != null);
        TaxiUberCardView card = Cards.boundCard(list, TaxiUberCardView.class);
        assertEquals("Current location", Cards.text(card, R.id.local));
        assertEquals("Office tower", Cards.text(card, R.id.target));

        card.findViewById(R.id.book).performClick();
        // The dropoff carries the office values set above: 39.99 and 116.48, and "Office tower"
        // with its space encoded as %20. The pickup stays my_location.
        assertEquals("uber://?action=setPickup&pickup=my_location&dropoff[latitude]=39.99&dropoff[longitude]=116.48"
                        + "&dropoff[formatted_address]=Office%20tower&product_id=a1111c8c-c720-46c3-8534-2fcdd730040d"
                        + "&link_text=View%20team%20roster&partner_deeplink=partner%3A%2F%2Fteam%2F9383",
                shadowOf(app).getNextStartedActivity().getData().toString());
    }
}
