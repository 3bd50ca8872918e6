/*
 * Sends two service calls through the TransmissionProvider instance from a worker thread. It
 * checks that they are held until the assistant app's service is bound, then delivered in call
 * order with args, extras and extra intact. The connection is released only after the main
 * looper's clock moves past the idle time.
 */
package com.miui.home.launcher.assistant.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Await;
import com.miui.personalassistant.AssistantApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T1: calls are queued until the assistant app's service is bound, sent in order, then unbound when idle. */
@RunWith(RobolectricTestRunner.class)
public class TransmissionProviderTest {
    @Test
    public void queuesCallsAndUnbindsWhenIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.installAssistantApp(app);
        // Both calls come one after the other from the same worker thread. The join makes sure
        // both were made before the first check.
        Thread caller = new Thread(() -> {
            TransmissionProvider.getInstance(app).invokeService(new String[]{"a", "b"}, "first", new String[]{"e"}, "x");
            TransmissionProvider.getInstance(app).invokeService(null, "second", null, null);
        });
        caller.start();
        caller.join();
        // Nothing has arrived right after the join, because the calls wait in the queue until the
        // bind completes.
        assertTrue(AssistantApp.calls().isEmpty());

        Await.until(() -> AssistantApp.calls().size() == 2);
        AssistantApp.Call first = AssistantApp.calls().get(0);
        assertEquals("first", first.method);
        assertArrayEquals(new String[]{"a", "b"}, first.args);
        assertArrayEquals(new String[]{"e"}, first.extras);
        assertEquals("x", first.extra);
        // The second call passed null for args, extras and extra, and it is still delivered.
        assertEquals("second", AssistantApp.calls().get(1).method);
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        // Moving the main looper's clock on by 31 seconds lets the idle unbind run. A single
        // unbound connection shows that both calls used one binding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Await.until(() -> shadowOf(app).getUnboundServiceConnections().size() == 1);
    }
}
