package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListAdapter;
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

/** S9: data that arrives after the query round replaces that one card in the list. */
@RunWith(RobolectricTestRunner.class)
public class CardPushTest {
    private static SuggestionCursor row(ListView list, String source) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SuggestionCursor
                    && source.equals(((SuggestionCursor) item).getSuggestionSource().getName())) {
                return (SuggestionCursor) item;
            }
        }
        return null;
    }

    @Test
    public void pushedAlertsReplaceTheEmptyCard() {
        Application app = RuntimeEnvironment.getApplication();
        CardStatusUtil.setCardStatus(app, "key_cta", false);
        long now = System.currentTimeMillis();
        AssistantApp.addUnusualWeather("101010100", "Beijing", "11", "2", "Rainstorm", "Heavy rain tonight", "", now);
        AssistantApp.addUnusualWeather("101010100", "Beijing", "12", "3", "Gale", "Strong wind", "", now);
        // The alerts reach the weather item only after it answered the query with nothing.
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        Await.until(() -> row(list, "unusual_weather") != null);

        SuggestionCursor alerts = row(list, "unusual_weather");
        assertEquals(2, alerts.getCount());
        assertEquals("Gale", alerts.getExtras().getExtra("title"));
        assertEquals(1, row(list, "apps").getCount());
    }
}
