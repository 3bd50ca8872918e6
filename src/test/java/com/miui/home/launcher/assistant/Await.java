/*
 * Test helper that checks a condition again and again while moving the Robolectric main looper's
 * clock forward, and fails the test if the condition never holds.
 */
package com.miui.home.launcher.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, its clock moving, until work handed to other threads has come back; 10 s at most. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        // Each round idles the looper for 50 ms of fake time and sleeps 20 ms of real time, so
        // background threads can post back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops the waiting early, and the final assert then decides.
                break;
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
