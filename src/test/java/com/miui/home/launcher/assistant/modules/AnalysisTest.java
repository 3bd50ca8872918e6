/*
 * Checks that analytics calls made while the consent card is on never reach the assistant app's
 * recorded service calls, and that calls made after it is switched off arrive in order, with every
 * argument turned into a string.
 */
package com.miui.home.launcher.assistant.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T2: analytics events reach the assistant app's service, none while the consent card is on. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    @Test
    public void eventsAreSentOnlyAfterConsent() {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.installAssistantApp(app);
        // Both events fire before consent is given. If either were sent, call 0 would not be the
        // screen-cards event and the count would go past 1.
        Analysis.trackOnClickSearchEvent(app);
        Analysis.trackPageStart(app, 4);

        CardStatusUtil.setCardStatus(app, "key_cta", false);
        Analysis.trackScreenCards(app, "steps", 2, 3, null);
        // Delivery is asynchronous, so each event is awaited before the next one is sent, which
        // fixes their order in the recorder.
        Await.until(() -> AssistantApp.calls().size() == 1);
        Analysis.trackOnClickButtonEvent(app, "key", "11", "sport", "open");
        Await.until(() -> AssistantApp.calls().size() == 2);

        AssistantApp.Call screen = AssistantApp.calls().get(0);
        assertEquals("track_screen_cards_event", screen.method);
        assertEquals("Cards", screen.args[AnalysisConfig.TRACK_SCREEN_CARDS_TYPE]);
        assertEquals("card_view_steps", screen.args[AnalysisConfig.TRACK_SCREEN_CARDS_KEY]);
        assertEquals("2", screen.args[AnalysisConfig.TRACK_SCREEN_CARDS_LOCATION]);
        assertEquals("3", screen.args[AnalysisConfig.TRACK_SCREEN_CARDS_ITEM_QUANTITY]);
        // The null source argument arrives as empty text rather than null, and the integers 2 and
        // 3 arrive as strings.
        assertEquals("", screen.args[AnalysisConfig.TRACK_SCREEN_CARDS_ITEM_SOURCE]);
        AssistantApp.Call button = AssistantApp.calls().get(1);
        assertEquals("trackOnClickButtonEvent", button.method);
        // The button event's arguments keep their call order, behind a fixed "Cards" type.
        assertArrayEquals(new String[]{"Cards", "key", "11", "sport", "open"}, button.args);
    }
}
