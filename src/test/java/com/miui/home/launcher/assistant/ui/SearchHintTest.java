/*
 * Seeds the search app's last hint and starts the launcher; the box must show that hint and then
 * follow a later change, with both waits polling because the hint is read asynchronously.
 */
package com.miui.home.launcher.assistant.ui;

import android.app.Application;
import android.widget.TextView;

import com.android.quicksearchbox.SearchHintProvider;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S5: the search box shows the search app's last hint and follows its changes. */
@RunWith(RobolectricTestRunner.class)
public class SearchHintTest {
    @Test
    public void hintFollowsTheSearchApp() {
        Application app = RuntimeEnvironment.getApplication();
        SearchHintProvider.setHint(app, "weather tomorrow");

        Launcher launcher = Launcher.start();
        TextView box = launcher.findViewById(R.id.action_search_text);
        Await.until(() -> "weather tomorrow".equals(String.valueOf(box.getHint())));

        // Only the provider's data changes here; the box has to pick the change up by itself.
        SearchHintProvider.setHint(app, "train times");
        Await.until(() -> "train times".equals(String.valueOf(box.getHint())));
    }
}
