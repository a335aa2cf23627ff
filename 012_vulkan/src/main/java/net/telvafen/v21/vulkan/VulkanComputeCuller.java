/*
 * Singleton owning one 512x512 depth pyramid; testCull forwards box bounds to its occlusion check,
 * and getHiZ exposes the same pyramid, for example for clearing.
 */
package net.telvafen.v21.vulkan;

public final class VulkanComputeCuller {
    private static final VulkanComputeCuller INSTANCE = new VulkanComputeCuller();
    private HiZDepthPyramid hiZ = new HiZDepthPyramid(512, 512);

    private VulkanComputeCuller() {}

    public static VulkanComputeCuller getInstance() {
        return INSTANCE;
    }

    public boolean testCull(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        return hiZ.isOccluded(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public HiZDepthPyramid getHiZ() {
        return hiZ;
    }
}
