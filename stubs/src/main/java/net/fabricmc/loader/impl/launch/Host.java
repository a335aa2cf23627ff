// Stand-in for Fabric Loader's launcher and the Minecraft game it starts: runs the mods' entrypoints, "main"
// then "client", then plays a few moments of the game so that its ticks and render calls reach the mods' mixins.
// The side comes from the agent: -javaagent:zenith-stubs.jar=server starts a dedicated server.
package net.fabricmc.loader.impl.launch;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_824;
import net.minecraft.class_898;
import net.minecraft.class_922;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");

    private Host() {}

    public static void main(String[] args) {
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        LOGGER.info("Starting the game as {} with {} mods", loader.getEnvironmentType(), loader.getMods().size());
        loader.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        if (loader.getEnvironmentType() == EnvType.CLIENT) {
            loader.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
            runClient();
        } else {
            // The server side ticks one mob and returns, whereas a dedicated server keeps ticking
            // until it is stopped.
            new class_1308(5, 64, 5).method_5958();
            LOGGER.info("Ticked a mob");
        }
    }

    private static void runClient() {
        class_310 client = new class_310();
        class_746 player = new class_746(0, 64, 0);
        client.field_1724 = player;
        // The view volume: what lies in front of the player (towards +z), up to 256 blocks away.
        client.field_1769 = new class_761(new class_4604(new class_238(-256, -64, 0, 256, 320, 256)));
        class_898 entityRenderer = new class_898();
        // Only three frames are drawn before the run ends, unlike the game, which keeps rendering
        // until its window closes.
        for (int frame = 0; frame < 3; frame++) {
            client.method_1523(true);
        }
        LOGGER.info("Rendered 3 frames, each with a client tick");
        new class_1308(5, 64, 5).method_5958();
        LOGGER.info("Ticked a mob");

        class_4604 frustum = client.field_1769.method_62222();
        double cameraX = player.method_23317();
        double cameraY = player.method_23320();
        double cameraZ = player.method_23321();
        for (double[] at : new double[][] {{0, 64, 10}, {0, 64, 200}, {0, 64, -10}}) {
            boolean drawn = entityRenderer.method_3950(new class_1297(at[0], at[1], at[2]), frustum, cameraX, cameraY, cameraZ);
            LOGGER.info("Entity at z={}: {}", at[2], drawn ? "rendered" : "culled");
        }

        class_824 blockEntityRenderer = new class_824();
        for (int z : new int[] {5, 100}) {
            int before = blockEntityRenderer.rendered;
            blockEntityRenderer.method_3555(new class_2586(new class_2338(0, 64, z)), 1.0f, null, null);
            LOGGER.info("Block entity at z={}: {}", z, blockEntityRenderer.rendered > before ? "rendered" : "render cancelled");
        }

        class_922 livingEntityRenderer = new class_922();
        livingEntityRenderer.method_4054(new class_1308(0, 64, 60), 0.0f, 1.0f, null, null, 0xF000F0);
        LOGGER.info("Living entity at z=60: {}", livingEntityRenderer.rendered > 0 ? "rendered" : "render cancelled");
    }
}
