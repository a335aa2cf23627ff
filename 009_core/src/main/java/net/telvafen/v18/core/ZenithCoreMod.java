/*
 * Common-side entry point that runs once behind a static flag, logs its identity, then starts the
 * math, pool, BVH and thread-pool subsystems in order inside one SafeInvoker boundary. A throwable
 * from any of those calls stops the remaining starts, counts one failure in SafeInvoker and runs
 * the fallback, which logs a degraded start instead of propagating the error.
 */
package net.telvafen.v18.core;

import net.fabricmc.api.ModInitializer;
import net.telvafen.v18.core.alloc.GlobalArenaPool;
import net.telvafen.v18.core.math.FastMath;
import net.telvafen.v18.core.physics.bvh.BVHTree;
import net.telvafen.v18.core.thread.ZenithThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZenithCoreMod - Foundation layer mod initializer.
 * Initializes the core subsystems inside a SafeInvoker failure boundary.
 */
public final class ZenithCoreMod implements ModInitializer {
    public static final String MOD_ID = "zenith_v18_core";
    public static final String MOD_NAME = "Zenith V18 Core Foundation";
    public static final String VERSION = "1.0.0";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static boolean initialized = false;

    @Override
    public void onInitialize() {
        if (initialized) {
            return;
        }
        // The flag is set before the subsystems start, so a failed start still counts as
        // initialized and a second call does not retry.
        initialized = true;

        LOGGER.info("[{}] Initializing {} v{} (Java 21 / Panama Off-Heap / SIMD / BVH)...",
                ZenithCoreMod.MOD_ID, ZenithCoreMod.MOD_NAME, ZenithCoreMod.VERSION);

        // Initialize modules within SafeInvoker wrappers
        SafeInvoker.execute(() -> {
            // Order matters on failure: if an earlier init throws, the later ones never run.
            FastMath.init();
            GlobalArenaPool.init();
            BVHTree.init();
            ZenithThreadPool.init();
            LOGGER.info("[{}] Core foundation subsystems initialized successfully.", ZenithCoreMod.MOD_ID);
        }, () -> {
            LOGGER.warn("[{}] Degraded fallback initialization.", ZenithCoreMod.MOD_ID);
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
