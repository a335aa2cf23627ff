/*
 * Keeps process-wide off-heap byte counters that the allocators in this package update when they
 * allocate and close their memory. All state is static atomics, and the singleton instance only
 * adds recordAllocation as an instance-form entry point. Active bytes are derived as allocated
 * minus freed, so each recordAlloc needs a matching recordFree of the same size.
 */
package net.telvafen.v18.core.alloc;

import java.util.concurrent.atomic.AtomicLong;

/**
 * ArenaTracker provides global telemetry for unmanaged Panama arenas,
 * tracking allocated, freed and peak bytes and the active segment count.
 */
public final class ArenaTracker {
    private static final ArenaTracker INSTANCE = new ArenaTracker();
    
    private static final AtomicLong ALLOCATED_BYTES = new AtomicLong(0);
    private static final AtomicLong FREED_BYTES = new AtomicLong(0);
    private static final AtomicLong PEAK_BYTES = new AtomicLong(0);
    private static final AtomicLong ACTIVE_SEGMENTS = new AtomicLong(0);

    private ArenaTracker() {}

    public static ArenaTracker getInstance() {
        return INSTANCE;
    }

    public static void recordAlloc(long bytes) {
        long current = ALLOCATED_BYTES.addAndGet(bytes);
        ACTIVE_SEGMENTS.incrementAndGet();
        // Peak is the high-water mark of live bytes: with 8 MB allocated and 2 MB freed, live is 6
        // MB, and updateAndGet keeps the larger of that and the old peak.
        PEAK_BYTES.updateAndGet(peak -> Math.max(peak, current - FREED_BYTES.get()));
    }

    /**
     * Instance-form alias of {@link #recordAlloc(long)}; the strategy is ignored.
     */
    public void recordAllocation(MemoryStrategy strategy, long bytes) {
        recordAlloc(bytes);
    }

    public static void recordFree(long bytes) {
        FREED_BYTES.addAndGet(bytes);
        ACTIVE_SEGMENTS.decrementAndGet();
    }

    public static long getActiveBytes() {
        // Clamped at zero so an excess of frees never reports negative usage.
        return Math.max(0, ALLOCATED_BYTES.get() - FREED_BYTES.get());
    }

    public static long getPeakBytes() {
        return PEAK_BYTES.get();
    }

    public static long getActiveSegmentCount() {
        return ACTIVE_SEGMENTS.get();
    }

    /**
     * Integer division by 1024 truncates, so 1500 bytes reports as 1 KB.
     */
    public static String getMetricsSummary() {
        return String.format("Active: %d KB | Peak: %d KB | Segments: %d",
                getActiveBytes() / 1024,
                getPeakBytes() / 1024,
                getActiveSegmentCount());
    }
}
