/*
 * Counts triangles per frame with a GL primitives-generated query. This checks that trail vertices
 * collected through TrailRenderBatch are drawn in the next frame only. They use the entity
 * translucent shader normally and TrailRenderBatch's own shader under Fabulous transparency.
 * frameTriangles is shared with the particle tests.
 */
package first.lyra.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.systems.RenderSystem;

import host.Client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL33;

public class TrailRenderBatchTest {
    public static int frameTriangles() {
        int query = GL33.glGenQueries();
        GL33.glBeginQuery(GL33.GL_PRIMITIVES_GENERATED, query);
        Client.frame(0.5f);
        GL33.glEndQuery(GL33.GL_PRIMITIVES_GENERATED);
        int count = GL33.glGetQueryObjecti(query, GL33.GL_QUERY_RESULT);
        GL33.glDeleteQueries(query);
        return count;
    }

    private static int twoQuadsDrawn() {
        // Eight vertices at z 2 form the same unit square twice: two quads, so four more triangles
        // in the next frame.
        var trail = TrailRenderBatch.collect(Client.minecraft.renderBuffers().bufferSource()).getBuffer(LyraRenderTypes.getTrail());
        for (int i = 0; i < 8; i++)
            trail.addVertex(i & 1, i >> 1 & 1, 2).setColor(-1).setUv(0, 0).setOverlay(0).setLight(0xF000F0).setNormal(0, 0, 1);
        return frameTriangles();
    }

    // Collected trail vertices are drawn once, in the next frame; Fabulous draws them with its own shader.
    @Test
    void collectedTrailsAreDrawnOnceAFrame() {
        Client.frame(0);
        int base = frameTriangles();
        assertEquals(base + 4, twoQuadsDrawn());
        assertSame(GameRenderer.getRendertypeEntityTranslucentShader(), RenderSystem.getShader());
        // A further frame with nothing collected draws only the base, so collected vertices are
        // not kept.
        assertEquals(base, frameTriangles());
        var renderer = Client.minecraft.levelRenderer;
        // A fresh LevelRenderer with shaderTransparency set builds the Fabulous targets in
        // initTransparency. finally destroys its particles and clouds targets and restores the old
        // renderer and flag.
        Client.minecraft.levelRenderer = new LevelRenderer();
        Minecraft.shaderTransparency = true;
        try {
            Client.minecraft.levelRenderer.initTransparency();
            assertEquals(base + 4, twoQuadsDrawn());
            assertSame(TrailRenderBatch.fabulousShader(), RenderSystem.getShader());
            // The Fabulous shader samples the particles target's depth texture as SceneDepth.
            assertEquals(Client.minecraft.levelRenderer.getParticlesTarget().getDepthTextureId(),
                    TrailRenderBatch.fabulousShader().samplers.get("SceneDepth"));
            assertEquals(base, frameTriangles());
        } finally {
            Minecraft.shaderTransparency = false;
            Client.minecraft.levelRenderer.getParticlesTarget().destroyBuffers();
            Client.minecraft.levelRenderer.getCloudsTarget().destroyBuffers();
            Client.minecraft.levelRenderer = renderer;
        }
    }
}
