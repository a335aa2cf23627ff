package net.telvafen.particles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * InstancedParticleBatcher — Particle Batching Singleton
 *
 * 1. Holds the ParticlePoolSoA particle storage.
 * 2. Performs per-particle frustum culling on submitted particles.
 * 3. Aggregates visible particles into a direct byte buffer ParticleRenderBatch.
 * 4. Exposes the batch buffer to rendering code.
 */
public class InstancedParticleBatcher {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v23_batcher");
    private static final InstancedParticleBatcher INSTANCE = new InstancedParticleBatcher();

    private ParticlePoolSoA particlePool;
    private ParticleRenderBatch activeBatch;

    private int culledParticlesCount = 0;
    private int renderedParticlesCount = 0;

    private InstancedParticleBatcher() {}

    public static InstancedParticleBatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Capacity is read from ParticleConfig here, so pool and batch always share one size. Calling
     * this again replaces both, dropping live particles and the packed quads.
     */
    public synchronized void init() {
        int max = ParticleConfig.getMaxParticles();
        this.particlePool = new ParticlePoolSoA(max);
        this.activeBatch = new ParticleRenderBatch(max);
        LOGGER.info("[Zenith V23 Particle] Instanced Batcher initialized with direct buffer for {} quads.", max);
    }

    public synchronized void beginFrame() {
        // The null check lets frame calls made before init do nothing instead of failing.
        if (activeBatch != null) {
            activeBatch.clear();
        }
        culledParticlesCount = 0;
        renderedParticlesCount = 0;
    }

    /**
     * Submits a particle quad for batched visibility checks and packing.
     */
    public synchronized void submitParticle(float x, float y, float z, float scale, 
                                             float u0, float v1, float u1, float v0, 
                                             float r, float g, float b, float a) {
        // 1. Check visibility against the frustum planes
        if (!ParticleFrustumCuller.isPointVisible(x, y, z, scale)) {
            // Culled particles never reach the batch and count only here.
            culledParticlesCount++;
            return;
        }

        // 2. Submit to ByteBuffer layout
        if (activeBatch != null) {
            // pushQuad returns false once the batch is full; such particles are counted as neither
            // culled nor rendered.
            if (activeBatch.pushQuad(x, y, z, scale, u0, v1, u1, v0, r, g, b, a)) {
                renderedParticlesCount++;
            }
        }
    }

    /**
     * Call after the last submit of the frame; flip limits the buffer to the quads packed since
     * beginFrame.
     */
    public synchronized void endFrame() {
        if (activeBatch != null) {
            activeBatch.flip();
        }
    }

    public ParticlePoolSoA getParticlePool() {
        return particlePool;
    }

    public ParticleRenderBatch getActiveBatch() {
        return activeBatch;
    }

    public int getCulledParticlesCount() {
        return culledParticlesCount;
    }

    public int getRenderedParticlesCount() {
        return renderedParticlesCount;
    }
}
