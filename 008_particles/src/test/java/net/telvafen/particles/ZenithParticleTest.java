/*
 * Exercises the particle pipeline from mod start to packed vertices: the two entrypoints sizing
 * the batcher's pool, one frame that culls particles and packs the visible ones as quads, the
 * struct-of-arrays pool's tick and swap-removal, the frustum culler's point and box tests, and a
 * render batch that fills up. The frustum and the batcher are reached through static calls and
 * getInstance, so they persist across tests. Each test that installs FRONT therefore calls
 * invalidate in a finally block, and the frame test calls init before it begins.
 */
package net.telvafen.particles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The tests below fit each FRONT row being plane coefficients a, b, c, d: the pass-all rows give
 * 0x + 0y + 0z + 1 = 1 for every point.
 */
class ZenithParticleTest {
    /** One plane keeps z >= 0; the others pass everything. */
    private static final float[][] FRONT = {{0, 0, 1, 0}, {0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}};

    @Test
    void startAndClientStartSizeTheBatcherFromTheConfig() {
        new ZenithParticleMod().onInitialize();
        new ZenithParticleClientMod().onInitializeClient();
        // The batcher is read only after both entrypoints have run, so the capacity compared is
        // the one they left behind.
        InstancedParticleBatcher batcher = InstancedParticleBatcher.getInstance();
        assertEquals(ParticleConfig.getMaxParticles(), batcher.getParticlePool().getCapacity());
        assertEquals(0, batcher.getActiveBatch().getQuadCount());
    }

    @Test
    void aFrameCullsHiddenParticlesAndPacksVisibleOnesAsQuads() {
        InstancedParticleBatcher batcher = InstancedParticleBatcher.getInstance();
        batcher.init();
        ParticleFrustumCuller.updateFrustum(FRONT);
        try {
            batcher.beginFrame();
            // At z = 10 this particle lies on the kept side of FRONT's z >= 0 plane; the next one,
            // at z = -10, lies behind it, giving one rendered and one culled.
            batcher.submitParticle(1, 2, 10, 0.5f, 0, 1, 1, 0, 1, 1, 1, 1);
            batcher.submitParticle(1, 2, -10, 0.5f, 0, 1, 1, 0, 1, 1, 1, 1);
            batcher.endFrame();
        } finally {
            ParticleFrustumCuller.invalidate();
        }
        assertEquals(1, batcher.getRenderedParticlesCount());
        assertEquals(1, batcher.getCulledParticlesCount());
        // One quad: 4 vertices of 9 floats, the first at (x - scale/2, y - scale/2, z).
        assertEquals(4 * 9 * 4, batcher.getActiveBatch().getRawBuffer().limit());
        // The limit above is 4 vertices × 9 floats × 4 bytes = 144. getFloat takes byte offsets,
        // so offset 0 is x = 1 - 0.5 / 2 = 0.75 and offset 8 is the third float, z = 10.
        assertEquals(0.75f, batcher.getActiveBatch().getRawBuffer().getFloat(0));
        assertEquals(10f, batcher.getActiveBatch().getRawBuffer().getFloat(8));
    }

    @Test
    void poolTicksPhysicsAndSwapRemovesExpiredParticles() {
        ParticlePoolSoA pool = new ParticlePoolSoA(3);
        pool.allocateParticle(0, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0);
        pool.allocateParticle(5, 5, 5, 0, 0, 0, 1, 1, 1, 1, 1, 10, 0);
        pool.allocateParticle(9, 9, 9, 0, 0, 0, 1, 1, 1, 1, 1, 10, 0);
        // The capacity is 3, so a fourth allocation is refused with -1 rather than growing the
        // pool.
        assertEquals(-1, pool.allocateParticle(0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 10, 0));

        pool.tick(0.5f, 0.5f);
        // The first particle expired; the last took its slot, and both survivors moved under gravity and drag.
        assertEquals(2, pool.getActiveCount());
        // Both survivors start at rest and fall by the same 0.25 in this tick, whatever their
        // height.
        assertEquals(9f - 0.25f, pool.posY[0]);
        assertEquals(5f - 0.25f, pool.posY[1]);
        // posX[0] is 9, so slot 0 now holds the third particle: the freed slot was filled from the
        // end instead of shifting the others down.
        assertEquals(9f, pool.posX[0]);
    }

    @Test
    void cullerTestsPointsAndBoxes() {
        ParticleFrustumCuller.updateFrustum(FRONT);
        try {
            assertTrue(ParticleFrustumCuller.isPointVisible(0, 0, 5, 0.1f));
            // With radius 1, a point 0.5 behind the plane still passes; at z = -5 it is 5 behind
            // and fails.
            assertTrue(ParticleFrustumCuller.isPointVisible(0, 0, -0.5f, 1f), "within its radius of the plane");
            assertFalse(ParticleFrustumCuller.isPointVisible(0, 0, -5, 1f));
            // A box spanning z from -5 to 1 reaches the kept side and passes; with its maximum z
            // at -1, the whole box lies behind the plane and is culled.
            assertTrue(ParticleFrustumCuller.isAABBVisible(-1, -1, -5, 1, 1, 1));
            assertFalse(ParticleFrustumCuller.isAABBVisible(-1, -1, -5, 1, 1, -1));
        } finally {
            ParticleFrustumCuller.invalidate();
        }
        // After invalidate, the point FRONT rejected is expected to be visible, because no frustum
        // is left to reject it.
        assertTrue(ParticleFrustumCuller.isPointVisible(0, 0, -5, 0));
    }

    @Test
    void fullBatchRefusesAQuad() {
        // The capacity is one quad: the second push returns false instead of overflowing, and
        // clear makes room again.
        ParticleRenderBatch batch = new ParticleRenderBatch(1);
        assertTrue(batch.pushQuad(0, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 1));
        assertFalse(batch.pushQuad(0, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 1));
        batch.clear();
        assertTrue(batch.pushQuad(0, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 1));
    }
}
