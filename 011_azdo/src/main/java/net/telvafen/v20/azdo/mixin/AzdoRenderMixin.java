/*
 * Injects a handler at the start of class_761's reload() on the client; the handler body is empty,
 * so reload runs unchanged.
 */
package net.telvafen.v20.azdo.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class AzdoRenderMixin {

    @Inject(method = "reload()V", at = @At("HEAD"))
    private void onReloadRenderer(CallbackInfo ci) {
    }
}
