/*
 * Builds a fixed 16x16 RGBA checkerboard once in a static block and hands out copies as a byte
 * array or as a direct buffer.
 */
package net.telvafen.anticrash.shield;

import java.nio.ByteBuffer;

/**
 * Provides a magenta/black checkerboard texture buffer to show missing/corrupted resources safely.
 */
public final class MissingTextureFallback {

    private static final int SIZE = 16;
    /**
     * Four bytes per pixel in R, G, B, A order, 1024 bytes in all.
     */
    private static final byte[] CHECKERBOARD_RGBA = new byte[SIZE * SIZE * 4];

    static {
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int idx = (y * SIZE + x) * 4;
                // Picks one of four 8x8 blocks: (3,2) gives 0^0=0 and is magenta, (10,2) gives
                // 1^0=1 and is black, so magenta fills the top-left and bottom-right blocks.
                boolean isMagenta = ((x / 8) ^ (y / 8)) == 0;
                CHECKERBOARD_RGBA[idx] = (byte) (isMagenta ? 255 : 0);     // Red
                CHECKERBOARD_RGBA[idx + 1] = 0;                            // Green
                CHECKERBOARD_RGBA[idx + 2] = (byte) (isMagenta ? 255 : 0); // Blue
                CHECKERBOARD_RGBA[idx + 3] = (byte) 255;                   // Alpha
            }
        }
    }

    public static byte[] getCheckerboardPixels() {
        // Cloning keeps callers from changing the shared pixels.
        return CHECKERBOARD_RGBA.clone();
    }

    public static ByteBuffer getCheckerboardBuffer() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(CHECKERBOARD_RGBA.length);
        buffer.put(CHECKERBOARD_RGBA);
        // Resets position to 0 with limit 1024 so a reader sees every byte.
        buffer.flip();
        return buffer;
    }
}
