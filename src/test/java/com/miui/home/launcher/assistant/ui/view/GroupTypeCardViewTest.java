/*
 * Checks the group titles under Robolectric. rows() writes out the adapter's rows as text, with
 * titles in brackets and cards by class name. The test compares that text before and after
 * switching key_cta off and re-entering the screen.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.CardStatusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C1: a group title heads the cards of its group, and is left out while its group has none. */
@RunWith(RobolectricTestRunner.class)
public class GroupTypeCardViewTest {
    @Test
    public void titlesHeadTheirGroups() {
        Launcher launcher = Launcher.start();
        // While key_cta is set only the apps card is served: no custom card, so no custom title.
        assertEquals("[Suggestions] AppsCardView ", rows(launcher));

        // The new status takes effect only after enterScreen reloads the cards.
        CardStatusUtil.setCardStatus(launcher, "key_cta", false);
        Launcher.enterScreen(launcher);
        String rows = rows(launcher);
        // With key_cta off the data-usage card of the custom group is served, under its title.
        assertTrue(rows, rows.indexOf("[Suggestions]") < rows.indexOf("AppsCardView")
                && rows.indexOf("AppsCardView") < rows.indexOf("[My cards]")
                && rows.indexOf("[My cards]") < rows.indexOf("RechargeCardView"));
    }

    /** The cards of the list in order; a title row shows as its text in brackets. */
    private static String rows(Launcher launcher) {
        ListView list = launcher.findViewById(R.id.assist_content_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new view for each position, so rows are
            // read without the list having to lay them out.
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof GroupTypeCardView) {
                rows.append('[').append(Cards.text(row, R.id.type_name)).append("] ");
            } else if (row instanceof BaseCardView && !(row instanceof CtaCardView)) {
                rows.append(row.getClass().getSimpleName()).append(' ');
            }
        }
        return rows.toString();
    }
}
