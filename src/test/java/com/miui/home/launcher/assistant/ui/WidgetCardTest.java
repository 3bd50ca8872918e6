/*
 * Switches the favourites card on and installs two widget providers, an unrelated one first. It
 * starts the launcher and requires exactly one laid-out widget card. That card's host must be
 * bound to the favourites provider. After an item count broadcast of 3 and a widget redraw, the
 * host must hold a child and the card must reach fav_list_max_height.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.WidgetCardView;
import com.miui.home.launcher.assistant.ui.view.WidgetItemHostView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C17: the favourites app's widget hosted in the card, which grows when the app reports several items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class WidgetCardTest {
    @Test
    public void favouritesWidgetIsHostedAndSized() {
        Context context = Cards.giveConsent();
        // The card status is turned on before start, so the first list already includes the widget
        // card.
        CardStatusUtil.setCardStatus(context, "key_widget_fav", true);
        AppWidgetProviderInfo favorites = new AppWidgetProviderInfo();
        favorites.provider = new ComponentName("com.miui.personalassistant.favorite", "com.miui.personalassistant.favorite.FavoriteWidget");
        AppWidgetProviderInfo other = new AppWidgetProviderInfo();
        other.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        // The unrelated provider is installed first, so the card has to find the favourites one by
        // its component rather than take the first provider listed.
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(other);
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(favorites);

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        ViewGroup card = null;
        int cards = 0;
        // Only laid-out children are scanned, and more than one widget card would fail the count.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof WidgetCardView) {
                card = (ViewGroup) list.getChildAt(i);
                cards++;
            }
        }
        assertEquals(1, cards);
        // The hosted widget view is the card's last child.
        WidgetItemHostView host = (WidgetItemHostView) card.getChildAt(card.getChildCount() - 1);
        assertEquals(favorites.provider, host.getAppWidgetInfo().provider);
        // The id the host holds is bound in the widget manager to the favourites provider, not
        // only reported by the host.
        assertEquals(favorites.provider, AppWidgetManager.getInstance(context).getAppWidgetInfo(host.getAppWidgetId()).provider);

        // The favourites app holds three items now and redraws its widget.
        context.sendBroadcast(new Intent("com.miui.personalassistant.favorite.provider.ITEM_COUNT").putExtra("itemCount", 3));
        Launcher.settle();
        // A minimal RemoteViews gives the host content to inflate, so the new size can take
        // effect.
        host.updateAppWidget(new RemoteViews("android", android.R.layout.simple_list_item_1));
        Launcher.settle();
        assertNotNull(host.getChildAt(0));
        // With three items the card grows to the fav_list_max_height dimension.
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.fav_list_max_height), card.getHeight());
    }
}
