// Stand-in for Minecraft's entity render dispatcher (EntityRenderDispatcher, intermediary class_898).
// With no renderers behind it, it draws every entity it is asked about.
package net.minecraft;

public class class_898 {
    public class_898() {
    }

    /** Whether the entity is drawn this frame. */
    public boolean method_3950(class_1297 entity, class_4604 frustum, double cameraX, double cameraY, double cameraZ) {
        // Frustum and camera position are ignored here, unlike Minecraft, which culls entities
        // outside the view.
        return true;
    }
}
