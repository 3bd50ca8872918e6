package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.GuideCardView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.home.launcher.assistant.util.Util;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C14: guides closed on an earlier day are offered again from the first visit of a new day; "no" closes this one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class GuideNewDayTest {
    @Test
    public void guideClosedOnAnEarlierDayComesBackUntilTurnedDown() {
        Context context = RuntimeEnvironment.getApplication();
        CardStatusUtil.setCardStatus(context, "key_cta", false);
        Preference.setInt(context, "key_guide_date", Util.getDateValue() - 1);
        CardStatusUtil.setCardStatus(context, "key_guide", false);
        Launcher.callProviderAs(context, AssistantApp.PACKAGE);
        AssistantApp.writeCard(context, "guide", "express", null, System.currentTimeMillis(),
                "{\"cardId\":\"15\",\"title\":\"Track parcels from more apps\",\"subTitle\":\"\",\"btnName1\":\"\","
                        + "\"btnName2\":\"\",\"btnAction1\":\"\",\"btnAction2\":\"key_express_support_other_app\"}");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View guide = card(list);
        assertNotNull(guide);
        assertEquals("Track parcels from more apps", ((TextView) guide.findViewById(R.id.guide_title)).getText().toString());

        guide.findViewById(R.id.map_sug_nagative).performClick();
        Launcher.settle();
        assertNull(card(list));
        assertFalse(CardStatusUtil.getCardStatus(context, "key_expressguide"));
        Launcher.enterScreen(launcher);
        assertNull(card(list));
    }

    private static View card(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GuideCardView) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
