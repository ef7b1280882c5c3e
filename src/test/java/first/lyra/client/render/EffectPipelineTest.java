/*
 * Checks that EffectPipeline.bloom returns its source unchanged when bloom is off, and otherwise
 * returns a new target of the source's size built through BloomLevels halvings. It also checks
 * that composite blends the bound texture onto the main target. Config values changed here are
 * restored in finally.
 */
package first.lyra.client.render;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.pipeline.TextureTarget;

import first.lyra.client.config.ClientConfig;
import host.Client;

import java.util.List;

import org.junit.jupiter.api.Test;

class EffectPipelineTest {
    /**
     * Binds the texture and reads level 0's width and height; the texture stays bound afterwards.
     */
    static List<Integer> size(int texture) {
        glBindTexture(GL_TEXTURE_2D, texture);
        return List.of(glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_WIDTH), glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_HEIGHT));
    }

    // Off → source; on → source-sized output via BloomLevels halvings; composite blends onto main (Source bound as apply() would).
    @Test
    void bloomFollowsConfigAndCompositeDrawsOntoMain() {
        TextureTarget source = new TextureTarget(64, 32, false, false);
        var main = Client.minecraft.getMainRenderTarget();
        int levels = ClientConfig.BloomLevels.get();
        try {
            ClientConfig.Bloom.set(false);
            assertSame(source, EffectPipeline.bloom(source));
            ClientConfig.Bloom.set(true);
            ClientConfig.BloomLevels.set(3);
            var out = EffectPipeline.bloom(source);
            assertNotSame(source, out);
            assertEquals(List.of(64, 32), size(out.getColorTextureId()));
            // TexelSize of the first shader that has it: 64×32 halved three times is 8×4, giving
            // 1/8 by 1/4.
            assertArrayEquals(new float[] {1 / 8f, 1 / 4f}, (float[]) Client.shaders.shaders.stream().map(s -> s.uniforms.get("TexelSize")).filter(u -> u != null).findFirst().orElseThrow().get());
            source.setClearColor(0.5f, 0, 0, 0.5f);
            source.clear(false);
            main.clear(false);
            glBindTexture(GL_TEXTURE_2D, source.getColorTextureId());
            EffectPipeline.composite(source);
            glBindTexture(GL_TEXTURE_2D, 0);
            glBindFramebuffer(GL_READ_FRAMEBUFFER, main.frameBufferId);
            int[] c = new int[1];
            glReadPixels(160, 90, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, c);
            // Red is read as its full low byte, green and blue only as their top six bits, and
            // alpha as the top byte.
            assertEquals(List.of(255, 31, 31, 0), List.of(c[0] & 0xFF, c[0] >> 10 & 63, c[0] >> 18 & 63, c[0] >>> 24));
        } finally {
            ClientConfig.Bloom.set(true);
            ClientConfig.BloomLevels.set(levels);
            source.destroyBuffers();
        }
    }
}
