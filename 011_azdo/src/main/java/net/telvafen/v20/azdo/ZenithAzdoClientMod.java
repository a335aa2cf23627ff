/*
 * Client-side entry point that runs the GL capability probe once, tagging its log line with the
 * common mod's identifier.
 */
package net.telvafen.v20.azdo;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class ZenithAzdoClientMod implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenith_v20_azdo_client");
    private static boolean clientInitialized = false;

    @Override
    public void onInitializeClient() {
        if (clientInitialized) {
            return;
        }
        // The flag is set before the probe so a repeated or re-entrant call returns early instead
        // of probing twice.
        clientInitialized = true;
        LOGGER.info("[{}] Probing AZDO OpenGL 4.5 persistent buffers on client...", ZenithAzdoMod.MOD_ID);

        OpenGLAzdoEngine.getInstance().init();
    }

    public static boolean isClientInitialized() {
        return clientInitialized;
    }
}
