package com.miui.home.launcher.assistant.util;

/**
 * Takes a value handed over by an asynchronous producer.
 *
 * @param <A> The type of the value
 */
public interface Consumer<A> {

    /**
     * @return true if the value was taken
     */
    boolean consume(A value);
}
