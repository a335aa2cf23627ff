/*
 * Finds a path between two integer grid cells with an A* search, treating every cell as passable.
 * Moves cost their Euclidean length and the heuristic is the straight-line distance to the target.
 * The search stops after the configured number of polls; if the target was not reached, it returns
 * the route to the cell closest to the target, marked unsuccessful.
 */
package net.telvafen.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public final class AsyncPathfinder {
    /**
     * Four flat steps cost 1 and eight steps that also rise or fall one level cost about 1.414. No
     * move is purely vertical.
     */
    private static final int[][] NEIGHBORS = {
        {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1},
        {1, 1, 0}, {-1, 1, 0}, {0, 1, 1}, {0, 1, -1},
        {1, -1, 0}, {-1, -1, 0}, {0, -1, 1}, {0, -1, -1}
    };

    private AsyncPathfinder() {}

    public static PathfindingResult calculatePath(GoalEvaluationTask task) {
        long startTime = System.nanoTime();
        int maxNodes = ZenithAIConfig.getMaxSearchNodes();

        int sx = task.getStartX();
        int sy = task.getStartY();
        int sz = task.getStartZ();
        int tx = task.getTargetX();
        int ty = task.getTargetY();
        int tz = task.getTargetZ();

        // Start equal to target returns a one-node path with cost 0 and success true, without
        // searching.
        if (sx == tx && sy == ty && sz == tz) {
            List<PathfindingResult.PathNode> nodes = List.of(new PathfindingResult.PathNode(sx, sy, sz, 0));
            return new PathfindingResult(task.getEntityId(), true, nodes, System.nanoTime() - startTime);
        }

        PriorityQueue<Node> openSet = new PriorityQueue<>(Comparator.comparingDouble(n -> n.fScore));
        // Maps each packed position to its single node, which is updated in place when a cheaper
        // route to it turns up.
        Map<Long, Node> allNodes = new HashMap<>(512);

        long startKey = packPos(sx, sy, sz);
        Node startNode = new Node(sx, sy, sz, 0, heuristic(sx, sy, sz, tx, ty, tz), null);
        openSet.add(startNode);
        allNodes.put(startKey, startNode);

        // Closest node seen so far, used as a partial path if the target is not reached
        Node bestNode = startNode;
        double bestH = startNode.hScore;
        int explored = 0;

        // explored counts polls, not created nodes, so with 2048 the loop ends after 2048 polls
        // even if the open set still holds nodes.
        while (!openSet.isEmpty() && explored < maxNodes) {
            Node current = openSet.poll();
            explored++;

            if (current.x == tx && current.y == ty && current.z == tz) {
                bestNode = current;
                break;
            }

            // The strict comparison keeps the earliest polled node when two share the smallest
            // distance.
            if (current.hScore < bestH) {
                bestH = current.hScore;
                bestNode = current;
            }

            for (int[] offset : NEIGHBORS) {
                int nx = current.x + offset[0];
                int ny = current.y + offset[1];
                int nz = current.z + offset[2];

                long nKey = packPos(nx, ny, nz);
                // For offset {1, 1, 0} this is sqrt(2), about 1.414.
                float moveCost = (float) Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1] + offset[2] * offset[2]);
                float tentativeG = current.gScore + moveCost;

                Node neighbor = allNodes.get(nKey);
                if (neighbor == null) {
                    float h = heuristic(nx, ny, nz, tx, ty, tz);
                    neighbor = new Node(nx, ny, nz, tentativeG, h, current);
                    allNodes.put(nKey, neighbor);
                    openSet.add(neighbor);
                } else if (tentativeG < neighbor.gScore) {
                    neighbor.gScore = tentativeG;
                    neighbor.fScore = tentativeG + neighbor.hScore;
                    neighbor.parent = current;
                    openSet.remove(neighbor);
                    openSet.add(neighbor);
                }
            }
        }

        List<PathfindingResult.PathNode> result = new ArrayList<>();
        Node current = bestNode;
        // Follows parent links from bestNode back to the start, then reverses them so the list
        // runs start to end, each entry holding its cumulative cost.
        while (current != null) {
            result.add(new PathfindingResult.PathNode(current.x, current.y, current.z, current.gScore));
            current = current.parent;
        }
        Collections.reverse(result);

        // True only when the search reached the target; otherwise the nodes form a partial path.
        boolean reachedTarget = bestNode.x == tx && bestNode.y == ty && bestNode.z == tz;
        long elapsed = System.nanoTime() - startTime;
        return new PathfindingResult(task.getEntityId(), reachedTarget, result, elapsed);
    }

    private static float heuristic(int x, int y, int z, int tx, int ty, int tz) {
        float dx = x - tx;
        float dy = y - ty;
        float dz = z - tz;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // 26 bits x, 12 bits y, 26 bits z
    private static long packPos(int x, int y, int z) {
        // Only the low bits are kept, so cells whose y differs by 4096, or x or z by 2^26, share a
        // key. Negative values keep their two's-complement bits, e.g. y = -1 becomes 0xFFF.
        return ((long)(x & 0x3FFFFFF) << 38) | ((long)(y & 0xFFF) << 26) | ((long)(z & 0x3FFFFFF));
    }

    /**
     * gScore and fScore change when a cheaper route is found; hScore is fixed per cell.
     */
    private static class Node {
        final int x, y, z;
        float gScore;
        final float hScore;
        float fScore;
        Node parent;

        Node(int x, int y, int z, float gScore, float hScore, Node parent) {
            this.x = x; this.y = y; this.z = z;
            this.gScore = gScore;
            this.hScore = hScore;
            this.fScore = gScore + hScore;
            this.parent = parent;
        }
    }
}
