// Stand-in for Minecraft's client player (ClientPlayerEntity, intermediary class_746).
package net.minecraft;

public class class_746 extends class_1309 {
    public class_746(double x, double y, double z) {
        super(x, y, z);
    }
}
