/*
 * Moves the default time zone to where it is 22 o'clock, sets weather with a next-day line and an
 * alarm for tomorrow at 7:05, then waits for the greeting card to show its alarm text. The weather
 * and alarm answer separately, so the check waits for the last piece. It checks the texts, that
 * the schedule item is hidden, and what a tap on the alarm item opens.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.AlarmClock;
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

/** C15: the late evening greeting: today's and tomorrow's weather, and tomorrow's alarm with the time left. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DailyGreetingEveningTest {
    @Test
    public void eveningGreetingShowsTomorrowsWeatherAndAlarm() {
        // From 21:00 the alarm line also tells the time left: the test runs where it is 22 o'clock.
        int offset = Math.floorMod(22 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // The zone is set before the Calendar below is made, so the alarm's 7:05 is local to that
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        Context context = Cards.giveConsent();
        Calendar alarm = Calendar.getInstance();
        // Tomorrow at 7:05, with seconds and milliseconds left as they are now. From 22 o'clock
        // that is about 9 hours ahead.
        alarm.add(Calendar.DAY_OF_MONTH, 1);
        alarm.set(Calendar.HOUR_OF_DAY, 7);
        alarm.set(Calendar.MINUTE, 5);
        // The air quality is null, so the weather line is only the text given.
        AssistantApp.setWeather("Clear 12°C", null, "Tomorrow: rain");
        AssistantApp.setAlarm(alarm.getTimeInMillis());

        Launcher launcher = Launcher.start();
        // An answer that comes back before the first round is shown has no card to reach yet;
        // the next visit serves what has come back.
        Launcher.enterScreen(launcher);
        ListView list = launcher.findViewById(R.id.assist_content_view);
        // Weather, events and the alarm answer apart, and each answer pushes the card again.
        Await.until(() -> {
            View shown = Cards.laidOutCard(list, DailyGreetingCardView.class);
            return shown != null && !Cards.text(shown, R.id.greeting_alarm_desc).isEmpty();
        });
        View card = Cards.laidOutCard(list, DailyGreetingCardView.class);
        assertEquals("Good evening", Cards.text(card, R.id.greeting_weather_title));
        assertEquals("Clear 12°C", Cards.text(card, R.id.greeting_weather_desc));
        assertEquals("Tomorrow: rain", Cards.text(card, R.id.greeting_weather_next_desc));
        String alarmText = Cards.text(card, R.id.greeting_alarm_desc);
        // The pattern needs whole hours and allows the minutes part to be missing. The real text
        // is passed as the failure message.
        assertTrue(alarmText, alarmText.matches("Alarm set for 7:05, rings in \\d+ h (\\d+ min)?"));
        // No events were added, so the schedule item is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.greeting_schedule_item).getVisibility());

        card.findViewById(R.id.greeting_alarm_item).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
