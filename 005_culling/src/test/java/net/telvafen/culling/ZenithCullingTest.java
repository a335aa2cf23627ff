package net.telvafen.culling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_824;
import net.minecraft.class_898;
import net.minecraft.class_922;
import net.telvafen.culling.mixin.ZenithCullingMixinPlugin;

import org.junit.jupiter.api.Test;

class ZenithCullingTest {
    /** The view volume: what lies in front of a player at the origin, towards +z. */
    private static final class_4604 FRUSTUM = new class_4604(new class_238(-256, -64, 0, 256, 320, 256));
    /** Planes that pass everything (0x + 0y + 0z + 1 >= 0). */
    private static final float[][] OPEN_PLANES = {{0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}};

    private static class_310 clientWithPlayerAtOrigin() {
        class_310 client = new class_310();
        client.field_1724 = new class_746(0, 64, 0);
        client.field_1769 = new class_761(FRUSTUM);
        return client;
    }

    @Test
    void startAndClientStartSetUpTheCullers() {
        new ZenithCullingMod().onInitialize();
        new ZenithCullingClientMod().onInitializeClient();
        assertTrue(ZenithCullingMod.isInitialized());
        assertTrue(ZenithCullingClientMod.isClientInitialized());
        assertTrue(CullingConfig.isEntityCullingEnabled() && CullingConfig.isBlockEntityCullingEnabled());
    }

    @Test
    void entitiesOutsideTheFrustumOrPast128BlocksAreNotRendered() {
        class_898 dispatcher = new class_898();
        // The camera is at (0, 65.5, 0). z=10 renders. z=130 is inside the box but past 128
        // blocks, and z=-10 is behind the box's z=0 face.
        assertTrue(dispatcher.method_3950(new class_1297(0, 64, 10), FRUSTUM, 0, 65.5, 0));
        assertFalse(dispatcher.method_3950(new class_1297(0, 64, 130), FRUSTUM, 0, 65.5, 0));
        assertFalse(dispatcher.method_3950(new class_1297(0, 64, -10), FRUSTUM, 0, 65.5, 0));
    }

    @Test
    void blockEntitiesOutsideTheFrustumOrPast64BlocksAreCancelled() {
        clientWithPlayerAtOrigin();
        class_824 dispatcher = new class_824();
        // The z=60 block entity renders, which sets the counter to 1. z=70 (past 64) and z=-10
        // (outside the frustum) leave the counter at 1.
        dispatcher.method_3555(new class_2586(new class_2338(0, 64, 60)), 1.0f, null, null);
        assertEquals(1, dispatcher.rendered);
        dispatcher.method_3555(new class_2586(new class_2338(0, 64, 70)), 1.0f, null, null);
        dispatcher.method_3555(new class_2586(new class_2338(0, 64, -10)), 1.0f, null, null);
        assertEquals(1, dispatcher.rendered);
    }

    @Test
    void livingEntitiesPast48BlocksSkipTheirAnimationButStillRender() {
        clientWithPlayerAtOrigin();
        class_922 renderer = new class_922();
        int skipped = AnimationCuller.getSkippedAnimationTicks();
        // z=40 is under 48 blocks and animates. z=60 skips one animation tick. Both are still
        // rendered, giving a count of 2.
        renderer.method_4054(new class_1308(0, 64, 40), 0.0f, 1.0f, null, null, 0);
        assertEquals(skipped, AnimationCuller.getSkippedAnimationTicks());
        renderer.method_4054(new class_1308(0, 64, 60), 0.0f, 1.0f, null, null, 0);
        assertEquals(skipped + 1, AnimationCuller.getSkippedAnimationTicks());
        assertEquals(2, renderer.rendered);
    }

    @Test
    void pluginAppliesTheMixinsOnTheClientOnly() {
        ZenithCullingMixinPlugin plugin = new ZenithCullingMixinPlugin();
        plugin.onLoad("net.telvafen.culling.mixin");
        assertTrue(plugin.shouldApplyMixin("net.minecraft.class_898", "net.telvafen.culling.mixin.EntityRenderCullingMixin"));
        // onLoad runs again after the switch to SERVER before asking. The finally block restores
        // CLIENT so later tests see the client environment.
        FabricLoaderImpl.INSTANCE.setEnvironmentType(EnvType.SERVER);
        try {
            plugin.onLoad("net.telvafen.culling.mixin");
            assertFalse(plugin.shouldApplyMixin("net.minecraft.class_898", "net.telvafen.culling.mixin.EntityRenderCullingMixin"));
        } finally {
            FabricLoaderImpl.INSTANCE.setEnvironmentType(EnvType.CLIENT);
        }
    }

