/*
 * Records which of five other mods the Fabric loader reports as loaded, logs the result, and
 * exposes each flag through a getter. The flags change only when detection is run again.
 */
package net.telvafen.apex.config;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ApexConfigManager detects which related mods are installed.
 */
public final class ApexConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v30_config");
    /**
     * This is an eager singleton, so creating it here runs detection the first time the class is
     * touched, and the flags are set before getInstance can return.
     */
    private static final ApexConfigManager INSTANCE = new ApexConfigManager();

    private boolean sodiumPresent;
    private boolean irisPresent;
    private boolean lithiumPresent;
    private boolean ferriteCorePresent;
    private boolean immediatelyFastPresent;

    private ApexConfigManager() {
        detectInstalledMods();
    }

    public static ApexConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Because this method is public, a later call asks the loader again, overwrites all five flags
     * and logs them again; readers in between see the older values.
     */
    public void detectInstalledMods() {
        FabricLoader loader = FabricLoader.getInstance();
        this.sodiumPresent = loader.isModLoaded("sodium");
        this.irisPresent = loader.isModLoaded("iris");
        this.lithiumPresent = loader.isModLoaded("lithium");
        this.ferriteCorePresent = loader.isModLoaded("ferritecore");
        this.immediatelyFastPresent = loader.isModLoaded("immediatelyfast");

        LOGGER.info("[ApexConfig] Detected Environment - Sodium: {}, Iris: {}, Lithium: {}, FerriteCore: {}, ImmediatelyFast: {}",
                sodiumPresent, irisPresent, lithiumPresent, ferriteCorePresent, immediatelyFastPresent);
    }

    public boolean isSodiumPresent() {
        return sodiumPresent;
    }

    public boolean isIrisPresent() {
        return irisPresent;
    }

    public boolean isLithiumPresent() {
        return lithiumPresent;
    }

    public boolean isFerriteCorePresent() {
        return ferriteCorePresent;
    }

    public boolean isImmediatelyFastPresent() {
        return immediatelyFastPresent;
    }
}
