// Stand-in for Minecraft's block entity render dispatcher (BlockEntityRenderDispatcher, intermediary class_824).
// It draws nothing; it counts the block entities it renders.
package net.minecraft;

public class class_824 {
    public int rendered;

    /** Renders a block entity; the matrix stack and vertex consumers are opaque here. */
    public void method_3555(class_2586 blockEntity, float tickDelta, Object matrices, Object vertexConsumers) {
        rendered++;
    }
}
