package net.telvafen.ai;

/**
 * A path request for one mob, queued in the AIGoalPriorityQueue and run on an AI worker.
 * Most urgent first: the lower priority number (as the goal selector orders goals), then the larger weight.
 */
public final class GoalEvaluationTask implements Comparable<GoalEvaluationTask> {
    private final int entityId;
    private final int priority;
    private final double weight;
    private final int startX;
    private final int startY;
    private final int startZ;
    private final int targetX;
    private final int targetY;
    private final int targetZ;

    public GoalEvaluationTask(int entityId, int priority, double weight, int sx, int sy, int sz, int tx, int ty, int tz) {
        this.entityId = entityId;
        this.priority = priority;
        this.weight = weight;
        this.startX = sx;
        this.startY = sy;
        this.startZ = sz;
        this.targetX = tx;
        this.targetY = ty;
        this.targetZ = tz;
    }

    public PathfindingResult call() {
        return AsyncPathfinder.calculatePath(this);
    }

    @Override
    public int compareTo(GoalEvaluationTask other) {
        int byPriority = Integer.compare(priority, other.priority);
        return byPriority != 0 ? byPriority : Double.compare(other.weight, weight);
    }

    public int getEntityId() {
        return entityId;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getStartZ() {
        return startZ;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }

    public int getTargetZ() {
        return targetZ;
    }
}
