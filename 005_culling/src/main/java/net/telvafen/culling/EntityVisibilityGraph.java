/*
 * Culls entities and block entities for rendering by testing each first against a squared distance
 * limit from CullingConfig, then against six camera frustum planes copied in by
 * updateCameraFrustum. Until the first valid updateCameraFrustum call, only the distance checks
 * apply and anything in range is drawn. Entity checks add to the culled and visible counters,
 * which init zeroes; block entity checks leave the counters alone.
 */
package net.telvafen.culling;

import java.util.concurrent.atomic.AtomicInteger;

public final class EntityVisibilityGraph {
    private static final AtomicInteger CULLED_ENTITIES = new AtomicInteger(0);
    private static final AtomicInteger VISIBLE_ENTITIES = new AtomicInteger(0);

    // Six frustum planes, each stored as (a, b, c, d)
    private static final float[][] CAMERA_FRUSTUM_PLANES = new float[6][4];
    /**
     * Becomes true after the first full copy of six planes and never goes back to false.
     */
    private static volatile boolean frustumPlanesValid = false;

    private EntityVisibilityGraph() {
    }

    public static void init() {
        CULLED_ENTITIES.set(0);
        VISIBLE_ENTITIES.set(0);
    }

    /**
     * Copies the first four floats of each of the first six planes, so each planes[i] must hold at
     * least four values or arraycopy throws. A null or short array is ignored and leaves the
     * previous planes in place.
     */
    public static void updateCameraFrustum(float[][] planes) {
        if (planes == null || planes.length < 6) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            System.arraycopy(planes[i], 0, CAMERA_FRUSTUM_PLANES[i], 0, 4);
        }
        frustumPlanesValid = true;
    }

    /**
     * Determines if an entity bounding box should be rendered based on camera frustum
     * and distance bounds.
     */
    public static boolean shouldRenderEntity(double x, double y, double z, double width, double height, double cameraX, double cameraY, double cameraZ) {
        if (!CullingConfig.isEntityCullingEnabled()) {
            return true;
        }

        double dx = x - cameraX;
        double dy = y - cameraY;
        double dz = z - cameraZ;
        double distSq = dx * dx + dy * dy + dz * dz;

        // Distance check (128 blocks max)
        if (distSq > CullingConfig.getMaxEntityRenderDistanceSq()) {
            CULLED_ENTITIES.incrementAndGet();
            return false;
        }

        // Fast path distance (within 4 blocks)
        if (distSq < 16.0) {
            VISIBLE_ENTITIES.incrementAndGet();
            return true;
        }

        // Frustum tests using the AABB corner furthest along each plane normal
        if (frustumPlanesValid) {
            // The box is centred on x and z and rises from y: width 0.6 at x=10 spans 9.7 to 10.3.
            // Values are narrowed to float to match the plane storage.
            double halfWidth = width * 0.5D;
            float minX = (float) (x - halfWidth);
            float maxX = (float) (x + halfWidth);
            float minY = (float) y;
            float maxY = (float) (y + height);
            float minZ = (float) (z - halfWidth);
            float maxZ = (float) (z + halfWidth);

            // For each plane only the corner furthest along its normal is tested; if even that
            // corner gives a negative a*x+b*y+c*z+d, the whole box lies outside that plane and is
            // culled. A box that passes all six may still sit just outside the frustum near its
            // edges, so the test errs toward drawing.
            for (int i = 0; i < 6; i++) {
                float px = CAMERA_FRUSTUM_PLANES[i][0] > 0.0f ? maxX : minX;
                float py = CAMERA_FRUSTUM_PLANES[i][1] > 0.0f ? maxY : minY;
                float pz = CAMERA_FRUSTUM_PLANES[i][2] > 0.0f ? maxZ : minZ;
                float dist = CAMERA_FRUSTUM_PLANES[i][0] * px + CAMERA_FRUSTUM_PLANES[i][1] * py + CAMERA_FRUSTUM_PLANES[i][2] * pz + CAMERA_FRUSTUM_PLANES[i][3];

                if (dist < 0.0f) {
                    CULLED_ENTITIES.incrementAndGet();
                    return false;
                }
            }
        }

        VISIBLE_ENTITIES.incrementAndGet();
        return true;
    }

    /**
     * Same order as shouldRenderEntity, but with the 64-block limit, a fixed unit cube whose
     * minimum corner is the given position, and no counting.
     */
    public static boolean shouldRenderBlockEntity(double x, double y, double z, double cameraX, double cameraY, double cameraZ) {
        if (!CullingConfig.isBlockEntityCullingEnabled()) {
            return true;
        }

        double dx = x - cameraX;
        double dy = y - cameraY;
        double dz = z - cameraZ;
        double distSq = dx * dx + dy * dy + dz * dz;

        // BlockEntity Culling: Max render distance (64 blocks)
        if (distSq > CullingConfig.getMaxBlockEntityDistanceSq()) {
            return false;
        }

        // Fast path (within 4 blocks)
        if (distSq < 16.0) {
            return true;
        }

        // Frustum check for block entities using full AABB bounds of the 1x1x1 block entity
        if (frustumPlanesValid) {
            float minX = (float) x;
            float maxX = (float) (x + 1.0D);
            float minY = (float) y;
            float maxY = (float) (y + 1.0D);
            float minZ = (float) z;
            float maxZ = (float) (z + 1.0D);

            for (int i = 0; i < 6; i++) {
                float px = CAMERA_FRUSTUM_PLANES[i][0] > 0.0f ? maxX : minX;
                float py = CAMERA_FRUSTUM_PLANES[i][1] > 0.0f ? maxY : minY;
                float pz = CAMERA_FRUSTUM_PLANES[i][2] > 0.0f ? maxZ : minZ;
                float dist = CAMERA_FRUSTUM_PLANES[i][0] * px + CAMERA_FRUSTUM_PLANES[i][1] * py + CAMERA_FRUSTUM_PLANES[i][2] * pz + CAMERA_FRUSTUM_PLANES[i][3];

                if (dist < 0.0f) {
                    return false;
                }
            }
        }

        return true;
    }

    public static int getCulledCount() {
        return CULLED_ENTITIES.get();
    }

    public static int getVisibleCount() {
        return VISIBLE_ENTITIES.get();
    }
}
