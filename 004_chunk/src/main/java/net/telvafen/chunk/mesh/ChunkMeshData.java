/*
 * Holds a finished chunk mesh as fixed fields: vertex bytes, triangle indices, their counts, a
 * long key and an axis-aligned box given by min and max corners. Only the vertex count can be read
 * back.
 */
package net.telvafen.chunk.mesh;

/**
 * Mesh of one chunk section as built by the GreedyMesher: vertex bytes, triangle indices and bounds.
 */
public final class ChunkMeshData {

    private final long chunkKey;
    private final int vertexCount;
    private final int indexCount;
    private final byte[] vertexData;
    private final int[] indices;
    private final float minX;
    private final float minY;
    private final float minZ;
    private final float maxX;
    private final float maxY;
    private final float maxZ;

    /**
     * The arrays are kept by reference and not copied, so a caller that changes them later changes
     * this mesh too; the counts are stored as given and not checked against the array lengths.
     */
    public ChunkMeshData(long chunkKey, int vertexCount, int indexCount, byte[] vertexData, int[] indices,
                         float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.chunkKey = chunkKey;
        this.vertexCount = vertexCount;
        this.indexCount = indexCount;
        this.vertexData = vertexData;
        this.indices = indices;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
