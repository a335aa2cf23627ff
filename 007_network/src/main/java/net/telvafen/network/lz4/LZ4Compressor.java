package net.telvafen.network.lz4;

import java.util.Arrays;

/**
 * LZ4 block compressor using a per-call hash table.
 */
public final class LZ4Compressor {
    /**
     * There are 4096 hash slots, and each slot keeps only the latest position for its hash, so
     * older candidates are forgotten.
     */
    private static final int HASH_LOG = 12;
    private static final int HASH_TABLE_SIZE = 1 << HASH_LOG;

    /**
     * Estimates the maximum size of the compressed array.
     *
     * @param length source length
     * @return boundary size
     */
    public static int maxCompressedLength(int length) {
        // Sized for incompressible input; 1000 bytes gives 1000 + 3 + 16 = 1019.
        return length + (length / 255) + 16;
    }

    /**
     * Compresses the input data.
     *
     * @param src the uncompressed source array
     * @param srcOffset offset in source
     * @param srcLength length of uncompressed data
     * @param dst destination compressed array
     * @param dstOffset offset in destination
     * @return compressed length
     */
    public static int compress(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset) {
        // A fresh table per call keeps calls independent; -1 marks an empty slot because 0 is a
        // valid position.
        int[] hashTable = new int[HASH_TABLE_SIZE];
        Arrays.fill(hashTable, -1);

        int anchor = srcOffset;
        int ip = srcOffset;
        int ipEnd = srcOffset + srcLength;
        int op = dstOffset;

        while (ip + 4 <= ipEnd) {
            int v = (src[ip] & 0xFF) | ((src[ip + 1] & 0xFF) << 8) | 
                    ((src[ip + 2] & 0xFF) << 16) | ((src[ip + 3] & 0xFF) << 24);
            int h = (v * 0x9E3779B1) >>> (32 - HASH_LOG);
            int ref = hashTable[h];
            hashTable[h] = ip;

            // The offset is written in two bytes, so positions further back than this are not
            // used.
            if (ref != -1 && ref >= srcOffset && ip - ref < 65535) {
                // Different 4-byte values can share a hash, so the bytes are compared before the
                // position counts as a match.
                if (src[ref] == src[ip] && src[ref + 1] == src[ip + 1] && 
                    src[ref + 2] == src[ip + 2] && src[ref + 3] == src[ip + 3]) {
                    
                    // Match found
                    int literalLen = ip - anchor;
                    int matchStart = ip;
                    int matchRef = ref;
                    int matchLen = 4;
                    
                    // Extends the match up to the end of input; the source region may overlap the
                    // bytes being matched.
                    while (ip + matchLen < ipEnd && src[matchRef + matchLen] == src[ip + matchLen]) {
                        matchLen++;
                    }

                    // Token construction
                    int token = (Math.min(literalLen, 15) << 4) | Math.min(matchLen - 4, 15);
                    // The high nibble is the literal count and the low nibble is the match length
                    // minus 4; 15 in either means extra length bytes follow.
                    dst[op++] = (byte) token;

                    // Literal extension
                    if (literalLen >= 15) {
                        // Lengths past 15 continue as 255s plus a final remainder; 300 literals
                        // give a nibble of 15, then 255, then 30.
                        int rem = literalLen - 15;
                        while (rem >= 255) {
                            dst[op++] = (byte) 255;
                            rem -= 255;
                        }
                        dst[op++] = (byte) rem;
                    }

                    System.arraycopy(src, anchor, dst, op, literalLen);
                    op += literalLen;

                    // Offset encoding
                    int offset = matchStart - matchRef;
                    // Two-byte little-endian offset, low byte first.
                    dst[op++] = (byte) (offset & 0xFF);
                    dst[op++] = (byte) ((offset >>> 8) & 0xFF);

                    // Match length extension
                    if (matchLen - 4 >= 15) {
                        int rem = matchLen - 4 - 15;
                        while (rem >= 255) {
                            dst[op++] = (byte) 255;
                            rem -= 255;
                        }
                        dst[op++] = (byte) rem;
                    }

                    ip += matchLen;
                    anchor = ip;
                    continue;
                }
            }
            ip++;
        }

        // Write remaining literals
        int lastLen = ipEnd - anchor;
        if (lastLen > 0) {
            // Trailing bytes, including the last three that the loop never hashes, are written as
            // a literal-only token with no offset.
            int token = Math.min(lastLen, 15) << 4;
            dst[op++] = (byte) token;
            if (lastLen >= 15) {
                int rem = lastLen - 15;
                while (rem >= 255) {
                    dst[op++] = (byte) 255;
                    rem -= 255;
                }
                dst[op++] = (byte) rem;
            }
            System.arraycopy(src, anchor, dst, op, lastLen);
            op += lastLen;
        }

        return op - dstOffset;
    }
}
