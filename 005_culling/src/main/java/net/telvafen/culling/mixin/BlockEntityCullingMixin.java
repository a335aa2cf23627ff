/*
 * Cancels the block entity render hook before anything is drawn when the block entity is off
 * screen or when EntityVisibilityGraph.shouldRenderBlockEntity rejects it. The check is skipped
 * when block entity culling is off. Each pass takes the block corner and the player coordinates,
 * tests a one-block box against the frustum, and only then asks the graph.
 */
package net.telvafen.culling.mixin;

import net.minecraft.class_238;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.telvafen.culling.CullingConfig;
import net.telvafen.culling.EntityVisibilityGraph;
import net.telvafen.culling.SafeInvoker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Culls block entities outside the frustum or rejected by the visibility graph.
 * Becomes a safe no-op if the target API names change.
 */
@Mixin(targets = "net.minecraft.class_824")
public class BlockEntityCullingMixin {

    /**
     * With require = 0, Mixin raises no error if neither method name matches, so the hook is then
     * simply absent.
     */
    @Inject(method = {
            "render(Lnet/minecraft/block/entity/BlockEntity;FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;)V",
            "method_3555"
    }, at = @At("HEAD"), cancellable = true, require = 0)
    private void zenith$onRenderBlockEntity(class_2586 blockEntity, float tickDelta, Object matrixStack,
                                              Object vertexConsumers, CallbackInfo ci) {
        // The later lines call blockEntity.method_11016() six times, so a null here would fail
        // them all. This early return leaves the render untouched.
        if (!CullingConfig.isBlockEntityCullingEnabled() || blockEntity == null || blockEntity.method_11016() == null) return;
        SafeInvoker.run(() -> {
            class_310 client = class_310.method_1551();
            // Returning from the lambda without calling ci.cancel() lets the block entity render
            // as usual.
            if (client == null || client.field_1724 == null) return;

            double bx = blockEntity.method_11016().method_10263();
            double by = blockEntity.method_11016().method_10264();
            double bz = blockEntity.method_11016().method_10260();
            double px = client.field_1724.method_23317();
            double py = client.field_1724.method_23320();
            double pz = client.field_1724.method_23321();

            // Offscreen fast-reject first.
            if (client.field_1769 != null) {
                class_4604 frustum = client.field_1769.method_62222();
                if (frustum != null) {
                    // The box spans one unit on each axis from the corner, so bx = 10 gives 10 to
                    // 11.
                    class_238 box = new class_238(bx, by, bz, bx + 1, by + 1, bz + 1);
                    if (!frustum.method_23093(box)) {
                        // Returning right after cancelling means the graph is never asked about
                        // blocks that are already off screen.
                        ci.cancel();
                        return;
                    }
                }
            }

            // The graph gets the block corner and the player's coordinates, not a camera position.
            if (!EntityVisibilityGraph.shouldRenderBlockEntity(bx, by, bz, px, py, pz)) {
                ci.cancel();
            }
        }, null);
    }
}
