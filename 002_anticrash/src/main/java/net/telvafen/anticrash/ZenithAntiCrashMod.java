/*
 * Common Fabric entry point that closes SafeInvoker's circuit breaker at startup and logs the
 * threshold it will use. Both steps go through SafeInvoker's static state, so any later code
 * calling the invoker starts with no counted consecutive failures.
 */
package net.telvafen.anticrash;

import net.fabricmc.api.ModInitializer;
import net.telvafen.anticrash.shield.SafeInvoker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 🛡️ Entry point for the Anti-Crash and Null Shield Circuit Breaker.
 */
public final class ZenithAntiCrashMod implements ModInitializer {

    public static final String MOD_ID = "zenith_v28_anticrash";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[Zenith V28] Initializing Anti-Crash and Null Shield Circuit Breaker...");
        // Sets the shared consecutive-failure count to zero so the first guarded calls run their
        // actions instead of going straight to their fallbacks.
        SafeInvoker.resetCircuitBreaker();
        LOGGER.info("[Zenith V28] SafeInvoker Shield active. Interception threshold: {}, Dynamic recovery: OK",
                SafeInvoker.CIRCUIT_BREAKER_THRESHOLD);
    }
}
