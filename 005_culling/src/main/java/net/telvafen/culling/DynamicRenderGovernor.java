package net.telvafen.culling;

public final class DynamicRenderGovernor {
    private static double dynamicScale = 1.0;
    /**
     * Set at class load and not reset by init, so the first adjustment waits at least one second.
     */
    private static long lastUpdateTime = System.currentTimeMillis();

    private DynamicRenderGovernor() {
    }

    public static void init() {
        dynamicScale = 1.0;
    }

    /**
     * Only one sample per second counts and the rest are dropped. Falling from 1.0 to 0.5 takes
     * ten updates.
     */
    public static void updateFrameTime(double frameTimeMs, int entityCount) {
        long currentTimeMillis = System.currentTimeMillis();
        // Update dynamic scale every second
        if (currentTimeMillis - lastUpdateTime < 1000L) {
            return;
        }
        lastUpdateTime = currentTimeMillis;

        // Governor target logic: scale down if render performance is crossing boundaries
        if (frameTimeMs > 25.0 || entityCount > 500) {
            // Lowering scale dynamically by 0.05 steps, lower threshold 0.5
            dynamicScale = Math.max(0.5, dynamicScale - 0.05);
        } else if (frameTimeMs < 14.0 && dynamicScale < 1.0) {
            // Increasing scale back if performance allows
            dynamicScale = Math.min(1.0, dynamicScale + 0.05);
        }
    }

    public static double getDynamicScale() {
        return dynamicScale;
    }
}
