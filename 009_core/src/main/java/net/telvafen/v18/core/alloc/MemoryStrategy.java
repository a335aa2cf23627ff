package net.telvafen.v18.core.alloc;

/**
 * MemoryStrategy defines the storage and scope policies for Panama Foreign Memory zones.
 * Determines thread-locality, off-heap placement, and default capacity.
 */
public enum MemoryStrategy {
    /** Linear bump-pointer allocator for single-frame scratch memory. */
    FRAME_TEMP(64, true, true, "Linear bump allocator for single-frame scratch memory."),
    
    /** Pre-allocated slabs divided into fixed blocks, tracked via atomic bitset. */
    SLAB_FIXED(64, false, true, "Fixed-size off-heap slab slot pool with atomic bitset indexing."),
    
    /** Scoped memory session bounded by an explicit lifecycle. */
    ARENA_SCOPED(1024, true, true, "Scoped Arena with explicit boundary management."),
    
    /** Pool of persistent global shared segments used for staging. */
    GLOBAL_STAGING(256, false, true, "Global off-heap staging buffer pool.");

    /**
     * Capacity is given in megabytes; ARENA_SCOPED's 1024 means 1 GB.
     * ArenaTracker.recordAllocation takes a strategy but ignores it.
     */
    private final long defaultCapacityMb;
    /**
     * True only for FRAME_TEMP and ARENA_SCOPED; the shared pool and slab strategies may be used
     * across threads.
     */
    private final boolean threadLocal;
    /**
     * All four strategies are off-heap.
     */
    private final boolean offHeap;
    private final String description;

    MemoryStrategy(long defaultCapacityMb, boolean threadLocal, boolean offHeap, String description) {
        this.defaultCapacityMb = defaultCapacityMb;
        this.threadLocal = threadLocal;
        this.offHeap = offHeap;
        this.description = description;
    }

    public long getDefaultCapacityMb() {
        return defaultCapacityMb;
    }

    public boolean isThreadLocal() {
        return threadLocal;
    }

    public boolean isOffHeap() {
        return offHeap;
    }

    public String getDescription() {
        return description;
    }
}
