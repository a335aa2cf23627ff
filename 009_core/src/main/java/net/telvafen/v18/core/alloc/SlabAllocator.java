/*
 * Splits one shared-arena block into totalSlots equal slots and tracks which slots are leased in
 * an AtomicLongArray, one bit per slot and 64 slots per word. allocateSlot claims the lowest clear
 * bit with compare-and-set, so threads can lease concurrently without locks, and freeSlot clears a
 * bit the same way. getSlotSegment maps an index to its byte slice, and close reports the whole
 * slab freed and releases it.
 */
package net.telvafen.v18.core.alloc;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * SlabAllocator splits a single unmanaged slab into fixed-sized indexable blocks,
 * using atomic bitsets for lock-free block leasing and relinquishing.
 */
public final class SlabAllocator implements AutoCloseable {
    private final Arena arena;
    private final MemorySegment slab;
    private final int slotSize;
    private final int totalSlots;
    private final AtomicLongArray bitset;

    public SlabAllocator(int slotSize, int totalSlots) {
        this.slotSize = slotSize;
        this.totalSlots = totalSlots;
        this.arena = Arena.ofShared();
        
        // The cast to long before multiplying keeps large slot counts from overflowing int.
        long totalBytes = (long) slotSize * totalSlots;
        this.slab = arena.allocate(totalBytes, 64);
        
        // Rounds up: 100 slots need (100+63)/64 = 2 words.
        int slotArrayWords = (totalSlots + 63) / 64;
        this.bitset = new AtomicLongArray(slotArrayWords);
        ArenaTracker.recordAlloc(totalBytes);
    }

    public int allocateSlot() {
        int wordCount = bitset.length();
        for (int i = 0; i < wordCount; i++) {
            long word;
            do {
                word = bitset.get(i);
                if (word == -1L) {
                    break; // All 64 slots occupied inside this word
                }
                
                // Inverting the word turns free slots into set bits, so the trailing-zero count is
                // the lowest free slot: word 0b0111 gives bit 3.
                int bitPos = Long.numberOfTrailingZeros(~word);
                int slotIndex = i * 64 + bitPos;
                
                // Only the last word can have bits past totalSlots. With 100 slots, word 1 bit 36
                // is index 100, and reaching it means every lower bit is taken, so no slot is
                // free.
                if (slotIndex >= totalSlots) {
                    return -1; // Out of bounds
                }
                
                long updated = word | (1L << bitPos);
                // If another thread changed the word first, the loop rereads the same word and
                // tries again rather than moving on.
                if (bitset.compareAndSet(i, word, updated)) {
                    return slotIndex;
                }
            } while (true);
        }
        return -1; // Slab exhausted
    }

    public void freeSlot(int index) {
        if (index < 0 || index >= totalSlots) {
            return;
        }
        int wordIndex = index / 64;
        int bitIndex = index % 64;
        
        // Clearing an already clear bit leaves the word unchanged, so a repeated free has no
        // effect.
        long mask = ~(1L << bitIndex);
        long word;
        do {
            word = bitset.get(wordIndex);
            long updated = word & mask;
            if (bitset.compareAndSet(wordIndex, word, updated)) {
                return;
            }
        } while (true);
    }

    public MemorySegment getSlotSegment(int index) {
        if (index < 0 || index >= totalSlots) {
            throw new IndexOutOfBoundsException("Invalid slot index: " + index);
        }
        return slab.asSlice((long) index * slotSize, slotSize);
    }

    @Override
    public void close() {
        ArenaTracker.recordFree((long) slotSize * totalSlots);
        arena.close();
    }
}
