// Stand-in for Fabric Loader's implementation: finds the mods (each fabric.mod.json on the class path),
// knows the side the game was started as, and runs the mods' entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /**
     * This starts as CLIENT and changes only through setEnvironmentType, whereas the real loader
     * takes the side from how the game was launched.
     */
    private volatile EnvType environmentType = EnvType.CLIENT;
    private List<JsonObject> mods;

    private FabricLoaderImpl() {}

    /** The fabric.mod.json of every mod on the class path. */
    public synchronized List<JsonObject> getMods() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read the mods' fabric.mod.json", e);
            }
            mods = List.copyOf(found);
        }
        return mods;
    }

    /** Creates every mod's entrypoints of this kind ("main" or "client") and hands each to the invoker. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker) {
        for (JsonObject mod : getMods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement className : entrypoints.getAsJsonArray(key)) {
                T entrypoint;
                try {
                    entrypoint = type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create the " + key + " entrypoint " + className, e);
                }
                invoker.accept(entrypoint);
            }
        }
    }

    public void setEnvironmentType(EnvType environmentType) {
        this.environmentType = environmentType;
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only mods with a fabric.mod.json on the class path count here, unlike the real loader,
        // which also reports built-in mods such as minecraft and java as loaded.
        return getMods().stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
    }

    @Override
    public EnvType getEnvironmentType() {
        return environmentType;
    }
}
