// Stand-in for Iris's ShadowRenderer: the entity step of the shadow pass (a mixin target).
package net.irisshaders.iris.shadows;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

public class ShadowRenderer {
    // Iris draws the level's entities into the shadow map here and returns how many; the
    // stand-in draws none.
    public int renderEntities(LevelRenderer levelRenderer, EntityRenderDispatcher dispatcher, MultiBufferSource.BufferSource bufferSource, PoseStack modelView, float tickDelta, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return 0;
    }
}
