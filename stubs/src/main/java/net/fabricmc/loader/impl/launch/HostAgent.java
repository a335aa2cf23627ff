// Stand-in for Fabric Loader's Mixin bootstrap: at JVM start it hands every mod's mixin configs to the real Mixin,
// sets the side, and passes each game class (net/minecraft/...) through Mixin's transformer as it loads.
package net.fabricmc.loader.impl.launch;

import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class HostAgent {
    private HostAgent() {}

    /** Started by {@code -javaagent:}; the option {@code server} starts a dedicated server, anything else a client. */
    public static void premain(String options, Instrumentation instrumentation) {
        EnvType side = "server".equals(options) ? EnvType.SERVER : EnvType.CLIENT;
        PrintStream out = System.out;
        System.setOut(System.err); // Mixin prints while it starts; stdout belongs to the program (and to Surefire)
        try {
            FabricLoaderImpl.INSTANCE.setEnvironmentType(side);
            System.setProperty("mixin.service", HostMixinService.class.getName());
            MixinBootstrap.init();
            for (JsonObject mod : FabricLoaderImpl.INSTANCE.getMods()) {
                if (!mod.has("mixins")) continue;
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
            MixinEnvironment.getDefaultEnvironment().setSide(side == EnvType.CLIENT ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            HostMixinService service = (HostMixinService) MixinService.getService();
            service.enterDefaultPhase();
            instrumentation.addTransformer(new GameClassTransformer(service.createTransformer()));
        } finally {
            System.setOut(out);
        }
    }

    private record GameClassTransformer(IMixinTransformer mixins) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (className == null || !className.startsWith("net/minecraft/")) return null;
            String name = className.replace('/', '.');
            try {
                return mixins.transformClassBytes(name, name, bytes);
            } catch (Throwable t) {
                // The JVM drops what a transformer throws; a mixin that fails to apply crashes the game, as with the real loader.
                System.err.println("Mixin could not be applied to " + name + ":");
                t.printStackTrace();
                System.err.flush();
                Runtime.getRuntime().halt(1);
                return null;
            }
        }
    }
}
