/*
 * Installs the favourites widget provider and writes a guide row through the provider as the
 * assistant package, then starts the launcher. It checks the guide's title, subtitle and negative
 * label, and checks that no widget card is listed yet. A click on the positive button must switch
 * on the card status named by btnAction2. After that the list holds a widget card and no guide.
 */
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
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.GuideCardView;
import com.miui.home.launcher.assistant.ui.view.WidgetCardView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C14: the assistant app's guide for the favourites card; its positive button switches the card on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class GuideCardTest {
    @Test
    public void favouritesGuideSwitchesTheWidgetCardOn() {
        Context context = Cards.giveConsent();
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = new ComponentName("com.miui.personalassistant.favorite", "com.miui.personalassistant.favorite.FavoriteWidget");
        // The favourites provider is installed up front, so the widget card has a provider to host
        // once its status is switched on.
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(widget);
        // Set before writeCard, so the write to the provider is made as the assistant app's
        // package.
        Launcher.callProviderAs(context, AssistantApp.PACKAGE);
        // btnName1 labels the negative button and btnName2 the positive one. btnAction2 is the
        // card status key the positive button turns on. btnAction1 is left empty.
        AssistantApp.writeCard(context, "guide", "favorites", null, System.currentTimeMillis(),
                "{\"cardId\":\"21\",\"title\":\"Keep your favourites here\",\"subTitle\":\"Widgets of the apps you use most\","
                        + "\"btnName1\":\"Later\",\"btnName2\":\"Add\",\"btnAction1\":\"\",\"btnAction2\":\"key_widget_fav\"}");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View guide = Cards.laidOutCard(list, GuideCardView.class);
        assertNotNull(guide);
        assertEquals("Keep your favourites here", Cards.text(guide, R.id.guide_title));
        assertEquals("Widgets of the apps you use most", Cards.text(guide, R.id.guide_sub_title));
        // The negative button's id is spelled "nagative" as it stands in the resources.
        assertEquals("Later", Cards.text(guide, R.id.map_sug_nagative));
        // While key_widget_fav is not on, no widget card is listed, so its later appearance can
        // only come from the click.
        assertNull(Cards.laidOutCard(list, WidgetCardView.class));

        guide.findViewById(R.id.map_sug_positive).performClick();
        // Lets the reload started by the click finish, so laidOutCard sees the new rows.
        Launcher.settle();
        assertTrue(CardStatusUtil.getCardStatus(context, "key_widget_fav"));
        assertNotNull(Cards.laidOutCard(list, WidgetCardView.class));
        assertNull(Cards.laidOutCard(list, GuideCardView.class));
    }
}
