/*
 * Times the gap between successive returns of method_1523 on class_310 and passes it to the
 * coordinator along with a fixed target.
 */
package net.telvafen.apex.mixin;

import net.minecraft.class_310;
import net.telvafen.apex.orchestrator.ApexEngineCoordinator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into the client's frame render to feed each frame's time to the PID governor.
 */
@Mixin(class_310.class)
public class ApexFrameTickMixin {
    /**
     * This is set at class load, so the first interval also covers the time before the first
     * frame.
     */
    private static long zenith$lastFrameTime = System.nanoTime();

    @Inject(method = "method_1523", at = @At("RETURN"), require = 0)
    private void zenith$onFrameTick(CallbackInfo ci) {
        long currentTime = System.nanoTime();
        double elapsedMs = (currentTime - zenith$lastFrameTime) / 1_000_000.0;
        zenith$lastFrameTime = currentTime;

        // The target of 16.666 ms is 1000 / 60, the frame time at 60 fps.
        ApexEngineCoordinator.getInstance().tick(elapsedMs, 16.666);
    }
}
