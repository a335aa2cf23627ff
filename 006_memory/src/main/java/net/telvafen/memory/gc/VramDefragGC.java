package net.telvafen.memory.gc;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.telvafen.memory.alloc.ArenaTracker;
import net.telvafen.memory.alloc.FrameArenaAllocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VRAM Defragmentation Controller.
 * 
 * Features:
 * - Manages frame-scoped allocations via FrameArenaAllocator.
 * - Performs periodic audit passes that log the active bytes tracked by ArenaTracker.
 */
public final class VramDefragGC {

    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v26_vram_gc");

    private static final AtomicLong LAST_DEFRAG_TIME = new AtomicLong(0);
    private static final AtomicInteger TICK_COUNTER = new AtomicInteger(0);

    public static void init() {
        LOGGER.info("[VramDefragGC] VRAM Defragmentation GC Controller initialized.");
    }

    public static void tick() {
        int tickCount = TICK_COUNTER.incrementAndGet();

        // 1. Reset the frame arena on the client tick thread
        FrameArenaAllocator.getThreadLocal().reset();

        // 2. Run an audit every 600 ticks, at most once per 25 seconds
        if (tickCount >= 600) {
            // Cleared even if the time check fails, so a skipped audit waits another 600 ticks
            // instead of retrying each tick.
            TICK_COUNTER.set(0);
            long now = System.currentTimeMillis();
            // LAST_DEFRAG_TIME starts at 0, so the first 600-tick boundary passes.
            if (now - LAST_DEFRAG_TIME.get() > 25000L) {
                LAST_DEFRAG_TIME.set(now);
                performDefragPass();
            }
        }
    }

    private static void performDefragPass() {
        // Evaluate tracking totals
        long totalActiveBytes = ArenaTracker.getInstance().getTotalActiveBytes();
        // Integer division truncates: 1,572,864 bytes logs as 1 MB; under 1 MB logs 0.
        LOGGER.debug("[VramDefragGC] Memory audit pass: active={} MB", totalActiveBytes / (1024 * 1024));
    }
}
