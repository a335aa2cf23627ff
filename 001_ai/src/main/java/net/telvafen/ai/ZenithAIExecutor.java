/*
 * Singleton that owns the bounded task queue and a fixed pool of daemon threads. Each thread runs
 * one loop that takes a task, runs it through SafeInvoker and delivers the result to
 * AsyncMobNavigator. start must come before submitTask, which refuses tasks while stopped.
 * shutdown stops the loops, interrupts the threads and discards waiting tasks; running is then
 * false, so start can build a new pool.
 */
package net.telvafen.ai;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZenithAIExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v22_executor");
    private static final ZenithAIExecutor INSTANCE = new ZenithAIExecutor();

    private final AIGoalPriorityQueue taskQueue;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private ExecutorService workerPool;
    private final AtomicInteger processedCount = new AtomicInteger(0);

    private ZenithAIExecutor() {
        // Queue depth is read once, when the singleton is built, so later config changes do not
        // resize it.
        this.taskQueue = new AIGoalPriorityQueue(ZenithAIConfig.getMaxQueueDepth());
    }

    public static ZenithAIExecutor getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // Together with synchronized, this turns a second start into a no-op.
        if (running.get()) return;
        running.set(true);
        int threads = ZenithAIConfig.getWorkerThreadCount();
        workerPool = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "Zenith-AI-Worker-" + (count.getAndIncrement()));
                // Daemon threads do not keep the JVM running at exit.
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            }
        });

        // Each pool thread is given one long-running loop, so the pool does no other work.
        for (int i = 0; i < threads; i++) {
            workerPool.submit(this::workerLoop);
        }
        LOGGER.info("[Zenith V22 AI] Worker pool started with {} daemon threads.", threads);
    }

    public boolean submitTask(GoalEvaluationTask task) {
        // Returns false before start, after shutdown, for null, or when the queue is full.
        if (!running.get() || task == null) return false;
        return taskQueue.offer(task);
    }

    private void workerLoop() {
        while (running.get() && !Thread.currentThread().isInterrupted()) {
            try {
                // The 100 ms wait lets a worker recheck running, so it leaves within about 100 ms
                // of shutdown even without an interrupt.
                GoalEvaluationTask task = taskQueue.poll(100, TimeUnit.MILLISECONDS);
                if (task != null) {
                    // If the task throws, the fallback builds a failed, empty result for the same
                    // entity, so its callback still gets success false.
                    PathfindingResult result = SafeInvoker.execute(() -> task.call(), () -> new PathfindingResult(task.getEntityId(), false, Collections.emptyList(), 0));
                    // Results with a negative entity id are neither delivered nor counted.
                    if (result != null && result.entityId() >= 0) {
                        AsyncMobNavigator.notifyResult(result);
                        processedCount.incrementAndGet();
                    }
                }
            } catch (InterruptedException e) {
                // shutdownNow interrupts workers blocked in poll; the flag is restored before the
                // loop is left.
                Thread.currentThread().interrupt();
                break;
            } catch (Throwable t) {
                // Any other exception is logged and the loop carries on with the next task.
                LOGGER.error("[Zenith V22 AI] Unhandled worker exception: {}", t.getMessage());
            }
        }
    }

    public synchronized void shutdown() {
        if (!running.get()) return;
        running.set(false);
        if (workerPool != null) {
            // This interrupts the workers but does not wait for them to finish.
            workerPool.shutdownNow();
        }
        taskQueue.clear();
        LOGGER.info("[Zenith V22 AI] Worker pool shut down. Total tasks processed: {}", processedCount.get());
    }

    public boolean isRunning() {
        return running.get();
    }

    public int getProcessedCount() {
        return processedCount.get();
    }

    public int getQueueSize() {
        return taskQueue.size();
    }
}
