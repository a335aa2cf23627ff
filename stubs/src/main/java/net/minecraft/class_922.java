// Stand-in for Minecraft's living entity renderer (LivingEntityRenderer, intermediary class_922).
// It draws nothing; it counts the entities it renders.
package net.minecraft;

public class class_922 {
    public int rendered;

    /** Renders a living entity; the matrix stack and vertex consumers are opaque here. */
    public void method_4054(class_1309 entity, float yaw, float tickDelta, Object matrices, Object vertexConsumers, int light) {
        // All arguments are ignored, unlike Minecraft, which uses them to pose and light the
        // model.
        rendered++;
    }
}
