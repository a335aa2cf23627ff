package net.telvafen.chunk.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task Packet Group Abstraction.
 * Allows submitting multiple jobs together with a joint TaskFence.
 */
public final class TaskGroup {

    /**
     * Not thread-safe: entries, submittedTasks and groupFence are plain fields, so build and
     * submit from one thread.
     */
    private final String name;
    private final List<GroupTaskEntry> entries;
    private TaskFence groupFence;
    private final AtomicInteger completedTasks;
    private int submittedTasks;

    public TaskGroup(String name) {
        this.name = name;
        this.entries = new ArrayList<>();
        this.completedTasks = new AtomicInteger(0);
    }

    /**
     * Creates a new TaskGroup with the specified name.
     *
     * @param name Group name
     * @return Fresh TaskGroup builder
     */
    public static TaskGroup create(String name) {
        return new TaskGroup(name);
    }

    /**
     * Adds a single task to the group.
     *
     * @param priority Task priority tier
     * @param task Runnable routine
     * @return Self for chaining
     */
    public TaskGroup addTask(TaskPriority priority, Runnable task) {
        entries.add(new GroupTaskEntry(priority, task));
        return this;
    }

    /**
     * Adds multiple tasks to the group.
     *
     * @param priority Task priority tier
     * @param tasks List of runnables
     * @return Self for chaining
     */
    public TaskGroup addTasks(TaskPriority priority, List<Runnable> tasks) {
        for (Runnable task : tasks) {
            entries.add(new GroupTaskEntry(priority, task));
        }
        return this;
    }

    /**
     * Submits the group tasks not yet submitted to the thread pool and returns the joint completion TaskFence.
     *
     * @param pool Target thread pool
     * @return Joint TaskFence
     */
    public TaskFence submit(ZenithThreadPool pool) {
        // A repeated submit only sends entries added since the last call and raises the same
        // fence. For example, after 3 submitted and 2 more added, the second submit registers 2
        // and sends entries 3 and 4 (0-based).
        if (groupFence == null) {
            // With no entries, the fence starts at zero and isDone is true at once.
            groupFence = new TaskFence(pool, entries.size() - submittedTasks);
        } else {
            groupFence.register(entries.size() - submittedTasks);
        }

        for (GroupTaskEntry entry : entries.subList(submittedTasks, entries.size())) {
            // The finally releases even if the task throws, so the fence still reaches zero and
            // completedTasks still counts it.
            Runnable wrapped = () -> {
                try {
                    entry.runnable().run();
                } finally {
                    completedTasks.incrementAndGet();
                    // groupFence is read when the task runs. It is already set before any task is
                    // submitted.
                    groupFence.release();
                }
            };

            pool.submitRaw(entry.priority(), wrapped);
        }
        // The fence count is raised before pool.submitRaw, so a task finishing early cannot drive
        // the count below zero.
        submittedTasks = entries.size();

        return groupFence;
    }

    /**
     * Waits for all group tasks to complete.
     */
    public void awaitCompletion() {
        // Returns at once if submit was never called.
        if (groupFence != null) {
            groupFence.await();
        }
    }

    /**
     * Checks if all group tasks have completed.
     *
     * @return true if complete
     */
    public boolean isCompleted() {
        // This is false before the first submit, even when there are no entries.
        return groupFence != null && groupFence.isDone();
    }

    public TaskFence getFence() {
        return groupFence;
    }

    public String getName() {
        return name;
    }

    /**
     * Counts all added entries, including ones not yet submitted.
     */
    public int getTotalTasks() {
        return entries.size();
    }

    public int getCompletedTasks() {
        return completedTasks.get();
    }

    public List<GroupTaskEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Internal group task entry container.
     */
    public record GroupTaskEntry(TaskPriority priority, Runnable runnable) {}
}
