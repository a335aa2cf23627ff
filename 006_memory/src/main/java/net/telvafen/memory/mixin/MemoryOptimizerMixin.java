package net.telvafen.memory.mixin;

import net.minecraft.class_310;
import net.telvafen.memory.gc.VramDefragGC;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MemoryOptimizerMixin {

    /**
     * Runs at the end of the client tick to recycle frame-level temporary allocations.
     */
    @Inject(method = "method_1574", at = @At("RETURN"), require = 0)
    private void zenith$onClientTick(CallbackInfo info) {
        // With require = 0 a missing method_1574 target skips this hook silently, so frame arenas
        // are never reset.
        VramDefragGC.tick();
    }
}
