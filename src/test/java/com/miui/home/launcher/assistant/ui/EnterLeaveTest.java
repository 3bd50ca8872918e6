/*
 * Starts the launcher with consent and follows one visit from entering to leaving. Entering must
 * focus the holder view, track a page start and start the reset service in the assistant package.
 * Card data written while the screen is away must appear only after the next enterScreen. An
 * update broadcast carrying leavePersonalAssistant must clear the status bar shade, drop touch
 * focus from the holder and track a page end. The steps share AssistantApp's recorded call list,
 * which tracked scans.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S2: the launcher enters the screen and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class EnterLeaveTest {
    /**
     * Broadcast action the host sends to the screen; the leave request rides on it as a boolean
     * extra.
     */
    private static final String UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";

    /**
     * True once any recorded call to the assistant app has this method name; the order and number
     * of calls are ignored.
     */
    private static boolean tracked(String method) {
        return AssistantApp.calls().stream().anyMatch(c -> method.equals(c.method));
    }

    @Test
    public void enterRefreshesAndLeaveResets() {
        Application app = Cards.giveConsent();
        Launcher launcher = Launcher.start();
        View holder = ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = launcher.findViewById(R.id.assist_content_view);
        assertTrue(holder.isFocused());
        // Tracking happens off the main flow, so it is polled rather than asserted right away.
        Await.until(() -> tracked("track_page_start"));
        // Started services queue up. This loop drains them until the reset action, skipping any
        // others. If none matches, reset ends as null and the package check throws a
        // NullPointerException.
        Intent reset = shadowOf(app).getNextStartedService();
        while (reset != null && !"com.miui.personalassistant.RESET_ASSIST_SERVICE".equals(reset.getAction())) {
            reset = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.miui.personalassistant", reset.getPackage());

        // Data written while the screen is away shows when it is entered again.
        AssistantApp.writeCard(app, "com.miui.yellowpage", "parcel", null, System.currentTimeMillis(),
                "{\"title\":\"Parcel\"}");
        // The row is absent before re-entering, which shows the written data is picked up by
        // entering and not by the write itself.
        assertNull(Cards.row(list, "express"));
        Launcher.enterScreen(launcher);
        Await.until(() -> Cards.row(list, "express") != null);

        // Leaving takes the shade off the status bar and gives the focus back.
        launcher.getWindow().setStatusBarColor(0xCC000000);
        app.sendBroadcast(new Intent(UPDATE).putExtra("leavePersonalAssistant", true));
        // Lets the broadcast be delivered and handled before the window and the holder are
        // checked.
        Launcher.settle();
        assertEquals(0, launcher.getWindow().getStatusBarColor());
        assertFalse(holder.isFocusableInTouchMode());
        Await.until(() -> tracked("track_page_end"));
    }
}
