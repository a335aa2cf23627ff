package net.telvafen.anticrash;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_310;
import net.minecraft.class_898;
import net.telvafen.anticrash.shield.MissingTextureFallback;
import net.telvafen.anticrash.shield.NullPointerGuard;
import net.telvafen.anticrash.shield.SafeInvoker;

import org.junit.jupiter.api.Test;

class ZenithAntiCrashTest {

    /** Fails five times in a row, which opens the circuit. */
    private static void tripCircuit() {
        // Five failures in a row open the circuit. While it is open, execute returns the fallback
        // without running the action.
        for (int i = 0; i < 5; i++) {
            assertEquals("fallback", SafeInvoker.execute(() -> { throw new IllegalStateException("boom"); }, () -> "fallback"));
        }
    }

    private static boolean actionRuns() {
        AtomicInteger calls = new AtomicInteger();
        // A null fallback is passed, so this only probes whether the circuit lets the action
        // through. With the circuit open, it returns false without throwing.
        SafeInvoker.run(calls::incrementAndGet, null);
        return calls.get() == 1;
    }

    @Test
    void circuitOpensAfterFiveFailuresAndStartResetsIt() {
        SafeInvoker.resetCircuitBreaker();
        tripCircuit();
        AtomicInteger fallbacks = new AtomicInteger();
        // With the circuit open, the action is skipped and the fallback runs exactly once. execute
        // also answers the fallback even though its action would succeed.
        SafeInvoker.run(() -> { throw new AssertionError("must not run"); }, fallbacks::incrementAndGet);
        assertEquals("fallback", SafeInvoker.execute(() -> "action", () -> "fallback"));
        assertEquals(1, fallbacks.get());

        // onInitialize closes the circuit again.
        new ZenithAntiCrashMod().onInitialize();
        assertTrue(actionRuns());
    }

    @Test
    void successBetweenFailuresKeepsTheCircuitClosed() {
        SafeInvoker.resetCircuitBreaker();
        for (int i = 0; i < 4; i++) {
            SafeInvoker.run(() -> { throw new IllegalStateException("boom"); }, null);
        }
        // A success resets the count, so 4 failures, a success and 4 more never reach five in a
        // row.
        SafeInvoker.run(() -> { }, null);
        for (int i = 0; i < 4; i++) {
            SafeInvoker.run(() -> { throw new IllegalStateException("boom"); }, null);
        }
        assertTrue(actionRuns());
    }

    @Test
    void clientTickAndDispatcherConstructionResetTheCircuit() {
        new class_310();
        tripCircuit();
        assertFalse(actionRuns());
        // Both method_1574 here and constructing a class_898 below close an open circuit.
        class_310.method_1551().method_1574();
        assertTrue(actionRuns());

        tripCircuit();
        new class_898();
        assertTrue(actionRuns());
    }

    @Test
    void missingTextureIsAMagentaAndBlackCheckerboard() {
        byte[] pixels = MissingTextureFallback.getCheckerboardPixels();
        // 16 × 16 pixels at 4 bytes each (RGBA) gives 1024 bytes.
        assertEquals(16 * 16 * 4, pixels.length);
        byte[] magenta = {(byte) 255, 0, (byte) 255, (byte) 255};
        byte[] black = {0, 0, 0, (byte) 255};
        assertArrayEquals(magenta, pixel(pixels, 0, 0));
        // The colour flips every 8 pixels on each axis: (0,0) magenta, (8,0) black, (7,15) black,
        // (15,15) magenta.
        assertArrayEquals(black, pixel(pixels, 8, 0));
        assertArrayEquals(black, pixel(pixels, 7, 15));
        assertArrayEquals(magenta, pixel(pixels, 15, 15));

        ByteBuffer buffer = MissingTextureFallback.getCheckerboardBuffer();
        assertTrue(buffer.isDirect());
        assertEquals(pixels.length, buffer.remaining());
    }

    private static byte[] pixel(byte[] pixels, int x, int y) {
        // Row-major offset. For example, (8,0) starts at (0·16 + 8)·4 = 32.
        int i = (y * 16 + x) * 4;
        return new byte[] {pixels[i], pixels[i + 1], pixels[i + 2], pixels[i + 3]};
    }

    @Test
    void nullPointerGuardChecksAndDefaults() {
        // checkNonNull answers false for null instead of throwing.
        assertFalse(NullPointerGuard.checkNonNull(null, "test"));
        assertTrue(NullPointerGuard.checkNonNull("value", "test"));
        assertEquals("default", NullPointerGuard.getOrDefault(null, "default"));
        assertEquals("value", NullPointerGuard.getOrDefault("value", "default"));
    }
}
