package net.telvafen.network.codec;

import io.netty.buffer.ByteBuf;

/**
 * VarInt encoder and decoder working directly on Netty buffers.
 */
public final class FastVarIntCodec {

    /**
     * Reads a VarInt from the input buffer.
     *
     * @param buf the Netty ByteBuf
     * @return the parsed integer
     */
    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        // The low 7 bits come first, and a set high bit means another byte follows; for example,
        // bytes 0xAC 0x02 decode to 44 + 2*128 = 300.
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
            shift += 7;
        } while (shift < 32);
        // This is reached only after five bytes that all carry the continuation bit.
        if ((b & 0x80) != 0) {
            throw new RuntimeException("VarInt is too big");
        }
        return value;
    }

    /**
     * Writes a VarInt into the output buffer.
     *
     * @param buf the Netty ByteBuf
     * @param value the integer to write
     */
    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            // The unsigned shift lets negative values end after five bytes.
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    /**
     * Gets the size required to encode an integer as a VarInt.
     *
     * @param value the integer value
     * @return the number of bytes required
     */
    public static int getVarIntSize(int value) {
        // Gives the same byte count writeVarInt produces; any negative value needs 5.
        if ((value & (0xFFFFFFFF << 7)) == 0) return 1;
        if ((value & (0xFFFFFFFF << 14)) == 0) return 2;
        if ((value & (0xFFFFFFFF << 21)) == 0) return 3;
        if ((value & (0xFFFFFFFF << 28)) == 0) return 4;
        return 5;
    }
}
