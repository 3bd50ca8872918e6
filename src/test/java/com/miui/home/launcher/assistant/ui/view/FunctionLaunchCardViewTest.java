/*
 * Checks the quick-function card under Robolectric. It installs the scanner package, selects the
 * function-launch shortcut type and writes the user's chosen functions as one JSON-array row. The
 * write is made while the provider sees calls as coming from the assistant package. After that the
 * launcher starts, and the test checks the scan slot and the memory-clean gadget slot. Clicking
 * the scan slot must start the scanner activity. Clicking the gadget must send the clear broadcast
 * and show a result toast.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.personalassistant.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C3: the chosen quick functions, the memory-clean gadget among them; a tap runs the function. */
@RunWith(RobolectricTestRunner.class)
public class FunctionLaunchCardViewTest {
    private static final String SCANNER = "com.xiaomi.scanner";

    @Test
    public void runsShortcutsAndCleansMemory() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = SCANNER;
        // The package only has to count as installed. The class started below is named in the data
        // row itself.
        shadowOf(app.getPackageManager()).installPackage(scanner);
        // The user picked the shortcuts in the assistant app, which keeps them in the data table.
        Preference.setString(app, "key_shortcut_type", "function_launch");
        // Called before the write, so the provider treats the write as coming from the assistant
        // package.
        Launcher.callProviderAs(app, AssistantApp.PACKAGE);
        // Array order sets slot order: id 13 goes to slot 0 and id 131 to slot 1. The second entry
        // has no package or class, so its slot is drawn as the clean gadget.
        AssistantApp.writeCard(app, "com.miui.personalassistant.FUNCTIONLAUNCH", "0", "0", System.currentTimeMillis(),
                "[{\"id\":\"13\",\"name\":\"scan_code\",\"parentName\":\"scan_parent\",\"packageName\":\"" + SCANNER
                        + "\",\"className\":\"com.xiaomi.scanner.app.ScanActivity\",\"drawableName\":\"ic_app_default\"},"
                        + "{\"id\":\"131\",\"name\":\"cleanup_memory\",\"parentName\":\"security\"}]");

        Launcher launcher = Launcher.start();
        ListView list = launcher.findViewById(R.id.assist_content_view);
        ViewGroup slots = Cards.boundCard(list, FunctionLaunchCardView.class).findViewById(R.id.apps_list);
        View scan = slots.getChildAt(0);
        View gadget = slots.getChildAt(1);
        // The name and parent slots show display labels looked up from the name and parentName
        // keys, not the raw key strings.
        assertEquals("Scan", Cards.text(scan, R.id.name));
        assertEquals("Scanner", Cards.text(scan, R.id.parent));
        assertEquals(View.VISIBLE, gadget.findViewById(R.id.gadget_clear_button).getVisibility());
        assertEquals("Free RAM", Cards.text(gadget, R.id.name));
        // The gadget's second line shows a percentage that depends on memory at run time, so only
        // its form is checked.
        assertTrue(Cards.text(gadget, R.id.parent).matches("\\d+%"));

        scan.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.scanner", started.getAction());
        assertEquals(new ComponentName(SCANNER, "com.xiaomi.scanner.app.ScanActivity"), started.getComponent());
        // -1 is the default for a missing extra, so the check fails when the index is not sent.
        assertEquals(3, started.getIntExtra("extra_intent_module_index", -1));

        gadget.performClick();
        // Cleaning runs asynchronously, so the test waits for the toast before reading the
        // broadcasts.
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.android.systemui.taskmanager.Clear".equals(intent.getAction())));
        String toast = ShadowToast.getTextOfLatestToast();
        // Either message is accepted, because how much memory gets freed depends on the runtime.
        // The toast text is passed as the assertion message, so a failure shows it.
        assertTrue(toast, toast.equals("Memory is already clean") || toast.matches("\\S+ freed, \\S+ free now"));
    }
}
