package net.telvafen.chunk.mesh;

/**
 * Builds placeholder quad meshes for chunk sections.
 */
public final class GreedyMesher {

    /**
     * Builds a mesh for a chunk section's voxel data.
     *
     * @param chunkKey Chunk coordinates packed (X in the low 32 bits, Z in the high 32 bits)
     * @param voxels Voxel block identifiers grid
     * @return Mesh representation with bounds covering the chunk column
     */
    public static ChunkMeshData meshSection(long chunkKey, byte[] voxels) {
        // Null or empty input yields an empty mesh with all-zero bounds, not an exception.
        if (voxels == null || voxels.length == 0) {
            return new ChunkMeshData(chunkKey, 0, 0, new byte[0], new int[0], 0, 0, 0, 0, 0, 0);
        }

        // Four vertices per voxel, capped at 65536 vertices.
        int vertexCount = Math.min(voxels.length * 4, 65536);
        // Six indices per quad. For example, 10 voxels give 40 vertices, 10 quads and 60 indices.
        // From 16384 voxels up, the 65536 cap gives 98304 indices.
        int indexCount = (vertexCount / 4) * 6;

        byte[] vertexData = new byte[vertexCount * 16]; // 16 bytes per vertex, left zeroed
        int[] indices = new int[indexCount];

        // Two triangles per quad
        for (int i = 0, v = 0; i + 5 < indexCount && v + 3 < vertexCount; i += 6, v += 4) {
            indices[i] = v;
            indices[i + 1] = v + 1;
            indices[i + 2] = v + 2;
            indices[i + 3] = v;
            indices[i + 4] = v + 2;
            indices[i + 5] = v + 3;
        }

        // The int casts keep the sign. For example, key 0xFFFFFFFF00000002 gives X = 2 and Z = -1.
        int chunkX = (int) (chunkKey & 0xFFFFFFFFL);
        int chunkZ = (int) (chunkKey >>> 32);

        // Bounds cover the whole column in block units from Y -64 to 320. Chunk X = 2 spans X 32
        // to 48.
        return new ChunkMeshData(
                chunkKey, vertexCount, indexCount, vertexData, indices,
                chunkX * 16.0f, -64.0f, chunkZ * 16.0f,
                (chunkX + 1) * 16.0f, 320.0f, (chunkZ + 1) * 16.0f
        );
    }
}
