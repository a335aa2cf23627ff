/*
 * Keeps goal evaluation tasks in priority order (the natural ordering of GoalEvaluationTask) for
 * worker threads and caps how many may wait. Offers past the cap are refused and counted rather
 * than queued.
 */
package net.telvafen.ai;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AIGoalPriorityQueue {
    private final PriorityBlockingQueue<GoalEvaluationTask> queue;
    private final int capacity;
    private final AtomicInteger droppedTasks = new AtomicInteger(0);

    public AIGoalPriorityQueue(int capacity) {
        this.capacity = capacity;
        // PriorityBlockingQueue grows without limit, so capacity here is only its initial size and
        // the bound is enforced in offer.
        this.queue = new PriorityBlockingQueue<>(capacity);
    }

    public boolean offer(GoalEvaluationTask task) {
        // With capacity 4096 and 4096 tasks waiting, the new task is dropped, counted, and
        // reported as false to the caller.
        if (queue.size() >= capacity) {
            droppedTasks.incrementAndGet();
            return false;
        }
        return queue.offer(task);
    }

    public GoalEvaluationTask poll(long timeout, TimeUnit unit) throws InterruptedException {
        return queue.poll(timeout, unit);
    }

    public GoalEvaluationTask poll() {
        return queue.poll();
    }

    public int size() {
        return queue.size();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void clear() {
        queue.clear();
    }

    public int getDroppedTasks() {
        return droppedTasks.get();
    }
}
