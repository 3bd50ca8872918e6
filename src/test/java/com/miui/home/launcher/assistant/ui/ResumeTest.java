/*
 * Moves focus away from the holder and clears the recorded calls. It then sends the resume
 * broadcast through the local broadcast manager. The holder must get the focus back, and a page
 * start must be tracked whose first argument is the number of card rows in the list. The test
 * recounts those rows from the adapter.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S3: the host resumes with the screen shown: focus back, page start tracked with the card count. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
    /**
     * Returns the first recorded track_page_start call, or null while none has arrived.
     */
    private static AssistantApp.Call pageStart() {
        return AssistantApp.calls().stream().filter(c -> "track_page_start".equals(c.method)).findFirst().orElse(null);
    }

    @Test
    public void hostResumedTracksPageStart() {
        Application app = Cards.giveConsent();
        Launcher launcher = Launcher.start();
        View holder = ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // Another view of the window took the focus meanwhile.
        assertTrue(launcher.findViewById(R.id.assist_content_view).requestFocus());
        assertFalse(holder.isFocused());
        Launcher.settle();
        // Drops the calls made while starting, so pageStart can only find the one caused by the
        // resume.
        AssistantApp.clear();
        // Sent through LocalBroadcastManager, not the application context; a plain broadcast would
        // not reach a local receiver.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME"));
        Launcher.settle();
        assertTrue(holder.isFocused());
        Await.until(() -> pageStart() != null);
        // The page start counts the cards on screen, group titles left out.
        int cards = 0;
        ListView list = launcher.findViewById(R.id.assist_content_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only suggestion cursors whose source id is above 2 count. For example, a group title
            // with id 2 plus two cards with higher ids gives cards = 2, so args[0] must be "2".
            if (item instanceof SuggestionCursor && ((SuggestionCursor) item).getSuggestionSource().getId() > 2) {
                cards++;
            }
        }
        assertTrue(cards > 0);
        assertEquals(String.valueOf(cards), pageStart().args[0]);
    }
}
