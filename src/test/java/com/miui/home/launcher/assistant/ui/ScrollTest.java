/*
 * Checks where the settings gear sits and how the status bar shade follows scrolling. A short list
 * keeps the gear in the fake footer; after consent the full list moves it into a list footer.
 * Scrolling tints the status bar in proportion to the distance, up to a cap. With a shorter real
 * display height, the list footer keeps the mix_padding_bottom padding and the bottom view shows.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.CardStatusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S11: the status bar shade follows the scroll; the footers make room for the navigation bar. */
@RunWith(RobolectricTestRunner.class)
public class ScrollTest {
    @Test
    public void shadeFollowsScrollAndFootersFit() {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View fakeFooter = launcher.findViewById(R.id.fake_foot_view);
        // Only the consent card and apps: the gear sits in the fake footer under the short list.
        assertEquals(View.VISIBLE, fakeFooter.getVisibility());
        // No footer is attached to the list while the fake footer holds the gear.
        assertEquals(0, list.getFooterViewsCount());

        // With consent given the cards fill the screen: the gear moves to the end of the list.
        CardStatusUtil.setCardStatus(app, "key_cta", false);
        Launcher.enterScreen(launcher);
        assertEquals(View.GONE, fakeFooter.getVisibility());
        assertEquals(1, list.getFooterViewsCount());

        // Half the status bar (24 px) scrolled under it: shade at half of its 80 %.
        list.scrollListBy(12);
        Launcher.settle();
        assertEquals(0x66000000, launcher.getWindow().getStatusBarColor());
        // Scrolling far past the status bar height caps the shade at its full 0xCC.
        list.scrollListBy(400);
        Launcher.settle();
        assertEquals(0xCC000000, launcher.getWindow().getStatusBarColor());

        // A navigation bar takes 50 px of the screen's 520.
        shadowOf(launcher.getWindowManager().getDefaultDisplay()).setRealHeight(520);
        Launcher.enterScreen(launcher);
        // The gear now lives in the list footer, so its parent is the footer whose padding is
        // checked.
        View footer = (View) list.findViewById(R.id.setting).getParent();
        int padding = launcher.getResources().getDimensionPixelSize(R.dimen.mix_padding_bottom);
        assertEquals(padding, footer.getPaddingBottom());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.assist_content_view_bottom).getVisibility());
    }
}
