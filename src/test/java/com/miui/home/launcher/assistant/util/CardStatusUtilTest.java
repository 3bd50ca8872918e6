/*
 * Robolectric tests of CardStatusUtil, which keeps card switches as one packed string under
 * personalassistant_key_card_status, and keeps each card outside that string as its own int
 * preference. The first test turns cards off with setCardStatus and checks three things: the
 * stored string, what getCardStatus returns, and whether the apps_query provider still answers.
 * The second test writes old per-key ints, rebuilds the string from them, and then reloads a short
 * saved string.
 */
package com.miui.home.launcher.assistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.AssistantApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P3: card switches kept in the packed status string and in Preference, and served by them. */
@RunWith(RobolectricTestRunner.class)
public class CardStatusUtilTest {
    /**
     * Preference key of the packed string; stored() reads it back raw, or null when nothing was
     * written.
     */
    private static final String STATUS = "personalassistant_key_card_status";

    private static String stored(Context context) {
        return Preference.getString(context, STATUS, null);
    }

    @Test
    public void switchesAreStoredAndGateTheCards() {
        Context context = RuntimeEnvironment.getApplication();
        // A new process starts with no cached status string.
        CardStatusUtil.updateCardStatus(context);
        Launcher.callProviderAs(context, "com.miui.home");
        AssistantApplication.getInstance(context).getCorpora();
        Uri apps = Uri.parse("content://miui_personalassistant/apps_query");
        String[] args = {"apps", "apps"};

        // Defaults: most cards on, the consent card on, so the others stay hidden behind it.
        assertTrue(CardStatusUtil.getCardStatus(context, "key_cta"));
        assertFalse(CardStatusUtil.getCardStatus(context, "key_music"));
        assertFalse(CardStatusUtil.getCardStatus(context, "key_duokan"));
        assertTrue(CardStatusUtil.getCardStatus(context, "key_apps"));

        CardStatusUtil.setCardStatus(context, "key_cta", false);
        assertEquals("11111111114441111411", stored(context));
        // With key_cta off, key_music now reads true while key_duokan stays false, so key_cta's
        // state decides what the other keys return.
        assertTrue(CardStatusUtil.getCardStatus(context, "key_music"));
        assertFalse(CardStatusUtil.getCardStatus(context, "key_duokan"));

        Cursor served = context.getContentResolver().query(apps, null, null, args, null);
        assertNotNull(served);
        served.close();
        // Turning key_apps off changes only the string's last character, from 1 to 4, and the same
        // apps_query then returns null instead of a cursor.
        CardStatusUtil.setCardStatus(context, "key_apps", false);
        assertEquals("11111111114441111414", stored(context));
        assertNull(context.getContentResolver().query(apps, null, null, args, null));

        // A card outside the packed string is its own preference.
        CardStatusUtil.setCardStatus(context, "key_didi_trip", false);
        // The default 1 would come back if nothing were stored; the 4 shows that the off state was
        // written as an int.
        assertEquals(4, Preference.getInt(context, "key_didi_trip", 1));
        assertFalse(CardStatusUtil.getCardStatus(context, "key_didi_trip"));
    }

    @Test
    public void storageIsRebuiltFromOldPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // A new process starts with no cached status string.
        CardStatusUtil.updateCardStatus(context);
        Preference.setInt(context, "key_music", 4);
        Preference.setInt(context, "key_duokan", 3);
        // Rebuilds the packed string from the per-key ints set above. The reads that follow show
        // that a stored 4 gives false and a stored 3 gives true.
        CardStatusUtil.updateCardStatusStorage(context);
        assertEquals("11141111113411111411", stored(context));
        assertFalse(CardStatusUtil.getBooleanCardValue(context, "key_music"));
        assertTrue(CardStatusUtil.getBooleanCardValue(context, "key_duokan"));

        // A string saved before the later cards were added gives their defaults.
        Preference.setString(context, STATUS, "1114");
        // key_apps is kept in the last of the 20 characters, past the end of this 4-character
        // string, so after the reload it reads its default of true.
        CardStatusUtil.updateCardStatus(context);
        assertFalse(CardStatusUtil.getBooleanCardValue(context, "key_music"));
        assertTrue(CardStatusUtil.getBooleanCardValue(context, "key_apps"));
        assertFalse(CardStatusUtil.getBooleanCardValue(context, "key_duokan"));
    }
}
