/*
 * Starts the launcher with default settings and builds every adapter row. Among consent and group
 * title views, it requires the consent card first and one group title after it, and the loading
 * spinner must be gone.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.CtaCardView;
import com.miui.home.launcher.assistant.ui.view.GroupTypeCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1: from the start, the list holds the cards the provider serves and the spinner is gone. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void listShowsServedCards() {
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, so every row is reached, not only
            // the laid-out children; rows of other types are skipped.
            View row = adapter.getView(i, null, list);
            if (row instanceof CtaCardView || row instanceof GroupTypeCardView) {
                rows.append(row.getClass().getSimpleName()).append(' ');
            }
        }
        // While key_cta is on (the default) the consent card leads, then the suggestion title.
        assertEquals("CtaCardView GroupTypeCardView ", rows.toString());
        // The spinner is hidden once the first rows are served.
        assertEquals(View.GONE, launcher.findViewById(R.id.loading_layout).getVisibility());
    }
}
