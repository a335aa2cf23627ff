/*
 * Common entry point that logs the mod identity and eagerly creates the shared buffer pool, so the
 * three 16 MiB direct buffers exist before any draw-buffer request.
 */
package net.telvafen.v20.azdo;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZenithAzdoMod implements ModInitializer {
    public static final String MOD_ID = "zenith_v20_azdo";
    public static final String MOD_NAME = "Zenith V20 AZDO Render";
    public static final String VERSION = "1.0.0";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static boolean initialized = false;

    @Override
    public void onInitialize() {
        if (initialized) {
            return;
        }
        // The flag is set first, so later calls return at once and never rebuild the pool.
        initialized = true;
        LOGGER.info("[{}] Bootstrapping {} v{} (Approaching Zero Driver Overhead / Persistent Mapped VBO)...",
                MOD_ID, MOD_NAME, VERSION);

        DirectVboManager.getInstance().init();

        LOGGER.info("[{}] AZDO Render subsystem ready.", MOD_ID);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
