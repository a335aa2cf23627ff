/*
 * Holds a CPU-side stack of depth arrays, each level half the size of the one before, which clear
 * fills with one value.
 */
package net.telvafen.v21.vulkan;

import java.util.Arrays;

public final class HiZDepthPyramid {
    private final int width;
    private final int height;
    private final float[][] depthLevels;
    private final int mipLevels;

    public HiZDepthPyramid(int width, int height) {
        this.width = width;
        this.height = height;

        // This is the bit length of the larger side: 512 gives 10 levels, 512 down to 1, and zero
        // gives none.
        this.mipLevels = 32 - Integer.numberOfLeadingZeros(Math.max(width, height));
        this.depthLevels = new float[mipLevels][];

        int w = width;
        int h = height;
        // Halving rounds down but stops at 1, so 640x480 ends with 5x3, 2x1 and 1x1.
        for (int i = 0; i < mipLevels; i++) {
            depthLevels[i] = new float[w * h];
            w = Math.max(1, w >> 1);
            h = Math.max(1, h >> 1);
        }
    }

    public void clear(float value) {
        for (float[] level : depthLevels) {
            Arrays.fill(level, value);
        }
    }

    public boolean isOccluded(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        return false;
    }

    public int getMipLevels() {
        return mipLevels;
    }
}
