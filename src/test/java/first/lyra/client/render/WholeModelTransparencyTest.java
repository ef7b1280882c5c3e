/*
 * Checks how WholeModelTransparency handles models drawn with alpha strictly between 0 and 1: each
 * model's screen rect is packed into an atlas and composited as one quad, farthest first. Alpha 0
 * draws nothing, and alpha 1 goes straight to the buffers. The private writeIndices is called by
 * reflection to check the per-quad index order.
 */
package first.lyra.client.render;

import static first.lyra.client.render.Probe.composite;
import static first.lyra.client.render.Probe.rect;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.*;

import first.lyra.Lyra;
import first.lyra.api.LyraAPI;

import org.junit.jupiter.api.Test;
import org.lwjgl.system.MemoryUtil;

class WholeModelTransparencyTest {
    @Test // alpha in (0,1) composited farthest first, 0 draws nothing, 1 draws directly
    void partlyTransparentModelsCompositeFarthestFirst() {
        var m = LyraAPI.model(Lyra.rl("test/cube")).alpha(0.5f);
        int[] asked = {0};
        var near = new Probe(-0.5, -0.5, 3, (ps, b) -> m.render(ps, t -> {
            asked[0]++;
            return b.getBuffer(t);
        }));
        var far = new Probe(-0.5, -0.5, 7, near.draw);
        try {
            Probe.frame(0);
            assertEquals(224, composite().capacity());
            assertEquals(0.5f, composite().getFloat(12));
            // The far cube's rect, 24 px wide, comes first at atlas x 0; the near one's is 48 px
            // wide and starts at atlas x 24.
            assertArrayEquals(new int[]{148, 78, 172, 102, 0, 0}, rect(0));
            assertArrayEquals(new int[]{136, 66, 184, 114, 24, 0}, rect(1));
            m.alpha(0);
            Probe.frame(0);
            // Alpha 0 neither composites nor asks for a buffer; alpha 1 asks once per probe and
            // composites nothing.
            assertEquals(0, composite().capacity() + asked[0]);
            m.alpha(1);
            Probe.frame(0);
            assertEquals(0, composite().capacity());
            assertEquals(2, asked[0]);
        } finally {
            near.discard();
            far.discard();
        }
    }

    @Test // rects across the near plane / behind the camera, atlas growth, shelf packing
    void viewportRectsPackInShelvesOnAGrowingAtlas() {
        var m = LyraAPI.model(Lyra.rl("test/cube")).alpha(0.5f);
        int[] n = {14};
        // A cube around the eye crosses the near plane, so its rect is the full 320×180 viewport;
        // 14 quads shows the probe behind the camera adds none.
        var p = new Probe(-0.5, -0.5, -0.5, (ps, b) -> {
            for (int i = 0; i < n[0]; i++) m.render(ps, b);
        });
        var behind = new Probe(-0.5, -0.5, -3, m::render);
        try {
            WholeModelTransparency.close();
            Probe.frame(0);
            assertEquals(14 * 112, composite().capacity());
            // Three full-width rects sit on a shelf at x 0, 320 and 640, and the fourth starts a
            // new shelf at y 180. With 15, the grown atlas fits six per shelf, putting rect 5 at
            // 1600.
            assertArrayEquals(new int[]{0, 0, 320, 180, 640, 0}, rect(2));
            assertArrayEquals(new int[]{0, 0, 320, 180, 0, 180}, rect(3));
            n[0] = 15;
            Probe.frame(0);
            assertArrayEquals(new int[]{0, 0, 320, 180, 1600, 0}, rect(5));
            assertArrayEquals(new int[]{0, 0, 320, 180, 0, 180}, rect(6));
        } finally {
            p.discard();
            behind.discard();
            WholeModelTransparency.close();
        }
    }

    @Test // quad sort order: farthest first by distance or -z, else the sorting's order
    void quadsAreIndexedFarthestFirst() throws Exception {
        var sort = WholeModelTransparency.class.getDeclaredMethod("writeIndices", MeshData.class, boolean.class,
                VertexSorting.class, long.class, int.class);
        sort.setAccessible(true);
        var memory = new ByteBufferBuilder(1024);
        var builder = new BufferBuilder(memory, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        for (float[] c : new float[][]{{0, 4}, {0, -5}, {6, 2}})
            for (int i = 0; i < 4; i++) builder.addVertex(c[0] + (i % 3 == 0 ? -1 : 1), i / 2, c[1]);
        var mesh = builder.buildOrThrow();
        long at = MemoryUtil.nmemAlloc(72);
        try {
            // Quad centres are (0, .5, 4), (0, .5, -5) and (6, .5, 2). By distance the order is
            // third, second, first; by z the smallest z comes first; a custom sorting's order is
            // used as given.
            for (var s : new Object[][]{{VertexSorting.DISTANCE_TO_ORIGIN, 2, 1, 0}, {VertexSorting.ORTHOGRAPHIC_Z, 1, 2, 0},
                    {(VertexSorting) centers -> new int[]{0, 2, 1}, 0, 2, 1}}) {
                sort.invoke(null, mesh, true, s[0], at, 100);
                // Six indices per quad, base 100 plus 4 per quad, for the triangles 0-1-2 and
                // 2-3-0.
                for (int i = 0; i < 18; i++)
                    assertEquals(100 + 4 * (int) s[i / 6 + 1] + new int[]{0, 1, 2, 2, 3, 0}[i % 6], MemoryUtil.memGetInt(at + 4L * i));
            }
        } finally {
            MemoryUtil.nmemFree(at);
            mesh.close();
            memory.close();
        }
    }
}
