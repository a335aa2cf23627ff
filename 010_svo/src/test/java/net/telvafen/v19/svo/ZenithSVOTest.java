/*
 * Covers the voxel-octree module. It checks start creating per-chunk octrees through
 * SpatialIndexManager, and insert and get with inserts dropped when out of range or out of nodes.
 * It also checks axis-aligned raycasts, Morton encoding and decoding, and the compressor's BitSet
 * of one bit per non-air voxel. Octrees built directly are closed by try-with-resources; those
 * handed out by the index manager are not closed here.
 */
package net.telvafen.v19.svo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

class ZenithSVOTest {

    @Test
    void startBringsUpTheSpatialIndex() {
        new ZenithSVOMod().onInitialize();
        assertTrue(ZenithSVOMod.isInitialized());
        // Negative chunk coordinates are accepted as a key.
        SparseVoxelOctree tree = SpatialIndexManager.getInstance().getOrCreate(2, -3);
        tree.insert(1, 2, 3, 9);
        // A second getOrCreate with the same key returns a tree that already holds the voxel
        // inserted through the first.
        assertEquals(9, SpatialIndexManager.getInstance().getOrCreate(2, -3).get(1, 2, 3));
    }

    @Test
    void octreeStoresVoxelsAndIgnoresOutOfRangeInserts() {
        try (SparseVoxelOctree tree = new SparseVoxelOctree(16)) {
            tree.insert(0, 0, 0, 1);
            tree.insert(15, 7, 3, 2);
            // With size 16 the valid range is 0 to 15, so x = 16 and x = -1 are ignored, and
            // reading them gives 0.
            tree.insert(16, 0, 0, 3);
            tree.insert(-1, 0, 0, 3);
            assertEquals(1, tree.get(0, 0, 0));
            assertEquals(2, tree.get(15, 7, 3));
            assertEquals(0, tree.get(15, 7, 4));
            assertEquals(0, tree.get(16, 0, 0));
            // The root plus 8 children per level split: (0,0,0) opens 4 levels, 32 nodes. (15,7,3)
            // differs from it at the top split, since 15 >= 8, so it opens the 3 levels below, 24
            // nodes. That makes 57.
            assertEquals(1 + 8 * 4 + 8 * 3, tree.getNodeCount());
        }
    }

    @Test
    void octreeIgnoresInsertsOnceItsNodesRunOut() {
        try (SparseVoxelOctree tree = new SparseVoxelOctree(1 << 10)) {
            int stored = 0;
            for (int i = 0; i < 200; i++) {
                // Every point stays inside 0..1023 (199 × 5 = 995), so any voxel not stored was
                // dropped because nodes ran out, not because it was out of range.
                tree.insert(i * 5, i * 3, i * 4, 1);
                if (tree.get(i * 5, i * 3, i * 4) == 1) stored++;
            }
            assertTrue(stored > 0 && stored < 200, "stored " + stored);
            assertTrue(tree.getNodeCount() <= 4096);
            // The last insert comes after the nodes ran out, so it is ignored and reads 0.
            assertEquals(0, tree.get(199 * 5, 199 * 3, 199 * 4));
        }
    }

    @Test
    void indexKeepsOneOctreePerChunk() {
        SpatialIndexManager index = SpatialIndexManager.getInstance();
        SparseVoxelOctree tree = index.getOrCreate(7, 8);
        assertSame(tree, index.getOrCreate(7, 8));
        // The key keeps the order of its coordinates, so (8, 7) is a different chunk from (7, 8).
        assertNotSame(tree, index.getOrCreate(8, 7));
        index.remove(7, 8);
        // After remove, getOrCreate builds a new tree instead of returning the old one.
        assertNotSame(tree, index.getOrCreate(7, 8));
    }

    @Test
    void raycastHitsTheFirstSolidVoxelOrMisses() {
        try (SparseVoxelOctree tree = new SparseVoxelOctree(16)) {
            tree.insert(10, 2, 2, 5);
            // The ray runs along +x at y 2.5, z 2.5 and reaches voxel (10, 2, 2) within 16,
            // returning its value 5. A limit of 8 stops it short, and at y 5.5 it passes a row
            // with no solid voxel; both of those return 0.
            assertEquals(5, SVORaycaster.raycast(tree, 0.5f, 2.5f, 2.5f, 1, 0, 0, 16));
            assertEquals(0, SVORaycaster.raycast(tree, 0.5f, 2.5f, 2.5f, 1, 0, 0, 8));
            assertEquals(0, SVORaycaster.raycast(tree, 0.5f, 5.5f, 2.5f, 1, 0, 0, 16));
        }
    }

    @Test
    void mortonCodesInterleaveAndDecode() {
        // x goes to bit 0, y to bit 1 and z to bit 2 of each group, so (1,1,1) gives 0b111 and
        // (0,0,1) gives 0b100.
        assertEquals(0b111, Morton3D.encode(1, 1, 1));
        assertEquals(0b100, Morton3D.encode(0, 0, 1));
        // 0x1FFFFF is the largest 21-bit value; three axes of 21 bits fill 63 bits of the long.
        long code = Morton3D.encode(0x1FFFFF, 12345, 987654);
        assertEquals(0x1FFFFF, Morton3D.decodeX(code));
        assertEquals(12345, Morton3D.decodeY(code));
        assertEquals(987654, Morton3D.decodeZ(code));
    }

    @Test
    void compressorKeepsOneBitPerNonAirVoxel() {
        SVOCompressor compressor = SVOCompressor.getInstance();
        // Only the first 5 entries are read. The non-zero ones sit at indices 1, 3 and 4, giving
        // 0b11010; the 9 at index 5 is left out.
        BitSet bits = compressor.compressPalette(new int[] {0, 4, 0, 7, 1, 9}, 5);
        assertEquals(BitSet.valueOf(new long[] {0b11010}), bits);
        assertEquals(3, compressor.countNonAir(bits));
    }
}
