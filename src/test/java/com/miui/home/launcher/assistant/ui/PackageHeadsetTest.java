/*
 * Installs two launchable apps and checks that the apps row lists the camera. It then removes the
 * camera and broadcasts PACKAGE_REMOVED; after the next enterScreen the row must drop the camera
 * and keep contacts. A parcel row is written afterwards, and a headset plug broadcast alone must
 * make it appear, without entering again. Both parts read rows of the live list, so waits poll
 * with Await.
 */
package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** S10: a removed app leaves the apps card; a plugged headset refreshes the list. */
@RunWith(RobolectricTestRunner.class)
public class PackageHeadsetTest {
    /**
     * A MAIN/LAUNCHER intent limited to one package, the same shape of query the package manager
     * shadow answers for launchable apps.
     */
    private static Intent launchable(String pkg) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    }

    /**
     * The apps row keeps its package names as a string list under "json" in its extras bundle;
     * this throws if the list has no apps row.
     */
    private static List<String> apps(ListView list) {
        return Cards.row(list, "apps").getExtras().getExtraBundle().getStringArrayList("json");
    }

    @Test
    public void removedAppAndHeadset() {
        Application app = Cards.giveConsent();
        Cards.installLaunchableApp(app, "com.android.camera");
        Cards.installLaunchableApp(app, "com.android.contacts");
        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        assertTrue(apps(list).contains("com.android.camera"));

        // Resolve info is removed before the package is deleted, so a query for launchable apps no
        // longer returns the camera.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(launchable("com.android.camera"), "com.android.camera");
        shadowOf(app.getPackageManager()).deletePackage("com.android.camera");
        // The data URI uses the "package:" scheme with the removed package name.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.camera")));
        Launcher.enterScreen(launcher);
        // The reload after entering is asynchronous, so the removal is polled.
        Await.until(() -> !apps(list).contains("com.android.camera"));
        assertTrue(apps(list).contains("com.android.contacts"));

        // A parcel came in; plugging a headset in refreshes the list without entering again.
        AssistantApp.writeCard(app, "com.miui.yellowpage", "parcel", null, System.currentTimeMillis(), "{\"title\":\"Parcel\"}");
        // The parcel row is not there yet; only the headset broadcast below may bring it.
        assertTrue(Cards.row(list, "express") == null);
        // A state of 1 marks the headset as plugged in.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Await.until(() -> Cards.row(list, "express") != null);
    }
}
