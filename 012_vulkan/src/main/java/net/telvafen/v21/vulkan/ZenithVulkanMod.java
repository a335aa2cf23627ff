/*
 * Fabric common entrypoint that, on its first call only, logs a banner and starts the Vulkan
 * engine, which probes availability and then sets meshlet support.
 */
package net.telvafen.v21.vulkan;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entrypoint and lifecycle manager for the Zenith V21 Vulkan Compute extension.
 */
public final class ZenithVulkanMod implements ModInitializer {
    /**
     * Doubles as this logger's name and the client entrypoint's log tag.
     */
    public static final String MOD_ID = "zenith_v21_vulkan";
    public static final String MOD_NAME = "Zenith V21 Vulkan Compute";
    public static final String VERSION = "1.0.0";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static boolean initialized = false;

    @Override
    public void onInitialize() {
        if (initialized) return;
        // Set before the engine starts, so if init throws, later calls still return early and do
        // not retry.
        initialized = true;

        LOGGER.info("[{}] Bootstrapping {} v{} (Vulkan Compute / Hi-Z Occlusion / Meshlets)...",
                MOD_ID, MOD_NAME, VERSION);

        VulkanEngine.getInstance().init();

        LOGGER.info("[{}] Vulkan Compute Engine initialized with headless fallback protection.", MOD_ID);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
