/*
 * Common entry point that resets the static particle configuration once and logs its progress.
 */
package net.telvafen.particles;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZenithParticleMod -- Common Particle Processing Subsystem
 *
 * Common (server+client) initializer; sets up the particle configuration once.
 */
public class ZenithParticleMod implements ModInitializer {
    public static final String MOD_ID = "zenith_v23_particle";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static volatile boolean initialized = false;

    @Override
    public void onInitialize() {
        // Repeat calls return here; the flag is set only after ParticleConfig.init returns, so an
        // exception there leaves it false and allows a retry.
        if (initialized) return;

        LOGGER.info("[Zenith V23 Particle] Initializing Particle Subsystem...");

        // Initialize config
        ParticleConfig.init();

        initialized = true;
        LOGGER.info("[Zenith V23 Particle] Common Particle Subsystem ready.");
    }

    /**
     * Reports whether onInitialize has run to completion.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
