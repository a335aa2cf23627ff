/*
 * Runs the common setup once: it restores the CullingConfig flags to true and empties the hitbox
 * grid, guarded by a volatile flag so later calls do nothing, and isInitialized reports whether it
 * has run.
 */
package net.telvafen.culling;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZenithCullingMod implements ModInitializer {
    /**
     * Also used as the logger name.
     */
    public static final String MOD_ID = "zenith_v25_culling";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static volatile boolean initialized = false;

    @Override
    public void onInitialize() {
        if (initialized) {
            return;
        }
        LOGGER.info("[Zenith V25 Culling] Initializing Entity & Hitbox Culling Subsystem...");
        
        CullingConfig.init();
        HitboxOptimizer.init();
        
        initialized = true;
        LOGGER.info("[Zenith V25 Culling] Common Hitbox Optimizer ready.");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
