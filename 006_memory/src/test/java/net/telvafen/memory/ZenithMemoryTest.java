package net.telvafen.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_703;
import net.telvafen.memory.alloc.ArenaTracker;
import net.telvafen.memory.alloc.BlockPosCache;
import net.telvafen.memory.alloc.FrameArenaAllocator;
import net.telvafen.memory.alloc.GlobalArenaPool;
import net.telvafen.memory.alloc.MemoryStrategy;
import net.telvafen.memory.alloc.ParticlePool;
import net.telvafen.memory.alloc.SlabAllocator;
import net.telvafen.memory.alloc.Vec3dPool;

import org.junit.jupiter.api.Test;

class ZenithMemoryTest {

    @Test
    void startCreatesTheGlobalStagingPool() {
        new ZenithMemoryMod().onInitialize();
        new ZenithMemoryClient().onInitializeClient();
        GlobalArenaPool pool = ZenithMemoryMod.getGlobalPool();
        // Global pool buffers hold 2 MiB even when only 16 bytes are asked for.
        assertEquals(2 * 1024 * 1024, pool.acquire(16).capacity);
    }

    @Test
    void clientTickEndResetsTheFrameArena() {
        FrameArenaAllocator arena = FrameArenaAllocator.getThreadLocal();
        arena.allocate(1024);
        assertTrue(arena.getUsedBytes() > 0);
        // method_1574 resets the frame arena that belongs to the calling thread.
        new class_310().method_1574();
        assertEquals(0, arena.getUsedBytes());
    }

    @Test
    void stagingBuffersAreWrittenAndReused() {
        try (GlobalArenaPool pool = new GlobalArenaPool(256)) {
            GlobalArenaPool.StagingBuffer buffer = pool.acquire(64);
            // Two ints (8 bytes) plus three bytes give position 11. The second int sits at byte
            // offset 4.
            buffer.writeInts(new int[] {7, 8});
            buffer.writeBytes(new byte[] {1, 2, 3});
            assertEquals(11, buffer.position());
            assertEquals(8, buffer.segment.get(ValueLayout.JAVA_INT_UNALIGNED, 4));
            pool.release(buffer);

            GlobalArenaPool.StagingBuffer again = pool.acquire(64);
            // A released buffer is handed out again on the next fitting acquire, with its position
            // reset to 0.
            assertSame(buffer, again);
            assertEquals(0, again.position());
            assertNotSame(buffer, pool.acquire(1024), "too small a pooled buffer is not handed out");
            assertEquals(2, pool.getTotalBuffersCreated());
            pool.release(again);
            pool.acquire(4096);
            // acquire(4096) creates a new buffer and leaves the smaller pooled one where it is.
            assertEquals(1, pool.getPooledCount(), "the smaller buffer stays pooled");
        }
    }

    @Test
    void frameArenaBumpsAlignedAndChainsOverflow() {
        try (FrameArenaAllocator arena = new FrameArenaAllocator(256)) {
            MemorySegment a = arena.allocate(10);
            MemorySegment b = arena.allocate(10);
            // The default alignment is 64: a sits at offset 0 and b at 64. c with alignment 4 sits
            // at 74 rounded up to 76, so 76 + 4 = 80 bytes are used.
            assertEquals(64, b.address() - a.address());
            MemorySegment c = arena.allocate(4, 4);
            assertEquals(76, c.address() - a.address());
            assertEquals(80, arena.getUsedBytes());

            MemorySegment big = arena.allocate(512);
            assertEquals(512, big.byteSize());
            // 512 bytes exceeds the 256-byte capacity, so the allocation goes to the chained arena
            // and the used count of the first arena is unchanged.
            assertEquals(80, arena.getUsedBytes(), "the overflow went to the chained arena");

            arena.reset();
            assertEquals(0, arena.getUsedBytes());
            // After reset, bumping restarts at the same first address.
            assertEquals(a.address(), arena.allocate(10).address());
        }
    }

    @Test
    void slabHandsOutEverySlotThenAnswersMinusOne() {
        try (SlabAllocator slab = new SlabAllocator(16, 70)) {
            for (int i = 0; i < 70; i++) {
                assertEquals(i, slab.allocateSlot());
            }
            // Slots are handed out in order 0 to 69, and -1 means none is free. A freed slot is
            // the next one handed out.
            assertEquals(-1, slab.allocateSlot());
            slab.freeSlot(65);
            assertEquals(65, slab.allocateSlot());
            assertEquals(0, slab.getFreeSlots());
            // Slot address = base + size × index, so slot 3 is base + 48.
            assertEquals(slab.getBaseAddress() + 16 * 3, slab.getSlotAddress(3));
        }
    }

    @Test
    void trackerFollowsEachStrategyAndReportsLeaks() {
        ArenaTracker tracker = ArenaTracker.getInstance();
        long before = tracker.getActiveBytes(MemoryStrategy.SLAB_FIXED);
        SlabAllocator slab = new SlabAllocator(64, 100);
        // The tracker counts 64 × 100 = 6400 bytes under SLAB_FIXED when the slab is built and
        // subtracts them on close.
        assertEquals(before + 6400, tracker.getActiveBytes(MemoryStrategy.SLAB_FIXED));
        assertTrue(tracker.getPeakBytes(MemoryStrategy.SLAB_FIXED) >= before + 6400);
        assertFalse(tracker.checkLeaks());
        assertTrue(tracker.getFormattedReport().contains("SLAB_FIXED"));
        slab.close();
        assertEquals(before, tracker.getActiveBytes(MemoryStrategy.SLAB_FIXED));
    }

    @Test
    void poolsReuseTheirObjects() {
        class_2338.class_2339 pos = BlockPosCache.acquire(1, 2, 3);
        assertEquals(2, pos.method_10264());
        // BlockPosCache cycles through 8192 objects, so the 8193rd acquire returns the first
        // object, overwritten with the new values.
        for (int i = 1; i < 8192; i++) {
            BlockPosCache.acquire(0, 0, 0);
        }
        assertSame(pos, BlockPosCache.acquire(4, 5, 6));
        assertEquals(4, pos.method_10263());

        double[] vec = Vec3dPool.acquire(1.5, 2.5, 3.5);
        assertEquals(2.5, vec[1]);

        class_703 particle = new class_703() { };
        // ParticlePool is keyed by class. It is empty until something is recycled, and a recycled
        // instance is handed out only once.
        assertNull(ParticlePool.acquire(particle.getClass()));
        ParticlePool.recycle(particle);
        assertSame(particle, ParticlePool.acquire(particle.getClass()));
        assertNull(ParticlePool.acquire(particle.getClass()));
    }
}
