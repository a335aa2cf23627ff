package net.telvafen.v18.core.physics.bvh;

/**
 * BVHTree is the bounding volume hierarchy of the physics layer; init() lays out its node storage
 * (six floats of bounds per node).
 */
public final class BVHTree {
    private static final int INITIAL_NODE_CAPACITY = 1024;
    private static final int FLOATS_PER_NODE = 6;
    private static float[] nodeBounds;
    private static boolean initialized = false;

    private BVHTree() {}

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        nodeBounds = new float[INITIAL_NODE_CAPACITY * FLOATS_PER_NODE];
        initialized = true;
    }
}
