package net.telvafen.v19.svo;

/**
 * Raycasting through the Sparse Voxel Octree.
 * Marches along the ray in fixed steps and samples the octree at each point.
 */
public final class SVORaycaster {

    private SVORaycaster() {}

    /**
     * Casts a ray through the octree.
     * @return block state ID hit, or 0 for air/miss
     */
    public static int raycast(
            final SparseVoxelOctree octree,
            final float originX, final float originY, final float originZ,
            final float dirX, final float dirY, final float dirZ,
            final float maxDistance
    ) {
        // maxDistance and the 0.5 step are in units of t. dir is not normalized, so sample spacing
        // scales with its length.
        final float stepSize = 0.5f;
        float t = 0f;
        while (t < maxDistance) {
            final float x = originX + dirX * t;
            final float y = originY + dirY * t;
            final float z = originZ + dirZ * t;
            // This uses floor, not a cast, so -0.5 maps to -1, which get treats as out of range.
            final int hit = octree.get((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            if (hit != 0) return hit;
            t += stepSize;
        }
        return 0;
    }
}
