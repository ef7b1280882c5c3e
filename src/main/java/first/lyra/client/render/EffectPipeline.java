/*
 * Runs fullscreen shader passes over render targets. composite blends a premultiplied target onto
 * another, and bloom extracts bright parts at half size, halves them again per configured level,
 * adds the levels back up from smallest to largest and combines the result with the source. The
 * bloom targets persist between calls, are resized on demand and freed by close. Each shader a
 * pass uses must be set before that pass runs.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import first.lyra.client.config.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/// Persistent HDR/auxiliary effect targets and their GPU shaders.
public final class EffectPipeline {

    private static final List<HdrTarget> levels = new ArrayList<>();
    private static HdrTarget highlight;
    private static HdrTarget output;
    private static ShaderInstance extractShader;
    private static ShaderInstance downsampleShader;
    private static ShaderInstance upsampleShader;
    private static ShaderInstance compositeShader;
    private static ShaderInstance textureShader;
    private static ShaderInstance resolveShader;

    public static void setTextureShader(ShaderInstance shader) {
        textureShader = shader;
    }

    public static void setResolveShader(ShaderInstance shader) {
        resolveShader = shader;
    }

    public static ShaderInstance textureShader() {
        return textureShader;
    }

    /**
     * Blends onto the main target and leaves it bound for later drawing.
     */
    public static void composite(RenderTarget source) {
        var main = Minecraft.getInstance().getMainRenderTarget();
        composite(source, main, false);
        main.bindWrite(true);
    }

    public static void composite(RenderTarget source, RenderTarget target, boolean accumulateAlpha) {
        var state = new RenderState();
        target.bindWrite(true);
        RenderSystem.disableScissor();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
        // premultiplied color; alpha either accumulated the same way or kept
        RenderSystem.blendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA,
                accumulateAlpha ? GL11.GL_ONE : GL11.GL_ZERO, accumulateAlpha ? GL11.GL_ONE_MINUS_SRC_ALPHA : GL11.GL_ONE);
        // Without accumulation the alpha channel is also masked off, so the target's alpha is left
        // as it was.
        RenderSystem.colorMask(true, true, true, accumulateAlpha);
        resolveShader.setSampler("Source", source.getColorTextureId());
        resolveShader.apply();
        drawFullscreenQuad();
        resolveShader.clear();
        state.restore();
    }

    public static void setExtractShader(ShaderInstance shader) {
        extractShader = shader;
    }

    public static void setDownsampleShader(ShaderInstance shader) {
        downsampleShader = shader;
    }

    public static void setUpsampleShader(ShaderInstance shader) {
        upsampleShader = shader;
    }

    public static void setCompositeShader(ShaderInstance shader) {
        compositeShader = shader;
    }

    /**
     * Covers clip space from -1 to 1 with a position-only quad, so the shaders must derive texture
     * coordinates themselves.
     */
    public static void drawFullscreenQuad() {
        var builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        builder.addVertex(-1, -1, 0);
        builder.addVertex(1, -1, 0);
        builder.addVertex(1, 1, 0);
        builder.addVertex(-1, 1, 0);
        BufferUploader.draw(builder.buildOrThrow());
    }

    public static RenderTarget bloom(RenderTarget source) {
        // With bloom off, or a shader pack active without bloom-with-shaders enabled, the source
        // is returned untouched and no pass runs.
        if (!ClientConfig.Bloom.get() ||
                IrisCompat.isUsingShaderPack() && !ClientConfig.BloomWithShaders.get()) {
            return source;
        }

        var state = new RenderState();
        RenderSystem.disableScissor();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();

        var level = ClientConfig.BloomLevels.get();
        // Drops and frees levels beyond the configured count, so lowering the setting releases
        // their buffers.
        while (levels.size() > level) {
            levels.removeLast().destroyBuffers();
        }

        highlight = HdrTarget.resize(
                highlight, Math.max(1, source.width / 2), Math.max(1, source.height / 2), false
        );

        highlight.bindWrite(true);
        extractShader.setSampler("Source", source.getColorTextureId());
        extractShader.safeGetUniform("Threshold")
                .set(ClientConfig.BloomThreshold.get().floatValue());
        extractShader.apply();
        drawFullscreenQuad();
        extractShader.clear();

        var previous = highlight;
        // Each level halves the previous one, never below 1 pixel: a 1920x1080 source gives a
        // 960x540 highlight, then 480x270, 240x135 and 120x67 for three levels. Targets are reused
        // by index and new ones appended.
        for (var i = 0; i < level; i++) {
            var target = HdrTarget.resize(
                    i < levels.size() ? levels.get(i) : null,
                    Math.max(1, previous.width / 2),
                    Math.max(1, previous.height / 2),
                    false
            );
            if (i == levels.size()) levels.add(target);
            else levels.set(i, target);

            target.bindWrite(true);
            downsampleShader.setSampler("Source", previous.getColorTextureId());
            // TexelSize is one pixel of the source level in texture units, e.g. 1/960 by 1/540 for
            // the first pass.
            downsampleShader.safeGetUniform("TexelSize").set(
                    1f / previous.width, 1f / previous.height
            );
            downsampleShader.apply();
            drawFullscreenQuad();
            downsampleShader.clear();
            previous = target;
        }

        RenderSystem.enableBlend();
        // additive
        RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
        RenderSystem.blendFunc(GL11.GL_ONE, GL11.GL_ONE);
        // Adds each smaller level into the next larger one, smallest first, so level 0 ends up
        // holding the sum of all levels.
        for (var i = levels.size() - 2; i >= 0; i--) {
            levels.get(i).bindWrite(true);
            upsampleShader.setSampler("Source", levels.get(i + 1).getColorTextureId());
            upsampleShader.apply();
            drawFullscreenQuad();
            upsampleShader.clear();
        }
        RenderSystem.disableBlend();

        // Output matches the source size and is owned here, so the returned target is overwritten
        // by the next bloom call.
        output = HdrTarget.resize(output, source.width, source.height, false);
        output.bindWrite(true);
        compositeShader.setSampler("Source", source.getColorTextureId());
        compositeShader.setSampler("Bloom", levels.getFirst().getColorTextureId());
        compositeShader.safeGetUniform("Strength")
                .set(ClientConfig.BloomStrength.get().floatValue());
        compositeShader.safeGetUniform("Threshold")
                .set(ClientConfig.BloomThreshold.get().floatValue());
        compositeShader.apply();
        drawFullscreenQuad();
        compositeShader.clear();

        state.restore();
        return output;
    }

    /**
     * Frees all bloom targets and clears the fields so a later bloom starts from null.
     */
    public static void close() {
        levels.forEach(HdrTarget::destroyBuffers);
        levels.clear();
        if (highlight != null) {
            highlight.destroyBuffers();
            highlight = null;
        }
        if (output != null) {
            output.destroyBuffers();
            output = null;
        }
    }
}
