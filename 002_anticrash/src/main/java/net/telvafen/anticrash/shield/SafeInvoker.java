/*
 * Runs caller code and swallows any Throwable, returning or running a fallback instead. All
 * methods add to one static total of caught errors. Only execute and run also share a
 * consecutive-failure counter: a success resets it, and once it reaches the threshold both skip
 * the action until resetCircuitBreaker is called.
 */
package net.telvafen.anticrash.shield;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interception wrapper to shield tick loops or threads from exceptions.
 */
public final class SafeInvoker {

    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v28_safeinvoker");
    private static final AtomicLong TOTAL_INTERCEPTED_ERRORS = new AtomicLong(0);
    /**
     * Once five consecutive failures are counted, execute and run stop calling actions.
     */
    private static final AtomicInteger CONSECUTIVE_FAILURES = new AtomicInteger(0);
    public static final int CIRCUIT_BREAKER_THRESHOLD = 5;

    public static <T> T execute(Supplier<T> action, Supplier<T> fallback) {
        // While open, no action runs, so no success can reset the count; only resetCircuitBreaker
        // closes the breaker.
        if (CONSECUTIVE_FAILURES.get() >= CIRCUIT_BREAKER_THRESHOLD) {
            return fallback != null ? fallback.get() : null;
        }
        try {
            T result = action.get();
            CONSECUTIVE_FAILURES.set(0);
            return result;
        } catch (Throwable t) {
            long total = TOTAL_INTERCEPTED_ERRORS.incrementAndGet();
            int consecutive = CONSECUTIVE_FAILURES.incrementAndGet();
            // A single caller stops at five failures; concurrent callers can push the count past
            // the threshold, and those extra failures are counted but not logged.
            if (consecutive <= CIRCUIT_BREAKER_THRESHOLD) {
                LOGGER.warn("[SafeInvoker] Intercepted runtime exception (total={}): {}", total, t.getMessage());
            }
            // The fallback runs outside the try, so an exception it throws reaches the caller.
            return fallback != null ? fallback.get() : null;
        }
    }

    public static void run(Runnable action, Runnable fallback) {
        if (CONSECUTIVE_FAILURES.get() >= CIRCUIT_BREAKER_THRESHOLD) {
            if (fallback != null) fallback.run();
            return;
        }
        try {
            action.run();
            CONSECUTIVE_FAILURES.set(0);
        } catch (Throwable t) {
            long total = TOTAL_INTERCEPTED_ERRORS.incrementAndGet();
            CONSECUTIVE_FAILURES.incrementAndGet();
            // Unlike execute, every failure is logged here.
            LOGGER.warn("[SafeInvoker] Intercepted runnable error (total={}): {}", total, t.getMessage());
            if (fallback != null) {
                fallback.run();
            }
        }
    }

    /**
     * Has no breaker check and leaves the consecutive count alone; the fallback is a ready value
     * rather than a supplier.
     */
    public static <T, R> R apply(Function<T, R> action, T input, R fallback) {
        try {
            return action.apply(input);
        } catch (Throwable t) {
            TOTAL_INTERCEPTED_ERRORS.incrementAndGet();
            return fallback;
        }
    }

    /**
     * Failures are counted but neither logged nor reflected in the consecutive count.
     */
    public static <T> void accept(Consumer<T> action, T input) {
        try {
            action.accept(input);
        } catch (Throwable t) {
            TOTAL_INTERCEPTED_ERRORS.incrementAndGet();
        }
    }

    public static long getTotalInterceptedErrors() {
        return TOTAL_INTERCEPTED_ERRORS.get();
    }

    /**
     * Leaves the total untouched.
     */
    public static void resetCircuitBreaker() {
        CONSECUTIVE_FAILURES.set(0);
    }
}
