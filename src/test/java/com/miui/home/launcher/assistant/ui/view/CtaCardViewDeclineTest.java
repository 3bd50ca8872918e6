/*
 * Checks that declining consent removes the consent card and keeps the cards that need consent out
 * of the list. It starts the launcher with no consent given and clicks the negative button. It
 * then waits for the card to leave the list, re-enters the screen and checks that neither the
 * consent card nor the recharge card comes back.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C13: declining hides the consent card for good while consent stays withheld. */
@RunWith(RobolectricTestRunner.class)
public class CtaCardViewDeclineTest {
    @Test
    public void declineHidesTheCardAndKeepsOthersOut() {
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View cta = Cards.boundCard(list, CtaCardView.class);
        assertNotNull(cta);

        cta.findViewById(R.id.cta_nagative).performClick();
        // The card is removed asynchronously, so the test polls until it is gone. Re-entering the
        // screen afterwards checks that a fresh load does not bring it back.
        Await.until(() -> Cards.boundCard(list, CtaCardView.class) == null);
        Launcher.enterScreen(launcher);
        assertNull(Cards.boundCard(list, CtaCardView.class));
        assertNull(Cards.boundCard(list, RechargeCardView.class));
        // key_cta stays true after declining. While it is true, only the apps card is served (see
        // GroupTypeCardViewTest).
        assertTrue(CardStatusUtil.getCardStatus(launcher, "key_cta"));
        // Fails if any call recorded by AssistantApp turned on the network permission.
        for (AssistantApp.Call call : AssistantApp.calls()) {
            assertFalse("setYellowPageNetworkAllowed".equals(call.method));
        }
    }
}
