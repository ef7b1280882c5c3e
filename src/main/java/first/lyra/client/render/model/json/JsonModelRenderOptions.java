package first.lyra.client.render.model.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.client.render.AfterimageManager;
import first.lyra.client.render.Color;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Draws a block-model JSON: its elements' cuboids (from/to in 0..16 units, one unit a sixteenth of
 * a block, drawn from the pose origin) and their faces with uv in 0..16 texture units. Element
 * rotations, uv rotations and per-face textures are not read: every face uses one texture.
 */
public class JsonModelRenderOptions {
    private static final Map<ResourceLocation, Model> MODELS = new ConcurrentHashMap<>();

    private final Model model;
    // Null: the first texture the model's "textures" names.
    public @Nullable ResourceLocation texture;
    public Color color = Color.WHITE;
    public float alpha = 1.0f;
    public int light = 0xF000F0;

    public JsonModelRenderOptions(ResourceLocation id) {
        // Loaded here, so a missing model fails where it is asked for rather than mid-frame.
        this.model = MODELS.computeIfAbsent(id, JsonModelRenderOptions::load);
    }

    public JsonModelRenderOptions texture(ResourceLocation texture) {
        this.texture = texture;
        return this;
    }

    public JsonModelRenderOptions color(Color color) {
        this.color = color;
        return this;
    }

    /**
     * Whole-model alpha: below 1 the model is composited as one, so its inner faces don't show.
     */
    public JsonModelRenderOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public JsonModelRenderOptions light(int packedLight) {
        this.light = packedLight;
        return this;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers) {
        var type = RenderType.entityTranslucent(Objects.requireNonNull(
                texture != null ? texture : model.texture, "model has no texture; set one"));
        int argb = color.argbInt();
        // Through renderModel, so afterimages and whole-model transparency apply.
        AfterimageManager.renderModel(poseStack, buffers, alpha, light, source -> {
            var consumer = source.getBuffer(type);
            var pose = poseStack.last();
            for (var quad : model.quads) {
                for (int i = 0; i < 4; i++) {
                    int corner = quad.side.corners[i];
                    consumer.addVertex(pose,
                                    ((corner & 1) == 0 ? quad.from[0] : quad.to[0]) / 16f,
                                    ((corner & 2) == 0 ? quad.from[1] : quad.to[1]) / 16f,
                                    ((corner & 4) == 0 ? quad.from[2] : quad.to[2]) / 16f)
                            .setColor(argb)
                            .setUv((i < 2 ? quad.uv[0] : quad.uv[2]) / 16f, (i == 0 || i == 3 ? quad.uv[1] : quad.uv[3]) / 16f)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, quad.side.nx, quad.side.ny, quad.side.nz);
                }
            }
        });
    }

    private static Model load(ResourceLocation id) {
        // Through the game's resources, so other mods' models and resource packs are found.
        var path = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "models/" + id.getPath() + ".json");
        var resource = Minecraft.getInstance().getResourceManager().getResource(path)
                .orElseThrow(() -> new IllegalArgumentException("No model at " + path));
        try (var in = resource.open()) {
            var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            var quads = new ArrayList<Quad>();
            for (var element : json.has("elements") ? json.getAsJsonArray("elements") : new JsonArray()) {
                var cuboid = element.getAsJsonObject();
                var from = floats(cuboid.getAsJsonArray("from"));
                var to = floats(cuboid.getAsJsonArray("to"));
                for (var face : cuboid.getAsJsonObject("faces").entrySet()) {
                    var settings = face.getValue().getAsJsonObject();
                    var side = Side.valueOf(face.getKey().toUpperCase(Locale.ROOT));
                    var uv = settings.has("uv") ? floats(settings.getAsJsonArray("uv")) : side.uv(from, to);
                    quads.add(new Quad(side, from, to, uv));
                }
            }
            return new Model(List.copyOf(quads), texture(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * "ns:block/x" (namespace minecraft when left out) is the texture textures/block/x.png;
     * "#name" entries only point at other entries, so they are skipped.
     */
    private static @Nullable ResourceLocation texture(JsonObject json) {
        if (!json.has("textures")) return null;
        for (var entry : json.getAsJsonObject("textures").entrySet()) {
            var name = entry.getValue().getAsString();
            if (name.startsWith("#")) continue;
            int colon = name.indexOf(':');
            return ResourceLocation.fromNamespaceAndPath(colon < 0 ? "minecraft" : name.substring(0, colon),
                    "textures/" + name.substring(colon + 1) + ".png");
        }
        return null;
    }

    private static float[] floats(JsonArray array) {
        var values = new float[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }

    /**
     * Corners run top-left, bottom-left, bottom-right, top-right as seen from outside
     * (counter-clockwise). Each corner's bits pick the "to" coordinate for x (1), y (2), z (4).
     */
    private enum Side {
        DOWN(0, -1, 0, 4, 0, 1, 5),
        UP(0, 1, 0, 2, 6, 7, 3),
        NORTH(0, 0, -1, 3, 1, 0, 2),
        SOUTH(0, 0, 1, 6, 4, 5, 7),
        WEST(-1, 0, 0, 2, 0, 4, 6),
        EAST(1, 0, 0, 7, 5, 1, 3);

        final float nx;
        final float ny;
        final float nz;
        final int[] corners;

        Side(float nx, float ny, float nz, int... corners) {
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
            this.corners = corners;
        }

        /**
         * Without "uv" a face takes the element's own extent on this side, as the game's block
         * models do.
         */
        float[] uv(float[] from, float[] to) {
            return switch (this) {
                case DOWN -> new float[]{from[0], 16 - to[2], to[0], 16 - from[2]};
                case UP -> new float[]{from[0], from[2], to[0], to[2]};
                case NORTH -> new float[]{16 - to[0], 16 - to[1], 16 - from[0], 16 - from[1]};
                case SOUTH -> new float[]{from[0], 16 - to[1], to[0], 16 - from[1]};
                case WEST -> new float[]{from[2], 16 - to[1], to[2], 16 - from[1]};
                case EAST -> new float[]{16 - to[2], 16 - to[1], 16 - from[2], 16 - from[1]};
            };
        }
    }

    private record Quad(Side side, float[] from, float[] to, float[] uv) {
    }

    private record Model(List<Quad> quads, @Nullable ResourceLocation texture) {
    }
}
