/*
 * Mixin that closes SafeInvoker's circuit breaker when a class_898 instance finishes construction,
 * so guarded calls made afterwards run their actions again.
 */
package net.telvafen.anticrash.mixin;

import net.minecraft.class_898;
import net.telvafen.anticrash.shield.SafeInvoker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 🪤 Resets the Circuit Breaker once the entity render dispatcher has been constructed.
 */
@Mixin(class_898.class)
public class RenderExceptionTrapMixin {

    /**
     * Injecting at RETURN of the constructor makes the reset happen only once construction has
     * completed; require = 0 lets the mixin load even if no constructor matches.
     */
    @Inject(
            method = "<init>",
            at = @At("RETURN"),
            require = 0
    )
    private void zenith$onDispatcherInit(CallbackInfo ci) {
        SafeInvoker.resetCircuitBreaker();
    }
}
