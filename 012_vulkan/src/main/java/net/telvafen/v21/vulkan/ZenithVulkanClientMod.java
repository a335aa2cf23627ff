/*
 * Fabric client entrypoint that logs, once per JVM, that client hooks are active, tagged with the
 * common mod id.
 */
package net.telvafen.v21.vulkan;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side entrypoint for Vulkan mod.
 */
@Environment(EnvType.CLIENT)
public final class ZenithVulkanClientMod implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v21_vulkan_client");
    private static boolean clientInitialized = false;

    @Override
    public void onInitializeClient() {
        // The static flag makes repeat calls no-ops and is what isClientInitialized reports.
        if (clientInitialized) return;
        clientInitialized = true;

        LOGGER.info("[{}] Client Vulkan compute hooks active.", ZenithVulkanMod.MOD_ID);
    }

    public static boolean isClientInitialized() {
        return clientInitialized;
    }
}
