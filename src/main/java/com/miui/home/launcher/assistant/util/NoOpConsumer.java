package com.miui.home.launcher.assistant.util;

/**
 * Do nothing with the object
 *
 * @param <A> The type of argument to param to the function
 */
public class NoOpConsumer<A> implements Consumer<A> {

    /**
     * Always returns false and never touches the argument.
     */
    @Override
    public boolean consume(A result) {
        return false;
    }

}
