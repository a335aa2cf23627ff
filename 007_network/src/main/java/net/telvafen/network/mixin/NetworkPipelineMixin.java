package net.telvafen.network.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Optional hook at the head of the client tick method; currently does nothing.
 */
@Mixin(class_310.class)
public class NetworkPipelineMixin {
    /**
     * With require = 0, loading continues if the target is not found, and the injection is simply
     * skipped.
     */
    @Inject(method = "method_1574", at = @At("HEAD"), require = 0)
    private void zenith$onNetworkTick(CallbackInfo info) {
    }
}
