/*
 * When Iris's shadow pass finishes rendering entities, also renders attachment entity shadows
 * through AttachmentEntityRenderDispatcher. It reuses that pass's pose stack, buffer source,
 * partial tick and camera position.
 */
package first.lyra.mixin.iris;

import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.client.render.AttachmentEntityRenderDispatcher;

import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShadowRenderer.class)
public class IrisShadowRendererMixin {
    /**
     * remap is off because the method belongs to Iris rather than Minecraft. Injecting at RETURN
     * runs after Iris has drawn its own entities, and it leaves the returned count unchanged.
     */
    @Inject(method = "renderEntities", at = @At("RETURN"), remap = false)
    private void lyra$renderShadows(
        @Coerce Object levelRenderer,
        EntityRenderDispatcher dispatcher,
        MultiBufferSource.BufferSource bufferSource,
        PoseStack modelView,
        float tickDelta,
        Frustum frustum,
        double cameraX,
        double cameraY,
        double cameraZ,
        CallbackInfoReturnable<Integer> cir
    ) {
        // The level comes from the client instance, and the shadows are drawn into the same buffer
        // source the shadow pass uses.
        AttachmentEntityRenderDispatcher.renderShadows(
            Minecraft.getInstance().level,
            modelView,
            bufferSource,
            tickDelta,
            cameraX,
            cameraY,
            cameraZ
        );
    }
}
