/*
 * Holds the culling switches and squared distance limits as static fields that the culling classes
 * read on every check. The flags can be toggled at runtime, except hitbox optimization, which has
 * only a getter; the limits keep their initial values.
 */
package net.telvafen.culling;

public final class CullingConfig {
    private static boolean entityCullingEnabled = true;
    private static boolean blockEntityCullingEnabled = true;
    private static boolean animationCullingEnabled = true;
    private static boolean hitboxOptimizationEnabled = true;

    /**
     * Limits are stored squared so callers compare against dx*dx+dy*dy+dz*dz directly: 128 blocks
     * is 16384, 64 is 4096 and 48 is 2304.
     */
    private static double maxEntityRenderDistanceSq = 128.0 * 128.0;
    private static double maxBlockEntityDistanceSq = 64.0 * 64.0;
    private static double animationCullDistanceSq = 48.0 * 48.0;

    private CullingConfig() {
    }

    /**
     * Restores all four flags to true, undoing any setter calls; the squared distances are not
     * touched.
     */
    public static void init() {
        entityCullingEnabled = true;
        blockEntityCullingEnabled = true;
        animationCullingEnabled = true;
        hitboxOptimizationEnabled = true;
    }

    public static boolean isEntityCullingEnabled() {
        return entityCullingEnabled;
    }

    public static void setEntityCullingEnabled(boolean entityCullingEnabled) {
        CullingConfig.entityCullingEnabled = entityCullingEnabled;
    }

    public static boolean isBlockEntityCullingEnabled() {
        return blockEntityCullingEnabled;
    }

    public static void setBlockEntityCullingEnabled(boolean blockEntityCullingEnabled) {
        CullingConfig.blockEntityCullingEnabled = blockEntityCullingEnabled;
    }

    public static boolean isAnimationCullingEnabled() {
        return animationCullingEnabled;
    }

    public static void setAnimationCullingEnabled(boolean animationCullingEnabled) {
        CullingConfig.animationCullingEnabled = animationCullingEnabled;
    }

    public static boolean isHitboxOptimizationEnabled() {
        return hitboxOptimizationEnabled;
    }

    public static double getMaxEntityRenderDistanceSq() {
        return maxEntityRenderDistanceSq;
    }

    public static double getMaxBlockEntityDistanceSq() {
        return maxBlockEntityDistanceSq;
    }

    public static double getAnimationCullDistanceSq() {
        return animationCullDistanceSq;
    }
}
