/*
 * Keeps one mesh per packed chunk key in a concurrent map, so meshing workers can write while
 * other threads read. Null meshes are ignored on put, and the vertex total is summed again on
 * every call.
 */
package net.telvafen.chunk.cache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.telvafen.chunk.mesh.ChunkMeshData;

/**
 * Concurrent Render Cache for Chunk Mesh Data.
 */
public final class ChunkRenderCache {

    private final Map<Long, ChunkMeshData> cache = new ConcurrentHashMap<>();

    public void put(long chunkKey, ChunkMeshData data) {
        if (data == null) return;
        cache.put(chunkKey, data);
    }

    public ChunkMeshData get(long chunkKey) {
        return cache.get(chunkKey);
    }

    public ChunkMeshData remove(long chunkKey) {
        return cache.remove(chunkKey);
    }

    public void clear() {
        cache.clear();
    }

    public int size() {
        return cache.size();
    }

    /**
     * The returned view is live: it shows later puts and removals but rejects any change made
     * through it.
     */
    public Set<Long> getLoadedChunks() {
        return Collections.unmodifiableSet(cache.keySet());
    }

    public long getTotalVertexCount() {
        long total = 0;
        for (ChunkMeshData data : cache.values()) {
            total += data != null ? data.getVertexCount() : 0;
        }
        return total;
    }
}
