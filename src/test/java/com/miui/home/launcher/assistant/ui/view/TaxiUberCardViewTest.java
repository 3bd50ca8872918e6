package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.personalassistant.AssistantApp;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C6: with the commute card off, a ride to work away from here; a tap opens the taxi app there. */
@RunWith(RobolectricTestRunner.class)
public class TaxiUberCardViewTest {
    @Test
    public void showsRideToWorkAndOpensTaxiApp() {
        // A time zone in which it is now 08:xx, inside the morning window.
        int offset = Math.floorMod(8 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Application app = Cards.giveConsent();
        CardStatusUtil.setCardStatus(app, "key_commute", false);
        PackageInfo uber = new PackageInfo();
        uber.packageName = "com.ubercab";
        shadowOf(app.getPackageManager()).installPackage(uber);
        AssistantApp.setLocation(39.90, 116.40, "Home street 1", "Beijing");
        AssistantApp.setAddress("getOfficeAddress", 39.99, 116.48, "Office tower", "Beijing");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        // The card comes later, pushed once the address and location answers are in.
        View[] card = {null};
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                card[0] = row instanceof TaxiUberCardView ? row : card[0];
            }
            return card[0] != null;
        });
        assertEquals("Current location", Cards.text(card[0], R.id.local));
        assertEquals("Office tower", Cards.text(card[0], R.id.target));

        card[0].findViewById(R.id.book).performClick();
        assertEquals("uber://?action=setPickup&pickup=my_location&dropoff[latitude]=39.99&dropoff[longitude]=116.48"
                        + "&dropoff[formatted_address]=Office%20tower&product_id=a1111c8c-c720-46c3-8534-2fcdd730040d"
                        + "&link_text=View%20team%20roster&partner_deeplink=partner%3A%2F%2Fteam%2F9383",
                shadowOf(app).getNextStartedActivity().getData().toString());
    }
}
