package net.telvafen.culling;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SafeInvoker {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v25_safe_invoker");
    private static final AtomicLong FAILURE_COUNT = new AtomicLong(0);

    private SafeInvoker() {
    }

    /**
     * Executes a supplier safely. If any throwable occurs, it logs a
     * rate-limited warning and returns the fallback's result (or null).
     */
    public static <T> T execute(Supplier<T> supplier, Supplier<T> fallback) {
        // Catches Throwable, so Errors also fall back.
        try {
            return supplier.get();
        } catch (Throwable t) {
            long failures = FAILURE_COUNT.incrementAndGet();
            // Logs the first ten failures, then every thousandth (1000, 2000, and so on); the
            // count is shared with run.
            if (failures <= 10 || failures % 1000 == 0) {
                // Only the message is logged, without the stack trace.
                LOGGER.warn("[Zenith V25 SafeInvoker] Exception in culling pipeline: {}. Reverting to fallback.", t.getMessage());
            }
            // An exception from the fallback is not caught here and reaches the caller; with no
            // fallback the result is null.
            return fallback != null ? fallback.get() : null;
        }
    }

    /**
     * Executes a runnable safely. If any throwable occurs, it logs a
     * rate-limited warning and runs the fallback, ignoring its failures.
     */
    public static void run(Runnable runnable, Runnable fallback) {
        try {
            runnable.run();
        } catch (Throwable t) {
            long failures = FAILURE_COUNT.incrementAndGet();
            if (failures <= 10 || failures % 1000 == 0) {
                LOGGER.warn("[Zenith V25 SafeInvoker] Exception in culling runnable: {}. Executing fallback.", t.getMessage());
            }
            if (fallback != null) {
                try {
                    fallback.run();
                } catch (Throwable fallT) {
                    // Suppress fallback exception
                }
            }
        }
    }

    public static long getFailureCount() {
        return FAILURE_COUNT.get();
    }
}
