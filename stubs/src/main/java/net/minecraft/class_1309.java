// Stand-in for Minecraft's living entity (LivingEntity, intermediary class_1309).
package net.minecraft;

public class class_1309 extends class_1297 {
    public class_1309(double x, double y, double z) {
        super(x, y, z);
    }
}
