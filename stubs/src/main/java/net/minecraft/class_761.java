// Stand-in for Minecraft's world renderer (WorldRenderer, intermediary class_761), holding the current frustum.
package net.minecraft;

public class class_761 {
    private final class_4604 frustum;

    public class_761(class_4604 frustum) {
        this.frustum = frustum;
    }

    /** The frustum of the frame being drawn. */
    public class_4604 method_62222() {
        return frustum;
    }
}
