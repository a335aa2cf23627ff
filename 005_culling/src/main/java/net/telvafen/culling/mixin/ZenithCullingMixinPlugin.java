/*
 * Lets the culling mixins apply only on the client. The environment type is read once in onLoad
 * and cached, and every shouldApplyMixin call answers with that flag. The other hooks return null
 * or do nothing, so config defaults hold.
 */
package net.telvafen.culling.mixin;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin that applies the culling mixins only in the client
 * environment.
 */
public class ZenithCullingMixinPlugin implements IMixinConfigPlugin {

    private boolean isClient;

    @Override
    public void onLoad(String mixinPackage) {
        // Mixin calls onLoad before shouldApplyMixin, so the flag is set before any mixin is
        // checked.
        this.isClient = FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Every mixin gets the same answer, so on a dedicated server none of them apply.
        return this.isClient;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass,
                         String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass,
                          String mixinClassName, IMixinInfo mixinInfo) {
    }
}
