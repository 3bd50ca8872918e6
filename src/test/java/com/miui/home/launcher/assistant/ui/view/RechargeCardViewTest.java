/*
 * Checks the data-usage card under Robolectric. It sets the mobile traffic counters and a monthly
 * plan total before the launcher starts. It then checks the used and remaining amounts and clicks
 * the item to check which data page opens.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;

import miui.provider.ExtraNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/** C4: mobile data used this month and today and what is left of the plan; a tap opens the data page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCardViewTest {
    @Test
    public void showsDataUsageAndOpensDataPage() {
        Application app = Cards.giveConsent();
        // 300 MB received plus the 20 MB sent on the next line makes 320 MB of traffic.
        ShadowTrafficStats.setMobileRxBytes(300 * 1024 * 1024);
        ShadowTrafficStats.setMobileTxBytes(20 * 1024 * 1024);
        // Sets the plan total to 1024 MB (1 GB).
        Settings.System.putLong(app.getContentResolver(), ExtraNetwork.MONTH_TOTAL, 1024L * 1024 * 1024);

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View card = Cards.boundCard(list, RechargeCardView.class);
        // With traffic and a plan set, the empty-state view is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.empty_show).getVisibility());
        // 1024 MB plan minus 320 MB used leaves 704 MB. The description, value and unit views are
        // joined with spaces for comparison.
        assertEquals("Left this month 704 MB", Cards.text(card, R.id.desc) + " " + Cards.text(card, R.id.month_left_val)
                + " " + Cards.text(card, R.id.month_left_unit));
        // Used today and used this month both show 320 MB, the received and sent counters added
        // together.
        assertEquals("320 MB", Cards.text(card, R.id.day_used_val) + " " + Cards.text(card, R.id.day_used_unit));
        assertEquals("320 MB", Cards.text(card, R.id.month_used_val) + " " + Cards.text(card, R.id.month_used_unit));

        card.findViewById(R.id.rechage_item).performClick();
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.networkassistant.ui.NetworkAssistantActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }
}
