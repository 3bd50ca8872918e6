/*
 * Checks the reading card under Robolectric. It installs the reader package, gives consent, turns
 * the card's status on and starts the launcher. After start it writes one data row for the reader.
 * Entering the screen again reloads the cards. The test then waits for the bound card, checks the
 * book fields and clicks the item to check the reader intent.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.personalassistant.AssistantApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C9: the book being read shows on the reading card, and a tap opens it in the reader. */
@RunWith(RobolectricTestRunner.class)
public class DuokanCardViewTest {
    @Test
    public void bookBeingReadShowsAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bare PackageInfo that carries only a package name is enough for the package to count
        // as installed. It has no launchable activity.
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.duokan.reader";
        shadowOf(app.getPackageManager()).installPackage(reader);
        Cards.giveConsent();
        // key_duokan is set before the launcher starts, so the card is enabled from the first
        // load.
        CardStatusUtil.setCardStatus(app, "key_duokan", true);
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        // The author and update lines come from this JSON string, which is nested inside the row
        // under extrasJson. Title and progress are read from the top-level keys instead.
        String extras = new JSONObject().put("update", "Chapter 12 is out").put("author", "Frank Herbert").toString();
        AssistantApp.writeCard(launcher, "com.duokan.reader", "book1", "0", System.currentTimeMillis(),
                new JSONObject().put("title", "Dune").put("contentDescription", "Read to 42%")
                        .put("uri", "duokan-reader://reading/book1").put("icon", "")
                        .put("moreUri", "duokan-reader://store").put("extrasJson", extras).toString());
        // The row was written after start, so the card appears only once the screen is entered
        // again and the cards reload.
        Launcher.enterScreen(launcher);
        Await.until(() -> Cards.boundCard(list, DuokanCardView.class) != null);

        DuokanCardView card = Cards.boundCard(list, DuokanCardView.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.duokan_item).getVisibility());
        assertEquals("Dune", Cards.text(card, R.id.book_title));
        assertEquals("Frank Herbert", Cards.text(card, R.id.book_author));
        assertEquals("Read to 42%", Cards.text(card, R.id.book_schedule));
        assertEquals("Chapter 12 is out", Cards.text(card, R.id.book_update));

        card.findViewById(R.id.duokan_item).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("duokan-reader://reading/book1", started.getDataString());
        // Tests only the clear-task bit, so other flags may also be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
