/*
 * Wraps a pool of one thread with an unbounded queue, so named tasks run strictly in the order
 * they were submitted.
 */
package com.miui.home.launcher.assistant.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs its tasks one at a time, in order, on one background thread. The thread ends after a
 * second without work and is started again by the next task.
 */
public class SingleThreadNamedTaskExecutor implements NamedTaskExecutor {

    /**
     * Core and maximum size are both 1 and the LinkedBlockingQueue is unbounded, so extra tasks
     * wait in the queue rather than start threads, and none are rejected while the executor is
     * open.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public SingleThreadNamedTaskExecutor() {
        // Without this call the core thread would never reach the one-second keep-alive and would
        // stay alive for good.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(NamedTask task) {
        // A closed executor drops the task instead of throwing on the caller's thread.
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(task);
        }
    }

    @Override
    public void cancelPendingTasks() {
        // Only queued tasks are removed; a task that is already running finishes.
        mExecutor.getQueue().clear();
    }

    @Override
    public void close() {
        // shutdownNow also interrupts the running task, and later calls to execute drop their
        // tasks.
        mExecutor.shutdownNow();
    }
}
