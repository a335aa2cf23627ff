/*
 * Netty codec that puts a VarInt header in front of each outbound buffer and LZ4-compresses bodies
 * of at least 256 bytes, then reverses this for inbound buffers. A header of 0 marks a body sent
 * as is. Any other header is the uncompressed length, which decode bounds-checks, decompresses to
 * and verifies before passing a new buffer on. Compressed sends add to the shared
 * PacketRateLimiter counters.
 */
package net.telvafen.network.pipeline;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageCodec;
import io.netty.handler.codec.DecoderException;

import java.util.List;

import net.telvafen.network.codec.FastVarIntCodec;
import net.telvafen.network.limiter.PacketRateLimiter;
import net.telvafen.network.lz4.LZ4Compressor;
import net.telvafen.network.lz4.LZ4Decompressor;

/**
 * Netty codec applying LZ4 compression to packets above a size threshold.
 */
public final class NettyLZ4Handler extends ByteToMessageCodec<ByteBuf> {
    private static final int COMPRESSION_THRESHOLD = 256;
    private static final int MAX_UNCOMPRESSED_LENGTH = 8 * 1024 * 1024; // the largest packet the game sends

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) throws Exception {
        int len = msg.readableBytes();
        // Bodies of 0 to 255 bytes are not compressed, so a 255-byte body goes out as a one-byte 0
        // header plus those bytes.
        if (len < COMPRESSION_THRESHOLD) {
            // No compression required for short packets, write 0 indicating uncompressed
            FastVarIntCodec.writeVarInt(out, 0);
            out.writeBytes(msg);
        } else {
            // Write uncompressed length header before compressed data
            FastVarIntCodec.writeVarInt(out, len);
            
            byte[] src = new byte[len];
            msg.readBytes(src);
            
            // Sized by the compressor's bound for len input bytes; only the first clen bytes are
            // written out.
            byte[] dst = new byte[LZ4Compressor.maxCompressedLength(len)];
            int clen = LZ4Compressor.compress(src, 0, len, dst, 0);
            
            out.writeBytes(dst, 0, clen);
            PacketRateLimiter.getInstance().recordPacket(len, clen);
        }
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // An empty buffer adds nothing, so no message is produced for this call.
        if (in.readableBytes() < 1) return;
        
        int uncompressedLen = FastVarIntCodec.readVarInt(in);
        if (uncompressedLen == 0) {
            // Packet is uncompressed
            out.add(in.readBytes(in.readableBytes()));
        } else {
            byte[] src = new byte[in.readableBytes()];
            in.readBytes(src);
            if (uncompressedLen < 0 || uncompressedLen > MAX_UNCOMPRESSED_LENGTH) {
                throw new DecoderException("Uncompressed length " + uncompressedLen + " is outside 0.." + MAX_UNCOMPRESSED_LENGTH);
            }
            
            byte[] dst = new byte[uncompressedLen];
            // A short count means the input ran out early, so the packet is rejected instead of
            // passed on with zeroed bytes at its end.
            if (LZ4Decompressor.decompress(src, 0, src.length, dst, 0, uncompressedLen) != uncompressedLen) {
                throw new DecoderException("Compressed packet decodes to fewer than " + uncompressedLen + " bytes");
            }
            
            ByteBuf buf = ctx.alloc().buffer(uncompressedLen);
            buf.writeBytes(dst);
            out.add(buf);
        }
    }
}
