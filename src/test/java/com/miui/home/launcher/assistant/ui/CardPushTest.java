package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S9: data that arrives after the query round replaces that one card in the list. */
@RunWith(RobolectricTestRunner.class)
public class CardPushTest {
    @Test
    public void pushedAlertsReplaceTheEmptyCard() {
        Application app = Cards.giveConsent();
        long now = System.currentTimeMillis();
        AssistantApp.addUnusualWeather("101010100", "Beijing", "11", "2", "Rainstorm", "Heavy rain tonight", "", now);
        AssistantApp.addUnusualWeather("101010100", "Beijing", "12", "3", "Gale", "Strong wind", "", now);
        // The alerts reach the weather item only after it answered the query with nothing.
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        Await.until(() -> Cards.row(list, "unusual_weather") != null);

        SuggestionCursor alerts = Cards.row(list, "unusual_weather");
        assertEquals(2, alerts.getCount());
        assertEquals("Gale", alerts.getExtras().getExtra("title"));
        assertEquals(1, Cards.row(list, "apps").getCount());
    }
}
