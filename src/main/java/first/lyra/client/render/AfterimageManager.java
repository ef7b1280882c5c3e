/*
 * Copies a live model's geometry as it draws and redraws the copies as fading ghosts. Each frame,
 * render stores the camera position, game time and inverted view pose, decides whether this frame
 * may record, and draws and expires stored images. renderModel, called while a model draws, tees
 * its vertices into private buffers, moves them into coordinates relative to the model's node and
 * keeps them as an Image. All state is static and shared, and render must run before renderModel
 * in a frame for recording to start.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryUtil;

/// Snapshots short-lived model afterimages while the live model is still rendering.
public final class AfterimageManager {

    private static final List<Image> IMAGES = new ArrayList<>();
    /**
     * Native vertex memory per render type, reused by every capture and freed only by close.
     */
    private static final Map<RenderType, ByteBufferBuilder> MEMORY = new IdentityHashMap<>();
    private static final Matrix4f INVERSE_POSE = new Matrix4f();
    private static final Matrix3f INVERSE_NORMAL = new Matrix3f();

    private static RenderContext<?> context;
    private static Vec3 cameraPosition;
    /**
     * Game time plus partial tick of the latest render call, used both as the birth stamp of new
     * images and to detect a new frame.
     */
    private static double time;
    private static boolean recording;
    /**
     * True while a capture's draw callback runs; a renderModel call made inside it takes the plain
     * path, so captures never nest.
     */
    private static boolean capturing;

    private AfterimageManager() {
    }

    static RenderContext<?> setContext(RenderContext<?> value) {
        var previous = context;
        context = value;
        return previous;
    }

    /// Renders the current model while recording it once per client frame.
    public static void renderModel(PoseStack poseStack, MultiBufferSource original,
                                      float alpha, int packedLight,
                                      Consumer<MultiBufferSource> draw) {
        var current = context;
        var settings = current == null ? null : current.afterimage;
        // Falls back to a plain draw when there is no context, nothing visible would be recorded,
        // recording is off for this frame, a capture is running or a shadow pass is active.
        if (settings == null || settings.lifetime <= 0 || settings.alpha <= 0 ||
                settings.color.getAlphaFloat() <= 0 || !recording || capturing || IrisCompat.isShadowPass()) {
            WholeModelTransparency.render(poseStack, original, alpha, packedLight, draw);
            return;
        }

        var color = settings.color.argbInt();
        // Effective opacity multiplies the settings alpha by the color's own alpha, e.g. 0.35
        // times 0.5 gives 0.175.
        var opacity = settings.alpha * settings.color.getAlphaFloat();
        var lifetime = settings.lifetime;
        var position = current.visualNode.pos();
        WholeModelTransparency.render(poseStack, original, alpha, packedLight, source -> {
            var capture = new Capture(source);
            capturing = true;
            draw.accept(capture);
            capturing = false;

            var meshes = new ArrayList<Mesh>(capture.builders.size());
            // Captured vertices are in view space; the inverse pose applies first, then the
            // camera-minus-node shift. With no rotation, camera at x 10 and node at x 12, a vertex
            // at world x 12 arrives at x 2 and ends at x 0.
            var toWorld = new Matrix4f()
                    .translation(
                            (float) (cameraPosition.x - position.x),
                            (float) (cameraPosition.y - position.y),
                            (float) (cameraPosition.z - position.z)
                    )
                    .mul(INVERSE_POSE);
            for (var entry : capture.builders.entrySet()) {
                var mesh = entry.getValue().build();
                // A type that was requested but got no vertices yields no mesh and is skipped.
                if (mesh == null) continue;
                transform(mesh, toWorld, INVERSE_NORMAL);
                // Bytes are copied to the heap before close because the native memory belongs to
                // the shared per-type builder and is reused by the next capture.
                var bytes = new byte[mesh.vertexBuffer().remaining()];
                mesh.vertexBuffer().get(bytes);
                meshes.add(new Mesh(entry.getKey(), mesh.drawState(), bytes));
                mesh.close();
            }
            if (!meshes.isEmpty()) {
                IMAGES.add(new Image(position, meshes, color, opacity, lifetime, time, packedLight));
            }
        });
    }

    public static void render(ClientLevel level,
                              Camera camera,
                              PoseStack poseStack, float partialTick) {
        if (IrisCompat.isShadowPass()) return;

        var currentTime = level.getGameTime() + (double) partialTick;
        // Recording is on for the first call after start or close, and otherwise only when the
        // time differs from the previous call, so a standing game time records nothing new.
        recording = cameraPosition == null || currentTime != time;
        cameraPosition = camera.getPosition();
        time = currentTime;
        INVERSE_POSE.set(poseStack.last().pose()).invert();
        INVERSE_NORMAL.set(poseStack.last().normal()).invert();

        var images = IMAGES.iterator();
        while (images.hasNext()) {
            var image = images.next();
            var age = time - image.born;
            // With lifetime 10, an image born at time 100 is last drawn just before 110 and
            // removed at 110.
            if (age >= image.lifetime) {
                images.remove();
                continue;
            }

            // Alpha falls linearly to zero and scale shrinks from 0.97 to 0.95; halfway through, a
            // 0.35 image draws at 0.175 with scale 0.96.
            var progress = (float) (age / image.lifetime);
            var alpha = image.alpha * (1 - progress);
            var scale = 0.97f - 0.02f * progress;
            poseStack.pushPose();
            poseStack.translate(
                    image.position.x - cameraPosition.x,
                    image.position.y - cameraPosition.y,
                    image.position.z - cameraPosition.z
            );
            poseStack.scale(scale, scale, scale);
            WholeModelTransparency.renderAfterimage(
                    poseStack, image.meshes, alpha, image.color, image.packedLight
            );
            poseStack.popPose();
        }
    }

    /**
     * Rewrites each vertex in place in the native buffer: the position, read as three floats at
     * its offset, goes through pose, and the normal, when the format has one, through the normal
     * matrix.
     */
    static void transform(MeshData mesh, Matrix4f pose, Matrix3f normal) {
        var state = mesh.drawState();
        var format = state.format();
        var address = MemoryUtil.memAddress(mesh.vertexBuffer());
        var positionOffset = format.getOffset(VertexFormatElement.POSITION);
        var normalOffset = format.getOffset(VertexFormatElement.NORMAL);
        var transformed = new Vector3f();

        for (var i = 0; i < state.vertexCount(); i++) {
            var position = address + positionOffset;
            pose.transformPosition(
                    MemoryUtil.memGetFloat(position),
                    MemoryUtil.memGetFloat(position + 4),
                    MemoryUtil.memGetFloat(position + 8),
                    transformed
            );
            MemoryUtil.memPutFloat(position, transformed.x);
            MemoryUtil.memPutFloat(position + 4, transformed.y);
            MemoryUtil.memPutFloat(position + 8, transformed.z);

            if (normalOffset >= 0) {
                var direction = address + normalOffset;
                // Normals are signed bytes scaled by 127, so byte 127 reads as 1.0; a result of
                // 0.5 is written back as round(63.5), 64, clamped to -127..127.
                normal.transform(
                        MemoryUtil.memGetByte(direction) / 127f,
                        MemoryUtil.memGetByte(direction + 1) / 127f,
                        MemoryUtil.memGetByte(direction + 2) / 127f,
                        transformed
                );
                MemoryUtil.memPutByte(direction, (byte) Math.clamp(Math.round(transformed.x * 127f), -127, 127));
                MemoryUtil.memPutByte(direction + 1, (byte) Math.clamp(Math.round(transformed.y * 127f), -127, 127));
                MemoryUtil.memPutByte(direction + 2, (byte) Math.clamp(Math.round(transformed.z * 127f), -127, 127));
            }
            address += format.getVertexSize();
        }
    }

    /**
     * With cameraPosition cleared, the next render call turns recording on again.
     */
    public static void close() {
        IMAGES.clear();
        MEMORY.values().forEach(ByteBufferBuilder::close);
        MEMORY.clear();
        context = null;
        cameraPosition = null;
        recording = false;
        capturing = false;
    }

    private static class Capture implements MultiBufferSource {

        final MultiBufferSource original;
        final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        Capture(MultiBufferSource original) {
            this.original = original;
        }

        @Override
        public @NotNull VertexConsumer getBuffer(@NotNull RenderType type) {
            // A fresh BufferBuilder per type per capture over that type's shared memory of at
            // least 16384 bytes; the linked map keeps first-request order, which becomes the
            // stored mesh order.
            var builder = builders.computeIfAbsent(type,
                    t -> new BufferBuilder(
                            MEMORY.computeIfAbsent(
                                    t,
                                    ignored -> new ByteBufferBuilder(Math.max(16384, t.bufferSize()))
                            ),
                            t.mode(),
                            t.format()
                    ));
            // Every vertex goes to both the live buffer and the capture builder.
            return VertexMultiConsumer.create(original.getBuffer(type), builder);
        }
    }

    record Mesh(RenderType type, MeshData.DrawState state, byte[] vertices) {
    }

    private record Image(Vec3 position, List<Mesh> meshes, int color, float alpha, int lifetime, double born, int packedLight) {
    }
}
