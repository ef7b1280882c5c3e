/*
 * Checks LyraAPI.model's vertex output: a JSON cube's faces go into the buffer of the one render
 * type requested, with the expected pose, colour, uv, light and normal. With alpha below 1, the
 * model is composited instead of asking the buffer source. Models from other namespaces load
 * through the client's resource manager, unknown ones throw, and faces without uv take one from
 * the element's extent.
 */
package first.lyra.client.render.model.json;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.*;

import first.lyra.Lyra;
import first.lyra.api.LyraAPI;
import first.lyra.client.render.Color;
import first.lyra.client.render.Probe;
import host.Client;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class JsonModelTest {
    @Test // LyraAPI.model draws the JSON's faces; below alpha 1 they are composited
    void modelDrawsItsFacesAndIsCompositedBelowAlphaOne() {
        var memory = new ByteBufferBuilder(512);
        var asked = new ArrayList<RenderType>();
        var builder = new BufferBuilder[1];
        // Records each requested render type and returns a new builder on the shared memory,
        // keeping the last one for inspection.
        MultiBufferSource source = t -> {
            asked.add(t);
            return builder[0] = new BufferBuilder(memory, t.mode(), t.format());
        };
        var pose = new PoseStack();
        pose.translate(1, 0, 0);
        // Colour 0x80FF0000 shows up as red byte 255 and alpha byte 128 in each vertex.
        var model = LyraAPI.model(Lyra.rl("test/cube")).color(new Color(0x80FF0000));
        var p = new Probe(-0.5, -0.5, 3, (ps, buffers) -> model.alpha(0.5f).render(ps, source));
        try {
            model.render(pose, source);
            assertEquals(List.of(RenderType.entityTranslucent(Lyra.rl("textures/block/test.png"))), asked);
            var mesh = builder[0].buildOrThrow();
            var b = mesh.vertexBuffer();
            assertEquals(8, mesh.drawState().vertexCount());
            // The translate puts vertex 2 at x 2. Vertices 2 and 6 have normal z +127 and -127, so
            // the eight vertices are two faces facing opposite ways along z.
            assertArrayEquals(new float[]{2, 0, 1, 0.5f, 1, 255, 128, 0xF000F0, 127}, vertex(b, 2));
            assertArrayEquals(new float[]{1, 0, 0, 1, 1, 255, 128, 0xF000F0, -127}, vertex(b, 6));
            mesh.close();
            Probe.frame(0);
            // The composited probe adds no request to the source, and one 112-byte quad carries
            // alpha 0.5.
            assertEquals(1, asked.size());
            assertEquals(112, Probe.composite().capacity());
            assertEquals(0.5f, Probe.composite().getFloat(12));
        } finally {
            p.discard();
            memory.close();
        }
    }

    @Test // another mod's model, from the game's resources: faces without uv take the element's extent
    void modelsComeFromTheResourceManagerAndFacesWithoutUvTakeTheirExtent() {
        var json = """
                {"textures":{"all":"other:block/small"},"elements":[{"from":[0,0,0],"to":[4,4,4],
                "faces":{"down":{},"up":{},"north":{},"south":{},"west":{},"east":{}}}]}""";
        var resources = Client.minecraft.resourceManager;
        // Serves only other:models/small.json; any other path is empty, which makes the missing
        // model throw.
        Client.minecraft.resourceManager = location -> location.toString().equals("other:models/small.json")
                ? Optional.of(() -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))) : Optional.empty();
        var memory = new ByteBufferBuilder(2048);
        try {
            var builder = new BufferBuilder[1];
            LyraAPI.model(ResourceLocation.fromNamespaceAndPath("other", "small"))
                    .render(new PoseStack(), t -> builder[0] = new BufferBuilder(memory, t.mode(), t.format()));
            assertThrows(IllegalArgumentException.class, () -> LyraAPI.model(ResourceLocation.fromNamespaceAndPath("other", "missing")));
            var mesh = builder[0].buildOrThrow();
            assertEquals(24, mesh.drawState().vertexCount());
            // Each row holds the first and third vertex's u and v; a 4-unit element gives spans of
            // .25, for example 0 to .25 on both axes for the second face.
            float[][] uvs = {{0, .75f, .25f, 1}, {0, 0, .25f, .25f}, {.75f, .75f, 1, 1}, {0, .75f, .25f, 1}, {0, .75f, .25f, 1}, {.75f, .75f, 1, 1}};
            for (int face = 0; face < 6; face++) {
                float[] first = vertex(mesh.vertexBuffer(), face * 4), third = vertex(mesh.vertexBuffer(), face * 4 + 2);
                assertArrayEquals(uvs[face], new float[]{first[3], first[4], third[3], third[4]});
            }
            mesh.close();
        } finally {
            Client.minecraft.resourceManager = resources;
            memory.close();
        }
    }

    /**
     * Reads one 36-byte vertex: position, uv, red and alpha bytes, light, and the normal's z byte
     * at offset 34.
     */
    private static float[] vertex(ByteBuffer b, int v) {
        int o = v * 36;
        return new float[]{b.getFloat(o), b.getFloat(o + 4), b.getFloat(o + 8), b.getFloat(o + 16), b.getFloat(o + 20),
                b.get(o + 12) & 0xFF, b.get(o + 15) & 0xFF, b.getInt(o + 28), b.get(o + 34)};
    }
}
