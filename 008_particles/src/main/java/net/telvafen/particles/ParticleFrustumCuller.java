package net.telvafen.particles;

/**
 * ParticleFrustumCuller -- Particle Space Frustum Culler
 *
 * 1. Stores the 6 clipping planes supplied by the caller.
 * 2. Checks individual particle points or particle bounding groups against the frustum.
 * 3. Lets callers discard particles outside the viewing volume.
 *
 * Pure Java -- all methods operate on primitive `float[]` arrays.
 */
public final class ParticleFrustumCuller {

    /** 6 frustum planes, each 4 floats: [a, b, c, d]. */
    private static final float[][] PLANES = new float[6][4];
    /**
     * Set only after all six planes are copied. Until the first valid update, every test returns
     * true.
     */
    private static volatile boolean planesValid = false;

    private ParticleFrustumCuller() {}

    /**
     * Copies the first 6 planes (4 floats each) and marks the frustum valid.
     * Ignored if the array is null or has fewer than 6 planes.
     */
    public static void updateFrustum(float[][] planes) {
        // Planes beyond the sixth are ignored. Each of the first six rows needs at least 4 floats,
        // or arraycopy throws.
        if (planes == null || planes.length < 6) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            System.arraycopy(planes[i], 0, PLANES[i], 0, 4);
        }
        planesValid = true;
    }

    /**
     * Tests if a point particle with a given radius is inside the frustum.
     * Returns true if the particle is visible or if culler is disabled.
     */
    public static boolean isPointVisible(float px, float py, float pz, float radius) {
        // With no frustum or culling switched off, everything counts as visible.
        if (!planesValid || !ParticleConfig.isFrustumCullingEnabled()) {
            return true;
        }

        for (int i = 0; i < 6; i++) {
            // Evaluate plane equation: Ax + By + Cz + D
            float distance = PLANES[i][0] * px + PLANES[i][1] * py + PLANES[i][2] * pz + PLANES[i][3];
            // A point is culled only when it lies more than radius behind a plane. With distance
            // -0.4 and radius 0.5 it stays visible. The distance is in world units only if (a, b,
            // c) is unit length.
            if (distance < -radius) {
                return false; // Point is completely outside frustum
            }
        }
        return true;
    }

    /**
     * Tests if an AABB group of particles is inside the frustum.
     */
    public static boolean isAABBVisible(float minX, float minY, float minZ,
                                         float maxX, float maxY, float maxZ) {
        if (!planesValid || !ParticleConfig.isFrustumCullingEnabled()) {
            return true;
        }

        for (int i = 0; i < 6; i++) {
            // These pick the box corner farthest along the plane normal. If even that corner is
            // behind the plane, the whole box is outside. Boxes near frustum corners may still
            // pass.
            float px = (PLANES[i][0] > 0) ? maxX : minX;
            float py = (PLANES[i][1] > 0) ? maxY : minY;
            float pz = (PLANES[i][2] > 0) ? maxZ : minZ;

            float distance = PLANES[i][0] * px + PLANES[i][1] * py + PLANES[i][2] * pz + PLANES[i][3];
            if (distance < 0.0f) {
                return false; // Box is completely outside
            }
        }
        return true;
    }

    /** Invalidate current frustum. */
    public static void invalidate() {
        // After this, both tests return true until updateFrustum is called again.
        planesValid = false;
    }
}
