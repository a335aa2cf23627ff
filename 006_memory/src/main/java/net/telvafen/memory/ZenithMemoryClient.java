/*
 * Client-side initializer that runs only in the client environment: it logs a readiness line and
 * then calls VramDefragGC.init(), so that call happens after the log line.
 */
package net.telvafen.memory;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telvafen.memory.gc.VramDefragGC;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-only entry point for the Zenith memory subsystem.
 */
@Environment(EnvType.CLIENT)
public final class ZenithMemoryClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v26_memory_client");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[Zenith V26] Client Memory Defragmentation and VRAM GC Initializer ready.");
        VramDefragGC.init();
    }
}
