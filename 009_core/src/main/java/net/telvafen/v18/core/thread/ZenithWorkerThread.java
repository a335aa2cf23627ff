/*
 * Each worker loops by first popping from its own deque, then asking the pool to steal, and
 * parking for 100 microseconds when neither yields a task, until shutdown clears the running flag.
 */
package net.telvafen.v18.core.thread;

import java.util.concurrent.locks.LockSupport;

public final class ZenithWorkerThread extends Thread {

    private final int workerId;
    private final ZenithThreadPool pool;
    private final WorkStealingDeque localQueue = new WorkStealingDeque();

    private volatile boolean running = true;

    public ZenithWorkerThread(int id, ZenithThreadPool pool) {

        super("Zenith-Worker-" + id);

        this.workerId = id;
        this.pool = pool;

        // As daemon threads, idle workers do not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public void run() {

        while (running) {

            Runnable task = localQueue.pop();

            if (task == null) {
                task = pool.stealTask(workerId);
            }

            if (task != null) {

                // Catching Throwable keeps one failing task from ending the worker thread.
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            } else {
                LockSupport.parkNanos(100_000L);
            }
        }
    }

    public void submitLocal(Runnable task) {
        localQueue.push(task);
    }

    public Runnable steal() {
        return localQueue.steal();
    }

    public void shutdown() {
        running = false;
        // Unparking wakes a parked worker so it sees the cleared flag without waiting out the
        // park.
        LockSupport.unpark(this);
    }
}
