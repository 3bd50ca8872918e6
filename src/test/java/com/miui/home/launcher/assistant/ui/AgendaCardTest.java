/*
 * Adds a calendar event for today through AssistantApp, starts the launcher and finds the laid-out
 * agenda card on a tall screen, so the card falls inside the visible list. It checks the row's
 * text and the intent a tap starts. It then adds a second event and sends the calendar's change
 * broadcast to see the card reload with both events.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.AgendaCardView;
import com.miui.personalassistant.AssistantApp;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C16: today's calendar events, kept current when the calendar changes; a tap opens the event. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AgendaCardTest {
    @Test
    public void agendaListsTodaysEventsAndOpensOne() {
        Context context = Cards.giveConsent();
        // Event 42 runs from 10:00 to 11:30 today in the default zone, is not all day, and has an
        // address.
        AssistantApp.addEvent(42, "Dentist", today(10, 0), today(11, 30), false, "Main St 5");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        ListView events = Cards.awaitLaidOutCard(list, AgendaCardView.class).findViewById(R.id.normal_listview);
        assertEquals(1, events.getChildCount());
        View row = events.getChildAt(0);
        assertEquals("Dentist", Cards.text(row, R.id.title));
        // The row shows the start and end times joined by a dash.
        assertEquals("10:00 - 11:30", Cards.text(row, R.id.time));
        assertEquals("Main St 5", Cards.text(row, R.id.address));

        // The tap opens that event in the calendar app, passing the event's start as beginTime.
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("content://com.android.calendar/events/42"), open.getData());
        assertEquals("com.android.calendar", open.getPackage());
        assertEquals(today(10, 0), open.getLongExtra("beginTime", 0));

        // A new event in the calendar: the calendar provider tells of the change, the card follows.
        AssistantApp.addEvent(43, "Lunch", today(12, 0), today(13, 0), false, "");
        // The broadcast carries the calendar's content URI. settle lets the card reload, and the
        // card is looked up again because its child views may have been rebuilt.
        context.sendBroadcast(new Intent("android.intent.action.PROVIDER_CHANGED", Uri.parse("content://com.android.calendar")));
        Launcher.settle();
        events = Cards.awaitLaidOutCard(list, AgendaCardView.class).findViewById(R.id.normal_listview);
        assertEquals(2, events.getChildCount());
        // The new event is the second row.
        assertEquals("Lunch", Cards.text(events.getChildAt(1), R.id.title));
    }

    /**
     * Returns today's date at the given hour and minute, with seconds and milliseconds zeroed, in
     * the default time zone. This way the value passed to addEvent equals the beginTime the tap
     * sends back.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
