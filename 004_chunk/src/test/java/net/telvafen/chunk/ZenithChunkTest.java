package net.telvafen.chunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.telvafen.chunk.builder.HyperThreadedChunkBuilder;
import net.telvafen.chunk.cache.ChunkRenderCache;
import net.telvafen.chunk.mesh.GreedyMesher;
import net.telvafen.chunk.thread.TaskFence;
import net.telvafen.chunk.thread.TaskGroup;
import net.telvafen.chunk.thread.TaskPriority;
import net.telvafen.chunk.thread.WorkStealingDeque;
import net.telvafen.chunk.thread.ZenithThreadPool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ZenithChunkTest {

    /** Submits a task that holds a worker, counting down {@code held} when it starts, until {@code release} opens. */
    /** Holds {@code count} workers of the pool until the returned latch is counted down. */
    private static CountDownLatch holdWorkers(ZenithThreadPool pool, int count) throws InterruptedException {
        // The held latch lets the caller go on only once all count workers are busy, so later
        // submissions cannot reach those workers.
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(count);
        for (int i = 0; i < count; i++) {
            pool.submit(() -> {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the worker thread still sees the interrupt.
                    Thread.currentThread().interrupt();
                }
            });
        }
        assertTrue(held.await(10, TimeUnit.SECONDS));
        return release;
    }

    @Test
    void startAndClientStartBringUpTheBuilder() {
        new ZenithChunkMod().onInitialize();
        new ZenithChunkClient().onInitializeClient();
        assertTrue(HyperThreadedChunkBuilder.getInstance().getThreadPool().isRunning());
    }

    @Test
    void rebuildsAreMeshedOnThePoolIntoTheCache() throws InterruptedException {
        HyperThreadedChunkBuilder builder = HyperThreadedChunkBuilder.getInstance();
        // The chunk key packs one coordinate in the low 32 bits and the other in the high 32. Here
        // that is 3 and 5.
        long first = 3L | (5L << 32);
        long second = 4L | (5L << 32);
        builder.scheduleChunkRebuild(first, new byte[10]);
        builder.scheduleChunkRebuild(second, new byte[20_000]);

        ChunkRenderCache cache = builder.getRenderCache();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Meshing finishes on pool threads, so this polls every 5 ms until a 10-second deadline.
        while ((cache.get(first) == null || cache.get(second) == null) && System.nanoTime() < deadline) {
            Thread.sleep(5);
        }
        // Each input byte yields 4 vertices, so 10 bytes give 40. The 20,000-byte section would
        // give 80,000 but is capped at 65,536.
        assertEquals(40, cache.get(first).getVertexCount());
        assertEquals(65536, cache.get(second).getVertexCount(), "four vertices a voxel, capped");
        // The cache total is the sum over its entries: 40 + 65,536 = 65,576.
        assertEquals(40 + 65536, cache.getTotalVertexCount());
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void anOlderRebuildFinishingLastLeavesTheNewerMesh() throws InterruptedException {
        HyperThreadedChunkBuilder builder = HyperThreadedChunkBuilder.getInstance();
        ZenithThreadPool pool = builder.getThreadPool();
        long chunk = 9L | (9L << 32);
        // All workers but one are held, so everything submitted below lands on that one worker's
        // deque.
        CountDownLatch release = holdWorkers(pool, pool.getWorkerCount() - 1);

        // One free worker schedules both rebuilds on its own deque, so it runs the newer one first.
        CountDownLatch done = new CountDownLatch(1);
        pool.submit(() -> {
            // This is pushed before both rebuilds, so with newest-first popping it runs last. Once
            // done opens, both rebuilds have run.
            pool.submit(done::countDown);
            builder.scheduleChunkRebuild(chunk, new byte[10]);
            builder.scheduleChunkRebuild(chunk, new byte[3]);
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        release.countDown();
        // 12 = 4 × 3 bytes. The newer mesh stays even though the older rebuild (40 vertices)
        // finished after it.
        assertEquals(12, builder.getRenderCache().remove(chunk).getVertexCount());
    }

    @Test
    void emptyVoxelGridMeshesToNothing() {
        // An empty voxel array meshes to 0 vertices.
        assertEquals(0, GreedyMesher.meshSection(1L, new byte[0]).getVertexCount());
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void groupRunsEveryTaskOnceAndAWaitingCallerHelps() throws InterruptedException {
        ZenithThreadPool pool = new ZenithThreadPool(1);
        CountDownLatch release = holdWorkers(pool, 1);

        // The only worker is held, so the caller waiting on the fence must run the tasks itself.
        AtomicIntegerArray runs = new AtomicIntegerArray(51);
        List<Runnable> tasks = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            int index = i;
            tasks.add(() -> runs.incrementAndGet(index));
        }
        TaskGroup group = TaskGroup.create("mesh").addTasks(TaskPriority.MESHING_LIGHTING, tasks);
        TaskFence fence = pool.submitGroup(group);
        fence.await();

        assertTrue(group.isCompleted());
        assertEquals(50, group.getCompletedTasks());

        // A task added later is submitted on its own, the earlier ones are not run again.
        group.addTask(TaskPriority.MESHING_LIGHTING, () -> runs.incrementAndGet(50));
        pool.submitGroup(group).await();
        assertEquals(51, group.getCompletedTasks());
        for (int i = 0; i < 51; i++) {
            // Every counter is exactly 1, so no task ran twice.
            assertEquals(1, runs.get(i));
        }
        // Releasing the held worker first lets it finish, so shutdown can complete.
        release.countDown();
        pool.shutdown();
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void awaitTerminationGivesUpOnABusyWorkerAtItsTimeout() throws InterruptedException {
        ZenithThreadPool pool = new ZenithThreadPool(1);
        CountDownLatch release = holdWorkers(pool, 1);
        pool.shutdown();

        // While the only worker is held, both a 50 ms and a sub-millisecond 100 µs timeout return
        // false instead of blocking.
        assertFalse(pool.awaitTermination(50, TimeUnit.MILLISECONDS));
        assertFalse(pool.awaitTermination(100, TimeUnit.MICROSECONDS));
        release.countDown();
        // Once released, the worker finishes its task and termination succeeds.
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    void releasingAFencePastZeroThrows() {
        // The fence starts at 1, so the first release brings it to zero and the second throws
        // instead of going below zero.
        TaskFence fence = new TaskFence(null, 1);
        fence.release();
        assertTrue(fence.isDone());
        assertThrows(IllegalStateException.class, fence::release);
    }

    @Test
    void dequeOwnerPopsNewestThievesStealOldestAndItGrows() {
        // The deque starts with capacity 4, so ten pushes force it to grow without losing order.
        WorkStealingDeque deque = new WorkStealingDeque(4);
        List<Runnable> tasks = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Runnable task = () -> { };
            tasks.add(task);
            deque.push(task);
        }
        assertEquals(10, deque.size());
        // pop takes the newest task (9) and steal takes the oldest (0). The rest pop as 8 down to
        // 1, and then both return null on the empty deque.
        assertSame(tasks.get(9), deque.pop());
        assertSame(tasks.get(0), deque.steal());
        for (int i = 8; i >= 1; i--) {
            assertSame(tasks.get(i), deque.pop());
        }
        assertNull(deque.pop());
        assertNull(deque.steal());
    }
}
