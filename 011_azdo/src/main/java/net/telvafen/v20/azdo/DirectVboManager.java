/*
 * Shared holder of one buffer pool. The pool is created by init or lazily on the first draw-buffer
 * request, and dropped on shutdown, after which the next request builds a new pool.
 */
package net.telvafen.v20.azdo;

import java.nio.ByteBuffer;

public final class DirectVboManager {
    private static final DirectVboManager INSTANCE = new DirectVboManager();
    private AzdoBufferPool bufferPool;

    private DirectVboManager() {}

    public static DirectVboManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        this.bufferPool = new AzdoBufferPool();
    }

    public ByteBuffer getDrawBuffer() {
        if (bufferPool == null) {
            init();
        }
        return bufferPool.acquireNextBuffer();
    }

    public void shutdown() {
        if (bufferPool != null) {
            bufferPool.cleanup();
            bufferPool = null;
        }
    }
}
