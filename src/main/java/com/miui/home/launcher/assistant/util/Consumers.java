/*
 * Factories for Consumer wrappers.
 */
package com.miui.home.launcher.assistant.util;

import android.os.Handler;

public class Consumers {

    private Consumers() {
    }

    /**
     * Returns a consumer that hands each value to {@code consumer} on the thread of
     * {@code handler}. Its consume returns whether the value could be posted.
     */
    public static <A> Consumer<A> createAsyncConsumer(final Handler handler, final Consumer<A> consumer) {
        return new Consumer<A>() {
            @Override
            public boolean consume(final A value) {
                // Handler.post returns false when the handler's looper is exiting, and the value
                // then never reaches consumer. The inner consumer's return value is not passed
                // back.
                return handler.post(new Runnable() {
                    @Override
                    public void run() {
                        consumer.consume(value);
                    }
                });
            }
        };
    }
}
