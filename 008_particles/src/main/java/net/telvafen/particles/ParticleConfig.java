/*
 * Holds the particle subsystem's settings in static fields behind static accessors. The batcher
 * sizes its pool and render batch from the particle cap, and the frustum culler reads the culling
 * flag on every visibility test, so toggling it applies at once.
 */
package net.telvafen.particles;

/**
 * ParticleConfig -- Static particle subsystem configuration.
 *
 * Provides parameters for particle capacity, culling modes, and active features.
 */
public final class ParticleConfig {

    private static int maxParticles = 32768;
    private static boolean frustumCullingEnabled = true;
    private static boolean batchingEnabled = true;
    private static float maxRenderDistance = 64.0f;
    private static float particleDensityScale = 1.0f;

    private ParticleConfig() {}

    /**
     * Resets only the cap and both flags; render distance and density scale keep whatever a setter
     * last stored.
     */
    public static void init() {
        maxParticles = 32768;
        frustumCullingEnabled = true;
        batchingEnabled = true;
    }

    public static int getMaxParticles() { return maxParticles; }
    public static boolean isFrustumCullingEnabled() { return frustumCullingEnabled; }
    public static void setFrustumCullingEnabled(boolean enabled) { frustumCullingEnabled = enabled; }

    public static boolean isBatchingEnabled() { return batchingEnabled; }

    public static float getMaxRenderDistance() { return maxRenderDistance; }
    public static void setMaxRenderDistance(float dist) {
        // Floors the distance at 8, so 4 becomes 8 while 100 stays 100.
        maxRenderDistance = Math.max(8.0f, dist);
    }

    public static float getParticleDensityScale() { return particleDensityScale; }
    public static void setParticleDensityScale(float scale) {
        // Clamps to 0.1..2.0, so 3 becomes 2.0 and 0 becomes 0.1.
        particleDensityScale = Math.max(0.1f, Math.min(2.0f, scale));
    }
}
