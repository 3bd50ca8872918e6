/*
 * Hands runnables to one shared cached pool, which reuses idle threads and creates new ones
 * whenever all threads are busy.
 */
package com.miui.home.launcher.assistant.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs fire-and-forget work on shared background threads, never on the calling thread.
 */
public class ThreadPool {
    /**
     * The pool is never shut down, so it lasts as long as the process.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
