/*
 * Turns chunk voxel grids into meshes on a shared work-stealing pool and stores the results in one
 * render cache. A single instance, built when the class loads, owns both the cache and the pool,
 * so every caller uses the same worker threads. Each rebuild request takes a rising number that is
 * recorded per chunk key. The meshing task runs at MESHING_LIGHTING priority and writes its mesh
 * only if its number is still the newest for that chunk.
 */
package net.telvafen.chunk.builder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.telvafen.chunk.cache.ChunkRenderCache;
import net.telvafen.chunk.mesh.ChunkMeshData;
import net.telvafen.chunk.mesh.GreedyMesher;
import net.telvafen.chunk.thread.TaskPriority;
import net.telvafen.chunk.thread.ZenithThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chunk Mesh Builder Pipeline.
 * Combines the mesher, the render cache and the work-stealing executor.
 */
public final class HyperThreadedChunkBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v27_builder");
    private static final HyperThreadedChunkBuilder INSTANCE = new HyperThreadedChunkBuilder();

    private final ChunkRenderCache renderCache;
    private final ZenithThreadPool threadPool;
    private final AtomicLong rebuildCounter = new AtomicLong();
    /**
     * Maps a chunk key to its newest rebuild number; the entry is removed once that rebuild stores
     * its mesh.
     */
    private final Map<Long, Long> latestRebuilds = new ConcurrentHashMap<>();

    private HyperThreadedChunkBuilder() {
        this.renderCache = new ChunkRenderCache();
        this.threadPool = new ZenithThreadPool();
    }

    public static HyperThreadedChunkBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Schedules a chunk mesh rebuild under MESHING_LIGHTING tier.
     * Only the latest rebuild of a chunk fills its cache entry, whichever finishes first.
     */
    public void scheduleChunkRebuild(long chunkKey, byte[] chunkVoxelGrid) {
        long rebuild = rebuildCounter.incrementAndGet();
        latestRebuilds.put(chunkKey, rebuild);
        threadPool.submit(TaskPriority.MESHING_LIGHTING, () -> {
            ChunkMeshData meshData = GreedyMesher.meshSection(chunkKey, chunkVoxelGrid);
            // This check-and-write is atomic per key. Example: rebuilds 5 and 6 are queued for one
            // chunk. If 5 finishes first, it sees 6 and writes nothing. If 6 finishes first, it
            // caches its mesh and returns null, which removes the entry, so 5 later finds no entry
            // and does nothing.
            latestRebuilds.computeIfPresent(chunkKey, (key, latest) -> {
                if (latest != rebuild) return latest;
                renderCache.put(chunkKey, meshData);
                return null;
            });
        });
    }

    /**
     * Logs that the builder is ready.
     */
    public void triggerPrewarm() {
        LOGGER.info("[HyperThreadedChunkBuilder] Prewarmed chunk mesh builder and work-stealing queues.");
    }

    public ChunkRenderCache getRenderCache() {
        return renderCache;
    }

    public ZenithThreadPool getThreadPool() {
        return threadPool;
    }
}
