package net.telvafen.v19.svo;

import java.util.BitSet;

/**
 * BitSet-based palette compressor for the Sparse Voxel Octree.
 * Uses JVM BitSet to pack non-air flags one bit per entry.
 */
public final class SVOCompressor {

    private static final SVOCompressor INSTANCE = new SVOCompressor();

    private SVOCompressor() {}

    public static SVOCompressor getInstance() {
        return INSTANCE;
    }

    /**
     * Compresses a palette array into a densely packed BitSet
     * where set bits represent non-air voxels.
     */
    public BitSet compressPalette(final int[] palette, final int length) {
        // length must not exceed palette.length, and a negative length makes the BitSet
        // constructor throw.
        final BitSet bits = new BitSet(length);
        for (int i = 0; i < length; i++) {
            if (palette[i] != 0) { // 0 is air
                bits.set(i);
            }
        }
        return bits;
    }

    /** Counts the non-air entries in a compressed palette. */
    public int countNonAir(final BitSet bits) {
        // Only set bits are counted, so trailing air entries never change the result.
        return bits.cardinality();
    }
}
