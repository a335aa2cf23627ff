/*
 * Stores a cubic grid of block state ids in an off-heap array of 16-byte nodes, each holding a
 * child mask, a first-child index and a block state at byte offsets 0, 4 and 8. insert walks down
 * from root node 0, picking one octant per level and halving the cell size until it reaches 1. It
 * allocates all eight children of a node at once, as a contiguous run at the end of the array. get
 * walks the same path read-only and returns 0 at the first missing child.
 */
package net.telvafen.v19.svo;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * Sparse Voxel Octree backed by JVM MemorySegment off-heap storage.
 * Zero-allocation insert/lookup with a fixed node capacity.
 */
public final class SparseVoxelOctree implements AutoCloseable {

    /**
     * Only 12 of the 16 bytes are used; the fourth int is never read or written here.
     */
    private static final int NODE_SIZE_BYTES = 16; // 4 ints
    /**
     * Each subdivision takes 8 nodes and the root takes node 0, so at most 511 subdivisions fit (1
     * + 8 * 511 = 4089).
     */
    private static final int MAX_NODES = 4096;

    private final int resolution;
    private final Arena arena;
    private final MemorySegment storage;
    private final int capacity;
    private int nodeCount;

    public SparseVoxelOctree(final int resolution) {
        this.resolution = resolution;
        this.capacity = MAX_NODES;
        // Node 0 is the root, so the first free slot for children is 1.
        this.nodeCount = 1;
        this.arena = Arena.ofShared();
        this.storage = arena.allocate((long) capacity * NODE_SIZE_BYTES, 64);
        // Node 0 is root: childMask=0, firstChildIndex=-1, blockStateId=0
        storage.set(ValueLayout.JAVA_INT, 0, 0);
        storage.set(ValueLayout.JAVA_INT, 4, -1);
        storage.set(ValueLayout.JAVA_INT, 8, 0);
    }

    /**
     * Inserts a block state at the given coordinates.
     * Silently does nothing if out of range or the node capacity is exhausted.
     */
    public void insert(final int x, final int y, final int z, final int blockState) {
        if (x < 0 || x >= resolution || y < 0 || y >= resolution || z < 0 || z >= resolution) return;

        int nodeIdx = 0;
        int size = resolution;
        int ox = 0, oy = 0, oz = 0;

        while (size > 1) {
            size >>= 1;
            int octant = 0;
            // Worked case with resolution 16 and x = 9: size becomes 8, and 9 >= 0 + 8 sets octant
            // bit 1 and moves ox to 8. At the next level size is 4, and 9 < 12 leaves the bit
            // clear.
            if (x >= ox + size) { octant |= 1; ox += size; }
            if (y >= oy + size) { octant |= 2; oy += size; }
            if (z >= oz + size) { octant |= 4; oz += size; }

            final int mask = storage.get(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES);
            int firstChild = storage.get(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES + 4);
            if (firstChild == -1) {
                // When the pool cannot take eight more nodes the insert stops here, leaving mask
                // bits already set on the levels above but writing no block.
                if (nodeCount + 8 > capacity) return;
                firstChild = nodeCount;
                nodeCount += 8;
                storage.set(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES + 4, firstChild);
                // Initialize children
                for (int i = 0; i < 8; i++) {
                    storage.set(ValueLayout.JAVA_INT, (long)(firstChild + i) * NODE_SIZE_BYTES, 0);
                    storage.set(ValueLayout.JAVA_INT, (long)(firstChild + i) * NODE_SIZE_BYTES + 4, -1);
                    storage.set(ValueLayout.JAVA_INT, (long)(firstChild + i) * NODE_SIZE_BYTES + 8, 0);
                }
            }
            // The octant bit is set on every pass, even when children already exist, so get can
            // use the mask alone to tell whether a path exists.
            storage.set(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES, mask | (1 << octant));
            nodeIdx = firstChild + octant;
        }

        // Writing 0 stores air but leaves the path's nodes and mask bits in place; nodeCount only
        // grows, so nodes are never reused.
        storage.set(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES + 8, blockState);
    }

    /**
     * Looks up the block state at the given coordinates; 0 if absent or out of range.
     */
    public int get(final int x, final int y, final int z) {
        if (x < 0 || x >= resolution || y < 0 || y >= resolution || z < 0 || z >= resolution) return 0;

        int nodeIdx = 0;
        int size = resolution;
        int ox = 0, oy = 0, oz = 0;

        while (size > 1) {
            size >>= 1;
            int octant = 0;
            if (x >= ox + size) { octant |= 1; ox += size; }
            if (y >= oy + size) { octant |= 2; oy += size; }
            if (z >= oz + size) { octant |= 4; oz += size; }

            final int mask = storage.get(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES);
            // An unset bit means nothing was ever inserted under this octant, so the cell reads as
            // air.
            if ((mask & (1 << octant)) == 0) return 0;
            final int firstChild = storage.get(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES + 4);
            if (firstChild == -1) return 0;
            nodeIdx = firstChild + octant;
        }

        // Once size reaches 1, nodeIdx is the leaf for exactly (x, y, z).
        return storage.get(ValueLayout.JAVA_INT, (long) nodeIdx * NODE_SIZE_BYTES + 8);
    }

    public int getNodeCount() {
        return nodeCount;
    }

    @Override
    public void close() {
        // Closing the shared arena frees the storage, after which any insert or get throws
        // IllegalStateException.
        arena.close();
    }
}
