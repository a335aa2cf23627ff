package net.telvafen.particles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * ParticleRenderBatch -- Direct Buffer Particle Batch
 *
 * 1. Pre-allocates a ByteBuffer (`ByteOrder.nativeOrder()`) capable of holding up to N particle quads.
 * 2. Packs coordinates, UVs, and colors in a sequential layout.
 * 3. Exposes the raw buffer to rendering code.
 *
 * Layout per particle-quad (4 vertices):
 * - vertex 0: X (float), Y (float), Z (float) | U (float), V (float) | R (float), G (float), B (float), A (float)
 * - vertex 1: X (float), Y (float), Z (float) | U (float), V (float) | R (float), G (float), B (float), A (float)
 * - vertex 2: X (float), Y (float), Z (float) | U (float), V (float) | R (float), G (float), B (float), A (float)
 * - vertex 3: X (float), Y (float), Z (float) | U (float), V (float) | R (float), G (float), B (float), A (float)
 */
public class ParticleRenderBatch {

    private static final int FLOATS_PER_VERTEX = 9; // X, Y, Z, U, V, R, G, B, A
    private static final int VERTICES_PER_QUAD = 4; 
    /**
     * 4 vertices × 9 floats × 4 bytes = 144 bytes per quad. 32768 quads need 4,718,592 bytes.
     */
    private static final int BYTES_PER_QUAD = VERTICES_PER_QUAD * FLOATS_PER_VERTEX * 4;

    private final ByteBuffer rawBuffer;
    private final FloatBuffer floatBuffer;
    private final int maxQuads;
    private int quadCount = 0;

    /**
     * Initializes the batch with a fixed size (max quad count).
     * @param maxCount maximum number of particle quads
     */
    public ParticleRenderBatch(int maxCount) {
        this.maxQuads = maxCount;
        // maxCount * 144 must fit in an int. Native byte order lets native rendering code read the
        // floats directly.
        this.rawBuffer = ByteBuffer.allocateDirect(maxCount * BYTES_PER_QUAD).order(ByteOrder.nativeOrder());
        // The float view shares memory but has its own position. Writes through it never move
        // rawBuffer's position, so flip sets both explicitly.
        this.floatBuffer = rawBuffer.asFloatBuffer();
    }

    /**
     * Pushes a single particle quad to the batch.
     */
    public boolean pushQuad(float x, float y, float z, float scale,
                             float u0, float v1, float u1, float v0,
                             float r, float g, float b, float a) {
        // A full batch rejects the quad without writing anything.
        if (quadCount >= maxQuads) {
            return false;
        }

        // The quad is centred on (x, y) at constant z: scale 2 puts the corners at ±1. Bottom
        // vertices take v0 and top vertices take v1.
        float halfScale = scale * 0.5f;

        // Vertex 0 (bottom-left)
        floatBuffer.put(x - halfScale).put(y - halfScale).put(z)
                   .put(u0).put(v0)
                   .put(r).put(g).put(b).put(a);

        // Vertex 1 (bottom-right)
        floatBuffer.put(x + halfScale).put(y - halfScale).put(z)
                   .put(u1).put(v0)
                   .put(r).put(g).put(b).put(a);

        // Vertex 2 (top-right)
        floatBuffer.put(x + halfScale).put(y + halfScale).put(z)
                   .put(u1).put(v1)
                   .put(r).put(g).put(b).put(a);

        // Vertex 3 (top-left)
        floatBuffer.put(x - halfScale).put(y + halfScale).put(z)
                   .put(u0).put(v1)
                   .put(r).put(g).put(b).put(a);

        quadCount++;
        return true;
    }

    public void flip() {
        rawBuffer.position(0);
        // Limit in bytes: 10 quads give 1440 bytes, or 360 floats in the float view.
        rawBuffer.limit(quadCount * BYTES_PER_QUAD);
        floatBuffer.position(0);
        floatBuffer.limit(quadCount * VERTICES_PER_QUAD * FLOATS_PER_VERTEX);
    }

    public void clear() {
        // Must run before the next frame's pushes. Otherwise writes restart at 0 inside the old
        // limit and throw BufferOverflowException once they pass it.
        this.quadCount = 0;
        rawBuffer.clear();
        floatBuffer.clear();
    }

    public int getQuadCount() {
        return quadCount;
    }

    public ByteBuffer getRawBuffer() {
        return rawBuffer;
    }
}
