// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: what the mods ask the loader.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** Whether a mod with this id is present: its fabric.mod.json is on the class path. */
    boolean isModLoaded(String id);

    /** The side the game was started as. */
    EnvType getEnvironmentType();
}
