/*
 * Gives consent, makes the ride action resolvable, stores an encrypted home place and sets a
 * different current location, then starts the launcher and checks the laid-out ride card. The card
 * must show the home name and a price and keep the company row hidden. A click on the home row
 * must start the ride action, carrying a serializable map in which the current location is the
 * origin and the stored home is the destination. Every value is set before Launcher.start; the
 * extra enterScreen follows it.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.DiDiCardView;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.personalassistant.AssistantApp;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C19: a ride home from here: the yellow page app is asked for prices, shows the estimate, a tap books it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DiDiCardTest {
    @Test
    public void homeTripShowsItsPriceAndOpensTheRide() {
        Application context = Cards.giveConsent();
        // Gives the ride action a target activity in the yellow page package, so the click later
        // resolves and the shadow records a started activity for it.
        Cards.resolveActivity(context, new Intent("com.miui.yellowpage.DIDI"),
                "com.miui.yellowpage", "com.miui.yellowpage.DidiActivity");
        // The home place as the assistant app stores it: encrypted in the shared settings.
        Preference.setString(context, "pick_word_home", CryptUtil.encrypt("Home", "key_encrypt_assi"));
        // Coordinates are stored as encrypted strings as well; the trip map later carries "116.31"
        // in plain form under "tolng", so the card must read them back decrypted.
        Preference.setString(context, "latitude_home", CryptUtil.encrypt("39.91", "key_encrypt_assi"));
        Preference.setString(context, "longitude_home", CryptUtil.encrypt("116.31", "key_encrypt_assi"));
        Preference.setString(context, "address_home", CryptUtil.encrypt("1 Garden Rd", "key_encrypt_assi"));
        // The current position (39.95, 116.35) differs from home (39.91, 116.31), so the
        // assertions on fromlat and tolng can tell origin and destination apart.
        AssistantApp.setLocation(39.95, 116.35, "Desk St 5", "Beijing");

        Launcher launcher = Launcher.start();
        // The location answer reaches only a card that is already bound: the next visit has it.
        Launcher.enterScreen(launcher);
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View card = Cards.laidOutCard(list, DiDiCardView.class);
        assertNotNull(card);
        assertEquals("Home", Cards.text(card, R.id.target_home));
        // No company keys are written, so only the home row has a place and the company row is
        // expected to stay GONE.
        assertEquals(View.GONE, card.findViewById(R.id.card_end_company).getVisibility());
        // The yellow page app was asked for the trip from here and answered with its estimate.
        String price = Cards.text(card, R.id.price_home);
        // Only the shape of the estimate is fixed, because its amount comes from the yellow page
        // app. It must be digits, a dot, exactly two decimals and " yuan", as in "23.50 yuan".
        // Passing the text as the message shows the actual price when the match fails.
        assertTrue(price, price.matches("\\d+\\.\\d\\d yuan"));

        card.findViewById(R.id.card_end_home).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.miui.yellowpage.DIDI", open.getAction());
        // The trip arrives as one serializable Map whose values are strings, so the checks compare
        // "39.95" rather than a double.
        Map<?, ?> trip = (Map<?, ?>) open.getSerializableExtra("intent_didi_key");
        // Origin fields come from setLocation (39.95, "Desk St 5"); destination fields come from
        // the decrypted preferences ("116.31", "Home").
        assertEquals("39.95", trip.get("fromlat"));
        assertEquals("Desk St 5", trip.get("fromaddr"));
        assertEquals("116.31", trip.get("tolng"));
        assertEquals("Home", trip.get("toname"));
    }
}
