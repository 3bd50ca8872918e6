/*
 * Edits the stored card status string the way the assistant app would, sends its update broadcast,
 * and re-enters the screen to check that the recharge card is no longer served.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S7: the assistant app switches a card off and says so; the card is no longer served. */
@RunWith(RobolectricTestRunner.class)
public class CardSwitchTest {
    private static final String KEY = "personalassistant_key_card_status";

    @Test
    public void switchedOffCardIsNotServed() {
        Application app = Cards.giveConsent();
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        assertNotNull(Cards.row(list, "recharge"));

        // The app's settings store the switches, digit 8 being the data usage card (4 = off).
        StringBuilder status = new StringBuilder(Preference.getString(app, KEY, null));
        status.setCharAt(8, '4');
        Preference.setString(app, KEY, status.toString());
        // The broadcast reports the change. Entering the screen again makes the launcher serve a
        // new round without recharge.
        app.sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_UPDATE_CARD_STATUS"));
        Launcher.enterScreen(launcher);
        assertNull(Cards.row(list, "recharge"));
    }
}
