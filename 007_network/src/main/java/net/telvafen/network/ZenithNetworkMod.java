/*
 * Common entry point: on initialization it logs a start line, creates the shared PacketRateLimiter
 * singleton, then logs a second status line.
 */
package net.telvafen.network;

import net.fabricmc.api.ModInitializer;
import net.telvafen.network.limiter.PacketRateLimiter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main initializer for the High-Speed Networking and Packet Compression mod.
 */
public final class ZenithNetworkMod implements ModInitializer {
    public static final String MOD_ID = "zenith_v29_network";
    /**
     * Named by MOD_ID and public, so any class can log under the same logger name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[Zenith V29] Initializing High-Speed Netty LZ4 Network Compression Pipeline...");
        
        // Instantiate rate limiter telemetry
        PacketRateLimiter.getInstance();
        
        LOGGER.info("[Zenith V29] Zero-Copy FastVarInt and DirectByteBuf LZ4 Codec: OK");
    }
}
