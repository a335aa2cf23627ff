/*
 * Singleton that starts the Vulkan subsystem in a fixed order and logs the result.
 */
package net.telvafen.v21.vulkan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VulkanEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger("Zenith-VulkanEngine");
    private static final VulkanEngine INSTANCE = new VulkanEngine();

    private VulkanEngine() {}

    public static VulkanEngine getInstance() {
        return INSTANCE;
    }

    public void init() {
        // This must run before the pipeline's init, which copies the availability flag once; in
        // reverse order, meshlets would stay unsupported.
        VulkanDeviceManager.getInstance().probe();
        VulkanMeshletPipeline.getInstance().init();
        LOGGER.info("[VulkanEngine] Subsystem ready (Vulkan available: {})", VulkanDeviceManager.getInstance().isVulkanAvailable());
    }
}
