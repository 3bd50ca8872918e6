/*
 * Contract for running named tasks, with ways to drop queued work or to shut down.
 */
package com.miui.home.launcher.assistant.util;

public interface NamedTaskExecutor {

    void execute(NamedTask task);

    /**
     * Drops the tasks that have not started yet.
     */
    void cancelPendingTasks();

    /**
     * Drops the pending tasks and stops taking new ones.
     */
    void close();
}
