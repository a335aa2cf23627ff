/*
 * Singleton that records whether the LWJGL Vulkan binding class can be loaded; the flag stays
 * false until probe runs.
 */
package net.telvafen.v21.vulkan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VulkanDeviceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("Zenith-VulkanDevice");
    private static final VulkanDeviceManager INSTANCE = new VulkanDeviceManager();
    private boolean vulkanAvailable = false;

    private VulkanDeviceManager() {}

    public static VulkanDeviceManager getInstance() {
        return INSTANCE;
    }

    public void probe() {
        try {
            // Class.forName throws rather than returning null, so reaching the next line means
            // true; a missing class or a failure while initializing it lands in the catch instead.
            Class<?> vk10 = Class.forName("org.lwjgl.vulkan.VK10");
            vulkanAvailable = (vk10 != null);
            LOGGER.info("[Vulkan] System Vulkan runtime capability: {}", vulkanAvailable);
        } catch (Throwable e) {
            vulkanAvailable = false;
            LOGGER.info("[Vulkan] Vulkan runtime not detected or running in headless mode. Using CPU Hi-Z fallback.");
        }
    }

    public boolean isVulkanAvailable() {
        return vulkanAvailable;
    }
}
