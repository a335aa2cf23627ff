/*
 * Common initializer that builds the shared staging-buffer pool with a 2 MiB default buffer size,
 * logs startup, and reports the tracker's total active off-heap bytes; the pool creates no buffers
 * until its first acquire, so constructing it adds nothing to that logged total.
 */
package net.telvafen.memory;

import net.fabricmc.api.ModInitializer;
import net.telvafen.memory.alloc.ArenaTracker;
import net.telvafen.memory.alloc.GlobalArenaPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zenith V26: Main Mod Entry Point (zenith_v26_memory).
 */
public final class ZenithMemoryMod implements ModInitializer {
    public static final String MOD_ID = "zenith_v26_memory";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static GlobalArenaPool globalPool;

    @Override
    public void onInitialize() {
        LOGGER.info("[Zenith V26] Initializing Quantum Off-Heap Memory Paging System...");

        // Initialize global off-heap staging buffer pool (2MB initial per-buffer chunk size)
        globalPool = new GlobalArenaPool(2 * 1024 * 1024);
        
        LOGGER.info("[Zenith V26] Panama Off-Heap Memory Arenas active: OK");
        LOGGER.info("[Zenith V26] Total Managed Off-Heap Active: {} bytes", ArenaTracker.getInstance().getTotalActiveBytes());
    }

    /**
     * Returns null until onInitialize has run.
     */
    public static GlobalArenaPool getGlobalPool() {
        return globalPool;
    }
}
