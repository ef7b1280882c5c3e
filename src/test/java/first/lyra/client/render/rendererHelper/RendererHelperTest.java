/*
 * Checks that LyraAPI's laser, lightning and sphere builders each add an exact triangle count to
 * one frame and write trail-type quads whose every vertex carries the requested colour. Triangle
 * counts go through drawnOnce, which renders into the batch from TrailRenderBatch.collect and
 * reads frameTriangles before and after. The colour test instead hands each builder a
 * MultiBufferSource lambda backed by a single BufferBuilder and reads the vertex bytes back from
 * native memory.
 */
package first.lyra.client.render.rendererHelper;

import static first.lyra.client.render.TrailRenderBatchTest.frameTriangles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import first.lyra.api.LyraAPI;
import first.lyra.client.render.Color;
import first.lyra.client.render.LyraRenderTypes;
import first.lyra.client.render.TrailRenderBatch;

import host.Client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.system.MemoryUtil;

class RendererHelperTest {
    private static final Vec3 FROM = new Vec3(-1, 1.6, 3), TO = new Vec3(1, 1.6, 4);
    private static final Color COLOR = new Color(0x80FF4020);

    /**
     * Renders in frame 0 through the collected batch and asserts the frame's triangle count rose
     * by exactly the given number.
     */
    private static void drawnOnce(int triangles, Consumer<MultiBufferSource> render) {
        Client.frame(0);
        int base = frameTriangles();
        render.accept(TrailRenderBatch.collect(Client.minecraft.renderBuffers().bufferSource()));
        assertEquals(base + triangles, frameTriangles());
        // A second read with nothing rendered in between must be back at base, so the same
        // geometry is not counted twice.
        assertEquals(base, frameTriangles());
    }

    // A laser is two crossed quads.
    @Test
    void laserIsDrawnOnce() {
        // Two quads of two triangles each give 4.
        drawnOnce(4, buffers -> LyraAPI.laser().from(FROM).to(TO).width(0.2f).render(new PoseStack(), buffers));
    }

    // A lightning bolt is one laser per segment.
    @Test
    void lightningIsDrawnOnce() {
        // 5 segments times 4 triangles per laser gives 20.
        drawnOnce(20, buffers -> LyraAPI.lightning().from(FROM).to(TO).segments(5).seed(7).render(new PoseStack(), buffers));
    }

    // A sphere of detail 3 is 3 rings of 6 quads.
    @Test
    void sphereIsDrawnOnce() {
        // 3 rings times 6 quads times 2 triangles gives 36.
        drawnOnce(36, buffers -> LyraAPI.sphere().center(FROM).radius(0.5f).detail(3).render(new PoseStack(), buffers));
    }

    // Rule: all three write trail-type quads, every vertex in the requested colour.
    @Test
    void helpersWriteTrailQuadsInTheirColour() {
        for (Consumer<MultiBufferSource> render : List.<Consumer<MultiBufferSource>>of(
                buffers -> LyraAPI.laser().from(FROM).to(TO).color(COLOR).render(new PoseStack(), buffers),
                buffers -> LyraAPI.lightning().from(FROM).to(TO).color(COLOR).render(new PoseStack(), buffers),
                buffers -> LyraAPI.sphere().center(FROM).color(COLOR).render(new PoseStack(), buffers))) {
            var type = LyraRenderTypes.getTrail();
            try (var storage = new ByteBufferBuilder(1 << 16)) {
                var builder = new BufferBuilder(storage, type.mode(), type.format());
                // The lambda fails the test if a helper asks for any render type other than the
                // trail type, and otherwise always returns the one builder.
                render.accept(requested -> {
                    assertSame(type, requested);
                    return builder;
                });
                // buildOrThrow throws when nothing was written, so a helper that draws nothing
                // fails here too.
                try (var mesh = builder.buildOrThrow()) {
                    int stride = type.format().getVertexSize(), count = mesh.drawState().vertexCount();
                    // A count divisible by 4 means only whole quads were written.
                    assertEquals(0, count % 4);
                    // Starts at the colour element of the first vertex; adding the stride each
                    // step lands on the same element of the next vertex.
                    long at = MemoryUtil.memAddress(mesh.vertexBuffer()) + type.format().getOffset(VertexFormatElement.COLOR);
                    // 0x80FF4020 reads back as 0x802040FF: the top byte stays in place and the low
                    // three bytes come out reversed.
                    for (int i = 0; i < count; i++, at += stride)
                        assertEquals(0x802040FF, MemoryUtil.memGetInt(at));
                }
            }
        }
    }
}
