package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** C2: recently used apps and the white-listed system apps, newest first; a tap launches the app. */
@RunWith(RobolectricTestRunner.class)
public class AppsCardViewTest {
    @Test
    public void showsRecentAppsAndLaunchesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        install(app, "com.example.notes", "Notes", 0);
        install(app, "com.example.unused", "Unused", 0);
        install(app, "com.android.camera", "Camera", ApplicationInfo.FLAG_SYSTEM);
        install(app, "com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.notes").setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 60000).build());

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        ViewGroup slots = Cards.boundCard(list, AppsCardView.class).findViewById(R.id.apps_list);
        // Used apps first, then white-listed system apps; unused and other system apps are left out.
        assertEquals("Notes", name(slots.getChildAt(0)));
        assertEquals("Camera", name(slots.getChildAt(1)));
        assertEquals("", name(slots.getChildAt(2)));

        slots.getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.camera", "com.android.camera.Main"), started.getComponent());
    }

    private static String name(View slot) {
        for (int i = 0; i < ((ViewGroup) slot).getChildCount(); i++) {
            if (((ViewGroup) slot).getChildAt(i) instanceof TextView) {
                return ((TextView) ((ViewGroup) slot).getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** An installed app with a launcher activity pkg.Main. */
    private static void install(Application app, String pkg, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
