/*
 * Checks the smart-home card under Robolectric. After start it writes two smarthome rows built by
 * device(): the older one is still valid and the newer one has already expired. Then it re-enters
 * the screen and waits for the card. The test checks that the valid device is shown and opens its
 * page. It also checks that a refresh keeps the same view and that the expired row is gone from
 * the data table.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.personalassistant.AssistantApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C8: the newest live device shows on the smart-home card; a tap opens its page; expired ones go. */
@RunWith(RobolectricTestRunner.class)
public class SmarthomeCardViewTest {
    /**
     * Builds the JSON body for one device row. expirationTime is stored as a string of
     * milliseconds.
     */
    private static String device(String title, String desc, String uri, long expiration) throws Exception {
        return new JSONObject().put("title", title).put("contentDescription", desc).put("uri", uri)
                .put("moreUri", "mihome://devices").put("expirationTime", String.valueOf(expiration)).toString();
    }

    @Test
    public void newestLiveDeviceShowsAndOpens() throws Exception {
        Application app = Cards.giveConsent();
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        long now = System.currentTimeMillis();
        // The lamp is written a second earlier and expires in an hour.
        AssistantApp.writeCard(launcher, "smarthome", "lamp", "0", now - 1000,
                device("Desk lamp", "Turned on in the study", "mihome://device/lamp", now + 3600000));
        // The heater row is the newer one, but its expiration lies one millisecond in the past.
        // The lamp is therefore the device expected on the card.
        AssistantApp.writeCard(launcher, "smarthome", "heater", "0", now,
                device("Heater", "Left on", "mihome://device/heater", now - 1));
        Launcher.enterScreen(launcher);
        Await.until(() -> Cards.boundCard(list, SmarthomeCardView.class) != null);

        SmarthomeCardView card = Cards.boundCard(list, SmarthomeCardView.class);
        assertEquals("Desk lamp", Cards.text(card, R.id.smart_name));
        assertEquals("Turned on in the study", Cards.text(card, R.id.smart_des));
        // The header tells when the device reported.
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_update_time).getVisibility());

        card.findViewById(R.id.smarthome_item).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mihome://device/lamp", started.getDataString());

        // A refresh binds the card again in the view the list already has.
        SmarthomeCardView shown = Cards.awaitLaidOutCard(list, SmarthomeCardView.class);
        Launcher.enterScreen(launcher);
        Launcher.settle();
        // assertSame checks identity: the refresh must bind into the existing view, not create a
        // new one.
        assertSame(shown, Cards.laidOutCard(list, SmarthomeCardView.class));

        // Looks up the heater row by package and unique id directly in storage.
        Cursor expired = launcher.getContentResolver().query(AssistantContentStorage.DATA_TABLE_CONTENTURI,
                new String[]{"_id"}, "package = ? and unique_id = ?", new String[]{"smarthome", "heater"}, null);
        // No rows means the expired device was deleted from the table, not only left off the card.
        assertEquals(0, expired.getCount());
        expired.close();
    }
}
