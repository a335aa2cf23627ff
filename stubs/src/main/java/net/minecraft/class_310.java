// Stand-in for Minecraft's client (MinecraftClient, intermediary class_310): the instance, the player,
// the world renderer, and the frame render and client tick that mods inject into.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    /** The player. */
    public class_746 field_1724;
    /** The world renderer. */
    public class_761 field_1769;

    public class_310() {
        instance = this;
    }

    /** The running client. */
    public static class_310 method_1551() {
        return instance;
    }

    /** A rendered frame, which runs the client tick first when one is due. */
    public void method_1523(boolean tick) {
        // Ticks once and draws nothing; Minecraft's frame draws and may tick several times.
        if (tick) {
            method_1574();
        }
    }

    /** The client tick. */
    public void method_1574() {
    }
}
