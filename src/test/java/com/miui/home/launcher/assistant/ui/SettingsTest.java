/*
 * Clicks the gear in the fake footer of the short list while consent is still due, which must open
 * the consent dialog with new-task and clear-task flags. After key_cta is turned off, both the
 * gear and a MENU key press must open the settings.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.CardStatusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S6: the gear or the MENU key opens the settings, the consent dialog while consent is due. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void gearAndMenuOpenSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = Launcher.start();
        // A short list: the gear sits in the fake footer under it.
        View fakeFooter = launcher.findViewById(R.id.fake_foot_view);
        assertEquals(View.VISIBLE, fakeFooter.getVisibility());
        View gear = fakeFooter.findViewById(R.id.setting);
        // Clears activities started during launch, so each read below sees only the click's
        // result.
        shadowOf(app).clearNextStartedActivities();

        gear.performClick();
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.personalassistant.CTADIALOG", consent.getAction());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, consent.getFlags());

        // Consent is now given, so the same gear leads to the settings instead.
        CardStatusUtil.setCardStatus(app, "key_cta", false);
        gear.performClick();
        assertEquals("com.miui.personalassistant.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // Only an ACTION_DOWN event is dispatched, and that alone must open the settings.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("com.miui.personalassistant.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }
}
