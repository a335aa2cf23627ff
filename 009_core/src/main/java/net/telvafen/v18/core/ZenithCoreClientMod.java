/*
 * Client-side entry point that logs once when the client initializer runs; the static flag makes
 * repeat calls return early, and isClientInitialized exposes it.
 */
package net.telvafen.v18.core;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZenithCoreClientMod - Foundation client subsystems.
 */
@Environment(EnvType.CLIENT)
public final class ZenithCoreClientMod implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v18_core_client");
    private static boolean clientInitialized = false;

    @Override
    public void onInitializeClient() {
        if (clientInitialized) {
            return;
        }
        // The flag is set before the log line, so any later call returns at the guard.
        clientInitialized = true;
        LOGGER.info("[{}] Client Core foundation hooks engaged.", ZenithCoreMod.MOD_ID);
    }

    public static boolean isClientInitialized() {
        return clientInitialized;
    }
}
