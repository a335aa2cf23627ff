/*
 * Buckets entity ids into an 8-block spatial grid keyed by a packed cell coordinate, using
 * concurrent maps and sets so several threads can register at once. Entries are only added; clear
 * and init empty the whole grid.
 */
package net.telvafen.culling;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HitboxOptimizer {
    private static final Map<Long, Set<Integer>> SPATIAL_GRID = new ConcurrentHashMap<>();
    private static final int CELL_SIZE = 8; // Optimize partition grid into 8x8x8 blocks

    private HitboxOptimizer() {
    }

    public static void init() {
        SPATIAL_GRID.clear();
    }

    public static long getCellKey(double x, double y, double z) {
        // Floor keeps negative positions in their own cell: x=-1 gives cell -1, and x=17 gives 2.
        // Cell x and z keep 22 bits and y keeps 20, so cells whose indices differ by a multiple of
        // 2^22 (2^20 for y) share a key.
        int cx = (int) Math.floor(x / CELL_SIZE);
        int cy = (int) Math.floor(y / CELL_SIZE);
        int cz = (int) Math.floor(z / CELL_SIZE);

        // Pack coordinates into a 64-bit long key
        return ((long) (cx & 0x3FFFFF) << 42) | ((long) (cy & 0xFFFFF) << 22) | (long) (cz & 0x3FFFFF);
    }

    public static void registerEntity(int entityId, double x, double y, double z) {
        long cellKey = getCellKey(x, y, z);
        SPATIAL_GRID.computeIfAbsent(cellKey, key -> ConcurrentHashMap.newKeySet()).add(entityId);
    }

    public static void clear() {
        SPATIAL_GRID.clear();
    }

    public static int getGridSize() {
        return SPATIAL_GRID.size();
    }
}
