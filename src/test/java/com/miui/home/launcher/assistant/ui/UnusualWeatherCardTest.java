/*
 * Sets Beijing as the current city and adds three weather alerts: two for Beijing at different
 * times and one for Shanghai. It waits for the alert card. The card must list only Beijing's
 * alerts, newest first, and hide every spare slot. The apps row must stay a single row. A tap on
 * the first alert must open the weather app's alert URI for Beijing's city id.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.UnusualWeatherCardView;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C18, S9: weather alerts for the current city, pushed into their card, the latest first; a tap opens the alert in the weather app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class UnusualWeatherCardTest {
    @Test
    public void alertsShowAndOpenInTheWeatherApp() {
        Context context = Cards.giveConsent();
        long now = System.currentTimeMillis();
        // The city name "Beijing" matches the name given with the first and third alerts.
        AssistantApp.setLocation(39.9, 116.4, "Main St 5", "Beijing");
        // The fifth and sixth arguments are the title and detail the card shows. This gale alert
        // is one minute older than the rain alert.
        AssistantApp.addUnusualWeather("101010100", "Beijing", "gale", "blue", "Gale warning", "Winds up to 80 km/h", "", now - 60000);
        // Same time as the rain alert but for another city, so it must not reach the card.
        AssistantApp.addUnusualWeather("101020100", "Shanghai", "fog", "yellow", "Fog warning", "Thick fog", "", now);
        AssistantApp.addUnusualWeather("101010100", "Beijing", "rain", "blue", "Rainstorm warning", "Heavy rain tonight", "", now);

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        // The alerts arrive after the first round of cards, so the card is awaited rather than
        // read at once.
        View card = Cards.awaitLaidOutCard(list, UnusualWeatherCardView.class);
        ViewGroup alerts = card.findViewById(R.id.wrapper);
        // Rain (time now) precedes gale (now − 60000): the newest alert comes first.
        assertEquals("Rainstorm warning", Cards.text(alerts.getChildAt(0), R.id.un_weather_title));
        assertEquals("Heavy rain tonight", Cards.text(alerts.getChildAt(0), R.id.un_weather_detail));
        assertEquals("Gale warning", Cards.text(alerts.getChildAt(1), R.id.un_weather_title));
        // Slots after the two Beijing alerts are hidden, so the Shanghai alert is not shown
        // anywhere.
        for (int i = 2; i < alerts.getChildCount(); i++) {
            assertEquals(View.GONE, alerts.getChildAt(i).getVisibility());
        }
        // The alerts come after the first round (S9) and replace their own card only.
        assertEquals(1, Cards.row(list, "apps").getCount());

        alerts.getChildAt(0).findViewById(R.id.un_weather).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The URI carries the city id given with the tapped alert.
        assertEquals(Uri.parse("weather://details/alert?cityId=101010100"), open.getData());
    }
}
