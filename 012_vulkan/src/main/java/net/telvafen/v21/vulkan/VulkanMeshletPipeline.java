/*
 * Singleton whose meshlet support mirrors Vulkan availability as read at init time.
 */
package net.telvafen.v21.vulkan;

public final class VulkanMeshletPipeline {
    private static final VulkanMeshletPipeline INSTANCE = new VulkanMeshletPipeline();
    private boolean meshletsSupported = false;

    private VulkanMeshletPipeline() {}

    public static VulkanMeshletPipeline getInstance() {
        return INSTANCE;
    }

    public void init() {
        // This is a snapshot: a later probe does not change it, and before init it reads false.
        this.meshletsSupported = VulkanDeviceManager.getInstance().isVulkanAvailable();
    }

    public boolean isMeshletsSupported() {
        return meshletsSupported;
    }
}
