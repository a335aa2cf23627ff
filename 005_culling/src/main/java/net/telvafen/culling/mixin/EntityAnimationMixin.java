package net.telvafen.culling.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.telvafen.culling.AnimationCuller;
import net.telvafen.culling.CullingConfig;
import net.telvafen.culling.SafeInvoker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Animation culling at the living entity renderer layer.
 *
 * <p>Injects at HEAD of the living entity renderer's render method. Signature
 * uses bare {@link Object} types for the matrix stack and vertex consumers.</p>
 *
 * <p>Hook signature: {@code (LivingEntity, float, float, MatrixStack,
 * VertexConsumerProvider, int)}.</p>
 */
@Mixin(targets = "net.minecraft.class_922")
public class EntityAnimationMixin {

    /**
     * Without cancellable this handler cannot stop the render; require = 0 keeps loading when
     * neither name matches.
     */
    @Inject(method = {"render", "method_4054"}, at = @At("HEAD"), require = 0)
    private void zenith$onRenderLivingEntity(class_1309 entity, float yaw, float partialTicks,
                                               Object matrixStack, Object vertexConsumers,
                                               int light, CallbackInfo ci) {
        // Checked before SafeInvoker so a disabled setting costs no lambda call or client lookup.
        if (!CullingConfig.isAnimationCullingEnabled() || entity == null) return;
        SafeInvoker.run(() -> {
            class_310 client = class_310.method_1551();
            // With no client or player there is no reference position, so the culler is not
            // consulted.
            if (client == null || client.field_1724 == null) return;

            // Hand the entity and player positions to the animation culler.
            AnimationCuller.shouldAnimate(
                    entity.method_23317(), entity.method_23320(), entity.method_23321(),
                    client.field_1724.method_23317(), client.field_1724.method_23320(),
                    client.field_1724.method_23321());
        }, null);
        // This layer only observes; the render call is never cancelled here.
    }
}
