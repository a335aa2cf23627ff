package net.telvafen.network.lz4;

/**
 * LZ4 block decompressor working on plain byte arrays.
 */
public final class LZ4Decompressor {

    /**
     * Decompresses an LZ4 block.
     *
     * @param src compressed buffer
     * @param srcOffset offset in source
     * @param srcLength compressed size
     * @param dst uncompressed buffer
     * @param dstOffset offset in destination
     * @param dstLength expected uncompressed size
     * @return actual bytes decompressed
     */
    public static int decompress(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstLength) {
        int ip = srcOffset;
        int ipEnd = srcOffset + srcLength;
        int op = dstOffset;
        int opEnd = dstOffset + dstLength;

        // Stops when the input is used up or the expected size is reached, so the return can be
        // less than dstLength.
        while (ip < ipEnd && op < opEnd) {
            int token = src[ip++] & 0xFF;
            int literalLen = token >>> 4;

            if (literalLen == 15) {
                int extra;
                do {
                    extra = src[ip++] & 0xFF;
                    literalLen += extra;
                } while (extra == 255 && ip < ipEnd);
            }

            if (literalLen > 0) {
                System.arraycopy(src, ip, dst, op, literalLen);
                ip += literalLen;
                op += literalLen;
            }

            // A sequence may end right after its literals, as the compressor's final token does,
            // and then no offset follows.
            if (ip >= ipEnd || op >= opEnd) {
                break;
            }

            int offset = (src[ip++] & 0xFF) | ((src[ip++] & 0xFF) << 8);
            if (offset == 0) {
                break; // End of block
            }

            int matchLen = token & 0x0F;
            if (matchLen == 15) {
                int extra;
                do {
                    extra = src[ip++] & 0xFF;
                    matchLen += extra;
                } while (extra == 255 && ip < ipEnd);
            }
            // The stored value is the match length minus the 4-byte minimum match.
            matchLen += 4;

            // The offset counts back from the current output position; with an offset of 1, one
            // byte is repeated matchLen times.
            int matchRef = op - offset;

            // Manual array copy to support overlap matches
            for (int i = 0; i < matchLen; i++) {
                if (op < opEnd) {
                    dst[op++] = dst[matchRef + i];
                } else {
                    break;
                }
            }
        }

        return op - dstOffset;
    }
}
