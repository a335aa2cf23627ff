package net.telvafen.culling.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.telvafen.culling.CullingConfig;
import net.telvafen.culling.EntityVisibilityGraph;
import net.telvafen.culling.SafeInvoker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Culls entity renders outside the frustum or rejected by the visibility graph.
 *
 * <p>Intercepts the "should this entity be rendered at all" predicate
 * ({@code EntityRenderer.shouldRender}) and returns false for culled entities.</p>
 *
 * <p>Class names use intermediary IDs.</p>
 */
@Mixin(targets = "net.minecraft.class_898")
public class EntityRenderCullingMixin {

    /**
     * A return value set at HEAD replaces the original predicate; when none is set the original
     * decides, so this hook can only hide entities, never force them visible.
     */
    @Inject(method = {"shouldRender", "method_3950"},
            at = @At("HEAD"), cancellable = true, require = 0)
    private void zenith$onShouldRenderEntity(class_1297 entity, class_4604 frustum,
                                               double cameraX, double cameraY, double cameraZ,
                                               CallbackInfoReturnable<Boolean> cir) {
        if (!CullingConfig.isEntityCullingEnabled() || entity == null) return;
        SafeInvoker.run(() -> {
            // Frustum check runs first; anything that passes it is then
            // routed through the visibility graph.
            if (frustum != null && !frustum.method_23093(entity.method_5829())) {
                cir.setReturnValue(false);
                return;
            }
            // Uses the camera coordinates passed to the predicate, unlike the block entity path,
            // which uses the player position.
            boolean visible = EntityVisibilityGraph.shouldRenderEntity(
                    entity.method_23317(), entity.method_23320(), entity.method_23321(),
                    entity.method_17681(), entity.method_17682(),
                    cameraX, cameraY, cameraZ);
            // A true result sets nothing, leaving the decision to the original method.
            if (!visible) cir.setReturnValue(false);
        }, null);
    }
}