    @Test
    void frustumPlanesCullWhatIsBehindTheCamera() {
        // One plane keeps z >= 0 (the camera at the origin looks towards +z); the others pass everything.
        float[][] planes = OPEN_PLANES.clone();
        planes[0] = new float[] {0, 0, 1, 0};
        EntityVisibilityGraph.updateCameraFrustum(planes);
        try {
            assertTrue(EntityVisibilityGraph.shouldRenderEntity(0, 64, 20, 0.6, 1.8, 0, 64, 0));
            assertFalse(EntityVisibilityGraph.shouldRenderEntity(0, 64, -20, 0.6, 1.8, 0, 64, 0));
            assertTrue(EntityVisibilityGraph.shouldRenderEntity(0, 64, -3, 0.6, 1.8, 0, 64, 0), "within 4 blocks always");
            assertFalse(EntityVisibilityGraph.shouldRenderBlockEntity(0, 64, -20, 0, 64, 0));
        } finally {
            // Restoring the open planes keeps later distance checks from being culled by this
            // plane.
            EntityVisibilityGraph.updateCameraFrustum(OPEN_PLANES);
        }
    }

    @Test
    void distanceLimitsAndDisabledSwitches() {
        // The limits are 48 blocks for animation (47 passes, 49 fails), 64 for block entities
        // (63/65) and 128 for entities (127 passes).
        assertTrue(AnimationCuller.shouldAnimate(0, 0, 15, 0, 0, 0));
        assertTrue(AnimationCuller.shouldAnimate(0, 0, 47, 0, 0, 0));
        assertFalse(AnimationCuller.shouldAnimate(0, 0, 49, 0, 0, 0));
        assertTrue(EntityVisibilityGraph.shouldRenderBlockEntity(0, 0, 63, 0, 0, 0));
        assertFalse(EntityVisibilityGraph.shouldRenderBlockEntity(0, 0, 65, 0, 0, 0));
        assertTrue(EntityVisibilityGraph.shouldRenderEntity(0, 0, 127, 0.6, 1.8, 0, 0, 0));

        CullingConfig.setEntityCullingEnabled(false);
        CullingConfig.setBlockEntityCullingEnabled(false);
        CullingConfig.setAnimationCullingEnabled(false);
        try {
            // With all three switches off, even 500 blocks away passes every check, including
            // method_3950.
            assertTrue(EntityVisibilityGraph.shouldRenderEntity(0, 0, 500, 0.6, 1.8, 0, 0, 0));
            assertTrue(EntityVisibilityGraph.shouldRenderBlockEntity(0, 0, 500, 0, 0, 0));
            assertTrue(AnimationCuller.shouldAnimate(0, 0, 500, 0, 0, 0));
            assertTrue(new class_898().method_3950(new class_1297(0, 64, 500), FRUSTUM, 0, 65.5, 0));
        } finally {
            // init turns the switches back on for the other tests.
            CullingConfig.init();
        }
    }

    @Test
    void governorLowersTheScaleForSlowFrames() throws InterruptedException {
        DynamicRenderGovernor.init();
        Thread.sleep(1100); // the governor updates at most once a second
        DynamicRenderGovernor.updateFrameTime(30.0, 10);
        // One update with the first argument at 30.0 lowers the scale to 0.95.
        assertEquals(0.95, DynamicRenderGovernor.getDynamicScale(), 1e-9);
        DynamicRenderGovernor.updateFrameTime(30.0, 10);
        assertEquals(0.95, DynamicRenderGovernor.getDynamicScale(), 1e-9, "not again within the second");
    }

    @Test
    void hitboxOptimizerGroupsEntitiesByEightBlockCell() {
        // init first, so the counts below start from an empty grid.
        HitboxOptimizer.init();
        HitboxOptimizer.registerEntity(1, 1, 64, 1);
        HitboxOptimizer.registerEntity(2, 7, 70, 7);
        // Cells are 8 blocks wide. (1,64,1) and (7,70,7) share a cell. x = -1 falls in the next
        // cell down, which is floor division, not truncation toward zero.
        assertEquals(1, HitboxOptimizer.getGridSize());
        HitboxOptimizer.registerEntity(3, -1, 64, 1);
        assertEquals(2, HitboxOptimizer.getGridSize());
    }
}
