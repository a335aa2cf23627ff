/*
 * Client-only entry point: when the loader calls onInitializeClient it writes one info line
 * through its own named logger, and it registers nothing else and keeps no state.
 */
package net.telvafen.network;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side initializer for network systems.
 */
@Environment(EnvType.CLIENT)
public final class ZenithNetworkClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v29_network_client");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[Zenith V29] Client Network Acceleration Hooks initialized.");
    }
}
