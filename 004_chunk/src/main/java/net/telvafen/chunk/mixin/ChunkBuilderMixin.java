/*
 * Injects an empty handler at the head of method_1574 in class_310; with require = 0, loading
 * continues if that target is not found.
 */
package net.telvafen.chunk.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class ChunkBuilderMixin {

    @Inject(method = "method_1574", at = @At("HEAD"), require = 0)
    private void zenith$onChunkTick(CallbackInfo ci) {
    }
}
