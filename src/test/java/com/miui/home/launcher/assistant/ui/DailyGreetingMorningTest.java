/*
 * Moves the default time zone to where it is 7 o'clock, then adds weather with an air quality
 * value, a one-hour event, today's birthday, and a morning news card written as the assistant app.
 * It waits for the greeting card's schedule line, then checks every line, the hidden alarm item,
 * and the web intent a tap on the news item starts.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.DailyGreetingCardView;
import com.miui.personalassistant.AssistantApp;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C15: the morning greeting: weather with air quality, today's events, birthdays and the morning news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DailyGreetingMorningTest {
    @Test
    public void morningGreetingShowsWeatherEventsBirthdaysAndNews() {
        // The greeting is served from 6:00 to 9:59: the test runs in a zone where it is 7 o'clock.
        int offset = Math.floorMod(7 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        Context context = Cards.giveConsent();
        // The current time is read after the zone change, and the event runs for one hour from
        // now.
        long now = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        AssistantApp.setWeather("Sunny 20°C", "45", "Rain");
        AssistantApp.addEvent(1, "Standup", now, now + 3600000, false, "Room 1");
        // The +1 turns Calendar's zero-based month into 1 to 12, and today is read in the new
        // zone.
        AssistantApp.addBirthday("Ann", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // Writing the news card needs an accepted caller, here the assistant app's own package.
        Launcher.callProviderAs(context, AssistantApp.PACKAGE);
        // The JSON turns the morning news item on and gives its text, link title and URL.
        AssistantApp.writeCard(context, "daily_greeting", "news", null, now, "{\"itemMorningSwitch\":true,"
                + "\"itemMorningText\":\"Five things to know\",\"itemMorningUrlTitle\":\"Morning news\",\"itemUrl\":\"http://news.example/daily\"}");

        Launcher launcher = Launcher.start();
        // An answer that comes back before the first round is shown has no card to reach yet;
        // the next visit serves what has come back.
        Launcher.enterScreen(launcher);
        ListView list = launcher.findViewById(R.id.assist_content_view);
        // Weather, events and the alarm answer apart, and each answer pushes the card again.
        Await.until(() -> {
            View shown = Cards.laidOutCard(list, DailyGreetingCardView.class);
            return shown != null && !Cards.text(shown, R.id.greeting_schedule_desc).isEmpty();
        });
        View card = Cards.laidOutCard(list, DailyGreetingCardView.class);
        assertEquals("Good morning", Cards.text(card, R.id.greeting_weather_title));
        // With air quality "45" given, the weather line gains an AQI sentence. The evening
        // greeting, given null, shows the weather text alone.
        assertEquals("Sunny 20°C, air: AQI 45, good. Enjoy the fresh air", Cards.text(card, R.id.greeting_weather_desc));
        // The single event added above gives the count of 1.
        assertEquals("You have 1 events today", Cards.text(card, R.id.greeting_schedule_desc));
        assertEquals("Birthday today: Ann", Cards.text(card, R.id.greeting_birth_desc));
        assertEquals("Five things to know", Cards.text(card, R.id.greeting_news_desc));
        // No alarm was set, so the alarm item is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.greeting_alarm_item).getVisibility());

        card.findViewById(R.id.greeting_news_item).performClick();
        Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.miui.yellowpage.activity.GREETING_WEB", news.getAction());
        // The stored itemUrl is opened with imei and type=morning query parameters appended.
        assertEquals("http://news.example/daily?imei=&type=morning", news.getStringExtra("url"));
    }
}
