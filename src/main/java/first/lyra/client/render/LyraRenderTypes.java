package first.lyra.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import first.lyra.Lyra;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class LyraRenderTypes {
    // Plain white, so the entity shader's texture sample leaves the vertex colour as it is.
    private static final ResourceLocation WHITE = Lyra.rl("textures/misc/white.png");

    private static final RenderType TRAIL =
            trail("trail", GameRenderer::getRendertypeEntityTranslucentShader, true);

    /**
     * TrailRenderBatch turns depth testing off before drawing this one (its shader tests scene
     * depth itself), so its setup leaves the depth test alone.
     */
    public static final RenderType FABULOUS_TRAIL = trail("trail_fabulous", TrailRenderBatch::fabulousShader, false);

    private LyraRenderTypes() {
    }

    public static RenderType getTrail() {
        return TRAIL;
    }

    /**
     * Translucent quads: blended, both sides drawn, depth read but not written so overlapping
     * trails all show. Sorted on upload so they blend back to front.
     */
    private static RenderType trail(String name, Supplier<ShaderInstance> shader, boolean depthTest) {
        return RenderType.create(Lyra.MODID + ":" + name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                1 << 18, false, true,
                () -> {
                    RenderSystem.setShader(shader);
                    RenderSystem.setShaderTexture(0, WHITE);
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableCull();
                    RenderSystem.depthMask(false);
                    if (depthTest) {
                        RenderSystem.enableDepthTest();
                        RenderSystem.depthFunc(GL11.GL_LEQUAL);
                    }
                    // The entity shader samples overlay (unit 1) and lightmap (unit 2) too.
                    var renderer = Minecraft.getInstance().gameRenderer;
                    renderer.overlayTexture().setupOverlayColor();
                    renderer.lightTexture().turnOnLightLayer();
                },
                () -> {
                    var renderer = Minecraft.getInstance().gameRenderer;
                    renderer.overlayTexture().teardownOverlayColor();
                    renderer.lightTexture().turnOffLightLayer();
                    RenderSystem.depthMask(true);
                    RenderSystem.enableCull();
                    RenderSystem.disableBlend();
                });
    }
}
