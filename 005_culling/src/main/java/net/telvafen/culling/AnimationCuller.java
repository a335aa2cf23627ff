/*
 * Decides per call whether something at a world position should animate, from its squared distance
 * to the camera, and counts the skipped calls in a thread-safe counter that init clears and
 * getSkippedAnimationTicks reads. With animation culling switched off in CullingConfig, every call
 * animates.
 */
package net.telvafen.culling;

import java.util.concurrent.atomic.AtomicInteger;

public final class AnimationCuller {
    private static final AtomicInteger SKIPPED_ANIMATION_TICKS = new AtomicInteger(0);

    private AnimationCuller() {
    }

    public static void init() {
        SKIPPED_ANIMATION_TICKS.set(0);
    }

    public static boolean shouldAnimate(double x, double y, double z, double cameraX, double cameraY, double cameraZ) {
        if (!CullingConfig.isAnimationCullingEnabled()) {
            return true;
        }
        double dx = x - cameraX;
        double dy = y - cameraY;
        double dz = z - cameraZ;
        double distSq = dx * dx + dy * dy + dz * dz;

        // Animation Culling: Disable animation processing beyond 48 blocks (48 * 48 = 2304)
        if (distSq < 256.0) { // Always animate within 16 blocks
            return true;
        }
        
        // Squared distances are compared so no square root is needed; for example, 40 blocks away
        // gives 1600, which is under the default 2304, so it still animates.
        if (distSq > CullingConfig.getAnimationCullDistanceSq()) {
            SKIPPED_ANIMATION_TICKS.incrementAndGet();
            return false;
        }
        return true;
    }

    public static int getSkippedAnimationTicks() {
        return SKIPPED_ANIMATION_TICKS.get();
    }
}
