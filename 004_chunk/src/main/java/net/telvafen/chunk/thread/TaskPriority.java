package net.telvafen.chunk.thread;

/**
 * 4-Tier priority system for Zenith lock-free scheduling.
 * 0 is the highest priority. 3 is the lowest.
 */
public enum TaskPriority {
    /**
     * Priority 0: RENDER_CRITICAL
     */
    RENDER_CRITICAL(0),

    /**
     * Priority 1: MESHING_LIGHTING
     * Used for chunk mesh rebuilds.
     */
    MESHING_LIGHTING(1),

    /**
     * Priority 2: PHYSICS_COLLISION
     */
    PHYSICS_COLLISION(2),

    /**
     * Priority 3: WORLD_GEN_AI_NET
     */
    WORLD_GEN_AI_NET(3);

    /**
     * Must equal the number of constants; it sizes the per-tier queue arrays in the pool and the
     * workers.
     */
    public static final int TIER_COUNT = 4;

    /**
     * This is both an array slot and a scan order: workers and helpers try lower indices first.
     */
    private final int index;

    TaskPriority(int index) {
        this.index = index;
    }

    /**
     * Fast enum ordering index suitable for array-indexed Deques.
     */
    public int index() {
        return index;
    }

    public static TaskPriority fromIndex(int index) {
        // Inverse of index(). Anything outside 0..3 throws.
        switch (index) {
            case 0: return RENDER_CRITICAL;
            case 1: return MESHING_LIGHTING;
            case 2: return PHYSICS_COLLISION;
            case 3: return WORLD_GEN_AI_NET;
            default:
                throw new IllegalArgumentException("Invalid priority index: " + index);
        }
    }
}
