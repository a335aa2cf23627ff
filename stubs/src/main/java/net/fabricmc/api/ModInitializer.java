// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: the "main" entrypoint, run on both sides.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
