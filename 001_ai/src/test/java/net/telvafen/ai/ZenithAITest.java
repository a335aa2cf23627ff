package net.telvafen.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1308;

import org.junit.jupiter.api.Test;

/**
 * All tests share the one ZenithAIExecutor instance, so each test that needs running workers
 * starts it itself instead of relying on test order.
 */
class ZenithAITest {

    @Test
    void startRunsTheWorkerPool() {
        new ZenithAIMod().onInitialize();
        assertTrue(ZenithAIExecutor.getInstance().isRunning());
    }

    @Test
    void mobTickRestartsTheExecutor() {
        ZenithAIExecutor.getInstance().shutdown();
        // The executor is stopped at this point, and only method_5958 on a class_1308 runs before
        // the check that it is running again.
        new class_1308(0, 64, 0).method_5958();
        assertTrue(ZenithAIExecutor.getInstance().isRunning());
    }

    @Test
    void requestedPathReachesTheCallbackAndTheCache() throws Exception {
        ZenithAIExecutor.getInstance().start();
        CompletableFuture<PathfindingResult> delivered = new CompletableFuture<>();
        AsyncMobNavigator.requestPath(7, 1, 1.0, 0, 64, 0, 5, 65, 3, delivered::complete);

        // The 10-second bound makes a stalled worker fail the test instead of hanging it.
        PathfindingResult result = delivered.get(10, TimeUnit.SECONDS);
        assertTrue(result.success());
        // The path begins at the start block itself, with 0 as its fourth field.
        assertEquals(new PathfindingResult.PathNode(0, 64, 0, 0), result.nodes().get(0));
        PathfindingResult.PathNode last = result.nodes().get(result.nodes().size() - 1);
        assertEquals(List.of(5, 65, 3), List.of(last.x(), last.y(), last.z()));
        // The cache under key 7 holds the same object the callback received.
        assertSame(result, AsyncMobNavigator.getCachedPath(7));
    }

    @Test
    void targetBeyondTheNodeBudgetGivesThePartialPathToTheClosestNode() {
        // The target lies 5000 blocks along x. The search gives success false but still returns a
        // path from the start that stops part way, with 0 < x < 5000.
        PathfindingResult result = AsyncPathfinder.calculatePath(new GoalEvaluationTask(1, 0, 0, 0, 64, 0, 5000, 64, 0));
        assertFalse(result.success());
        PathfindingResult.PathNode last = result.nodes().get(result.nodes().size() - 1);
        assertTrue(last.x() > 0 && last.x() < 5000, "moved towards the target: " + last);
        assertEquals(new PathfindingResult.PathNode(0, 64, 0, 0), result.nodes().get(0));
    }

    @Test
    void startEqualToTargetIsOneNode() {
        // When the start equals the target, the search succeeds with a single node.
        PathfindingResult result = AsyncPathfinder.calculatePath(new GoalEvaluationTask(1, 0, 0, 3, 64, 3, 3, 64, 3));
        assertTrue(result.success());
        assertEquals(List.of(new PathfindingResult.PathNode(3, 64, 3, 0)), result.nodes());
    }

    @Test
    void queueHandsOutTheMostUrgentFirstAndCountsDrops() {
        AIGoalPriorityQueue queue = new AIGoalPriorityQueue(3);
        GoalEvaluationTask idle = new GoalEvaluationTask(1, 5, 1.0, 0, 0, 0, 1, 0, 0);
        GoalEvaluationTask light = new GoalEvaluationTask(2, 1, 0.5, 0, 0, 0, 1, 0, 0);
        GoalEvaluationTask heavy = new GoalEvaluationTask(3, 1, 2.0, 0, 0, 0, 1, 0, 0);
        assertTrue(queue.offer(idle));
        assertTrue(queue.offer(light));
        assertTrue(queue.offer(heavy));
        // A full queue of 3 refuses the fourth task even though it outranks every queued one.
        // Nothing is evicted, and the refusal is counted.
        assertFalse(queue.offer(new GoalEvaluationTask(4, 0, 9.0, 0, 0, 0, 1, 0, 0)));

        assertEquals(1, queue.getDroppedTasks());
        // A lower second argument comes out first. On a tie, the larger third argument comes first
        // (2.0 before 0.5).
        assertSame(heavy, queue.poll());
        assertSame(light, queue.poll());
        assertSame(idle, queue.poll());
    }

    @Test
    void shutdownStopsTheWorkersAndClearsTheQueue() {
        ZenithAIExecutor executor = ZenithAIExecutor.getInstance();
        executor.start();
        executor.shutdown();
        assertFalse(executor.isRunning());
        assertEquals(0, executor.getQueueSize());
        // After shutdown, submitTask answers false instead of queueing the task.
        assertFalse(executor.submitTask(new GoalEvaluationTask(1, 0, 0, 0, 0, 0, 1, 0, 0)));
    }
}
