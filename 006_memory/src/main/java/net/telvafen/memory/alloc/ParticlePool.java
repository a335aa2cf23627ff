/*
 * Keeps up to 2048 recycled class_703 objects per exact runtime class; acquire pops one for the
 * requested class or returns null, leaving the caller to create a new one.
 */
package net.telvafen.memory.alloc;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.class_703;

/**
 * Handles particle object pooling to eliminate short-lived particle allocations.
 */
public final class ParticlePool {
    private static final Map<Class<? extends class_703>, Queue<class_703>> pool = new HashMap<>();
    private static final int MAX_PER_TYPE = 2048;

    public static class_703 acquire(Class<? extends class_703> type) {
        Queue<class_703> queue = pool.get(type);
        return (queue != null && !queue.isEmpty()) ? queue.poll() : null;
    }

    public static void recycle(class_703 particle) {
        if (particle == null) return;
        // Keyed by getClass(), so a subclass instance goes to its own queue and is never returned
        // for a supertype request; once a queue holds 2048, further particles are dropped.
        Queue<class_703> queue = pool.computeIfAbsent(particle.getClass(), k -> new ArrayDeque<>(MAX_PER_TYPE));
        if (queue.size() < MAX_PER_TYPE) {
            queue.offer(particle);
        }
    }
}
