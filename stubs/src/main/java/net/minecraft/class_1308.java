// Stand-in for Minecraft's mob (MobEntity, intermediary class_1308) and its AI tick, which mods inject into.
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1308(double x, double y, double z) {
        super(x, y, z);
    }

    /** The mob's AI tick. */
    public void method_5958() {
    }
}
