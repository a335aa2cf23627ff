/*
 * Client-side Fabric entry point that only writes one startup log line; it calls nothing in the
 * shield package and shares no state with the other files.
 */
package net.telvafen.anticrash;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 🛡️ Client-side initialization for the Anti-Crash Shield.
 */
@Environment(EnvType.CLIENT)
public final class ZenithAntiCrashClient implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v28_anticrash_client");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[Zenith V28] Client Anti-Crash Render Shields registered.");
    }
}
