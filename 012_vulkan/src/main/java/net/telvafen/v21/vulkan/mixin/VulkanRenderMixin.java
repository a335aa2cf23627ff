package net.telvafen.v21.vulkan.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the start of the world renderer's reload; the hook does nothing yet.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = class_761.class)
public class VulkanRenderMixin {
    /**
     * The callback cannot cancel the reload, so the renderer's own reload always runs. The target
     * must be the no-argument void reload.
     */
    @Inject(method = "reload()V", at = @At("HEAD"), cancellable = false)
    private void onReloadRenderer(CallbackInfo ci) {}
}
