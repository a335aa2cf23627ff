/*
 * Runs the Vulkan module where no Vulkan device is present. Both entrypoints still finish and
 * report initialised, while the device manager and the meshlet pipeline report no support. The
 * compute culler's Hi-Z buffer is checked for its mip count and for a cull test after it is
 * cleared.
 */
package net.telvafen.v21.vulkan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ZenithVulkanTest {

    @Test
    void startFallsBackWithoutVulkan() {
        new ZenithVulkanMod().onInitialize();
        new ZenithVulkanClientMod().onInitializeClient();
        assertTrue(ZenithVulkanMod.isInitialized() && ZenithVulkanClientMod.isClientInitialized());
        assertFalse(VulkanDeviceManager.getInstance().isVulkanAvailable());
        assertFalse(VulkanMeshletPipeline.getInstance().isMeshletsSupported());
    }

    @Test
    void computeCullerNeverOccludesAsWritten() {
        VulkanComputeCuller culler = VulkanComputeCuller.getInstance();
        assertEquals(10, culler.getHiZ().getMipLevels());
        // Even with every Hi-Z level cleared to 0.0, the box from the origin to (1,1,1) is
        // expected to pass testCull without being culled.
        culler.getHiZ().clear(0.0f);
        assertFalse(culler.testCull(0, 0, 0, 1, 1, 1));
    }
}
