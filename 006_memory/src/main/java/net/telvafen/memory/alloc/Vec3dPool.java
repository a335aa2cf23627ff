/*
 * Returns arrays from a fixed ring of 4096 three-element double arrays; call 4097 overwrites and
 * returns the array from call 1, and reset restarts the ring at the first array.
 */
package net.telvafen.memory.alloc;

/**
 * Ring pool of reusable three-component double arrays.
 */
public final class Vec3dPool {
    private static final int POOL_SIZE = 4096;
    private static final double[][] pool = new double[POOL_SIZE][3];
    private static int poolIndex = 0;

    public static double[] acquire(double x, double y, double z) {
        int i = (poolIndex++ & (POOL_SIZE - 1));
        double[] vec = pool[i];
        vec[0] = x;
        vec[1] = y;
        vec[2] = z;
        return vec;
    }

    public static void reset() {
        poolIndex = 0;
    }
}
