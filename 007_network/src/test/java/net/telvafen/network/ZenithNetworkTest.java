package net.telvafen.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import net.telvafen.network.codec.FastVarIntCodec;
import net.telvafen.network.limiter.PacketRateLimiter;
import net.telvafen.network.lz4.LZ4Compressor;
import net.telvafen.network.lz4.LZ4Decompressor;
import net.telvafen.network.pipeline.NettyLZ4Handler;

import org.junit.jupiter.api.Test;

class ZenithNetworkTest {

    @Test
    void startAndClientStart() {
        assertDoesNotThrow(() -> {
            new ZenithNetworkMod().onInitialize();
            new ZenithNetworkClient().onInitializeClient();
        });
    }

    /** Sends the packet through one pipeline's encoder and another's decoder. */
    private static byte[] roundTrip(byte[] packet, EmbeddedChannel sender, EmbeddedChannel receiver, byte[] header) {
        sender.writeOutbound(Unpooled.wrappedBuffer(packet));
        ByteBuf wire = sender.readOutbound();
        // The first wire byte opens the varint length header. 0 marks an uncompressed packet.
        header[0] = wire.getByte(0);
        receiver.writeInbound(wire);
        ByteBuf received = receiver.readInbound();
        byte[] bytes = ByteBufUtil.getBytes(received);
        // The test owns the decoded buffer and releases it after copying.
        received.release();
        return bytes;
    }

    @Test
    void pipelinePassesSmallPacketsAndCompressesLargeOnes() {
        EmbeddedChannel sender = new EmbeddedChannel(new NettyLZ4Handler());
        EmbeddedChannel receiver = new EmbeddedChannel(new NettyLZ4Handler());
        byte[] header = new byte[1];

        byte[] small = "hello".getBytes();
        assertArrayEquals(small, roundTrip(small, sender, receiver, header));
        assertEquals(0, header[0]);

        long packets = PacketRateLimiter.getInstance().getPacketCount();
        byte[] large = new byte[4096];
        for (int i = 0; i < large.length; i++) {
            large[i] = (byte) (i % 10);
        }
        // The repeating 0 to 9 pattern compresses to under half its size, and only this packet
        // adds to the rate limiter's count.
        assertArrayEquals(large, roundTrip(large, sender, receiver, header));
        assertTrue(header[0] != 0);
        assertEquals(packets + 1, PacketRateLimiter.getInstance().getPacketCount());
        assertTrue(PacketRateLimiter.getInstance().getCompressionRatio() < 0.5);
    }

    @Test
    void headersTheBodyCannotFillAreRefused() {
        byte[] large = new byte[1000];
        Arrays.fill(large, (byte) 3);
        EmbeddedChannel sender = new EmbeddedChannel(new NettyLZ4Handler());
        sender.writeOutbound(Unpooled.wrappedBuffer(large));
        ByteBuf wire = sender.readOutbound();
        // Skips the varint header, so body holds only the compressed bytes.
        FastVarIntCodec.readVarInt(wire);
        byte[] body = ByteBufUtil.getBytes(wire);
        wire.release();

        // Both a 16 MiB claim and a claim 100 bytes over the real size are refused with
        // DecoderException, and no partial message is passed on.
        for (int claimed : new int[] {16 * 1024 * 1024, large.length + 100}) {
            ByteBuf forged = Unpooled.buffer();
            FastVarIntCodec.writeVarInt(forged, claimed);
            forged.writeBytes(body);
            EmbeddedChannel receiver = new EmbeddedChannel(new NettyLZ4Handler());
            assertThrows(DecoderException.class, () -> receiver.writeInbound(forged), "claimed " + claimed);
            assertNull(receiver.readInbound());
        }
    }

    @Test
    void lz4RoundTripsLongLiteralAndMatchRuns() {
        byte[] data = new byte[2000];
        Random random = new Random(42);
        for (int i = 0; i < 300; i++) {
            data[i] = (byte) random.nextInt(); // literals: a run over 270 bytes
        }
        Arrays.fill(data, 300, 1000, (byte) 7); // a match run over 270 bytes
        for (int i = 1000; i < 2000; i++) {
            data[i] = (byte) (i < 1020 ? random.nextInt() : data[i - 700]); // short literals, then a long back-reference
        }
        // The output is sized by maxCompressedLength so that even incompressible input fits.
        byte[] compressed = new byte[LZ4Compressor.maxCompressedLength(data.length)];
        int length = LZ4Compressor.compress(data, 0, data.length, compressed, 0);
        assertTrue(length < data.length);

        byte[] restored = new byte[data.length];
        // decompress returns the number of bytes written, which must equal the original length.
        assertEquals(data.length, LZ4Decompressor.decompress(compressed, 0, length, restored, 0, data.length));
        assertArrayEquals(data, restored);
    }

    @Test
    void varIntsRoundTripAndOverlongOnesAreRefused() {
        ByteBuf buf = Unpooled.buffer();
        // getVarIntSize must match the bytes actually written, including for Integer.MAX_VALUE and
        // negative values.
        for (int value : new int[] {0, 127, 128, 300_000, Integer.MAX_VALUE, -1}) {
            FastVarIntCodec.writeVarInt(buf, value);
            assertEquals(FastVarIntCodec.getVarIntSize(value), buf.readableBytes());
            assertEquals(value, FastVarIntCodec.readVarInt(buf));
        }

        // Six bytes that all carry continuation bits are longer than an int's varint can be, so
        // reading them throws.
        ByteBuf overlong = Unpooled.wrappedBuffer(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x01});
        assertThrows(RuntimeException.class, () -> FastVarIntCodec.readVarInt(overlong));
    }
}
