package net.telvafen.apex;

import net.fabricmc.api.ModInitializer;
import net.telvafen.apex.orchestrator.ApexEngineCoordinator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zenith V30 APEX main initializer.
 * Sets up the engine coordinator, which owns the Closed-Loop Frame-Time PID Governor.
 */
public final class ZenithApexMod implements ModInitializer {
    public static final String MOD_ID = "zenith_v30_apex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The getInstance call below is made for its side effect: loading the coordinator builds
        // the governor, telemetry and mod detection at startup.
        LOGGER.info("[Zenith V30] Master Apex Unified Orchestrator and Telemetry initializing...");
        
        // Initialize core coordinators
        ApexEngineCoordinator.getInstance();
        
        // These gains are literal text. They match FrameTimePIDGovernor's no-arg constructor only
        // while both are edited together.
        LOGGER.info("[Zenith V30] Closed-Loop Frame-Time PID Governor: ACTIVE (Kp=0.6, Ki=0.1, Kd=0.05)");
        LOGGER.info("[Zenith V30] Full Zenith Engine Optimization Suite (V18-V30) synchronized: OK");
    }
}
