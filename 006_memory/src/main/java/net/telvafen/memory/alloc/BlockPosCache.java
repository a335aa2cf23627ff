/*
 * Returns objects from a fixed ring of 8192 preallocated class_2338.class_2339 instances, setting
 * each one with method_10103 before handing it out.
 */
package net.telvafen.memory.alloc;

import net.minecraft.class_2338;

/**
 * BlockPosCache
 * <p>
 * Ring-buffer cache of reusable mutable BlockPos objects to avoid per-call allocations.
 */
public final class BlockPosCache {
    private static final int CACHE_SIZE = 8192;
    private static final class_2338.class_2339[] cache = new class_2338.class_2339[CACHE_SIZE];
    private static int index = 0;

    static {
        for (int i = 0; i < CACHE_SIZE; i++) {
            cache[i] = new class_2338.class_2339();
        }
    }

    public static class_2338.class_2339 acquire(int x, int y, int z) {
        // 8192 is a power of two, so the mask wraps the index: call 8193 reuses call 1's object,
        // and a result must not be kept past 8192 further acquires.
        int i = (index++ & (CACHE_SIZE - 1));
        return cache[i].method_10103(x, y, z);
    }

    public static void reset() {
        index = 0;
    }
}
