/*
 * Carves one shared off-heap segment into totalSlots equal slots and tracks occupancy with one bit
 * per slot in an AtomicLongArray. allocateSlot claims a free bit by compare-and-set and returns
 * its index. Callers turn that index into memory through getSlotSegment or getSlotAddress and
 * later hand it back to freeSlot. The whole segment is recorded with ArenaTracker on construction
 * and released on close, and closing the arena makes every slot segment unusable.
 */
package net.telvafen.memory.alloc;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Fixed-size slot allocator managed by bitsets (AtomicLongArray).
 * Allocation scans O(N/64) words; deallocation is O(1).
 * Lock-free and thread-safe.
 */
public class SlabAllocator implements AutoCloseable {
    private final Arena arena;
    private final MemorySegment backingSegment;
    private final long baseAddress;
    private final int slotSize;
    private final int totalSlots;
    private final int wordCount;
    
    // Bitset controlling slot availability: 1 = occupied, 0 = free
    private final AtomicLongArray bitset;
    private final AtomicInteger allocatedCount;

    public SlabAllocator(int slotSize, int totalSlots) {
        // Slot sizes that are not multiples of 8, such as 12, are rejected, so with the 64-byte
        // aligned base every slot address is 8-byte aligned.
        if (slotSize <= 0 || (slotSize % 8) != 0) {
            throw new IllegalArgumentException("Slot size must be positive and 8-byte aligned.");
        }
        this.slotSize = slotSize;
        this.totalSlots = totalSlots;
        // Rounds up to whole 64-bit words: 100 slots need 2 words, which leaves bits for slots 100
        // to 127 that map to no memory.
        this.wordCount = (totalSlots + 63) / 64;
        
        this.arena = Arena.ofShared();
        // Widened to long first, so large sizes such as 4096 bytes times one million slots do not
        // overflow int.
        long totalBytes = (long) slotSize * totalSlots;
        this.backingSegment = arena.allocate(totalBytes, MemoryStrategy.SLAB_FIXED.defaultAlignment()); // Cache-line aligned
        this.baseAddress = backingSegment.address();
        
        this.bitset = new AtomicLongArray(wordCount);
        this.allocatedCount = new AtomicInteger(0);
        
        ArenaTracker.getInstance().recordAllocation(MemoryStrategy.SLAB_FIXED, totalBytes);
    }

    /**
     * Allocates a slot in the slab. Returns the slot index, or -1 if full.
     */
    public int allocateSlot() {
        for (int i = 0; i < wordCount; i++) {
            long current = bitset.get(i);
            if (current == -1L) {
                continue; // Full word
            }
            
            // Find free bit in this word
            int bitIdx = Long.numberOfTrailingZeros(~current);
            long bit = 1L << bitIdx;
            
            if (bitset.compareAndSet(i, current, (current | bit))) {
                int slot = i * 64 + bitIdx;
                if (slot < totalSlots) {
                    allocatedCount.incrementAndGet();
                    return slot;
                } else {
                    // Out of bounds portion at the very end of bit array
                    long reverted;
                    // With 100 slots, a word 1 filled up to slot 99 yields bit 36, which is slot
                    // 100 and does not exist; the bit is cleared again and -1 reports the slab as
                    // full.
                    do {
                        reverted = bitset.get(i);
                    } while (!bitset.compareAndSet(i, reverted, reverted & ~bit));
                    return -1;
                }
            } else {
                // Another thread changed this word between get and compareAndSet; decrementing
                // before the loop's increment rereads the same word.
                i--; // Retry this word
            }
        }
        return -1;
    }

    /**
     * Frees a previously allocated slot.
     */
    public void freeSlot(int index) {
        if (index < 0 || index >= totalSlots) {
            throw new IndexOutOfBoundsException("Invalid slot index: " + index);
        }
        int wordIdx = index / 64;
        int bitIdx = index % 64;
        long bit = 1L << bitIdx;
        
        long current;
        do {
            current = bitset.get(wordIdx);
        } while (!bitset.compareAndSet(wordIdx, current, current & ~bit));
        
        allocatedCount.decrementAndGet();
    }

    /**
     * Gets the slot segment for direct off-heap reads/writes.
     */
    public MemorySegment getSlotSegment(int index) {
        long offset = (long) index * slotSize;
        return backingSegment.asSlice(offset, slotSize);
    }

    /**
     * Gets the raw address of a slot.
     */
    public long getSlotAddress(int index) {
        return baseAddress + ((long) index * slotSize);
    }

    public int getSlotSize() {
        return slotSize;
    }

    public int getTotalSlots() {
        return totalSlots;
    }

    public int getAllocatedSlots() {
        return allocatedCount.get();
    }

    public int getFreeSlots() {
        return totalSlots - allocatedCount.get();
    }

    public MemorySegment getBackingSegment() {
        return backingSegment;
    }

    public long getBaseAddress() {
        return baseAddress;
    }

    @Override
    public void close() {
        long totalBytes = (long) slotSize * totalSlots;
        ArenaTracker.getInstance().recordDeallocation(MemoryStrategy.SLAB_FIXED, totalBytes);
        arena.close();
    }
}
