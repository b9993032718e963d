/*
 * Polling helpers for tests that wait on other threads or sockets, with a 5 s limit on condition
 * waits.
 */
package com.jn;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

public final class Waits {
    private Waits() {
    }

    /** Waits up to 5 s for the condition that another thread makes true. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once, so slow condition checks count against the same 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that turns
            // true at the last poll still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Reads from a peer's stream until it has received {@code expected.length()} chars. */
    public static String read(InputStream in, String expected) throws Exception {
        StringBuilder got = new StringBuilder();
        byte[] buf = new byte[256];
        // Only the count of received chars is compared with the expected text, not its content;
        // the caller compares the returned text.
        while (got.length() < expected.length()) {
            int n = in.read(buf);
            // At end of stream the loop stops and returns whatever has arrived, which may be
            // shorter than expected.
            if (n < 0) {
                break;
            }
            got.append(new String(buf, 0, n, "UTF-8"));
        }
        return got.toString();
    }
}
