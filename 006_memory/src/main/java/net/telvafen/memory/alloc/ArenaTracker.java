/*
 * Keeps per-strategy counters of live off-heap allocations, live bytes, cumulative bytes and peak
 * live bytes in one process-wide instance. Allocators report each allocation and release through
 * recordAllocation and recordDeallocation with the same strategy and byte count. The getters,
 * checkLeaks and the report read sums of those counters. Counts only return to zero if every
 * recorded allocation is later matched by a deallocation of equal size and strategy.
 */
package net.telvafen.memory.alloc;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

/**
 * Thread-safe, lock-free metrics and tracking engine for Panama off-heap memory arenas.
 * Helps detect leaks and provides per-strategy metrics.
 */
public class ArenaTracker {
    private static final ArenaTracker INSTANCE = new ArenaTracker();

    /**
     * Counters for one strategy; LongAdder keeps concurrent updates cheap, while each sum() call
     * adds up its cells at the moment it runs.
     */
    public static class StrategyMetrics {
        public final LongAdder activeAllocations = new LongAdder();
        public final LongAdder activeBytes = new LongAdder();
        public final LongAdder totalAllocatedBytes = new LongAdder();
        
        public final AtomicLong peakBytes = new AtomicLong(0);

        public void recordAlloc(long bytes) {
            activeAllocations.increment();
            activeBytes.add(bytes);
            totalAllocatedBytes.add(bytes);
            
            // Peak is raised to the live sum read just after this add: allocating 100 then 50
            // gives peak 150, and freeing the 100 leaves active at 50 with peak still 150.
            long currentBytes = activeBytes.sum();
            peakBytes.accumulateAndGet(currentBytes, Math::max);
        }

        public void recordDealloc(long bytes) {
            activeAllocations.decrement();
            activeBytes.add(-bytes);
        }
    }

    /**
     * Filled with one entry per enum constant in the constructor and never changed afterwards, so
     * get returns null only for a null strategy, which then throws NullPointerException in the
     * methods below.
     */
    private final Map<MemoryStrategy, StrategyMetrics> metricsMap = new EnumMap<>(MemoryStrategy.class);

    private ArenaTracker() {
        for (MemoryStrategy strategy : MemoryStrategy.values()) {
            metricsMap.put(strategy, new StrategyMetrics());
        }
    }

    public static ArenaTracker getInstance() {
        return INSTANCE;
    }

    public void recordAllocation(MemoryStrategy strategy, long bytes) {
        metricsMap.get(strategy).recordAlloc(bytes);
    }

    public void recordDeallocation(MemoryStrategy strategy, long bytes) {
        metricsMap.get(strategy).recordDealloc(bytes);
    }

    // Getters for metrics snapshots
    public long getActiveAllocations(MemoryStrategy strategy) {
        return metricsMap.get(strategy).activeAllocations.sum();
    }

    public long getActiveBytes(MemoryStrategy strategy) {
        return metricsMap.get(strategy).activeBytes.sum();
    }

    public long getPeakBytes(MemoryStrategy strategy) {
        return metricsMap.get(strategy).peakBytes.get();
    }

    public long getTotalActiveBytes() {
        long total = 0;
        for (StrategyMetrics m : metricsMap.values()) {
            total += m.activeBytes.sum();
        }
        return total;
    }

    /**
     * Checks for leaks (any non-zero count of active allocations or bytes) and reports them to stderr.
     */
    public boolean checkLeaks() {
        boolean leakFree = true;
        // EnumMap iterates in enum declaration order, so leaks are printed in that order; a
        // negative count left by unmatched releases also counts as a leak.
        for (Map.Entry<MemoryStrategy, StrategyMetrics> entry : metricsMap.entrySet()) {
            long allocs = entry.getValue().activeAllocations.sum();
            long bytes = entry.getValue().activeBytes.sum();
            if (allocs != 0 || bytes != 0) {
                leakFree = false;
                System.err.printf("[ArenaTracker] LEAK DETECTED under %s: %d active allocations, %d bytes unreleased.%n",
                        entry.getKey(), allocs, bytes);
            }
        }
        return leakFree;
    }

    public String getFormattedReport() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== Zenith V8 Off-Heap Memory Arena Report ===\n");
        for (Map.Entry<MemoryStrategy, StrategyMetrics> entry : metricsMap.entrySet()) {
            StrategyMetrics m = entry.getValue();
            sb.append(String.format("Strategy: %-15s | Active Allocs: %-6d | Active: %10d B | Peak: %10d B | Total: %10d B\n",
                    entry.getKey(), m.activeAllocations.sum(), m.activeBytes.sum(), m.peakBytes.get(), m.totalAllocatedBytes.sum()));
        }
        return sb.toString();
    }
}
