package net.telvafen.memory.alloc;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * Thread-local linear (bump) pointer off-heap arena allocator.
 * Resets in O(1).
 */
public class FrameArenaAllocator implements AutoCloseable {
    private static final long DEFAULT_ALIGNMENT = 64;
    private static final int DEFAULT_INITIAL_CAPACITY = 8 * 1024 * 1024; // 8MB default frame pool

    // Per-thread instances avoid synchronization
    private static final ThreadLocal<FrameArenaAllocator> THREAD_LOCAL = 
            ThreadLocal.withInitial(() -> new FrameArenaAllocator(DEFAULT_INITIAL_CAPACITY));

    private final Arena arena;
    private final MemorySegment rootSegment;
    private final long baseAddress;
    private final long capacity;

    private long currentOffset;
    private long peakOffset;

    // Overflow handling: allocations that exceed the capacity go to a chained arena
    private FrameArenaAllocator overflowChain;

    /**
     * Capacity is allocated up front and recorded under FRAME_TEMP. Close returns both the memory
     * and the tracker count.
     */
    public FrameArenaAllocator(long capacity) {
        this.capacity = capacity;
        this.arena = Arena.ofShared();
        this.rootSegment = arena.allocate(capacity, DEFAULT_ALIGNMENT);
        this.baseAddress = rootSegment.address();
        this.currentOffset = 0;
        this.peakOffset = 0;
        ArenaTracker.getInstance().recordAllocation(MemoryStrategy.FRAME_TEMP, capacity);
    }

    public static FrameArenaAllocator getThreadLocal() {
        return THREAD_LOCAL.get();
    }

    /**
     * Allocates a segment of {@code size} bytes with default 64-byte alignment.
     */
    public MemorySegment allocate(long size) {
        return allocate(size, DEFAULT_ALIGNMENT);
    }

    /**
     * Allocates a segment of {@code size} bytes with custom alignment.
     */
    public MemorySegment allocate(long size, long alignment) {
        // Rounds up to a multiple of alignment, e.g. offset 70 with alignment 64 gives 128. The
        // mask only works for power-of-two alignments.
        long alignedOffset = (currentOffset + (alignment - 1)) & ~(alignment - 1);
        
        if (alignedOffset + size > capacity) {
            // Frame arena overflow: chain another overflow arena
            if (overflowChain == null) {
                // At least this arena's size, or twice the request if that is larger, e.g. 8MB
                // capacity with a 10MB request gives 20MB.
                long newSize = Math.max(capacity, size * 2);
                overflowChain = new FrameArenaAllocator(newSize);
            }
            // Only requests that do not fit go down the chain. Smaller later ones can still be
            // served here.
            return overflowChain.allocate(size, alignment);
        }
        
        currentOffset = alignedOffset + size;
        if (currentOffset > peakOffset) {
            peakOffset = currentOffset;
        }
        
        // The slice stays usable until close, but after reset the same bytes are handed out again.
        return rootSegment.asSlice(alignedOffset, size);
    }

    /**
     * Allocates off-heap and returns raw native address.
     */
    public long allocateAddress(long size, long alignment) {
        return allocate(size, alignment).address();
    }

    /**
     * Resets the allocator instantly in O(1), wiping all frame memory pointers.
     */
    public void reset() {
        // peakOffset survives resets, so it reports the highest use since construction.
        currentOffset = 0;
        if (overflowChain != null) {
            overflowChain.reset();
        }
    }

    /**
     * Zeroes the used part of the root segment, then resets.
     */
    public void resetZeroed() {
        // Only the root segment is zeroed. Overflow arenas are reset without being zeroed.
        if (currentOffset > 0) {
            rootSegment.asSlice(0, currentOffset).fill((byte) 0);
        }
        reset();
    }

    public long getCapacity() {
        return capacity;
    }

    /**
     * Counts this arena only, not the overflow chain.
     */
    public long getUsedBytes() {
        return currentOffset;
    }

    public long getPeakBytes() {
        return peakOffset;
    }

    public long getBaseAddress() {
        return baseAddress;
    }

    @Override
    public void close() {
        // Overflow arenas close first, and each records its own deallocation.
        if (overflowChain != null) {
            overflowChain.close();
            overflowChain = null;
        }
        ArenaTracker.getInstance().recordDeallocation(MemoryStrategy.FRAME_TEMP, capacity);
        arena.close();
    }
}
