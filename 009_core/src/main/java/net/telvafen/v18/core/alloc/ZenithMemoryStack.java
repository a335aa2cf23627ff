/*
 * Gives each thread its own 2 MB off-heap scratch area with stack-style allocation. push saves the
 * current pointer, allocate bumps it forward with alignment, and pop restores the saved pointer,
 * reclaiming everything allocated since the matching push. Up to 64 nested frames are kept per
 * thread, and each push needs a matching pop.
 */
package net.telvafen.v18.core.alloc;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * ZenithMemoryStack provides thread-local contiguous allocation via Panama segments,
 * with push/pop frames for scratch memory blocks.
 */
public final class ZenithMemoryStack {
    private static final int STACK_SIZE = 2 * 1024 * 1024; // 2 MB per thread
    /**
     * ThreadLocal creates one stack per thread on its first get; the pointer fields are plain, so
     * a stack is meant for its own thread only.
     */
    private static final ThreadLocal<ZenithMemoryStack> THREAD_STACK = ThreadLocal.withInitial(ZenithMemoryStack::new);

    private final Arena arena;
    private final MemorySegment segment;
    private long pointer = 0;
    private final long[] framePointers = new long[64];
    private int frameDepth = 0;

    private ZenithMemoryStack() {
        this.arena = Arena.ofAuto(); // freed once its thread has ended and the stack is unreachable
        this.segment = arena.allocate(STACK_SIZE, 64);
        ArenaTracker.recordAlloc(STACK_SIZE);
    }

    public static ZenithMemoryStack get() {
        return THREAD_STACK.get();
    }

    public void push() {
        if (frameDepth >= framePointers.length) {
            throw new IllegalStateException("MemoryStack frame overflow");
        }
        framePointers[frameDepth++] = pointer;
    }

    public void pop() {
        if (frameDepth <= 0) {
            throw new IllegalStateException("MemoryStack frame underflow");
        }
        // Slices handed out inside the frame stay addressable, but later allocations reuse their
        // bytes.
        pointer = framePointers[--frameDepth];
    }

    public MemorySegment allocate(long bytes, long alignment) {
        // Alignment must be a power of two: pointer 5 with alignment 4 rounds to 8.
        long alignedOffset = (pointer + (alignment - 1)) & ~(alignment - 1);
        if (alignedOffset + bytes > STACK_SIZE) {
            throw new OutOfMemoryError("Thread-local MemoryStack exhausted");
        }
        pointer = alignedOffset + bytes;
        return segment.asSlice(alignedOffset, bytes);
    }

    public MemorySegment allocateFloats(int count) {
        // count * 4L widens to long so large counts do not overflow int; float and int elements
        // are both 4 bytes with 4-byte alignment.
        return allocate(count * 4L, 4);
    }

    public MemorySegment allocateInts(int count) {
        return allocate(count * 4L, 4);
    }
}
