package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S7: the assistant app switches a card off and says so; the card is no longer served. */
@RunWith(RobolectricTestRunner.class)
public class CardSwitchTest {
    private static final String KEY = "personalassistant_key_card_status";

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
    public void switchedOffCardIsNotServed() {
        Application app = RuntimeEnvironment.getApplication();
        CardStatusUtil.setCardStatus(app, "key_cta", false);
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        assertTrue(shows(list, "recharge"));

        // The app's settings store the switches, digit 8 being the data usage card (4 = off).
        StringBuilder status = new StringBuilder(Preference.getString(app, KEY, null));
        status.setCharAt(8, '4');
        Preference.setString(app, KEY, status.toString());
        app.sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_UPDATE_CARD_STATUS"));
        Launcher.enterScreen(launcher);
        assertFalse(shows(list, "recharge"));
    }
}
