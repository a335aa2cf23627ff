package net.telvafen.memory.alloc;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool of reusable off-heap memory buffers for high-frequency host-to-GPU data transfers.
 * Uses ConcurrentLinkedQueue for thread-safe, non-blocking buffer allocation/release.
 */
public class GlobalArenaPool implements AutoCloseable {
    private final int defaultBufferCapacity;
    private final ConcurrentLinkedQueue<StagingBuffer> pool;
    private final AtomicInteger totalBuffersCreated;
    /**
     * Holds the size of every buffer ever created, so close can report each one, including buffers
     * still held by callers.
     */
    private final ConcurrentLinkedQueue<Long> createdCapacities;
    private final Arena globalArena;

    public GlobalArenaPool(int defaultBufferCapacity) {
        this.defaultBufferCapacity = defaultBufferCapacity;
        this.pool = new ConcurrentLinkedQueue<>();
        this.totalBuffersCreated = new AtomicInteger(0);
        this.createdCapacities = new ConcurrentLinkedQueue<>();
        this.globalArena = Arena.ofShared();
    }

    /**
     * Acquire a staging buffer from the pool, or allocate a new one if the pool is empty or capacity is insufficient.
     */
    public StagingBuffer acquire(long minCapacity) {
        // Only the head of the queue is checked. A head that is too small moves to the tail and a
        // new buffer is made, even if a larger one is queued further back.
        StagingBuffer buffer = pool.poll();
        if (buffer != null && buffer.capacity >= minCapacity) {
            buffer.reset();
            return buffer;
        }
        if (buffer != null) {
            pool.offer(buffer); // too small here, kept for a later acquire
        }

        // Allocate a new buffer
        long allocateSize = Math.max(defaultBufferCapacity, minCapacity);
        MemorySegment segment = globalArena.allocate(allocateSize, MemoryStrategy.GLOBAL_STAGING.defaultAlignment()); // 64-byte aligned for cache-line optimization
        totalBuffersCreated.incrementAndGet();
        createdCapacities.offer(allocateSize);
        ArenaTracker.getInstance().recordAllocation(MemoryStrategy.GLOBAL_STAGING, allocateSize);
        return new StagingBuffer(segment);
    }

    /**
     * Release a staging buffer back to the pool.
     */
    public void release(StagingBuffer buffer) {
        // Null is ignored.
        if (buffer != null) {
            buffer.reset();
            pool.offer(buffer);
        }
    }

    public int getPooledCount() {
        return pool.size();
    }

    public int getTotalBuffersCreated() {
        return totalBuffersCreated.get();
    }

    /**
     * Drops only the pooled references. The memory stays in the arena and in the tracker totals
     * until close.
     */
    public void clear() {
        pool.clear();
    }

    @Override
    public void close() {
        // Closing the shared arena frees every buffer, pooled or handed out. Later access to their
        // segments throws IllegalStateException.
        clear();
        globalArena.close();
        for (long capacity : createdCapacities) {
            ArenaTracker.getInstance().recordDeallocation(MemoryStrategy.GLOBAL_STAGING, capacity);
        }
    }

    /**
     * A fixed-capacity off-heap memory chunk for staging host-to-GPU transfers.
     */
    public static class StagingBuffer {
        public final MemorySegment segment;
        public final long address;
        public final long capacity;
        /**
         * Write offset. Each write starts here and advances it by the bytes copied.
         */
        private long position;

        public StagingBuffer(MemorySegment segment) {
            this.segment = segment;
            this.address = segment.address();
            this.capacity = segment.byteSize();
            this.position = 0;
        }

        /**
         * Writes bytes to the staging segment.
         */
        public void writeBytes(byte[] data) {
            // A write past capacity throws from MemorySegment.copy before position is advanced.
            MemorySegment.copy(MemorySegment.ofArray(data), 0, segment, position, data.length);
            position += data.length;
        }

        /**
         * Writes integers (4 bytes each) to the staging segment.
         */
        public void writeInts(int[] data) {
            // Four bytes per int in native byte order, e.g. 3 ints advance position by 12.
            MemorySegment.copy(MemorySegment.ofArray(data), 0, segment, position, data.length * 4L);
            position += data.length * 4L;
        }

        /**
         * Writes floats (4 bytes each) to the staging segment.
         */
        public void writeFloats(float[] data) {
            MemorySegment.copy(MemorySegment.ofArray(data), 0, segment, position, data.length * 4L);
            position += data.length * 4L;
        }

        /**
         * Writes a struct segment directly.
         */
        public void writeSegment(MemorySegment sourceSegment) {
            MemorySegment.copy(sourceSegment, 0, segment, position, sourceSegment.byteSize());
            position += sourceSegment.byteSize();
        }

        /**
         * Resets the write position to 0 for reuse.
         */
        public void reset() {
            this.position = 0;
        }

        public long position() {
            return position;
        }

        /**
         * Bytes left before a write would throw.
         */
        public long remaining() {
            return capacity - position;
        }
    }
}
