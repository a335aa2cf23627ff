/*
 * Spreads submitted tasks round-robin over per-worker deques, and idle workers call stealTask to
 * take work from the others or from a shared global queue. A lazily created static instance sizes
 * itself from the processor count.
 */
package net.telvafen.v18.core.thread;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class ZenithThreadPool {

    private static ZenithThreadPool INSTANCE;

    private final ZenithWorkerThread[] workers;
    private final ConcurrentLinkedQueue<Runnable> globalQueue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger roundRobin = new AtomicInteger(0);

    public ZenithThreadPool(int size) {

        workers = new ZenithWorkerThread[size];

        for (int i = 0; i < size; i++) {
            workers[i] = new ZenithWorkerThread(i, this);
        }

        for (int i = 0; i < size; i++) {
            workers[i].start();
        }
    }

    public static synchronized void init() {

        if (INSTANCE != null) return;

        int cores = Runtime.getRuntime().availableProcessors();
        // Leaves one core free but keeps at least two workers: 8 processors give 7 threads, while
        // 1 or 2 processors give 2.
        int threads = Math.max(2, cores - 1);

        INSTANCE = new ZenithThreadPool(threads);
    }

    public static ZenithThreadPool getInstance() {

        if (INSTANCE == null) {
            init();
        }

        return INSTANCE;
    }

    public void submit(Runnable task) {

        // Math.abs keeps the index non-negative after the counter wraps past Integer.MAX_VALUE;
        // with 3 workers, a counter of 7 picks worker 1.
        int index = Math.abs(roundRobin.getAndIncrement() % workers.length);

        ZenithWorkerThread target = workers[index];

        if (target != null) {
            target.submitLocal(task);
        } else {
            globalQueue.offer(task);
        }
    }

    public Runnable stealTask(int workerId) {

        // Scans in index order and skips the caller, so lower-numbered workers are robbed first;
        // the global queue is polled only when no deque yields a task.
        for (int i = 0; i < workers.length; i++) {

            if (i == workerId) continue;

            ZenithWorkerThread w = workers[i];

            if (w == null) continue;

            Runnable t = w.steal();

            if (t != null) {
                return t;
            }
        }

        return globalQueue.poll();
    }

    public void shutdown() {
        for (ZenithWorkerThread w : workers) {
            w.shutdown();
        }
    }
}
