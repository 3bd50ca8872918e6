package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S2: the launcher enters the screen and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class EnterLeaveTest {
    private static final String UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";

    private static boolean tracked(String method) {
        return AssistantApp.calls().stream().anyMatch(c -> method.equals(c.method));
    }

    private static boolean shows(ListView list, String source) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SuggestionCursor
                    && source.equals(((SuggestionCursor) item).getSuggestionSource().getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enterRefreshesAndLeaveResets() {
        Application app = RuntimeEnvironment.getApplication();
        CardStatusUtil.setCardStatus(app, "key_cta", false);
        Launcher launcher = Launcher.start();
        View holder = ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = launcher.findViewById(R.id.assist_content_view);
        assertTrue(holder.isFocused());
        Await.until(() -> tracked("track_page_start"));
        Intent reset = shadowOf(app).getNextStartedService();
        while (reset != null && !"com.miui.personalassistant.RESET_ASSIST_SERVICE".equals(reset.getAction())) {
            reset = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.miui.personalassistant", reset.getPackage());

        // Data written while the screen is away shows when it is entered again.
        AssistantApp.writeCard(app, "com.miui.yellowpage", "parcel", null, System.currentTimeMillis(),
                "{\"title\":\"Parcel\"}");
        assertFalse(shows(list, "express"));
        Launcher.enterScreen(launcher);
        Await.until(() -> shows(list, "express"));

        // Leaving takes the shade off the status bar and gives the focus back.
        launcher.getWindow().setStatusBarColor(0xCC000000);
        app.sendBroadcast(new Intent(UPDATE).putExtra("leavePersonalAssistant", true));
        Launcher.settle();
        assertEquals(0, launcher.getWindow().getStatusBarColor());
        assertFalse(holder.isFocusableInTouchMode());
        Await.until(() -> tracked("track_page_end"));
    }
}
