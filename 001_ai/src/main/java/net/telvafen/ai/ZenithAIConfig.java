/*
 * Holds static settings read by the executor and the pathfinder. Only the worker count and the
 * debug flag can change; queue depth, search node limit and timeout keep their defaults.
 */
package net.telvafen.ai;

public final class ZenithAIConfig {
    private static int workerThreadCount = 2;
    private static int maxQueueDepth = 4096;
    private static int maxSearchNodes = 2048;
    private static long asyncTimeoutMs = 50;
    private static boolean debugMetrics = false;

    private ZenithAIConfig() {}

    public static void init() {
        // Half the processors, limited to 1 to 8: 12 processors give 6 threads, 2 give 1, and 32
        // give 8.
        workerThreadCount = Math.max(1, Math.min(8, Runtime.getRuntime().availableProcessors() / 2));
    }

    public static int getWorkerThreadCount() {
        return workerThreadCount;
    }

    public static void setWorkerThreadCount(int count) {
        // Clamps to 1 to 32, a wider range than init. The executor reads the count only in start,
        // so a change after start does not resize a running pool.
        workerThreadCount = Math.max(1, Math.min(32, count));
    }

    public static int getMaxQueueDepth() {
        return maxQueueDepth;
    }

    public static int getMaxSearchNodes() {
        return maxSearchNodes;
    }

    public static long getAsyncTimeoutMs() {
        return asyncTimeoutMs;
    }

    public static boolean isDebugMetrics() {
        return debugMetrics;
    }

    public static void setDebugMetrics(boolean debug) {
        debugMetrics = debug;
    }
}
