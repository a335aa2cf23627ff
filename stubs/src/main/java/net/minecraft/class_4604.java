// Stand-in for Minecraft's view frustum (Frustum, intermediary class_4604): the view volume, held here as a box.
package net.minecraft;

public class class_4604 {
    private final class_238 volume;

    public class_4604(class_238 volume) {
        this.volume = volume;
    }

    /** Whether any part of the box lies in the view volume. */
    public boolean method_23093(class_238 box) {
        // Plain box overlap, where Minecraft tests the box against the frustum's planes.
        return box.maxX >= volume.minX && box.minX <= volume.maxX
                && box.maxY >= volume.minY && box.minY <= volume.maxY
                && box.maxZ >= volume.minZ && box.minZ <= volume.maxZ;
    }
}
