// Stand-in for Minecraft's entity (Entity, intermediary class_1297): a position and a player-sized body.
package net.minecraft;

public class class_1297 {
    private static final float WIDTH = 0.6f;
    private static final float HEIGHT = 1.8f;

    private final double x;
    private final double y;
    private final double z;

    public class_1297(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() {
        return x;
    }

    /** The eye height. */
    public double method_23320() {
        return y + HEIGHT * 0.85f;
    }

    public double method_23321() {
        return z;
    }

    /** The bounding box. */
    public class_238 method_5829() {
        return new class_238(x - WIDTH / 2, y, z - WIDTH / 2, x + WIDTH / 2, y + HEIGHT, z + WIDTH / 2);
    }

    public float method_17681() {
        return WIDTH;
    }

    public float method_17682() {
        return HEIGHT;
    }
}
