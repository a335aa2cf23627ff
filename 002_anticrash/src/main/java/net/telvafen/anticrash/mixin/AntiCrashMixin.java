/*
 * Mixin that clears SafeInvoker's consecutive-failure count each time method_1574 of class_310
 * starts, so a breaker tripped during one call is closed again for the next.
 */
package net.telvafen.anticrash.mixin;

import net.minecraft.class_310;
import net.telvafen.anticrash.shield.SafeInvoker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 🔄 Resets the Circuit Breaker at the start of every Minecraft client tick.
 */
@Mixin(class_310.class)
public class AntiCrashMixin {

    /**
     * With require = 0, a missing target method is skipped without error; the breaker then stays
     * open once tripped until some other code resets it.
     */
    @Inject(
            method = "method_1574",
            at = @At("HEAD"),
            require = 0
    )
    private void zenith$onClientTickGuard(CallbackInfo ci) {
        SafeInvoker.resetCircuitBreaker();
    }
}
