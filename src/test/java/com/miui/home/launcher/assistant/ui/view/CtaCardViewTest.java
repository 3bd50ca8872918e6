/*
 * Checks acceptance of the consent card under Robolectric. It opens the agreement link through its
 * clickable span. It then clicks the positive button and waits first for the network-permission
 * call and then for the recharge card to appear. Await.until polls called(), so called() reads
 * AssistantApp's recorded calls afresh on every try.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
    /**
     * Returns true at the first recorded call with the given method name. It returns false when
     * nothing matches, including when no calls were recorded.
     */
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

        // The agreement link is one clickable span (Robolectric's text measure can't place a finger on
        // it), and it opens the page in a task of its own.
        TextView content = cta.findViewById(R.id.cta_card_content);
        Spanned text = (Spanned) content.getText();
        // Adding 4 puts the offset inside the link text rather than at its first character. If the
        // text were missing, indexOf would return -1, the offset would be 3, and the span count
        // check below would fail.
        int middle = text.toString().indexOf("User Agreement") + 4;
        // A zero-length range at that offset returns every clickable span that covers it.
        ClickableSpan[] links = text.getSpans(middle, middle, ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        Intent agreement = shadowOf(launcher.getApplication()).getNextStartedActivity();
        assertEquals("http://www.vendor.example/res/doc/eula/cn.html", agreement.getDataString());
        // Masking keeps only the new-task bit, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, agreement.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The effects of accepting arrive asynchronously, so the checks below wait: first for the
        // permission call, then for the recharge card.
        cta.findViewById(R.id.cta_positive).performClick();
        Await.until(() -> called("setYellowPageNetworkAllowed"));
        Await.until(() -> Cards.boundCard(list, RechargeCardView.class) != null);
        assertNull(Cards.boundCard(list, CtaCardView.class));
        // Accepting switches key_cta off, the opposite of the decline test, where it stays true.
        assertFalse(CardStatusUtil.getCardStatus(launcher, "key_cta"));
    }
}
