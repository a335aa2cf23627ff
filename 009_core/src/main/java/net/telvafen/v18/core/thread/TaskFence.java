/*
 * Tracks outstanding tasks in an atomic counter: callers set or raise it, finished tasks lower it,
 * and await loops until it drops to zero or below.
 */
package net.telvafen.v18.core.thread;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public final class TaskFence {

    private final AtomicInteger remaining = new AtomicInteger(0);

    public void set(int count) {
        remaining.set(count);
    }

    public void increment() {
        remaining.incrementAndGet();
    }

    public void decrement() {
        remaining.decrementAndGet();
    }

    public void await() {

        while (remaining.get() > 0) {

            Thread.onSpinWait();
            // Rechecks after the spin hint so that a count that has just reached zero skips the
            // one-microsecond park.
            if (remaining.get() > 0) {
                LockSupport.parkNanos(1000L);
            }
        }
    }

    public boolean isDone() {
        return remaining.get() <= 0;
    }
}
