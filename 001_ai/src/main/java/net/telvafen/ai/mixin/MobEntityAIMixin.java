package net.telvafen.ai.mixin;

import net.telvafen.ai.SafeInvoker;
import net.telvafen.ai.ZenithAIExecutor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into MobEntity (net.minecraft.class_1308) to hook the mob tick method.
 * Starts the ZenithAIExecutor when a mob ticks if not already running.
 */
@Mixin(targets = "net.minecraft.class_1308")
public class MobEntityAIMixin {

   /**
    * Lists both mapped and intermediary names; require = 0 leaves the hook inactive, rather than
    * failing, when neither matches.
    */
   @Inject(method = {"mobTick()V", "method_5958()V"}, at = @At("HEAD"), cancellable = false, require = 0)
   private void zenith$onMobTick(CallbackInfo ci) {
      SafeInvoker.run(() -> {
         // Checked on every mob tick, so any tick that finds the executor stopped starts it.
         if (!ZenithAIExecutor.getInstance().isRunning()) {
            ZenithAIExecutor.getInstance().start();
         }
      }, null);
   }
}
