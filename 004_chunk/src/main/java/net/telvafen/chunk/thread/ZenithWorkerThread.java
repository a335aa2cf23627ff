package net.telvafen.chunk.thread;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.locks.LockSupport;

/**
 * Daemon Processor Thread with Work-Stealing Queues.
 */
public final class ZenithWorkerThread extends Thread {

    private final ZenithThreadPool pool;
    private final int workerIndex;
    /**
     * One deque per tier. Only this thread pushes or pops; other threads only steal.
     */
    private final WorkStealingDeque[] deques;

    public ZenithWorkerThread(ZenithThreadPool pool, int workerIndex) {
        super("zenith-worker-" + workerIndex);
        this.pool = pool;
        this.workerIndex = workerIndex;
        this.deques = new WorkStealingDeque[TaskPriority.TIER_COUNT];

        for (int i = 0; i < TaskPriority.TIER_COUNT; i++) {
            this.deques[i] = new WorkStealingDeque();
        }

        setDaemon(true);
    }

    public ZenithThreadPool getPool() {
        return pool;
    }

    public int getWorkerIndex() {
        return workerIndex;
    }

    /**
     * Pushes a task to the local priority queue. MUST be called ONLY from this thread.
     */
    public void pushLocal(TaskPriority priority, Runnable task) {
        deques[priority.index()].push(task);
    }

    /**
     * Steals a task from this worker's priority queue.
     */
    public Runnable stealTask(int priorityIndex) {
        return deques[priorityIndex].steal();
    }

    public WorkStealingDeque getDeque(int priorityIndex) {
        return deques[priorityIndex];
    }

    @Override
    public void run() {
        // Checked only between tasks, so shutdown waits for the task that is running.
        while (pool.isRunning()) {
            Runnable task = findTask();
            if (task != null) {
                try {
                    task.run();
                } catch (Throwable t) {
                    // Print exceptions without crashing the thread
                    t.printStackTrace();
                }
            } else {
                // Work queues are empty. Park thread up to 100 microseconds.
                LockSupport.parkNanos(100_000L);
            }
        }
    }

    /**
     * Helper to run one task when waiting on fences.
     */
    public boolean helpExecuteOneTask() {
        // Must run on this thread, because findTask pops this worker's own deques. The task runs
        // nested inside the waiting caller's stack.
        Runnable task = findTask();
        if (task != null) {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Own deques come before global queues, so a local lowest-tier task runs before a global
     * RENDER_CRITICAL one.
     */
    private Runnable findTask() {
        // Scan priority bins: own local queue, global pools, work stealing.
        for (int i = 0; i < TaskPriority.TIER_COUNT; i++) {
            Runnable task = deques[i].pop();
            if (task != null) {
                return task;
            }
        }

        // Scan shared global priority queues
        for (int i = 0; i < TaskPriority.TIER_COUNT; i++) {
            Runnable task = pool.getGlobalQueue(i).poll();
            if (task != null) {
                return task;
            }
        }

        // Work-stealing from siblings
        int totalWorkers = pool.getWorkerCount();
        // A single worker has no siblings to steal from.
        if (totalWorkers > 1) {
            int start = ThreadLocalRandom.current().nextInt(totalWorkers);
            for (int i = 0; i < totalWorkers; i++) {
                int targetIndex = (start + i) % totalWorkers;
                // Skip this worker, because its own deques were already popped above.
                if (targetIndex == this.workerIndex) continue;

                ZenithWorkerThread sibling = pool.getWorker(targetIndex);
                for (int j = 0; j < TaskPriority.TIER_COUNT; j++) {
                    Runnable task = sibling.stealTask(j);
                    if (task != null) {
                        return task;
                    }
                }
            }
        }

        return null;
    }
}
