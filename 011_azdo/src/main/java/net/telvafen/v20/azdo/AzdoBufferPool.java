/*
 * Allocates three direct 16 MiB native-order buffers up front and hands them out in rotation, so
 * each buffer is handed out again only every third request. The persistent-mapping flag is only
 * stored and read back here.
 */
package net.telvafen.v20.azdo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class AzdoBufferPool {
    private static final int BUFFER_SIZE = 16 * 1024 * 1024;
    private static final int RING_COUNT = 3;

    private final List<ByteBuffer> ringBuffers = new ArrayList<>();
    private int currentRing = 0;
    private boolean persistentMapped = false;

    public AzdoBufferPool() {
        for (int i = 0; i < RING_COUNT; i++) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE).order(ByteOrder.nativeOrder());
            ringBuffers.add(buffer);
        }
    }

    public ByteBuffer acquireNextBuffer() {
        ByteBuffer buffer = ringBuffers.get(currentRing);
        // The ring advances before the buffer is returned; from index 2 it wraps to (2 + 1) % 3 =
        // 0.
        currentRing = (currentRing + 1) % RING_COUNT;
        // Resets position and limit only; bytes from the previous use stay until overwritten.
        buffer.clear();
        return buffer;
    }

    public void setPersistentMapped(boolean mapped) {
        this.persistentMapped = mapped;
    }

    public boolean isPersistentMapped() {
        return persistentMapped;
    }

    public void cleanup() {
        ringBuffers.clear();
    }
}
