package net.telvafen.v19.svo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Global spatial index registry using concurrent hash map.
 * Maps (chunkX, chunkZ) pairs to one octree each.
 */
public final class SpatialIndexManager {

    private static final SpatialIndexManager INSTANCE = new SpatialIndexManager();

    private final ConcurrentHashMap<Long, SparseVoxelOctree> octrees = new ConcurrentHashMap<>();

    private SpatialIndexManager() {}

    public static SpatialIndexManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        octrees.clear();
    }

    /**
     * Gets or creates an octree for the given chunk pair.
     */
    public SparseVoxelOctree getOrCreate(final int cx, final int cz) {
        // cx fills the high 32 bits, and cz is masked so a negative value cannot sign-extend over
        // cx; (1, -1) gives 0x00000001FFFFFFFF.
        final long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        return octrees.computeIfAbsent(key, k -> new SparseVoxelOctree(16));
    }

    public void remove(final int cx, final int cz) {
        final long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        // The tree leaves the map before it is closed, so a later getOrCreate builds a fresh tree.
        final SparseVoxelOctree tree = octrees.remove(key);
        if (tree != null) {
            tree.close();
        }
    }
}
