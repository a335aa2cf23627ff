/*
 * Fabric entry point that sizes the worker count from the processor count, then starts the
 * executor. The order matters because start reads the count.
 */
package net.telvafen.ai;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZenithAIMod implements ModInitializer {
    public static final String MOD_ID = "zenith_v22_ai";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static volatile boolean initialized = false;

    @Override
    public void onInitialize() {
        // A repeat call does nothing. The flag is set only after start returns, so a throw during
        // setup leaves it false.
        if (initialized) return;

        LOGGER.info("[Zenith V22 AI] Initializing Asynchronous Mob AI & Lock-Free Pathfinding Engine...");

        ZenithAIConfig.init();
        ZenithAIExecutor.getInstance().start();

        initialized = true;
        LOGGER.info("[Zenith V22 AI] Async AI Engine successfully initialized with {} worker threads.", ZenithAIConfig.getWorkerThreadCount());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
