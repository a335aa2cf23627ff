package net.telvafen.v19.svo;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZENITH V19 — Sparse Voxel Octree Mod (Spatial Indexing)
 *
 * <p>Provides spatial indexing for voxel traversal using a 
 * Sparse Voxel Octree backed by JVM MemorySegment off-heap storage.
 *
 * <h3>Subsystems</h3>
 * <ul>
 *   <li><b>SparseVoxelOctree</b> — Off-heap octree with MemorySegment backing</li>
 *   <li><b>Morton3D</b> — Z-order curve encoding/decoding for spatial ordering</li>
 *   <li><b>SVOCompressor</b> — BitSet-based palette compression</li>
 *   <li><b>SpatialIndexManager</b> — Global spatial index registry</li>
 *   <li><b>SVORaycaster</b> — Fixed-step ray marching through an octree</li>
 * </ul>
 */
public final class ZenithSVOMod implements ModInitializer {

    public static final String MOD_ID = "zenith_v19_svo";
    public static final String MOD_NAME = "Zenith V19 Spatial SVO";
    public static final String VERSION = "1.0.0";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Because this flag is static, it blocks a second onInitialize for as long as the class is
     * loaded.
     */
    private static boolean initialized = false;

    @Override
    public void onInitialize() {
        // A repeat call returns before init(), so existing octrees stay in place.
        if (initialized) return;
        initialized = true;

        LOGGER.info("[{}] Initializing {} v{} (Sparse Voxel Octree / Morton 3D / BitSet Compressor)...",
                MOD_ID, MOD_NAME, VERSION);

        SpatialIndexManager.getInstance().init();

        LOGGER.info("[{}] Spatial SVO subsystem online.", MOD_ID);
    }

    /**
     * This becomes true at the start of the first onInitialize, before the registry is cleared.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
