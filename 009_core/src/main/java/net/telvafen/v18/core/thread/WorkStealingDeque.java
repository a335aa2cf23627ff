/*
 * Wraps a concurrent deque so the owning worker takes its newest task from the tail while other
 * workers steal the oldest from the head.
 */
package net.telvafen.v18.core.thread;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class WorkStealingDeque {

    private final ConcurrentLinkedDeque<Runnable> deque = new ConcurrentLinkedDeque<>();

    public void push(Runnable task) {
        deque.addLast(task);
    }

    public Runnable pop() {
        return deque.pollLast();
    }

    public Runnable steal() {
        return deque.pollFirst();
    }

    public boolean isEmpty() {
        return deque.isEmpty();
    }

    public int size() {
        return deque.size();
    }
}
