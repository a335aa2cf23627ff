/*
 * Client entry point that builds the batcher's particle pool and direct-buffer render batch, both
 * sized by the configured particle cap, then logs that cap.
 */
package net.telvafen.particles;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZenithParticleClientMod -- Client-Side Particle Batching Initializer
 *
 * Initializes the particle batcher once on the client.
 */
public class ZenithParticleClientMod implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v23_particle_client");
    private static volatile boolean clientInitialized = false;

    @Override
    public void onInitializeClient() {
        // A repeat call returns here once the first has completed.
        if (clientInitialized) return;

        LOGGER.info("[Zenith V23 Particle] Initializing Client Particle Batching & SIMD Frustum Culler...");

        // Initialize singletons
        InstancedParticleBatcher.getInstance().init();

        // Set only after the batcher's init returns, so if init throws, the flag stays false and a
        // later call runs init again.
        clientInitialized = true;
        LOGGER.info("[Zenith V23 Particle] Client Particle Pipeline active with max capacity: {} particles.",
            ParticleConfig.getMaxParticles());
    }

    public static boolean isClientInitialized() {
        return clientInitialized;
    }
}
