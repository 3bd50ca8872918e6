package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.GuideCardView;
import com.miui.home.launcher.assistant.ui.view.WidgetCardView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C14: the assistant app's guide for the favourites card; its positive button switches the card on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class GuideCardTest {
    @Test
    public void favouritesGuideSwitchesTheWidgetCardOn() {
        Context context = RuntimeEnvironment.getApplication();
        CardStatusUtil.setCardStatus(context, "key_cta", false);
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = new ComponentName("com.miui.personalassistant.favorite", "com.miui.personalassistant.favorite.FavoriteWidget");
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(widget);
        Launcher.callProviderAs(context, AssistantApp.PACKAGE);
        AssistantApp.writeCard(context, "guide", "favorites", null, System.currentTimeMillis(),
                "{\"cardId\":\"21\",\"title\":\"Keep your favourites here\",\"subTitle\":\"Widgets of the apps you use most\","
                        + "\"btnName1\":\"Later\",\"btnName2\":\"Add\",\"btnAction1\":\"\",\"btnAction2\":\"key_widget_fav\"}");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View guide = card(list, GuideCardView.class);
        assertNotNull(guide);
        assertEquals("Keep your favourites here", ((TextView) guide.findViewById(R.id.guide_title)).getText().toString());
        assertEquals("Widgets of the apps you use most", ((TextView) guide.findViewById(R.id.guide_sub_title)).getText().toString());
        assertEquals("Later", ((Button) guide.findViewById(R.id.map_sug_nagative)).getText().toString());
        assertNull(card(list, WidgetCardView.class));

        guide.findViewById(R.id.map_sug_positive).performClick();
        Launcher.settle();
        assertTrue(CardStatusUtil.getCardStatus(context, "key_widget_fav"));
        assertNotNull(card(list, WidgetCardView.class));
        assertNull(card(list, GuideCardView.class));
    }

    private static View card(ListView list, Class<?> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
