/*
 * Holds the latest fps and memory figures plus a running count of updates in atomic longs, so
 * other threads can read them while ticks write them.
 */
package net.telvafen.apex.telemetry;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Global telemetry holder for Apex frame and memory metrics.
 */
public final class ApexTelemetry {
    private static final ApexTelemetry INSTANCE = new ApexTelemetry();

    /**
     * This reads 60 until the first update arrives.
     */
    private final AtomicLong currentFps = new AtomicLong(60);
    private final AtomicLong frameCount = new AtomicLong(0);
    private final AtomicLong totalAllocatedOffHeap = new AtomicLong(0);

    private ApexTelemetry() {}

    public static ApexTelemetry getInstance() {
        return INSTANCE;
    }

    public void updateMetrics(long fps, long offHeapBytes) {
        this.currentFps.set(fps);
        this.totalAllocatedOffHeap.set(offHeapBytes);
        // Counts every updateMetrics call, which is one per coordinator tick.
        this.frameCount.incrementAndGet();
    }

    public long getCurrentFps() {
        return currentFps.get();
    }

    public long getFrameCount() {
        return frameCount.get();
    }

    public long getTotalAllocatedOffHeap() {
        return totalAllocatedOffHeap.get();
    }
}
