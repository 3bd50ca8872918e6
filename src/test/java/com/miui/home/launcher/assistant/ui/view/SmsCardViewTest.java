/*
 * Robolectric test that writes three SMS-service card rows through the AssistantApp stub, opens
 * the assistant screen and checks each SmsCardView's text and the intent its button starts. A
 * train row (group 1, timestamp three hours ahead) and a group-buy row and a movie row (group 0,
 * timestamp now) are written before Launcher.enterScreen. Await then polls cards() until all three
 * rows appear. cards() and tapButton work on views the list adapter builds fresh, while the last
 * check taps a card the list has laid out, so that the tap has a real point. Each
 * getNextStartedActivity call takes one intent off the shadow's queue, so the checks must read the
 * intents in the order the clicks start them.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** C11: a train ticket due soon, a group buy and a movie ticket show as SMS cards with their buttons. */
@RunWith(RobolectricTestRunner.class)
public class SmsCardViewTest {
    /**
     * Package under which the rows are written; writeCard also derives part of its encryption key
     * from the last three characters of this value.
     */
    private static final String SMS = "services.sms.SmsService";

    /**
     * Asks the adapter for a new view of every row, with null convertView, and keeps the
     * SmsCardView ones. These views are not the list's own children, so every call builds a
     * separate set.
     */
    private static List<SmsCardView> cards(Launcher launcher) {
        ListView list = launcher.findViewById(R.id.assist_content_view);
        List<SmsCardView> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof SmsCardView) {
                cards.add((SmsCardView) row);
            }
        }
        return cards;
    }

    /** Taps the card's button at index and returns the intent it started. */
    private static Intent tapButton(Application app, View card, int index, String label) {
        // card_actions holds one child per button; checking the label read from its R.id.name
        // proves that index picked the expected button before the click.
        View button = ((ViewGroup) card.findViewById(R.id.card_actions)).getChildAt(index);
        assertEquals(label, Cards.text(button, R.id.name));
        button.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue and gives null when
        // the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ticketGroupBuyAndMovieCardsWithButtons() throws Exception {
        Application app = Cards.giveConsent();
        Launcher launcher = Launcher.start();
        long now = System.currentTimeMillis();
        // 3 × 3,600,000 ms puts departure three hours from now, inside the day-before window the
        // row shows in. The date and time fields are both formatted from this same instant.
        Date departure = new Date(now + 3 * 3600000L);
        // An event row (group 1) keyed by its departure time; it shows from a day before.
        AssistantApp.writeCard(launcher, SMS, String.valueOf(now - 60000), "1", departure.getTime(), new JSONObject()
                .put("card_type", 1).put("field_train_number", "G101").put("sms_phone_number", "12306")
                .put("field_departure_date", new SimpleDateFormat("yyyy-MM-dd").format(departure))
                .put("field_departure_time", new SimpleDateFormat("HH:mm").format(departure))
                .put("field_departure_station", "Beijing South").put("field_arrive_station", "Shanghai").toString());
        // Cards made from a message just received (unique_id = when made).
        AssistantApp.writeCard(launcher, SMS, String.valueOf(now - 1000), "0", now, new JSONObject()
                .put("card_type", 9).put("code_name", "Code").put("code_number1", "1234 5678")
                .put("goods_name", "Hotpot for two").put("validity", "2030-01-01").put("group_phone_number", "10086").toString());
        // Uses unique_id now − 2000 and the same timestamp as the group-buy row; the checks below
        // expect the order train, group buy, movie.
        AssistantApp.writeCard(launcher, SMS, String.valueOf(now - 2000), "0", now, new JSONObject()
                .put("card_type", 10).put("code_name", "Code").put("code_number1", "998877").put("other_name", "Seat")
                .put("other_number", "5-12").put("movie_name", "Dune").put("cinema", "Wanda").toString());
        Launcher.enterScreen(launcher);
        // Rows appear some time after enterScreen, so the count is polled. The list is fetched
        // again afterwards because each cards() call builds new views.
        Await.until(() -> cards(launcher).size() == 3);
        List<SmsCardView> cards = cards(launcher);

        View train = cards.get(0);
        assertEquals("G101", Cards.text(train, R.id.train_number));
        assertEquals("Shanghai", Cards.text(train, R.id.arrive_station));
        // The address button opens a map search with a fixed railway-station query, not the
        // station fields written into the row.
        Intent station = tapButton(app, train, 0, app.getString(R.string.sms_address));
        assertEquals("geo:0,0?q=railway+station", station.getDataString());
        train.findViewById(R.id.card_body).performClick();
        // A click on the card body, outside the buttons, opens an SMS to the row's
        // sms_phone_number.
        assertEquals("smsto:12306", shadowOf(app).getNextStartedActivity().getDataString());

        View group = cards.get(1);
        assertEquals("1234 5678", Cards.text(group, R.id.group_number));
        // The group-buy button dials rather than calls: it sends ACTION_DIAL with the row's
        // group_phone_number as a tel: uri.
        Intent call = tapButton(app, group, 0, app.getString(R.string.sms_button_call_business));
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        View movie = cards.get(2);
        assertEquals("998877", Cards.text(movie, R.id.code_number));
        // The calendar button sends ACTION_INSERT with movie_name as the title and cinema as
        // eventLocation.
        Intent calendar = tapButton(app, movie, 0, app.getString(R.string.sms_button_add_calendar));
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Dune", calendar.getStringExtra("title"));
        assertEquals("Wanda", calendar.getStringExtra("eventLocation"));

        // A button whose target no installed app handles starts nothing.
        shadowOf(app).checkActivities(true);
        // getWidth and getHeight are 0 on a view that was never laid out, as the adapter-made
        // cards are, so the tap point is taken from the card awaitLaidOutCard returns.
        View shown = Cards.awaitLaidOutCard(launcher.findViewById(R.id.assist_content_view), SmsCardView.class);
        View unhandled = ((ViewGroup) shown.findViewById(R.id.card_actions)).getChildAt(0);
        Cards.tap(unhandled, unhandled.getWidth() / 2f, unhandled.getHeight() / 2f);
        // checkActivities(true), set above, makes Robolectric throw ActivityNotFoundException for
        // an intent that no activity resolves; the null shows the tap recorded no started
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
