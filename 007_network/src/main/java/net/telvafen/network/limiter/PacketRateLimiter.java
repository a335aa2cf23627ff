/*
 * Process-wide compression counters held in one eagerly created instance reached through
 * getInstance. recordPacket adds to all three counters, and the getters derive a ratio, saved
 * bytes and packet count from their current values.
 */
package net.telvafen.network.limiter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Atomic telemetry recorder for packet compression events.
 */
public final class PacketRateLimiter {
    private static final PacketRateLimiter INSTANCE = new PacketRateLimiter();

    private final AtomicLong compressedBytesIn = new AtomicLong(0);
    private final AtomicLong compressedBytesOut = new AtomicLong(0);
    private final AtomicLong packetsProcessed = new AtomicLong(0);

    private PacketRateLimiter() {}

    public static PacketRateLimiter getInstance() {
        return INSTANCE;
    }

    /**
     * Records a compression operation cycle.
     *
     * @param bytesIn bytes before compression
     * @param bytesOut bytes after compression
     */
    public void recordPacket(long bytesIn, long bytesOut) {
        compressedBytesIn.addAndGet(bytesIn);
        compressedBytesOut.addAndGet(bytesOut);
        packetsProcessed.incrementAndGet();
    }

    public double getCompressionRatio() {
        // The two reads are separate, so a concurrent recordPacket may land between them.
        long in = compressedBytesIn.get();
        long out = compressedBytesOut.get();
        // Output divided by input, e.g. 1000 in and 250 out gives 0.25; with nothing recorded it
        // returns 1.0 instead of dividing by zero.
        return in > 0 ? (double)out / in : 1.0;
    }

    public long getTotalSavedBytes() {
        // Clamped at zero, so input that grew when compressed reports no savings instead of a
        // negative total.
        return Math.max(0, compressedBytesIn.get() - compressedBytesOut.get());
    }

    public long getPacketCount() {
        return packetsProcessed.get();
    }
}
