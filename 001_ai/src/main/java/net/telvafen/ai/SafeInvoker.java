/*
 * Runs AI code inside a catch of every Throwable, so failures stay out of worker threads and
 * callbacks. Each failure is counted, logged at a throttled rate, and handled by an optional
 * fallback. The counters are static and shared by every caller.
 */
package net.telvafen.ai;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SafeInvoker {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v22_safe_invoker");
    private static final AtomicLong FAILURE_COUNT = new AtomicLong(0);
    private static final AtomicLong SUCCESS_COUNT = new AtomicLong(0);

    private SafeInvoker() {}

    public static <T> T execute(Supplier<T> action, Supplier<T> fallback) {
        try {
            T result = action.get();
            // Counted only when the action returns normally.
            SUCCESS_COUNT.incrementAndGet();
            return result;
        } catch (Throwable e) {
            // The count is taken before logging, so failures 11 to 999 are silent, 1000 and 2000
            // are logged, and 1001 is not.
            long failures = FAILURE_COUNT.incrementAndGet();
            // Log the first few failures, then only every 1000th
            if (failures <= 10 || failures % 1000 == 0) {
                LOGGER.warn("[Zenith V22 SafeInvoker] Exception trapped in AI routine: {}. Reverting to fallback.", e.getMessage());
            }
            // With a null fallback the caller gets null. The fallback supplier runs outside the
            // try, so an exception it throws reaches the caller.
            return fallback != null ? fallback.get() : null;
        }
    }

    public static void run(Runnable action, Runnable fallback) {
        try {
            action.run();
            SUCCESS_COUNT.incrementAndGet();
        } catch (Throwable e) {
            // Uses the same throttling as execute.
            long failures = FAILURE_COUNT.incrementAndGet();
            if (failures <= 10 || failures % 1000 == 0) {
                LOGGER.warn("[Zenith V22 SafeInvoker] Exception trapped in AI runnable: {}. Executing fallback.", e.getMessage());
            }
            if (fallback != null) {
                // An exception from the fallback is logged at error level every time, without
                // throttling, and is not added to the failure count.
                try {
                    fallback.run();
                } catch (Throwable ex) {
                    LOGGER.error("[Zenith V22 SafeInvoker] Critical: Fallback failed: {}", ex.getMessage());
                }
            }
        }
    }

    public static long getFailureCount() {
        return FAILURE_COUNT.get();
    }

    public static long getSuccessCount() {
        return SUCCESS_COUNT.get();
    }
}
