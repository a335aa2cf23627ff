// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: the "client" entrypoint, run after every "main" one on a client.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
