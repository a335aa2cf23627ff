/*
 * Client-side entry point whose only work at client start is to log one startup line; it sets up
 * no state and makes no calls into the coordinator.
 */
package net.telvafen.apex;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zenith V30 APEX Client Initialization.
 */
@Environment(EnvType.CLIENT)
public final class ZenithApexClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v30_apex_client");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[Zenith V30] Client Apex Telemetry and PID Render Loop initialized.");
    }
}
