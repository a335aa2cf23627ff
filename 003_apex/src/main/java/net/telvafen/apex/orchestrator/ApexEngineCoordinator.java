/*
 * Singleton that, on each tick call, first advances its own PID governor with the frame time and
 * target, then writes an fps estimate and current heap use into telemetry. The telemetry and
 * config it holds are the process-wide singletons of those classes.
 */
package net.telvafen.apex.orchestrator;

import net.telvafen.apex.config.ApexConfigManager;
import net.telvafen.apex.governor.FrameTimePIDGovernor;
import net.telvafen.apex.telemetry.ApexTelemetry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ApexEngineCoordinator: singleton that updates the FrameTime PID Governor
 * and telemetry each rendered frame.
 */
public final class ApexEngineCoordinator {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v30_apex_coordinator");
    private static final ApexEngineCoordinator INSTANCE = new ApexEngineCoordinator();

    private final FrameTimePIDGovernor governor = new FrameTimePIDGovernor();
    private final ApexTelemetry telemetry = ApexTelemetry.getInstance();
    private final ApexConfigManager config = ApexConfigManager.getInstance();

    private ApexEngineCoordinator() {}

    public static ApexEngineCoordinator getInstance() {
        return INSTANCE;
    }

    public void tick(double frameTimeMs, double targetFrameTimeMs) {
        // Update PID Governor
        governor.update(frameTimeMs, targetFrameTimeMs);
        
        // Update telemetry
        long fps = (long) (1000.0 / Math.max(1.0, frameTimeMs));
        // Frame time is floored at 1 ms before dividing, so 20 ms gives 50 fps, and anything under
        // 1 ms, including zero, reports 1000. The second argument is total minus free JVM memory.
        telemetry.updateMetrics(fps, Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    public FrameTimePIDGovernor getGovernor() {
        return governor;
    }

    public ApexTelemetry getTelemetry() {
        return telemetry;
    }

    public ApexConfigManager getConfig() {
        return config;
    }
}
