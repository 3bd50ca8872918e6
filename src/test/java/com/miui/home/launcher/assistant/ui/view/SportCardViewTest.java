package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RuntimeEnvironment;

/** C10: today's steps and calories show on the steps card, and a tap opens the fitness app. */
@RunWith(RobolectricTestRunner.class)
public class SportCardViewTest {
    @Test
    public void todaysStepsShowAndOpenTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo fitness = new PackageInfo();
        fitness.packageName = "com.xiaomi.hm.health";
        shadowOf(app.getPackageManager()).installPackage(fitness);
        Cards.giveConsent();
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        long now = System.currentTimeMillis();
        String today = new JSONObject().put("title", "8042").put("contentDescription", "5.6 km").put("cal", "312").toString();
        AssistantApp.writeCard(launcher, "com.xiaomi.hm.health", "today", "0", now,
                new JSONObject().put("expirationTime", String.valueOf(now + 3600000)).put("unit", "steps")
                        .put("uri", "hmhealth://steps/today").put("extrasJson", today).toString());
        Launcher.enterScreen(launcher);
        Await.until(() -> Cards.boundCard(list, SportCardView.class) != null);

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
