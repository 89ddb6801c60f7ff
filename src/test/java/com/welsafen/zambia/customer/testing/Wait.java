package com.welsafen.zambia.customer.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test support: waits for work on other threads (AsyncTask, the API stand-in) to reach the main looper. */
public class Wait {

    /** Idles the main looper until the condition holds; fails the test after ms milliseconds. */
    public static void until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // The looper is idled before each check so results posted from other threads run
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The check comes after the condition, so a condition that holds at the deadline still
            // passes.
            if (System.currentTimeMillis() > end) fail("Timed out after " + ms + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the screens' 500 ms reload timers fire and run within the test that started them, so
     * they don't run in the next test.
     */
    public static void forReloadTimers() throws InterruptedException {
        // 600 ms leaves 100 ms past the 500 ms timers before the looper is idled.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
