/*
 * Routes each task to an executor chosen by the task's name, creating one from the factory the
 * first time a name appears, so tasks sharing a name go through the same executor. The map is
 * built lazily on the first execute, and all three methods lock on this instance, so
 * cancelPendingTasks and close do nothing before any task arrives.
 */
package com.miui.home.launcher.assistant.util;

import java.util.HashMap;

/**
 * 使多个任务顺序执行
 */
public class PerNameExecutor implements NamedTaskExecutor{
    private HashMap<String, NamedTaskExecutor> mExecutors;
    private final Factory<NamedTaskExecutor> mExecutorFactory;
    public PerNameExecutor(Factory<NamedTaskExecutor> executorFactory) {
        super();
        mExecutorFactory = executorFactory;
    }

    @Override
    public synchronized void cancelPendingTasks() {
        if (mExecutors == null) return;
        for (NamedTaskExecutor executor : mExecutors.values()) {
            executor.cancelPendingTasks();
        }
    }

    @Override
    public synchronized void close() {
        if (mExecutors == null) return;
        for (NamedTaskExecutor executor : mExecutors.values()) {
            executor.close();
        }
    }

    /**
     *  同一个name的任务交给同一个executor执行
     */
    @Override
    public synchronized void execute(NamedTask task) {
        if (mExecutors == null) {
            mExecutors = new HashMap<String, NamedTaskExecutor>();
        }
        String name = task.getName();
        NamedTaskExecutor executor = mExecutors.get(name);
        if (executor == null) {
            executor = mExecutorFactory.create();
            mExecutors.put(name, executor);
        }
        executor.execute(task);
    }

}
