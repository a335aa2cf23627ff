package net.telvafen.particles;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SafeInvoker -- Particle Pipeline Exception Sanitizer
 *
 * 1. Executes code inside a try-catch safety net catching any Throwable.
 * 2. Executes a fallback if any error occurs.
 * 3. Logs warnings with low frequency to prevent console flooding.
 */
public final class SafeInvoker {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v23_safe_invoker");
    /**
     * Shared by execute and run and never reset.
     */
    private static final AtomicLong FAILURE_COUNT = new AtomicLong(0);

    private SafeInvoker() {}

    /**
     * Executes the primary task. If it throws any exception, runs the fallback.
     */
    public static <T> T execute(Supplier<T> primary, Supplier<T> fallback) {
        try {
            // Throwable also catches Errors, not only exceptions.
            return primary.get();
        } catch (Throwable e) {
            long count = FAILURE_COUNT.incrementAndGet();
            // Logs failures 1 to 10, then only every 1000th (1000, 2000, ...).
            if (count <= 10 || count % 1000 == 0) {
                LOGGER.warn("[Zenith V23 SafeInvoker] Exception in particle pipeline: {}. Reverting to fallback.", e.getMessage());
            }
            // A null fallback yields null. Unlike in run, an exception thrown by this fallback
            // propagates to the caller.
            return fallback != null ? fallback.get() : null;
        }
    }

    /**
     * Executes the primary runnable task. If it throws, runs the fallback runnable.
     */
    public static void run(Runnable primary, Runnable fallback) {
        try {
            primary.run();
        } catch (Throwable e) {
            long count = FAILURE_COUNT.incrementAndGet();
            if (count <= 10 || count % 1000 == 0) {
                LOGGER.warn("[Zenith V23 SafeInvoker] Exception in particle runnable: {}. Reverting to fallback.", e.getMessage());
            }
            if (fallback != null) {
                try {
                    fallback.run();
                } catch (Throwable e2) {
                    // Ultimate dead-end, silent
                }
            }
        }
    }

    public static long getFailureCount() {
        return FAILURE_COUNT.get();
    }
}
