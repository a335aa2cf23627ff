/*
 * Tests an axis-aligned box against six frustum planes and reports it hidden as soon as one plane
 * has the whole box on its negative side. A null or short plane array counts as visible.
 */
package net.telvafen.v20.azdo;

public final class AzdoComputeCuller {
    private static final AzdoComputeCuller INSTANCE = new AzdoComputeCuller();

    private AzdoComputeCuller() {}

    public static AzdoComputeCuller getInstance() {
        return INSTANCE;
    }

    public boolean isVisible(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float[] frustumPlanes) {
        if (frustumPlanes == null || frustumPlanes.length < 24) {
            return true;
        }

        // Planes are packed as a, b, c, d in order; with plane (1, 0, 0, 5) and maxX of -6, -6 + 5
        // = -1 < 0, so the box is culled.
        for (int i = 0; i < 6; i++) {
            float a = frustumPlanes[i * 4 + 0];
            float b = frustumPlanes[i * 4 + 1];
            float c = frustumPlanes[i * 4 + 2];
            float d = frustumPlanes[i * 4 + 3];

            // Box corner furthest along the plane normal; if it is behind the plane, the whole box is.
            float px = a > 0 ? maxX : minX;
            float py = b > 0 ? maxY : minY;
            float pz = c > 0 ? maxZ : minZ;

            if (a * px + b * py + c * pz + d < 0.0f) {
                return false;
            }
        }
        return true;
    }
}
