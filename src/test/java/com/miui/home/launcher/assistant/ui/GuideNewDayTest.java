/*
 * Marks the guides as closed on an earlier day by storing a date one below today's and turning
 * key_guide off. It then writes an express guide row and starts the launcher. The guide must still
 * show, because the stored date is earlier than today. A negative click must remove it and turn
 * key_expressguide off. Entering again on the same day must not bring it back.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.GuideCardView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.home.launcher.assistant.util.Util;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C14: guides closed on an earlier day are offered again from the first visit of a new day; "no" closes this one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class GuideNewDayTest {
    @Test
    public void guideClosedOnAnEarlierDayComesBackUntilTurnedDown() {
        Context context = Cards.giveConsent();
        // Any value lower than Util.getDateValue() counts as an earlier day; subtracting one gives
        // the nearest such value.
        Preference.setInt(context, "key_guide_date", Util.getDateValue() - 1);
        CardStatusUtil.setCardStatus(context, "key_guide", false);
        Launcher.callProviderAs(context, AssistantApp.PACKAGE);
        // The button names and the subtitle are empty; only the title is checked, and the negative
        // button is clicked by id.
        AssistantApp.writeCard(context, "guide", "express", null, System.currentTimeMillis(),
                "{\"cardId\":\"15\",\"title\":\"Track parcels from more apps\",\"subTitle\":\"\",\"btnName1\":\"\","
                        + "\"btnName2\":\"\",\"btnAction1\":\"\",\"btnAction2\":\"key_express_support_other_app\"}");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View guide = Cards.laidOutCard(list, GuideCardView.class);
        assertNotNull(guide);
        assertEquals("Track parcels from more apps", Cards.text(guide, R.id.guide_title));

        guide.findViewById(R.id.map_sug_nagative).performClick();
        Launcher.settle();
        assertNull(Cards.laidOutCard(list, GuideCardView.class));
        // The negative button turns off key_expressguide, a status key separate from the key_guide
        // switch set above.
        assertFalse(CardStatusUtil.getCardStatus(context, "key_expressguide"));
        // A second visit on the same day must keep the guide away, unlike the first visit of the
        // day.
        Launcher.enterScreen(launcher);
        assertNull(Cards.laidOutCard(list, GuideCardView.class));
    }
}
