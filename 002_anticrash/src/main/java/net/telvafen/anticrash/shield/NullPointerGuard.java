/*
 * Small static null helpers: one reports and logs a null, the other substitutes a default; neither
 * throws.
 */
package net.telvafen.anticrash.shield;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for standard safety validation on potential null references.
 */
public final class NullPointerGuard {

    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v28_nullguard");

    /**
     * Returns false and logs a warning naming location when object is null, otherwise true.
     */
    public static boolean checkNonNull(Object object, String location) {
        if (object == null) {
            LOGGER.warn("[NullPointerGuard] Shielded null pointer reference in {}", location);
            return false;
        }
        return true;
    }

    /**
     * The default itself may be null.
     */
    public static <T> T getOrDefault(T object, T defaultValue) {
        return object != null ? object : defaultValue;
    }
}
