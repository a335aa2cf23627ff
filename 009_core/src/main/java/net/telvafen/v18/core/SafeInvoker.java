/*
 * Runs caller-supplied actions behind a process-wide failure counter. Each throwable caught from
 * an action bumps the shared count, and once the count reaches the threshold a volatile flag makes
 * every later call skip its action and go straight to the fallback. Both execute overloads share
 * that counter and flag, runSafely goes through the Runnable form with an empty fallback, and init
 * or reset clears both so actions run again.
 */
package net.telvafen.v18.core;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SafeInvoker wraps subsystem calls with exception isolation,
 * circuit breaker state management, and fallback execution.
 */
public final class SafeInvoker {
    private static final Logger LOGGER = LoggerFactory.getLogger("Zenith-SafeInvoker");
    /**
     * Counts failures from both overloads and every caller, and nothing but init or reset lowers
     * it, so successful calls do not offset earlier errors.
     */
    private static final AtomicInteger FAILURE_COUNT = new AtomicInteger(0);
    /**
     * The check is fails >= 50 after incrementing, so the 50th caught failure trips the breaker.
     */
    private static final int CIRCUIT_BREAKER_THRESHOLD = 50;
    
    private static volatile boolean circuitTripped = false;

    private SafeInvoker() {}

    public static void init() {
        FAILURE_COUNT.set(0);
        circuitTripped = false;
    }

    public static <T> T execute(Supplier<T> action, Supplier<T> fallback) {
        if (circuitTripped) {
            return fallback != null ? fallback.get() : null;
        }
        try {
            return action.get();
        } catch (Throwable t) {
            // Catching Throwable means Errors as well as exceptions count toward the threshold.
            int fails = FAILURE_COUNT.incrementAndGet();
            LOGGER.error("[SafeInvoker] Error in action: {}", t.getMessage());
            if (fails >= CIRCUIT_BREAKER_THRESHOLD) {
                circuitTripped = true;
                LOGGER.warn("[SafeInvoker] Circuit breaker TRIPPED! Falling back to vanilla.");
            }
            // This runs after the trip check, so the call that trips the breaker still gets its
            // fallback; with a null fallback the result is null.
            return fallback != null ? fallback.get() : null;
        }
    }

    public static void execute(Runnable action, Runnable fallback) {
        if (circuitTripped) {
            if (fallback != null) fallback.run();
            return;
        }
        try {
            action.run();
        } catch (Throwable t) {
            int fails = FAILURE_COUNT.incrementAndGet();
            LOGGER.error("[SafeInvoker] Error in void action: {}", t.getMessage());
            if (fails >= CIRCUIT_BREAKER_THRESHOLD) {
                circuitTripped = true;
                LOGGER.warn("[SafeInvoker] Circuit breaker TRIPPED! Reverting to fallback.");
            }
            if (fallback != null) {
                fallback.run();
            }
        }
    }

    public static void runSafely(Runnable action) {
        execute(action, () -> {});
    }

    public static int getFailureCount() {
        return FAILURE_COUNT.get();
    }

    public static boolean isCircuitTripped() {
        return circuitTripped;
    }

    public static void reset() {
        FAILURE_COUNT.set(0);
        circuitTripped = false;
    }
}
