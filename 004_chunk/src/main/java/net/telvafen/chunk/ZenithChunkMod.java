package net.telvafen.chunk;

import net.fabricmc.api.ModInitializer;
import net.telvafen.chunk.builder.HyperThreadedChunkBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zenith Core Chunk Mesh Builder Main Initializer.
 * Bootstraps the Work-Stealing Chunk Mesh Builder pipeline.
 */
public final class ZenithChunkMod implements ModInitializer {

    public static final String MOD_ID = "zenith_v27_chunk";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[Zenith V27] Initializing Hyper-Threaded Chunk Mesh Builder...");

        // Warm up the builder singleton
        HyperThreadedChunkBuilder.getInstance();

        // Touching getInstance above initializes the builder class, which constructs the singleton
        // and starts one pool worker thread per available processor.
        LOGGER.info("[Zenith V27] Lock-Free Work-Stealing Chunk Builder initialized: OK");
    }
}
