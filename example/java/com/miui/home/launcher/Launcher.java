/*
 * Boots the assistant screen inside an Activity run by Robolectric. start() prepares the
 * environment in this order: it sets up the assistant app's service binding, the yellow-page and
 * search-hint providers, and a search service that names a global search activity; it sets the
 * assistant provider's caller to the launcher package; then it creates the Activity and sends the
 * screen-entry broadcast. onCreate keeps the inflated screen in a static field. settle() reads
 * that field to see whether the current suggestion round is done, so it always reflects the
 * Activity created last. Each step that queues work is followed by settle(), which pumps the main
 * looper until it stays quiet.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.ISearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import com.android.quicksearchbox.SearchHintProvider;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.Suggestions;
import com.miui.home.launcher.assistant.ui.view.AssistHolderView;
import com.miui.personalassistant.AssistantApp;
import com.miui.yellowpage.YellowPageApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's part, as the host does it: an Activity whose content is the assistant screen,
 * the assistant's provider called from the launcher's own process, and the broadcast the
 * launcher sends when the screen is entered. The other apps the screen reads (their stand-ins)
 * are made reachable as Android finds installed apps.
 */
public class Launcher extends Activity {
    public static final String LAUNCHER_PACKAGE = "com.miui.home";

    /** The assistant screen of the launcher started last. */
    private static AssistHolderView sScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenview_assistant);
        // The screen is the first child of the content frame. If the layout's root were not an
        // AssistHolderView, this cast would throw ClassCastException.
        sScreen = (AssistHolderView) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Android hands the provider the caller's package; Robolectric does so only when told. */
    public static ContentProvider callProviderAs(Context context, String callingPackage) {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("miui_personalassistant");
        // getLocalContentProvider hands back the provider object only because the provider lives
        // in this process; otherwise it is null and the next lines would throw.
        ContentProvider provider = client.getLocalContentProvider();
        client.close();
        // The calling package is set on the provider object itself, so it applies to the calls
        // that come after this one.
        shadowOf(provider).setCallingPackage(callingPackage);
        return provider;
    }

    /** Makes the assistant app's stand-in reachable, as Android finds the installed app. */
    public static void installAssistantApp(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Android tells a connection nothing when it is unbound on purpose.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Binding to an intent with this action and package now connects to the given component
        // and to the binder from AssistantApp.service, where otherwise no app would be found.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AssistantApp.TRANSMISSION_ACTION).setPackage(AssistantApp.PACKAGE),
                new ComponentName(AssistantApp.PACKAGE, AssistantApp.class.getName()),
                AssistantApp.service(app));
    }

    /** Starts the host with the assistant screen and enters it. */
    public static Launcher start() {
        Application app = RuntimeEnvironment.getApplication();
        installAssistantApp(app);
        // Creates the yellow-page provider and registers it under its authority, so the screen's
        // queries to it resolve in this process.
        Robolectric.buildContentProvider(YellowPageApp.class).create(YellowPageApp.AUTHORITY);
        ProviderInfo searchApp = new ProviderInfo();
        // Android drops the user id ("0@") from the authority when it finds a provider;
        // Robolectric looks the authority up as written, so the provider answers to both.
        searchApp.authority = SearchHintProvider.AUTHORITY + ";0@" + SearchHintProvider.AUTHORITY;
        // The semicolon-separated authority string registers this one provider under both names.
        Robolectric.buildContentProvider(SearchHintProvider.class).create(searchApp);
        // On a phone the installed search app is the global search activity the system names.
        ShadowServiceManager.addBinderService(Context.SEARCH_SERVICE, ISearchManager.class,
                new ISearchManager.Default() {
                    @Override
                    public ComponentName getGlobalSearchActivity() {
                        return new ComponentName("com.android.quicksearchbox",
                                "com.android.quicksearchbox.SearchActivity");
                    }
                });
        // Sets the launcher as the caller before the Activity exists; the returned provider is not
        // needed here.
        callProviderAs(app, LAUNCHER_PACKAGE);
        // setup() drives the Activity through create, start, resume and visible, so onCreate has
        // already stored sScreen before the screen is entered.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        enterScreen(launcher);
        return launcher;
    }

    /** The broadcast the launcher sends when the assistant screen is entered. */
    public static void enterScreen(Context context) {
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_UPDATE");
        intent.putExtra("isFromSetting", false);
        intent.putExtra("hasLightBgForStatusBar", true);
        context.sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so settle() is what lets the
        // screen's receiver run and the refresh it starts complete.
        settle();
    }

    /**
     * Runs the main looper, its clock moving, until the work handed to other threads (the source
     * queries, the other apps' answers) has come back, every source of the screen's query round
     * has answered, and a second has passed with nothing new;
     * 20 s at most.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long now = System.currentTimeMillis();
        // The hard cap is 20000 ms of wall-clock time from the call.
        long end = now + 20000;
        long quietSince = now;
        // The loop stops at the deadline, or once 1000 ms pass without quietSince being reset. For
        // example, if the looper stays busy until 3.2 s, the loop stops near 4.2 s.
        while (now < end && now - quietSince < 1000) {
            // Until onCreate has run, sScreen is null, and only the looper's state decides quiet.
            Suggestions round = sScreen == null ? null : sScreen.getSuggestions();
            // A zero next-task time means nothing is queued. Any queued or pending task, or an
            // unfinished round, restarts the quiet window.
            if (!main.isIdle() || !main.getNextScheduledTaskTime().isZero()
                    || (round != null && !round.isDone())) {
                quietSince = now;
            }
            // Moves the looper's clock on by 50 ms and runs whatever falls due, so delayed posts
            // fire without real waiting.
            main.idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives worker threads time to post their results back to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once, whether or not the screen is quiet.
                return;
            }
            now = System.currentTimeMillis();
        }
    }
}
