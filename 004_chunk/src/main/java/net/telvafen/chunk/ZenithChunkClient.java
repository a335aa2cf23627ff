/*
 * Runs once at client start: logs that the chunk mesh coordinator is ready and calls the shared
 * chunk builder's prewarm hook.
 */
package net.telvafen.chunk;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telvafen.chunk.builder.HyperThreadedChunkBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class ZenithChunkClient implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v27_chunk_client");

    @Override
    public void onInitializeClient() {
        LOGGER.info("[Zenith V27] Client Chunk Mesh Coordinator ready.");

        // Calling getInstance loads the builder class if needed, which creates its render cache
        // and starts its worker threads.
        HyperThreadedChunkBuilder.getInstance().triggerPrewarm();
    }
}
