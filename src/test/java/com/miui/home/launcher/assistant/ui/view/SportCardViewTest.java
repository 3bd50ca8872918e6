/*
 * Robolectric test that installs the fitness package, writes its steps record through the
 * AssistantApp stub, and checks the SportCardView first without a link and then with one. Both
 * writes use the same package and the unique_id "today", so the second write updates the first row
 * instead of adding one. Await waits until the list's row carries the new uri before the bound
 * card is read. The test then checks that the item is shown and the empty view hidden, that the
 * four values come from the record, and that a click starts ACTION_VIEW on that uri.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.personalassistant.AssistantApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** C10: today's steps and calories show on the steps card, and a tap opens the fitness app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SportCardViewTest {
    @Test
    public void todaysStepsShowAndOpenTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo fitness = new PackageInfo();
        fitness.packageName = "com.xiaomi.hm.health";
        // Only a PackageInfo is registered, with no activity. That is enough here because
        // Robolectric records started intents without resolving them unless checkActivities is
        // turned on.
        shadowOf(app.getPackageManager()).installPackage(fitness);
        Cards.giveConsent();
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        long now = System.currentTimeMillis();
        // The values shown sit in a JSON string nested as extrasJson: title becomes the step
        // count, contentDescription the distance and cal the energy, as the checks below confirm.
        String today = new JSONObject().put("title", "8042").put("contentDescription", "5.6 km").put("cal", "312").toString();
        // expirationTime is a string set one hour (3,600,000 ms) after now.
        JSONObject record = new JSONObject().put("expirationTime", String.valueOf(now + 3600000)).put("unit", "steps")
                .put("extrasJson", today);
        // A record with no link: a tap on the new card opens nothing.
        AssistantApp.writeCard(launcher, "com.xiaomi.hm.health", "today", "0", now, record.toString());
        Launcher.enterScreen(launcher);
        View unlinked = Cards.awaitLaidOutCard(list, SportCardView.class).findViewById(R.id.sport_item);
        Cards.tap(unlinked, unlinked.getWidth() / 2f, unlinked.getHeight() / 2f);
        assertNull(shadowOf(app).getNextStartedActivity());

        AssistantApp.writeCard(launcher, "com.xiaomi.hm.health", "today", "0", now,
                record.put("uri", "hmhealth://steps/today").toString());
        Launcher.enterScreen(launcher);
        // Polled because the list can still hold the unlinked row from the first visit.
        Await.until(() -> "hmhealth://steps/today".equals(Cards.row(list, "sport").getExtras().getExtra("uri")));

        SportCardView card = Cards.boundCard(list, SportCardView.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.sport_item).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.empty_show).getVisibility());
        assertEquals("8042", Cards.text(card, R.id.stepsnum));
        assertEquals("steps", Cards.text(card, R.id.unit));
        assertEquals("5.6 km", Cards.text(card, R.id.distance));
        assertEquals("312", Cards.text(card, R.id.energy));

        card.findViewById(R.id.sport_item).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("hmhealth://steps/today", started.getDataString());
    }
}
