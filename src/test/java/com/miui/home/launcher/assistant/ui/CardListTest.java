/*
 * Writes parcel cards, two guides and a custom card order through the provider, then starts the
 * launcher. It reads the list adapter's card rows by their source names, checks their relative
 * positions, and checks the capped row counts. names and rows walk the same adapter in the same
 * order, so a position found in names picks the matching row.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** S8: the list groups the cards under their titles, in weight and custom order, rows capped. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {
    /**
     * Keeps only the adapter items that are SuggestionCursor and skips every other item type, so
     * the indexes differ from the adapter's own positions.
     */
    private static List<SuggestionCursor> rows(ListView list) {
        List<SuggestionCursor> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SuggestionCursor) {
                rows.add((SuggestionCursor) adapter.getItem(i));
            }
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (SuggestionCursor row : rows(list)) {
            names.add(row.getSuggestionSource().getName());
        }
        return names;
    }

    @Test
    public void groupsOrderAndCaps() {
        Application app = Cards.giveConsent();
        Launcher.installAssistantApp(app);
        // Writes through the provider need an accepted caller, so the launcher package is set
        // first.
        Launcher.callProviderAs(app, Launcher.LAUNCHER_PACKAGE);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            // Four parcel rows with rising timestamps are written, and the express card serves 3
            // of them.
            AssistantApp.writeCard(app, "com.miui.yellowpage", "parcel" + i, null, now + i, "{\"title\":\"Parcel " + i + "\"}");
        }
        // Guides for the parcels card, which shows, and for the steps card, which does not.
        AssistantApp.writeCard(app, "guide", "g1", null, now, "{\"cardId\":\"15\",\"title\":\"Parcels\"}");
        AssistantApp.writeCard(app, "guide", "g2", null, now + 1, "{\"cardId\":\"11\",\"title\":\"Steps\"}");
        // The user put the trips card before the data usage card.
        AssistantApp.writeCard(app, "com.miui.personalassistant.SETTINGS_ORDER", "order", null, now,
                "[{\"packageName\":\"com.sdu.didi.psnger\"},{\"packageName\":\"com.miui.securitycenter\"}]");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        List<String> names = names(list);
        // indexOf returns -1 for a missing card, so express > 0 also checks that the express card
        // is present and not first.
        int express = names.indexOf("express");
        int guide = names.indexOf("guide");
        assertEquals(0, names.indexOf("suggestion"));
        assertTrue(express > 0 && express < names.indexOf("apps") && names.indexOf("apps") < guide);
        assertTrue(guide < names.indexOf("custom") && names.indexOf("custom") < names.indexOf("didi_trip"));
        // recharge comes directly after didi_trip, the order the stored settings list gives.
        assertEquals(names.indexOf("didi_trip") + 1, names.indexOf("recharge"));
        assertEquals(3, rows(list).get(express).getCount());
        // Of the two guides, a single row is served, and its type extra is key_step.
        assertEquals(1, rows(list).get(guide).getCount());
        assertEquals("key_step", rows(list).get(guide).getExtras().getExtra("type"));
    }
}
