package net.telvafen.memory.alloc;

/**
 * Categories of off-heap memory allocation strategies.
 */
public enum MemoryStrategy {
    /**
     * Temporary frame arena allocator (thread-local, linear bump allocator).
     * O(1) reset.
     */
    FRAME_TEMP(64, true, true, "Thread-local linear bump allocator for single-frame temporary allocations. O(1) reset."),

    /**
     * Fixed-size slot allocator using bitsets for structured data block pools.
     * Lock-free allocation and deallocation using atomic operations.
     */
    SLAB_FIXED(64, false, true, "Fixed-size slot off-heap memory pool backed by AtomicLongArray bitsets for lock-free uniform objects."),

    /**
     * Global buffer staging pool for host-to-GPU transfers.
     */
    GLOBAL_STAGING(64, false, true, "Global off-heap staging buffer pool with 64-byte alignment for native Vulkan GPU transfers."),

    /**
     * Dedicated large allocation mode for long-lived engine structures.
     */
    SYSTEM_NATIVE(64, false, false, "Direct FFM/LWJGL off-heap native memory allocation for long-lived large engine resources.");

    /**
     * All four strategies use 64. SlabAllocator and GlobalArenaPool read it from here, while
     * FrameArenaAllocator uses its own constant of the same value.
     */
    private final long defaultAlignment;
    private final boolean threadLocal;
    private final boolean lockFree;
    private final String description;

    /**
     * Declaration order sets the row order of the tracker report, because the tracker keeps its
     * metrics in an EnumMap.
     */
    MemoryStrategy(long defaultAlignment, boolean threadLocal, boolean lockFree, String description) {
        this.defaultAlignment = defaultAlignment;
        this.threadLocal = threadLocal;
        this.lockFree = lockFree;
        this.description = description;
    }

    public long defaultAlignment() { return defaultAlignment; }
    public boolean isThreadLocal() { return threadLocal; }
    public boolean isLockFree() { return lockFree; }
    public String getDescription() { return description; }
}
