/*
 * Checks the parcel card under Robolectric. It writes two yellowpage rows built by parcel(), and
 * only one of them names a source package in its extras. It then re-enters the screen and checks
 * the row order, the number text and the source label. Last, it clicks the phone icon and then the
 * row itself, checking the intent that each one starts.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

/** C12: parcels show newest message first with their status and source app; a tap opens tracking. */
@RunWith(RobolectricTestRunner.class)
public class ExpressCardViewTest {
    /**
     * Builds the JSON for one parcel row. lastMessageTime is stored as a string of milliseconds,
     * and the uri ends with the order number so the tracking click can be matched. The method
     * returns the JSONObject rather than a string, so a caller can add extrasJson before calling
     * toString().
     */
    private static JSONObject parcel(String title, String desc, String number, String status, long lastMessage)
            throws Exception {
        return new JSONObject().put("title", title).put("contentDescription", desc).put("agent", "SF")
                .put("orderNumber", number).put("status", status).put("lastMessageTime", String.valueOf(lastMessage))
                .put("uri", "yellowpage://express?no=" + number);
    }

    @Test
    public void parcelsShowAndOpenTracking() throws Exception {
        Application app = Cards.giveConsent();
        // Installs the package that the first row's extras name as its source.
        Cards.installLaunchableApp(app, "com.example.shop");
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        long now = System.currentTimeMillis();
        // Shoes is written at now, with its last message an hour old. Books is written a second
        // earlier, but its last message is only a minute old. Books is expected first, so rows are
        // ordered by lastMessageTime, not by write time.
        AssistantApp.writeCard(launcher, "com.miui.yellowpage", "p1", "0", now,
                parcel("Shoes", "Left the hub", "SF12345678", "In transit", now - 3600000).put("extrasJson",
                        new JSONObject().put("statusFlag", 2).put("pkgName", "com.example.shop").toString()).toString());
        // Read after the shop's parcel, this one names no source app.
        AssistantApp.writeCard(launcher, "com.miui.yellowpage", "p2", "0", now - 1000,
                parcel("Books", "Courier 13800138000 is on the way", "SF87654321", "Out for delivery", now - 60000)
                        .toString());
        Launcher.enterScreen(launcher);
        Await.until(() -> Cards.boundCard(list, ExpressCardView.class) != null);

        ViewGroup rows = Cards.boundCard(list, ExpressCardView.class).findViewById(R.id.wrapper);
        View first = rows.getChildAt(0);
        // Row 0 is therefore Books, the parcel with the newer last message.
        assertEquals("Books", Cards.text(first, R.id.title));
        // Only the last four characters of the order number are shown: SF87654321 gives 4321. The
        // Shoes row gives 5678 and is prefixed with its source package, because its extras name
        // one.
        assertEquals("No. 4321", Cards.text(first, R.id.num));
        // endsWith is used because the card puts text in front of the description.
        assertTrue(Cards.text(first, R.id.exp_desc).endsWith("Courier 13800138000 is on the way"));
        assertEquals("Shoes", Cards.text(rows.getChildAt(1), R.id.title));
        assertEquals("From com.example.shop No. 5678", Cards.text(rows.getChildAt(1), R.id.num));
        assertEquals(View.VISIBLE, Cards.boundCard(list, ExpressCardView.class).findViewById(R.id.look_more).getVisibility());

        // Out for delivery: the courier's number can be dialled.
        first.findViewById(R.id.phone_icon).performClick();
        assertEquals("tel:13800138000", shadowOf(app).getNextStartedActivity().getDataString());
        // Clicking the row itself sends ACTION_VIEW with that row's uri.
        first.performClick();
        Intent tracking = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tracking.getAction());
        assertEquals("yellowpage://express?no=SF87654321", tracking.getDataString());
    }
}
