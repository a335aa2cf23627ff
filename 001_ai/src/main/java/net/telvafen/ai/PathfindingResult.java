/*
 * One search's outcome: the entity, whether the target was reached, nodes from the start with
 * cumulative cost, and time spent.
 */
package net.telvafen.ai;

import java.util.Collections;
import java.util.List;

public record PathfindingResult(
    int entityId,
    boolean success,
    List<PathNode> nodes,
    long calculationTimeNanos
) {
    public record PathNode(int x, int y, int z, float cost) {}

    /**
     * Id -1 is below zero, so the executor's worker neither delivers nor counts such a result.
     */
    public static final PathfindingResult EMPTY = new PathfindingResult(-1, false, Collections.emptyList(), 0);
}
