/*
 * Checks the core module: start running inside SafeInvoker with its 4 MiB slabs allocated up
 * front, a TaskGroup finishing every task on a two-thread pool, the frame arena's aligned bump
 * allocation, the slab allocator's slot reuse, the memory stack's push and pop frames, and the
 * circuit that stops running actions after 50 failures. SafeInvoker's failure count and tripped
 * flag are static. Tests that read them reset first, and the circuit test also resets in finally,
 * so later tests start with a closed circuit.
 */
package net.telvafen.v18.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.MemorySegment;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.telvafen.v18.core.alloc.ArenaTracker;
import net.telvafen.v18.core.alloc.FrameArenaAllocator;
import net.telvafen.v18.core.alloc.GlobalArenaPool;
import net.telvafen.v18.core.alloc.SlabAllocator;
import net.telvafen.v18.core.alloc.ZenithMemoryStack;
import net.telvafen.v18.core.thread.TaskGroup;
import net.telvafen.v18.core.thread.ZenithThreadPool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ZenithCoreTest {

    @Test
    void startInitialisesTheCoreInsideTheSafeBoundary() {
        // The reset keeps failures from earlier tests out of the zero expected below.
        SafeInvoker.reset();
        new ZenithCoreMod().onInitialize();
        new ZenithCoreClientMod().onInitializeClient();
        assertTrue(ZenithCoreMod.isInitialized());
        assertEquals(0, SafeInvoker.getFailureCount());

        long segments = ArenaTracker.getActiveSegmentCount();
        MemorySegment slab = GlobalArenaPool.acquire();
        // 4 * 1024 * 1024 is 4,194,304 bytes, one slab.
        assertEquals(4 * 1024 * 1024, slab.byteSize());
        assertEquals(segments, ArenaTracker.getActiveSegmentCount(), "handed out from the slabs allocated at start");
        // The slab is released so the pool is not left one short for later tests in the same JVM.
        GlobalArenaPool.release(slab);
    }

    /**
     * The timeout thread runs apart from the test. A group whose await never returns therefore
     * fails after 30 seconds instead of hanging the build.
     */
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void groupRunsEveryTaskBeforeAwaitReturns() {
        ZenithThreadPool pool = new ZenithThreadPool(2);
        AtomicIntegerArray runs = new AtomicIntegerArray(100);
        TaskGroup group = new TaskGroup();
        for (int i = 0; i < 100; i++) {
            // The lambda can capture only an effectively final local, hence the copy of i.
            int index = i;
            group.addTask(() -> runs.incrementAndGet(index));
        }
        group.executeAll(pool);
        group.await();
        for (int i = 0; i < 100; i++) {
            // A count of exactly 1 per slot shows every task ran once: none skipped and none run
            // twice.
            assertEquals(1, runs.get(i));
        }
        // Shutting the pool down stops its two workers from outliving the test.
        pool.shutdown();
    }

    @Test
    void frameArenaBumpsAlignedAndRefusesOverflow() {
        long active = ArenaTracker.getActiveBytes();
        // Try-with-resources closes the arena; the check after the block expects that close to
        // take its 128 bytes back off ArenaTracker.
        try (FrameArenaAllocator arena = new FrameArenaAllocator(128)) {
            assertEquals(active + 128, ArenaTracker.getActiveBytes());
            MemorySegment a = arena.allocate(10, 1);
            // With 16-byte alignment the 10 bytes used so far round up to 16, so b starts 16 bytes
            // after a and usage becomes 16 + 8 = 24.
            MemorySegment b = arena.allocate(8, 16);
            assertEquals(16, b.address() - a.address());
            assertEquals(24, arena.getUsedBytes());
            // 200 bytes exceeds the 128-byte arena, so allocate throws OutOfMemoryError rather
            // than returning a short segment.
            assertThrows(OutOfMemoryError.class, () -> arena.allocate(200, 1));
            arena.reset();
            assertEquals(0, arena.getUsedBytes());
        }
        assertEquals(active, ArenaTracker.getActiveBytes());
    }

    @Test
    void slabHandsOutEverySlotThenAnswersMinusOne() {
        try (SlabAllocator slab = new SlabAllocator(8, 65)) {
            // Fresh slots are expected in order 0 to 64, and the 66th request gets -1 instead of
            // an exception.
            for (int i = 0; i < 65; i++) {
                assertEquals(i, slab.allocateSlot());
            }
            assertEquals(-1, slab.allocateSlot());
            slab.freeSlot(3);
            // Slot 3 is the only free one after the refusal, so it is the one handed out again.
            assertEquals(3, slab.allocateSlot());
            // The last slot, 64, is still the full slot size of 8 bytes.
            assertEquals(8, slab.getSlotSegment(64).byteSize());
        }
    }

    @Test
    void memoryStackFramesRestoreThePointerAndUnderflowThrows() {
        ZenithMemoryStack stack = ZenithMemoryStack.get();
        stack.push();
        MemorySegment first = stack.allocateInts(4);
        stack.push();
        stack.allocateFloats(100);
        stack.pop();
        // The inner pop rewinds past the 100 floats, so the next allocation lands right after the
        // 4 ints, at first + 4 × 4 = first + 16.
        assertEquals(first.address() + 16, stack.allocateInts(1).address());
        stack.pop();
        assertEquals(first.address(), stack.allocateInts(1).address());
        // Both frames have been popped, so one more pop has nothing to restore and throws.
        assertThrows(IllegalStateException.class, stack::pop);
    }

    @Test
    void circuitTripsAfterFiftyFailuresUntilReset() {
        SafeInvoker.reset();
        try {
            // Each of 49 failures returns the fallback and leaves the circuit closed; the 50th,
            // below, trips it.
            for (int i = 0; i < 49; i++) {
                assertEquals("fallback", SafeInvoker.execute(() -> { throw new IllegalStateException("boom"); }, () -> "fallback"));
            }
            assertFalse(SafeInvoker.isCircuitTripped());
            SafeInvoker.execute(() -> { throw new IllegalStateException("boom"); }, () -> { });
            assertTrue(SafeInvoker.isCircuitTripped());

            AtomicInteger actions = new AtomicInteger();
            // Once tripped, execute returns the fallback without running the action, and runSafely
            // skips its action too, so the counter stays 0.
            assertEquals("fallback", SafeInvoker.execute(() -> "action" + actions.incrementAndGet(), () -> "fallback"));
            SafeInvoker.runSafely(actions::incrementAndGet);
            assertEquals(0, actions.get());

            SafeInvoker.reset();
            // After reset the action runs again; the counter is still 0, so its first increment
            // yields "action1".
            assertEquals("action1", SafeInvoker.execute(() -> "action" + actions.incrementAndGet(), () -> "fallback"));
        } finally {
            SafeInvoker.reset();
        }
    }
}
