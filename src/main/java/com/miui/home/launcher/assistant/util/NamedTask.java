/*
 * Lets a Runnable report a name, for executors that group their work by it.
 */
package com.miui.home.launcher.assistant.util;

/**
 * A task with a name; tasks of the same name run one after another on a {@link PerNameExecutor}.
 */
public interface NamedTask extends Runnable {

    String getName();
}
