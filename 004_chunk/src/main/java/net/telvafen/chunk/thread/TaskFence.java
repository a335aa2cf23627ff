package net.telvafen.chunk.thread;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.LockSupport;

/**
 * Parallel Task Barrier (Sync Fence).
 * Tracks pending tasks with an atomic counter; waiters help run tasks,
 * then spin, yield and finally park briefly.
 */
public final class TaskFence {

    /**
     * Counts tasks registered and not yet released. Zero means done.
     */
    private volatile int pendingCount;
    private static final VarHandle PENDING;

    static {
        try {
            PENDING = MethodHandles.lookup().findVarHandle(TaskFence.class, "pendingCount", int.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final ZenithThreadPool pool;

    public TaskFence(ZenithThreadPool pool) {
        this(pool, 0);
    }

    public TaskFence(ZenithThreadPool pool, int initialCount) {
        this.pool = pool;
        this.pendingCount = initialCount;
    }

    /**
     * Adds a pending task to the fence barrier.
     */
    public void register() {
        // Register before the matching task can run; otherwise its release may drop the count
        // below zero and throw.
        PENDING.getAndAdd(this, 1);
    }

    /**
     * Adds 'count' pending tasks.
     */
    public void register(int count) {
        PENDING.getAndAdd(this, count);
    }

    /**
     * Marks a task as completed.
     */
    public void release() {
        // getAndAdd returns the old value, hence the minus one. On an over-release the counter
        // keeps its negative value after the throw, so isDone stays false until reset.
        int remaining = (int) PENDING.getAndAdd(this, -1) - 1;
        if (remaining < 0) {
            throw new IllegalStateException("TaskFence released more times than registered");
        }
    }

    /**
     * Checks if all registered tasks have completed.
     *
     * @return true if all tasks complete
     */
    public boolean isDone() {
        return (int) PENDING.getAcquire(this) == 0;
    }

    /**
     * Blocks caller thread until all registered tasks have completed.
     * Performs a work-steal while waiting to prevent worker blockage.
     */
    public void await() {
        Thread current = Thread.currentThread();

        // Workers keep running queued tasks while they wait, so the tasks this fence awaits still
        // make progress even if they sit in this worker's own deques.
        if (current instanceof ZenithWorkerThread worker) {
            while (!isDone()) {
                if (!worker.helpExecuteOneTask()) {
                    Thread.onSpinWait();
                }
            }
        } else {
            // Backoff climbs from spin waits (below 100) to yields (below 1000) to 50 microsecond
            // parks. Running a helped task resets it to spinning.
            int spins = 0;
            while (!isDone()) {
                if (pool != null && pool.helpExecuteExternal()) {
                    spins = 0;
                    continue;
                }

                spins++;
                if (spins < 100) {
                    Thread.onSpinWait();
                } else if (spins < 1000) {
                    Thread.yield();
                } else {
                    LockSupport.parkNanos(50000L); // 50 microseconds
                }
            }
        }
    }

    /**
     * Resets the fence pending count.
     */
    public void reset() {
        // This discards pending registrations. Tasks still running will then release below zero
        // and throw.
        PENDING.setRelease(this, 0);
    }

    public int getPendingCount() {
        return (int) PENDING.getAcquire(this);
    }
}
