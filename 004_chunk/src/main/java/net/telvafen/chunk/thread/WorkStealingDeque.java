package net.telvafen.chunk.thread;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

/**
 * Lock-Free Work-Stealing Deque following Chase-Lev (Dynamic Unbounded) layout.
 * Double-ended queue using CAS and Memory Fences via VarHandle.
 */
public final class WorkStealingDeque {

    /**
     * Must be a power of two; CircularBuffer rejects other sizes.
     */
    private static final int INITIAL_CAPACITY = 64;

    /**
     * top and bottom only grow, and bottom - top is the live item count. Indices are masked into
     * the buffer, never wrapped.
     */
    private volatile long top;
    private volatile long bottom;
    private volatile CircularBuffer buffer;

    private static final VarHandle TOP;
    private static final VarHandle BOTTOM;
    private static final VarHandle BUFFER_REF;

    static {
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            TOP = lookup.findVarHandle(WorkStealingDeque.class, "top", long.class);
            BOTTOM = lookup.findVarHandle(WorkStealingDeque.class, "bottom", long.class);
            BUFFER_REF = lookup.findVarHandle(WorkStealingDeque.class, "buffer", CircularBuffer.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public WorkStealingDeque() {
        this(INITIAL_CAPACITY);
    }

    public WorkStealingDeque(int initialCapacity) {
        this.top = 0L;
        this.bottom = 0L;
        this.buffer = new CircularBuffer(initialCapacity);
    }

    /**
     * Pushes a task to the bottom of the deque.
     * Called only by the owning worker thread.
     *
     * @param runnable The task to run
     */
    public void push(Runnable runnable) {
        // An opaque read of bottom is enough because only the owner writes it.
        long b = (long) BOTTOM.getOpaque(this);
        long t = (long) TOP.getAcquire(this);
        CircularBuffer buf = (CircularBuffer) BUFFER_REF.getOpaque(this);

        long size = b - t;
        // Grows while one slot is still free. For example, 63 items in a 64-slot buffer doubles it
        // to 128 before this push.
        if (size >= buf.capacity() - 1) {
            buf = buf.grow(b, t);
            // The new buffer is published before bottom advances, so a thief that sees the new
            // bottom also sees a buffer holding that slot.
            BUFFER_REF.setRelease(this, buf);
        }

        buf.put(b, runnable);
        // This release store publishes the slot written above to thieves that read bottom with
        // acquire.
        BOTTOM.setRelease(this, b + 1L);
    }

    /**
     * Pops a task from the bottom of the deque.
     * Called only by the owning worker thread.
     *
     * @return The task runnable, or null if empty
     */
    public Runnable pop() {
        // Claim the bottom slot first. The full fence orders that store before the top read, so
        // owner and thief cannot both take the last item.
        long b = (long) BOTTOM.getOpaque(this) - 1L;
        CircularBuffer buf = (CircularBuffer) BUFFER_REF.getOpaque(this);
        BOTTOM.setOpaque(this, b);

        VarHandle.fullFence();

        long t = (long) TOP.getAcquire(this);
        // The deque was empty. Restoring bottom to top keeps bottom - top from going negative.
        if (t > b) {
            BOTTOM.setOpaque(this, t);
            return null;
        }

        Runnable runnable = buf.get(b);
        // With more than one item left, no thief can reach slot b, so no CAS is needed.
        if (b > t) {
            buf.putOpaque(b, null);
            return runnable;
        }

        // Only one task left, compete with steal threads
        if (!TOP.compareAndSet(this, t, t + 1L)) {
            // A thief took the last item first.
            runnable = null;
        }

        // Either way the deque is now empty. Bottom is set to match the advanced top.
        buf.putOpaque(b, null);
        BOTTOM.setOpaque(this, t + 1L);
        return runnable;
    }

    /**
     * Steals a task from the top of the deque.
     * Called by worker thief threads.
     *
     * @return The task runnable, or null if empty
     */
    public Runnable steal() {
        // The fence keeps the top read before the bottom read. A stale top only makes the deque
        // look fuller, and the CAS below catches that.
        long t = (long) TOP.getAcquire(this);
        VarHandle.loadLoadFence();

        long b = (long) BOTTOM.getAcquire(this);
        if (t >= b) {
            return null;
        }

        CircularBuffer buf = (CircularBuffer) BUFFER_REF.getAcquire(this);
        Runnable runnable = buf.get(t);
        // The owner already cleared this slot. Give up instead of retrying.
        if (runnable == null) {
            return null;
        }

        // Try to acquire top item
        if (!TOP.compareAndSet(this, t, t + 1L)) {
            // Lost to another thief or the owner. There is no retry, so null here does not prove
            // the deque is empty.
            return null;
        }

        return runnable;
    }

    /**
     * Two separate reads make this approximate under concurrency. It is clamped at zero for the
     * moment pop has moved bottom below top.
     */
    public int size() {
        long b = (long) BOTTOM.getAcquire(this);
        long t = (long) TOP.getAcquire(this);
        return (int) Math.max(0, b - t);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Power-of-two circular buffer with ordered element access.
     */
    public static final class CircularBuffer {
        private static final VarHandle ELEM = MethodHandles.arrayElementVarHandle(Runnable[].class);

        private final int capacity;
        private final int mask;
        private final Runnable[] array;

        public CircularBuffer(int capacity) {
            // Masking by capacity - 1 only maps indices correctly for powers of two.
            if (Integer.bitCount(capacity) != 1) {
                throw new IllegalArgumentException("Capacity must be a power of two");
            }
            this.capacity = capacity;
            this.mask = capacity - 1;
            this.array = new Runnable[capacity];
        }

        public int capacity() {
            return capacity;
        }

        public void put(long index, Runnable runnable) {
            ELEM.setRelease(this.array, (int) (index & mask), runnable);
        }

        public void putOpaque(long index, Runnable runnable) {
            ELEM.setOpaque(this.array, (int) (index & mask), runnable);
        }

        public Runnable get(long index) {
            return (Runnable) ELEM.getAcquire(this.array, (int) (index & mask));
        }

        /**
         * Copies the live items at the same logical indices; the wider mask places them in new
         * slots. The old buffer is left intact for thieves still reading it.
         */
        public CircularBuffer grow(long bottom, long top) {
            CircularBuffer larger = new CircularBuffer(this.capacity * 2);
            for (long i = top; i < bottom; i++) {
                larger.put(i, this.get(i));
            }
            return larger;
        }
    }
}
