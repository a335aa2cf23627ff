package net.telvafen.apex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_310;
import net.telvafen.apex.config.ApexConfigManager;
import net.telvafen.apex.governor.FrameTimePIDGovernor;
import net.telvafen.apex.orchestrator.ApexEngineCoordinator;

import org.junit.jupiter.api.Test;

class ZenithApexTest {

    @Test
    void startDetectsTheModsThatAreInstalled() {
        // The test class path holds a fabric.mod.json for sodium beside this mod's own.
        new ZenithApexMod().onInitialize();
        new ZenithApexClient().onInitializeClient();
        ApexConfigManager config = ApexEngineCoordinator.getInstance().getConfig();
        // Of the five checks, only sodium is reported present.
        assertTrue(config.isSodiumPresent());
        assertFalse(config.isIrisPresent());
        assertFalse(config.isLithiumPresent());
        assertFalse(config.isFerriteCorePresent());
        assertFalse(config.isImmediatelyFastPresent());
    }

    @Test
    void eachRenderedFrameFeedsTheGovernorAndTelemetry() {
        ApexEngineCoordinator coordinator = ApexEngineCoordinator.getInstance();
        long frames = coordinator.getTelemetry().getFrameCount();
        class_310 client = new class_310();
        for (int i = 0; i < 3; i++) {
            // Three method_1523 calls and one method_1574 raise the frame count by exactly 3.
            client.method_1523(false);
        }
        client.method_1574();
        assertEquals(frames + 3, coordinator.getTelemetry().getFrameCount(), "frames, not ticks, are timed");
        double scale = coordinator.getGovernor().getCurrentScale();
        assertTrue(scale >= 0.1 && scale <= 1.0, "scale " + scale);
    }

    @Test
    void governorScaleStaysBetweenATenthAndOne() {
        FrameTimePIDGovernor governor = new FrameTimePIDGovernor();
        double previous = 1.0;
        for (int i = 0; i < 200; i++) {
            // A first argument far above the second never raises the scale, and 200 updates drive
            // it down to the floor of 0.1.
            double scale = governor.update(100.0, 16.666);
            assertTrue(scale <= previous, "slow frames only lower the scale");
            previous = scale;
        }
        assertEquals(0.1, previous, 1e-9);
        for (int i = 0; i < 200; i++) {
            // A first argument far below the second brings the scale back up to the ceiling of
            // 1.0.
            governor.update(1.0, 16.666);
        }
        assertEquals(1.0, governor.getCurrentScale(), 1e-9);
    }
}
