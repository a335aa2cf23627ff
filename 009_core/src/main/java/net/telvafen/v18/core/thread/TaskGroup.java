/*
 * Runs the collected tasks on a pool and lets a caller wait until all of them have finished.
 */
package net.telvafen.v18.core.thread;

import java.util.ArrayList;
import java.util.List;

public final class TaskGroup {

    private final List<Runnable> tasks = new ArrayList<>();
    private final TaskFence fence = new TaskFence();

    public void addTask(Runnable task) {
        tasks.add(task);
    }

    public void executeAll(ZenithThreadPool pool) {

        // The count is set before any submission, so a task that finishes early cannot bring it to
        // zero while later tasks are still unsubmitted.
        fence.set(tasks.size());

        for (Runnable r : tasks) {

            pool.submit(() -> {
                try {
                    r.run();
                } finally {
                    // Decrementing in finally counts a throwing task as done, so await can still
                    // return.
                    fence.decrement();
                }
            });
        }
    }

    public void await() {
        fence.await();
    }
}
