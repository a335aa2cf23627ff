package net.telvafen.chunk.thread;

import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * Lock-Free Multi-Priority Work-Stealing Executor Pool.
 */
public final class ZenithThreadPool {

    /**
     * Workers are daemon threads started by the constructor, so creating a pool spawns threads at
     * once.
     */
    private final ZenithWorkerThread[] workers;
    private final ConcurrentLinkedQueue<Runnable>[] globalQueues;
    private final AtomicBoolean running;
    private final int workerCount;

    public ZenithThreadPool() {
        this(Math.max(1, Runtime.getRuntime().availableProcessors()));
    }

    @SuppressWarnings("unchecked")
    public ZenithThreadPool(int requestedWorkers) {
        // Must be at least 1. helpExecuteExternal calls nextInt(workerCount), which throws on
        // zero.
        this.workerCount = requestedWorkers;
        this.globalQueues = new ConcurrentLinkedQueue[TaskPriority.TIER_COUNT];
        this.running = new AtomicBoolean(true);

        for (int i = 0; i < TaskPriority.TIER_COUNT; i++) {
            globalQueues[i] = new ConcurrentLinkedQueue<>();
        }

        this.workers = new ZenithWorkerThread[requestedWorkers];
        for (int i = 0; i < requestedWorkers; i++) {
            this.workers[i] = new ZenithWorkerThread(this, i);
        }

        // All workers are built before any starts, because a running worker looks up its siblings
        // through getWorker.
        for (ZenithWorkerThread worker : workers) {
            worker.start();
        }
    }

    /**
     * Submits a task to the thread pool.
     *
     * @param priority The priority tier
     * @param task The runnable routine
     * @return A TaskFence attached to the task
     */
    public TaskFence submit(TaskPriority priority, Runnable task) {
        // The fence starts at 1, so it counts the task before the task can run and release.
        TaskFence fence = new TaskFence(this, 1);

        Runnable wrapped = () -> {
            try {
                task.run();
            } finally {
                fence.release();
            }
        };

        submitRaw(priority, wrapped);
        return fence;
    }

    /**
     * Submits a task at default priority 1 (MESHING_LIGHTING).
     *
     * @param task The runnable routine
     * @return A TaskFence attached to the task
     */
    public TaskFence submit(Runnable task) {
        return submit(TaskPriority.MESHING_LIGHTING, task);
    }

    /**
     * Submits a raw task without wrapping it in a fence.
     */
    public void submitRaw(TaskPriority priority, Runnable task) {
        Thread current = Thread.currentThread();
        // Only a worker of this pool pushes to its own deque, since only the owner may push. Every
        // other thread goes through a global queue. A local push wakes no one; idle workers find
        // the task after their park of up to 100 microseconds.
        if (current instanceof ZenithWorkerThread worker && worker.getPool() == this) {
            worker.pushLocal(priority, task);
        } else {
            // An unpark given before the worker parks is remembered, so this wakeup cannot be
            // lost.
            globalQueues[priority.index()].add(task);
            unparkWorkers();
        }
    }

    /**
     * Submits a task group and returns its shared TaskFence.
     */
    public TaskFence submitGroup(TaskGroup group) {
        return group.submit(this);
    }

    public boolean isRunning() {
        return running.get();
    }

    public int getWorkerCount() {
        return workerCount;
    }

    public ZenithWorkerThread getWorker(int index) {
        return workers[index];
    }

    /**
     * Helper to help run tasks from external caller threads while awaiting fences.
     */
    public boolean helpExecuteExternal() {
        // Scan global queues first
        for (int i = 0; i < TaskPriority.TIER_COUNT; i++) {
            // The task runs on the caller's thread with no catch, so its exceptions reach the
            // caller.
            Runnable task = globalQueues[i].poll();
            if (task != null) {
                task.run();
                return true;
            }
        }

        // Work steal starting from a random worker
        int start = ThreadLocalRandom.current().nextInt(workerCount);
        // A random start spreads helpers across victims. Each worker's tiers are tried highest
        // priority first.
        for (int i = 0; i < workerCount; i++) {
            ZenithWorkerThread worker = workers[(start + i) % workerCount];
            for (int j = 0; j < TaskPriority.TIER_COUNT; j++) {
                Runnable task = worker.stealTask(j);
                if (task != null) {
                    task.run();
                    return true;
                }
            }
        }
        return false;
    }

    private void unparkWorkers() {
        for (ZenithWorkerThread worker : workers) {
            LockSupport.unpark(worker);
        }
    }

    /**
     * Signals the pool to shut down.
     */
    public void shutdown() {
        // The CAS makes shutdown idempotent. Workers exit after their current task and leave
        // queued tasks unrun.
        if (running.compareAndSet(true, false)) {
            unparkWorkers();
        }
    }

    /**
     * Blocks until executor threads terminate or timeout occurs.
     */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // One timeout is shared across all workers, not given to each one.
        long nanos = unit.toNanos(timeout);
        long start = System.nanoTime();
        for (ZenithWorkerThread worker : workers) {
            long elapsed = System.nanoTime() - start;
            long rem = nanos - elapsed;
            if (rem <= 0) return false;
            if (!worker.join(Duration.ofNanos(rem))) return false;
        }
        return true;
    }

    public ConcurrentLinkedQueue<Runnable> getGlobalQueue(int index) {
        return globalQueues[index];
    }
}
