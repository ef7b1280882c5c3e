/*
 * Draws every attachment entity of a client level at its interpolated position, relative to a
 * camera. render takes that position from the camera, and renderShadows is handed it. Both go
 * through renderAll, which does three things for each entity: installs a RenderContext in
 * AfterimageManager, translates the pose, and calls the entity's render.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.common.attachmentEntity.AttachmentEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;

public final class AttachmentEntityRenderDispatcher {

    private AttachmentEntityRenderDispatcher() {
    }

    public static void render(ClientLevel level, Camera camera, PoseStack poseStack,
                              MultiBufferSource buffers, float partialTick) {
        var position = camera.getPosition();
        renderAll(level, poseStack, buffers, partialTick, position.x, position.y, position.z);
    }

    /**
     * The Iris shadow pass passes its own camera position; AfterimageManager draws plainly there.
     */
    public static void renderShadows(ClientLevel level, PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                     float partialTick, double camX, double camY, double camZ) {
        renderAll(level, poseStack, buffers, partialTick, camX, camY, camZ);
    }

    private static void renderAll(ClientLevel level, PoseStack poseStack, MultiBufferSource buffers,
                                  float partialTick, double camX, double camY, double camZ) {
        for (var entity : AttachmentEntity.getAll(level)) {
            // Interpolated once, so the translation and the context's visual node agree.
            var node = entity.getRenderNode(partialTick);
            var context = new RenderContext<>(entity, node, entity.afterimage);
            // The previous context is put back, so a render nested in another keeps the outer one.
            var previous = AfterimageManager.setContext(context);
            poseStack.pushPose();
            try {
                // Moves the origin to the entity relative to the camera: a node at x 100.5 seen
                // from x 98 draws at 2.5.
                poseStack.translate(node.pos().x - camX, node.pos().y - camY, node.pos().z - camZ);
                entity.render(context, poseStack, buffers, partialTick);
            } finally {
                poseStack.popPose();
                AfterimageManager.setContext(previous);
            }
        }
    }
}
