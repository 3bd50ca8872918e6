/*
 * Starts the launcher with consent and checks that receivers and a single observer of the search
 * hint URI are registered. It then detaches the holder view from its parent. Detaching alone must
 * unregister every receiver, remove the hint observer and clear the adapter wrapped inside the
 * list's header adapter.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S12: when the host drops the screen, every receiver and listener it registered goes. */
@RunWith(RobolectricTestRunner.class)
public class TeardownTest {
    /**
     * URI of the search app's last hint, whose observer is counted before and after.
     */
    private static final Uri HINT = Uri.parse("content://com.android.quicksearchbox.xiaomi/suggest_last_access_hint");

    @Test
    public void detachReleasesEverything() {
        Application app = Cards.giveConsent();
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View holder = ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(app).getRegisteredReceivers().size() > 0);
        // Exactly one observer, so a second registration would fail here.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(HINT).size());

        ((ViewGroup) holder.getParent()).removeView(holder);
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(HINT).isEmpty());
        // The list's adapter is a HeaderViewListAdapter; the card adapter inside it must be let
        // go.
        assertNull(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }
}
