/*
 * Resets the client-side culling counters and render scale once when the client starts, with a
 * volatile flag that makes later calls return early and that isClientInitialized exposes.
 */
package net.telvafen.culling;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZenithCullingClientMod implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v25_culling_client");
    private static volatile boolean clientInitialized = false;

    @Override
    public void onInitializeClient() {
        if (clientInitialized) {
            return;
        }
        LOGGER.info("[Zenith V25 Culling] Initializing Client Entity Visibility Graph & Animation Culler...");
        
        // CullingConfig and HitboxOptimizer are not reset here; ZenithCullingMod handles them.
        EntityVisibilityGraph.init();
        AnimationCuller.init();
        DynamicRenderGovernor.init();
        
        clientInitialized = true;
        LOGGER.info("[Zenith V25 Culling] Client Culling Pipeline active with safe non-destructive hooks.");
    }

    public static boolean isClientInitialized() {
        return clientInitialized;
    }
}
