package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

/** C13: accepting the consent card allows the network, turns the card off and lets the other cards in. */
@RunWith(RobolectricTestRunner.class)
public class CtaCardViewTest {
    private static boolean called(String method) {
        for (AssistantApp.Call call : AssistantApp.calls()) {
            if (method.equals(call.method)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void acceptLetsTheOtherCardsIn() {
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View cta = Cards.boundCard(list, CtaCardView.class);
        assertNotNull(cta);

        cta.findViewById(R.id.cta_positive).performClick();
        Await.until(() -> called("setYellowPageNetworkAllowed"));
        Await.until(() -> Cards.boundCard(list, RechargeCardView.class) != null);
        assertNull(Cards.boundCard(list, CtaCardView.class));
        assertFalse(CardStatusUtil.getCardStatus(launcher, "key_cta"));
    }
}
