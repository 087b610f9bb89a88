/*
 * Polls a condition from the test thread. Each round runs the main looper's pending tasks, so
 * results that background threads post back get delivered, then checks the condition, then sleeps
 * 20 ms. The deadline is fixed once at the start, so it bounds the whole wait rather than each
 * round.
 */
package com.welvevik.coins;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Background work (loaders, AsyncTask, IntentService threads) runs on real threads: the main
 * looper is idled until the condition holds, for a minute at most.
 */
public final class TestUtil {

    private TestUtil() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 60 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
