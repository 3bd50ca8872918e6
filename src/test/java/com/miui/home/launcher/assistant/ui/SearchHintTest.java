package com.miui.home.launcher.assistant.ui;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.widget.TextView;

import com.android.quicksearchbox.SearchHintProvider;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S5: the search box shows the search app's last hint and follows its changes. */
@RunWith(RobolectricTestRunner.class)
public class SearchHintTest {
    @Test
    public void hintFollowsTheSearchApp() {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        // Android drops the user id ("0@") from the authority when it finds a provider;
        // Robolectric looks the authority up as written, so the provider answers to both.
        info.authority = SearchHintProvider.AUTHORITY + ";0@" + SearchHintProvider.AUTHORITY;
        Robolectric.buildContentProvider(SearchHintProvider.class).create(info);
        SearchHintProvider.setHint(app, "weather tomorrow");

        Launcher launcher = Launcher.start();
        TextView box = launcher.findViewById(R.id.action_search_text);
        Await.until(() -> "weather tomorrow".equals(String.valueOf(box.getHint())));

        SearchHintProvider.setHint(app, "train times");
        Await.until(() -> "train times".equals(String.valueOf(box.getHint())));
    }
}
