/*
 * Keeps a queue of 4 MB off-heap blocks carved from one shared arena. init fills it with eight
 * blocks, acquire takes one or allocates a new one when the queue is empty, and release puts a
 * block back for reuse. Every block created is counted and reported to ArenaTracker. shutdown
 * clears the queue, closes the arena and reports all counted blocks freed at once, since a shared
 * arena frees its memory only as a whole.
 */
package net.telvafen.v18.core.alloc;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GlobalArenaPool is a pre-allocated pool of persistent Panama memory segment
 * slabs (4MB blocks) from a shared arena, handed out as staging blocks.
 */
public final class GlobalArenaPool {
    private static final int DEFAULT_SLAB_SIZE = 4 * 1024 * 1024; // 4 MB
    private static final ConcurrentLinkedQueue<MemorySegment> POOL = new ConcurrentLinkedQueue<>();
    /**
     * Counts every block created, pooled or handed out, so shutdown can report their total.
     */
    private static final AtomicInteger ALLOCATED_SLABS = new AtomicInteger();
    private static Arena sharedArena;
    private static boolean initialized = false;

    private GlobalArenaPool() {}

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        sharedArena = Arena.ofShared();
        // Pre-populate with eight 4MB buffers
        for (int i = 0; i < 8; i++) {
            MemorySegment segment = sharedArena.allocate(DEFAULT_SLAB_SIZE, 64);
            ArenaTracker.recordAlloc(DEFAULT_SLAB_SIZE);
            ALLOCATED_SLABS.incrementAndGet();
            POOL.offer(segment);
        }
        initialized = true;
    }

    public static MemorySegment acquire() {
        MemorySegment segment = POOL.poll();
        if (segment == null) {
            // Allocates lazily when acquire is called before init or after shutdown.
            if (sharedArena == null) {
                init();
            }
            segment = sharedArena.allocate(DEFAULT_SLAB_SIZE, 64);
            ArenaTracker.recordAlloc(DEFAULT_SLAB_SIZE);
            ALLOCATED_SLABS.incrementAndGet();
        }
        return segment;
    }

    public static void release(MemorySegment segment) {
        if (segment != null) {
            // The block is queued as is, so a later acquire may return it.
            POOL.offer(segment);
        }
    }

    public static synchronized void shutdown() {
        POOL.clear();
        if (sharedArena != null) {
            sharedArena.close();
            sharedArena = null;
            // getAndSet reads and zeroes the count in one step; eight blocks produce eight
            // recordFree calls of 4 MB each.
            for (int i = ALLOCATED_SLABS.getAndSet(0); i > 0; i--) {
                ArenaTracker.recordFree(DEFAULT_SLAB_SIZE);
            }
        }
        initialized = false;
    }
}
