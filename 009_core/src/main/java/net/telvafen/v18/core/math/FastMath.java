/*
 * Builds a 65536-entry sine table covering one full turn, filled once by init(); later calls
 * return at once.
 */
package net.telvafen.v18.core.math;

/**
 * FastMath holds the sine lookup table of the core math routines.
 */
public final class FastMath {
    private static final int SIN_TABLE_SIZE = 65536;
    private static final float[] SIN_TABLE = new float[SIN_TABLE_SIZE];
    /**
     * The flag is read and set only inside the synchronized init(), so two threads calling it
     * together still fill the table just once.
     */
    private static boolean initialized = false;

    private FastMath() {}

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        for (int i = 0; i < SIN_TABLE_SIZE; i++) {
            // Entry i holds sin(2πi/65536); for example, entry 16384 is sin(π/2) = 1 and entry
            // 32768 is sin(π), about 0.
            SIN_TABLE[i] = (float) Math.sin(i * Math.PI * 2.0 / SIN_TABLE_SIZE);
        }
        initialized = true;
    }
}
