/*
 * Hands out aligned slices of one fixed confined-arena block by advancing an offset. reset rewinds
 * the offset for reuse without freeing anything, and close releases the whole block and reports
 * its capacity as freed. Because the arena is confined, the slices are usable only on the creating
 * thread.
 */
package net.telvafen.v18.core.alloc;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * FrameArenaAllocator uses linear bump pointer allocation through an unmanaged
 * Arena.
 */
public final class FrameArenaAllocator implements AutoCloseable {
    private final Arena arena;
    private final MemorySegment backingSegment;
    private final long capacity;
    private long offset;

    public FrameArenaAllocator(long capacityBytes) {
        this.capacity = capacityBytes;
        this.arena = Arena.ofConfined();
        this.backingSegment = arena.allocate(capacityBytes, 64); // Alignment-ready cacheline
        this.offset = 0;
        ArenaTracker.recordAlloc(capacityBytes);
    }

    public MemorySegment allocate(long bytes, long alignment) {
        // Rounds the offset up to a multiple of alignment, which must be a power of two: offset 10
        // with alignment 8 gives (10+7) & ~7 = 16.
        long alignedOffset = (offset + (alignment - 1)) & ~(alignment - 1);
        if (alignedOffset + bytes > capacity) {
            throw new OutOfMemoryError("FrameArenaAllocator capacity exceeded (" + capacity + " bytes)");
        }
        offset = alignedOffset + bytes;
        return backingSegment.asSlice(alignedOffset, bytes);
    }

    /**
     * Slices handed out earlier still point into the block, and later allocations overwrite their
     * bytes.
     */
    public void reset() {
        offset = 0;
    }

    public long getUsedBytes() {
        return offset;
    }

    public long getCapacity() {
        return capacity;
    }

    @Override
    public void close() {
        ArenaTracker.recordFree(capacity);
        arena.close();
    }
}
