/*
 * Links pathfinding requests to their results through two static maps keyed by entity id.
 * requestPath stores the caller's callback and submits a task to the shared executor; a worker
 * later calls notifyResult, which caches the result and passes it to that callback once.
 */
package net.telvafen.ai;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class AsyncMobNavigator {
    private static final Map<Integer, PathfindingResult> ACTIVE_PATHS = new ConcurrentHashMap<>();
    private static final Map<Integer, Consumer<PathfindingResult>> CALLBACKS = new ConcurrentHashMap<>();

    private AsyncMobNavigator() {}

    public static void requestPath(int entityId, int priority, double weight, int sx, int sy, int sz, int tx, int ty, int tz, Consumer<PathfindingResult> callback) {
        if (callback != null) {
            // Only one callback is kept per entity, so a second request replaces the first and
            // only the newest callback receives the result.
            CALLBACKS.put(entityId, callback);
        }
        GoalEvaluationTask task = new GoalEvaluationTask(entityId, priority, weight, sx, sy, sz, tx, ty, tz);
        if (!ZenithAIExecutor.getInstance().submitTask(task)) {
            // The two-argument remove drops the entry only if it still holds this callback, so a
            // newer request's callback is left in place.
            CALLBACKS.remove(entityId, callback); // dropped: no result will come for it
        }
    }

    public static void notifyResult(PathfindingResult result) {
        if (result == null) return;
        ACTIVE_PATHS.put(result.entityId(), result);
        // Removing the callback makes it fire at most once, while the cached result stays until
        // clearEntity.
        Consumer<PathfindingResult> callback = CALLBACKS.remove(result.entityId());
        if (callback != null) {
            // A throwing callback is caught and counted by SafeInvoker, so it never ends the
            // worker that delivers the result.
            SafeInvoker.run(() -> callback.accept(result), null);
        }
    }

    public static PathfindingResult getCachedPath(int entityId) {
        return ACTIVE_PATHS.get(entityId);
    }

    public static void clearEntity(int entityId) {
        ACTIVE_PATHS.remove(entityId);
        CALLBACKS.remove(entityId);
    }
}
