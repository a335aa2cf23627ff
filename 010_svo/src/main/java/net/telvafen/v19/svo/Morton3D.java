/*
 * Packs three int coordinates into one long by interleaving their bits, with x in bits 0, 3, 6 and
 * so on, y one bit higher and z two bits higher. Each decode shifts its coordinate's bits down to
 * position 0 and gathers every third bit back together.
 */
package net.telvafen.v19.svo;

/**
 * 3D Morton code (Z-order curve) encoder/decoder.
 * Interleaves bits of (x, y, z) for cache-optimal octree traversal.
 */
public final class Morton3D {

    private Morton3D() {}

    /**
     * For example, encode(1, 1, 1) is 7 and encode(2, 0, 0) is 8.
     */
    public static long encode(int x, int y, int z) {
        return splitBy3(x) | (splitBy3(y) << 1) | (splitBy3(z) << 2);
    }

    public static int decodeX(long code) { return compactBy3(code); }
    public static int decodeY(long code) { return compactBy3(code >> 1); }
    public static int decodeZ(long code) { return compactBy3(code >> 2); }

    private static long splitBy3(int a) {
        // Only the low 21 bits of each coordinate are kept, so three fit in 63 bits, and a
        // negative input such as -1 decodes back as 2097151.
        long x = a & 0x1fffffL;
        x = (x | x << 32) & 0x1f00000000ffffL;
        x = (x | x << 16) & 0x1f0000ff0000ffL;
        x = (x | x << 8) & 0x100f00f00f00f00fL;
        x = (x | x << 4) & 0x10c30c30c30c30c3L;
        x = (x | x << 2) & 0x1249249249249249L;
        return x;
    }

    private static int compactBy3(long code) {
        long x = code & 0x1249249249249249L;
        x = (x ^ (x >> 2)) & 0x10c30c30c30c30c3L;
        x = (x ^ (x >> 4)) & 0x100f00f00f00f00fL;
        x = (x ^ (x >> 8)) & 0x1f0000ff0000ffL;
        x = (x ^ (x >> 16)) & 0x1f00000000ffffL;
        x = (x ^ (x >> 32)) & 0x1fffffL;
        return (int) x;
    }
}
