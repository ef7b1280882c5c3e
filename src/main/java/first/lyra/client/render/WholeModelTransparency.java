/*
 * Draws translucent models as whole units, so that a model's overlapping faces do not show through
 * each other. A top-level render call captures the model's geometry into one mesh per render type,
 * projects the combined bounding box to a screen rectangle, and queues it as a Model. finishFrame
 * uploads each material's queued meshes into one vertex buffer, then shelf-packs the rectangles
 * into an offscreen atlas page. It draws the models there with depth writes and composites each
 * rectangle onto the main target as one quad carrying the model's alpha, tint and ambient light.
 * Matrices and viewport size are snapshotted when the first model of a frame is queued, and
 * finishFrame or close releases everything queued.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.mojang.blaze3d.vertex.VertexSorting;

import first.lyra.client.light.LyraLights;
import first.lyra.mixin.LightTextureAccessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.system.MemoryUtil;

public final class WholeModelTransparency {
    /**
     * Models queued since the last finishFrame. While non-empty, the snapshot in PROJECTION, VIEW,
     * CLIP, width and height belongs to the current frame.
     */
    private static final List<Model> MODELS = new ArrayList<>();
    /**
     * One Material per RenderType instance, compared by identity and kept across frames so its
     * native memory and vertex buffer are reused until close.
     */
    private static final Map<RenderType, Material> MATERIALS = new IdentityHashMap<>();
    /**
     * The one capture source that every top-level translucent render call reuses.
     */
    private static final Capture CAPTURE = new Capture();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f VIEW = new Matrix4f();
    /**
     * Projection times view, used by rectangle to map bounding-box corners to clip space.
     */
    private static final Matrix4f CLIP = new Matrix4f();
    @SuppressWarnings("NotNullFieldNotInitialized")
    private static ByteBufferBuilder vertices;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private static ByteBufferBuilder indices;
    /**
     * Scratch sort buffer reused by sortQuads and grown by doubling. For distance sorting, each
     * entry packs a key in the high word and the quad index in the low word.
     */
    private static long[] quadOrder = new long[0];
    /**
     * Non-null only while a capture callback runs, so a model drawn inside another model's
     * callback joins the outer capture instead of starting its own.
     */
    private static @Nullable Capture active;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private static ShaderInstance shader;
    /**
     * Offscreen color and depth target, reused across frames and resized only by prepareAtlas.
     */
    private static @Nullable Page atlas;
    /**
     * Viewport size from prepareFrame. finishFrame discards the frame if the main target no longer
     * matches it.
     */
    private static int width;
    private static int height;

    private WholeModelTransparency() {
    }

    /**
     * Must be set before prepareLighting or finishFrame runs with queued models, because both use
     * it unchecked.
     */
    public static void setShader(ShaderInstance value) {
        shader = value;
    }

    public static void render(
            PoseStack poseStack,
            MultiBufferSource original,
            float alpha,
            int packedLight,
            Consumer<MultiBufferSource> draw
    ) {
        // A fully transparent model draws nothing and queues nothing.
        if (alpha <= 0.0f) {
            return;
        }
        if (IrisCompat.isShadowPass()) {
            draw.accept(new ShadowBufferSource(original, alpha));
        } else if (active != null) {
            // A nested call writes into the outer capture's builders with its own alpha, so its
            // geometry becomes part of the outer model.
            draw.accept(new ColorBufferSource(active).setAlpha(alpha));
        } else if (alpha >= 1.0f) {
            // Opaque models skip the atlas and draw straight through the caller's source.
            draw.accept(original);
        } else {
            // This runs before the capture so that the first model of a frame fixes the matrices
            // used to compute its rectangle.
            prepareFrame();
            active = CAPTURE;
            draw.accept(CAPTURE);
            active = null;

            List<Batch> batches = new ArrayList<>(CAPTURE.materials.size());
            Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
            Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
            for (Material material : CAPTURE.materials) {
                MeshData mesh = material.builder.build();
                // Clearing the builder makes the next capture start fresh for this material. The
                // built mesh's bytes stay in material.memory until the mesh is closed.
                material.builder = null;
                // A builder that received no vertices builds to null and is skipped.
                if (mesh != null) {
                    batches.add(new Batch(material, mesh));
                    // min and max start at opposite infinities so the first vertex sets them.
                    // Across all meshes they grow into one box for the whole model.
                    bounds(mesh, min, max);
                }
            }
            CAPTURE.materials.clear();
            // A tint of -1 has every bit set, so the composite quad's color is opaque white.
            enqueue(poseStack, batches, min, max, alpha, -1, packedLight);
        }
    }

    /**
     * Queues saved meshes as one translucent model with a tint, rebuilding each mesh from its
     * stored vertex bytes and draw state.
     */
    static void renderAfterimage(
            PoseStack poseStack,
            List<AfterimageManager.Mesh> meshes,
            float alpha,
            int tint,
            int packedLight
    ) {
        if (alpha <= 0.0f) {
            return;
        }
        prepareFrame();
        List<Batch> batches = new ArrayList<>(meshes.size());
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (AfterimageManager.Mesh saved : meshes) {
            Material material = MATERIALS.computeIfAbsent(saved.type(), Material::new);
            // The saved bytes are copied into the material's own memory, so the rebuilt mesh is
            // closed after upload just like a captured one.
            long address = material.memory.reserve(saved.vertices().length);
            MemoryUtil.memByteBuffer(address, saved.vertices().length).put(saved.vertices());
            MeshData mesh = new MeshData(material.memory.build(), saved.state());
            AfterimageManager.transform(mesh, poseStack.last().pose(), poseStack.last().normal());
            batches.add(new Batch(material, mesh));
            bounds(mesh, min, max);
        }
        enqueue(poseStack, batches, min, max, alpha, tint, packedLight);
    }

    /**
     * Only the first queued model of a frame takes the snapshot, so every model of the frame
     * shares one projection and viewport.
     */
    private static void prepareFrame() {
        if (MODELS.isEmpty()) {
            PROJECTION.set(RenderSystem.getProjectionMatrix());
            VIEW.set(RenderSystem.getModelViewMatrix());
            CLIP.set(PROJECTION).mul(VIEW);
            width = GlStateManager.Viewport.width();
            height = GlStateManager.Viewport.height();
        }
    }

    private static void enqueue(
            PoseStack poseStack,
            List<Batch> batches,
            Vector3f min,
            Vector3f max,
            float alpha,
            int tint,
            int packedLight
    ) {
        if (batches.isEmpty()) {
            return;
        }
        Rect rect = rectangle(min, max);
        // A box wholly behind the camera or off screen gives an empty rectangle. Its meshes are
        // closed at once, since nothing later would draw or close them.
        if (rect.width <= 0 || rect.height <= 0) {
            batches.forEach(batch -> batch.mesh.close());
            return;
        }
        // Batches are also listed on their material, so finishFrame can upload all of a material's
        // geometry into one buffer.
        for (Batch batch : batches) {
            batch.material.batches.add(batch);
        }
        Matrix4f pose = poseStack.last().pose();
        // This is the squared length of the pose's translation. Only its ordering is used, to
        // composite far models before near ones.
        double distance = (double) pose.m30() * pose.m30()
                + (double) pose.m31() * pose.m31()
                + (double) pose.m32() * pose.m32();
        MODELS.add(new Model(batches, rect, alpha, tint, packedLight, distance));
    }

    public static void prepareLighting() {
        // Light uniforms go to the composite shader only in frames that have queued models.
        if (!MODELS.isEmpty()) {
            shader.safeGetUniform("LyraEnabled").set(LyraLights.hasLights() ? 1 : 0);
            if (LyraLights.hasLights()) {
                LyraLights.bindLights(shader);
            }
        }
    }

    public static void finishFrame() {
        if (MODELS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        RenderTarget main = minecraft.getMainRenderTarget();
        // After a resize, the snapshotted rectangles and projection no longer match the main
        // target, so the frame's meshes are only released.
        if (width != main.width || height != main.height) {
            MODELS.forEach(model -> model.batches.forEach(batch -> batch.mesh.close()));
        } else {
            RenderState state = new RenderState();
            Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
            VertexSorting sorting = RenderSystem.getVertexSorting();
            Matrix4fStack view = RenderSystem.getModelViewStack();
            // Atlas drawing uses the snapshotted view and projection instead of whatever is
            // current now. Both are restored once compositing ends.
            view.pushMatrix().set(VIEW);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(PROJECTION, sorting);

            // Atlas sizing reads the rectangles of all queued models, so it must run before
            // packing.
            prepareAtlas();
            if (vertices == null) {
                vertices = new ByteBufferBuilder(64 * 1024);
                indices = new ByteBufferBuilder(16 * 1024);
            }
            // Each material uploads once, before any page draws. A batch keeps only its index
            // offset into that buffer, so a page can draw any subset with drawElements.
            for (Material material : MATERIALS.values()) {
                if (!material.batches.isEmpty()) {
                    material.upload();
                }
            }

            // atlas is non-null here because prepareAtlas has just run.
            shader.setSampler("ModelColor", atlas.target.getColorTextureId());
            shader.setSampler("ModelDepth", atlas.target.getDepthTextureId());
            shader.safeGetUniform("ScreenSize").set((float) width, (float) height);
            shader.safeGetUniform("InverseProjection").set(new Matrix4f(PROJECTION).invert());
            shader.safeGetUniform("FogColor").set(RenderSystem.getShaderFogColor());
            shader.safeGetUniform("FogStart").set(RenderSystem.getShaderFogStart());
            shader.safeGetUniform("FogEnd").set(RenderSystem.getShaderFogEnd());
            shader.safeGetUniform("FogShape").set(RenderSystem.getShaderFogShape().ordinal());

            // Packing state is reset, and the page is cleared to transparent color and a depth of
            // 1.
            atlas.clear();
            // Farthest models are composited first
            MODELS.sort(Comparator.comparingDouble(Model::distance).reversed());
            // composite consumes the builder, so a new one is begun after every flush.
            BufferBuilder quads = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            for (Model model : MODELS) {
                // A full page is drawn and composited before the atlas is reused. Because models
                // arrive far to near, earlier pages blend underneath later ones. A rectangle is
                // never larger than the viewport and the atlas never smaller, so any model fits on
                // an empty page.
                if (!atlas.fits(model.rect)) {
                    atlas.draw();
                    composite(quads);
                    atlas.clear();
                    quads = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
                }
                quad(quads, model, atlas.pack(model));
            }
            atlas.draw();
            composite(quads);
            RenderSystem.setProjectionMatrix(projection, sorting);
            view.popMatrix();
            RenderSystem.applyModelViewMatrix();
            state.restore();
        }
        // Both branches reach this point, so no model or batch carries over into the next frame.
        MODELS.clear();
        for (Material material : MATERIALS.values()) {
            material.batches.clear();
        }
    }

    /**
     * Sizes the atlas to at least max(1024, viewport) on each side. It must also have room for
     * 1.25 times the total rectangle area, within a pixel budget and a side limit of 4096.
     */
    private static void prepareAtlas() {
        int minWidth = Math.max(1024, width);
        int minHeight = Math.max(1024, height);
        // An existing larger atlas is kept to avoid recreating it every frame, unless it now
        // exceeds the budget.
        int atlasWidth = Math.max(minWidth, atlas == null ? 0 : atlas.target.width);
        int atlasHeight = Math.max(minHeight, atlas == null ? 0 : atlas.target.height);
        int limit = Math.min(4096, RenderSystem.maxSupportedTextureSize());
        // The budget is 8,388,608 pixels, or the viewport area if that is larger.
        long budget = Math.max(8L * 1024 * 1024, (long) minWidth * minHeight);
        if ((long) atlasWidth * atlasHeight > budget) {
            atlasWidth = minWidth;
            atlasHeight = minHeight;
        }

        long area = 0;
        for (Model model : MODELS) {
            area += (long) model.rect.width * model.rect.height;
        }
        // A quarter of extra area allows for space wasted by shelf packing, capped at the budget.
        area = Math.min(budget, area + area / 4);
        // Example for a 1920x1080 viewport with 3,000,000 pixels of rectangles: the need is
        // 3,750,000. Width cannot grow because it is the longer side and height can still grow, so
        // height doubles to 2160. 1920x2160 gives 4,147,200, which is enough.
        while ((long) atlasWidth * atlasHeight < area) {
            int nextWidth = (int) Math.min(Math.min(atlasWidth * 2L, limit), budget / atlasHeight);
            int nextHeight = (int) Math.min(Math.min(atlasHeight * 2L, limit), budget / atlasWidth);
            // Width grows when it is not the longer side or when height cannot grow. When neither
            // side can grow the loop stops, and any shortfall is absorbed by using more pages.
            if (nextWidth > atlasWidth && (atlasWidth <= atlasHeight || nextHeight <= atlasHeight)) {
                atlasWidth = nextWidth;
            } else if (nextHeight > atlasHeight) {
                atlasHeight = nextHeight;
            } else {
                break;
            }
        }
        // Recreating the target loses its contents, which does no harm because every page is
        // cleared before use.
        if (atlas == null || atlas.target.width != atlasWidth || atlas.target.height != atlasHeight) {
            if (atlas != null) {
                atlas.target.destroyBuffers();
            }
            atlas = new Page(atlasWidth, atlasHeight);
        }
    }

    @SuppressWarnings("deprecation")
    private static void composite(BufferBuilder quads) {
        // Depth is tested against the main target but not written, so composited quads hide
        // nothing drawn after them.
        Minecraft.getInstance().getMainRenderTarget().bindWrite(true);
        RenderSystem.disableScissor();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );
        // Alpha writes are masked, so the main target's alpha channel stays as it was.
        RenderSystem.colorMask(true, true, true, false);
        RenderSystem.setShader(() -> shader);
        BufferUploader.drawWithShader(quads.buildOrThrow());
    }

    /**
     * The quad covers the model's screen rectangle in normalized device coordinates. UV carries
     * alpha and ambient light, the color carries the tint, and UV2 carries the slot's pixel corner
     * in the atlas. Example: a rect.x of 480 on a width of 1920 gives 2*480/1920-1 = -0.5.
     */
    private static void quad(BufferBuilder quads, Model model, Slot slot) {
        Rect rect = model.rect;
        float ambient = ambient(model.packedLight);
        for (int i = 0; i < 4; i++) {
            // Gray-code order walks the corners around the rectangle
            int corner = i ^ (i >> 1);
            // Corners i = 0..3 map to 0, 1, 3, 2, which gives (0,0), (w,0), (w,h), (0,h).
            int x = (corner & 1) == 0 ? 0 : rect.width;
            int y = (corner & 2) == 0 ? 0 : rect.height;
            quads.addVertex(
                            2.0f * (rect.x + x) / width - 1.0f,
                            2.0f * (rect.y + y) / height - 1.0f,
                            0.0f
                    )
                    .setUv(model.alpha, ambient)
                    .setColor(model.tint)
                    .setUv2(slot.x + x, slot.y + y);
        }
    }

    /**
     * Packed light holds block light in the low 16 bits and sky light in the high 16 bits.
     * Dividing each by 16 gives a lightmap coordinate, so 0x00F000F0 reads pixel (15,15).
     */
    private static float ambient(int packedLight) {
        LightTexture texture = Minecraft.getInstance().gameRenderer.lightTexture();
        NativeImage pixels = ((LightTextureAccessor) texture).getLightPixels();
        int color = pixels.getPixelRGBA((packedLight & 0xFFFF) / 16, (packedLight >>> 16) / 16);
        // The pixel's Rec. 709 luminance is scaled to 0..1 and floored at 0.01, so a model in full
        // darkness keeps a nonzero factor.
        return Math.max(
                0.01f,
                (0.2126f * (color & 0xFF) + 0.7152f * (color >> 8 & 0xFF) + 0.0722f * (color >> 16 & 0xFF)) / 255.0f
        );
    }

    /**
     * Reads the three position floats of every vertex, stepping by the vertex size from the
     * position offset. It merges the result into the incoming min and max rather than replacing
     * them.
     */
    private static void bounds(MeshData mesh, Vector3f min, Vector3f max) {
        VertexFormat format = mesh.drawState().format();
        long address = MemoryUtil.memAddress(mesh.vertexBuffer()) + format.getOffset(VertexFormatElement.POSITION);
        float minX = min.x;
        float minY = min.y;
        float minZ = min.z;
        float maxX = max.x;
        float maxY = max.y;
        float maxZ = max.z;
        for (int i = 0; i < mesh.drawState().vertexCount(); i++) {
            float x = MemoryUtil.memGetFloat(address);
            float y = MemoryUtil.memGetFloat(address + 4L);
            float z = MemoryUtil.memGetFloat(address + 8L);
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
            address += format.getVertexSize();
        }
        min.set(minX, minY, minZ);
        max.set(maxX, maxY, maxZ);
    }

    /**
     * Writes 32-bit indices shifted by vertexOffset, because all batches of a material share one
     * vertex buffer. Every 4 vertices become 6 indices: 0,1,2,2,3,0 for QUADS and 0,1,2,3,2,1 for
     * LINES. Other modes get sequential indices.
     */
    private static void writeIndices(MeshData mesh, boolean sorted, VertexSorting sorting, long address, int vertexOffset) {
        MeshData.DrawState state = mesh.drawState();
        if (state.mode() == VertexFormat.Mode.QUADS || state.mode() == VertexFormat.Mode.LINES) {
            int count = state.vertexCount() / 4;
            // Only QUADS are ever reordered. LINES keep their original order.
            sorted &= state.mode() == VertexFormat.Mode.QUADS;
            if (sorted) {
                sortQuads(mesh, sorting, count);
            }
            for (int i = 0; i < count; i++) {
                // The int cast keeps the low word of the entry, which is the source quad index in
                // both sorting branches.
                int vertex = vertexOffset + (sorted ? (int) quadOrder[i] : i) * 4;
                MemoryUtil.memPutInt(address, vertex);
                MemoryUtil.memPutInt(address + 4L, vertex + 1);
                MemoryUtil.memPutInt(address + 8L, vertex + 2);
                MemoryUtil.memPutInt(address + 12L, vertex + (state.mode() == VertexFormat.Mode.QUADS ? 2 : 3));
                MemoryUtil.memPutInt(address + 16L, vertex + (state.mode() == VertexFormat.Mode.QUADS ? 3 : 2));
                MemoryUtil.memPutInt(address + 20L, vertex + (state.mode() == VertexFormat.Mode.QUADS ? 0 : 1));
                address += 24L;
            }
        } else {
            for (int i = 0; i < state.indexCount(); i++) {
                MemoryUtil.memPutInt(address, vertexOffset + i);
                address += 4L;
            }
        }
    }

    /**
     * Each quad's center is the midpoint of vertices 0 and 2, its diagonal. Distance and
     * orthographic sortings use packed long keys sorted ascending; any other sorting gets the
     * centers through sorting.sort.
     */
    private static void sortQuads(MeshData mesh, VertexSorting sorting, int count) {
        if (quadOrder.length < count) {
            quadOrder = new long[Math.max(count, quadOrder.length * 2)];
        }
        int stride = mesh.drawState().format().getVertexSize();
        long address = MemoryUtil.memAddress(mesh.vertexBuffer())
                + mesh.drawState().format().getOffset(VertexFormatElement.POSITION);
        boolean distanceSort = sorting == VertexSorting.DISTANCE_TO_ORIGIN || sorting == VertexSorting.ORTHOGRAPHIC_Z;
        Vector3f[] centers = distanceSort ? null : new Vector3f[count];
        Vector3f center = new Vector3f();
        for (int i = 0; i < count; i++) {
            long opposite = address + stride * 2L;
            float x = (MemoryUtil.memGetFloat(address) + MemoryUtil.memGetFloat(opposite)) / 2.0f;
            float y = (MemoryUtil.memGetFloat(address + 4L) + MemoryUtil.memGetFloat(opposite + 4L)) / 2.0f;
            float z = (MemoryUtil.memGetFloat(address + 8L) + MemoryUtil.memGetFloat(opposite + 8L)) / 2.0f;
            if (distanceSort) {
                float distance = sorting == VertexSorting.ORTHOGRAPHIC_Z ? -z : center.set(x, y, z).distanceSquared(0.0f, 0.0f, 0.0f);
                // Inverted sortable float bits in the high word, quad index in the low word
                int bits = Float.floatToIntBits(distance);
                // The XOR flips the magnitude bits of negative floats so the bits order like
                // signed ints, and the NOT reverses that order. Example: 4.0 (0x40800000) gives
                // 0xBF7FFFFF, which is less than 0xC07FFFFF from 1.0, so the farther quad comes
                // first.
                int key = ~(bits ^ (bits >> 31 & 0x7FFFFFFF));
                // The index is masked to 32 bits so that sign extension cannot reach the key in
                // the high word.
                quadOrder[i] = ((long) key << 32) | (i & 0xFFFFFFFFL);
            } else {
                centers[i] = new Vector3f(x, y, z);
            }
            address += stride * 4L;
        }
        if (distanceSort) {
            Arrays.sort(quadOrder, 0, count);
        } else {
            int[] order = sorting.sort(centers);
            for (int i = 0; i < count; i++) {
                quadOrder[i] = order[i];
            }
        }
    }

    /**
     * Projects the 8 box corners through CLIP and takes their extent in NDC, starting from an
     * inverted range so any corner widens it. If any corner has w of 0.001 or less the whole
     * viewport is used, and if every corner does the rectangle is empty.
     */
    private static Rect rectangle(Vector3f min, Vector3f max) {
        float left = 1.0f;
        float right = -1.0f;
        float bottom = 1.0f;
        float top = -1.0f;
        Vector4f point = new Vector4f();
        boolean near = false;
        boolean behind = true;
        for (int i = 0; i < 8; i++) {
            CLIP.transform(point.set(
                    (i & 1) == 0 ? min.x : max.x,
                    (i & 2) == 0 ? min.y : max.y,
                    (i & 4) == 0 ? min.z : max.z,
                    1.0f
            ));
            near |= point.w <= 0.001f;
            behind &= point.w <= 0.001f;
            left = Math.min(left, point.x / point.w);
            right = Math.max(right, point.x / point.w);
            bottom = Math.min(bottom, point.y / point.w);
            top = Math.max(top, point.y / point.w);
        }
        // Converts NDC to pixels with a 2-pixel margin, clamped to the viewport. Example: a left
        // of -0.5 at width 1920 gives floor(0.25*1920)-2 = 478.
        int x0 = near ? 0 : Math.clamp((int) Math.floor((left * 0.5 + 0.5) * width) - 2, 0, width);
        int y0 = near ? 0 : Math.clamp((int) Math.floor((bottom * 0.5 + 0.5) * height) - 2, 0, height);
        int x1 = near ? width : Math.clamp((int) Math.ceil((right * 0.5 + 0.5) * width) + 2, 0, width);
        int y1 = near ? height : Math.clamp((int) Math.ceil((top * 0.5 + 0.5) * height) + 2, 0, height);
        return behind ? new Rect(0, 0, 0, 0) : new Rect(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * Releases all queued meshes, the atlas, every material's memory and buffer, and the scratch
     * builders. Later use recreates them lazily through computeIfAbsent, prepareAtlas and
     * finishFrame.
     */
    public static void close() {
        MODELS.forEach(model -> model.batches.forEach(batch -> batch.mesh.close()));
        MODELS.clear();
        if (atlas != null) {
            atlas.target.destroyBuffers();
            atlas = null;
        }
        for (Material material : MATERIALS.values()) {
            material.memory.close();
            if (material.buffer != null) {
                material.buffer.close();
            }
        }
        MATERIALS.clear();
        if (vertices != null) {
            vertices.close();
            indices.close();
            vertices = null;
            indices = null;
        }
        quadOrder = new long[0];
    }

    private static final class Material {
        final RenderType type;
        final ByteBufferBuilder memory;
        final List<Batch> batches = new ArrayList<>();
        /**
         * This is evaluated before computeIfAbsent inserts the material, so it is the creation
         * index, used as the second draw key on a page.
         */
        final int order = MATERIALS.size();

        @Nullable
        BufferBuilder builder;
        @Nullable
        VertexBuffer buffer;
        @Nullable
        ShaderInstance shader;
        @Nullable
        Blend blend;

        Material(RenderType type) {
            this.type = type;
            memory = new ByteBufferBuilder(Math.max(16 * 1024, type.bufferSize()));
        }

        /**
         * Copies every queued batch into the scratch memory, writes its indices, closes its mesh,
         * and uploads everything into this material's buffer. The buffer is described with the
         * first batch's format.
         */
        void upload() {
            VertexFormat format = batches.getFirst().mesh.drawState().format();
            int vertexCount = 0;
            int indexCount = 0;
            for (Batch batch : batches) {
                vertexCount += batch.mesh.drawState().vertexCount();
                indexCount += batch.mesh.drawState().indexCount();
            }
            long vertexAddress = vertices.reserve(vertexCount * format.getVertexSize());
            long indexAddress = indices.reserve(indexCount * 4);
            int vertexOffset = 0;
            int indexOffset = 0;
            for (Batch batch : batches) {
                ByteBuffer source = batch.mesh.vertexBuffer();
                MemoryUtil.memCopy(MemoryUtil.memAddress(source), vertexAddress, source.remaining());
                // The offset counts indices, not bytes. Page.draw multiplies it by 4 for
                // GL_UNSIGNED_INT.
                batch.indexOffset = indexOffset;
                writeIndices(batch.mesh, type.sortOnUpload(), batch.sorting, indexAddress, vertexOffset);
                vertexAddress += source.remaining();
                vertexOffset += batch.mesh.drawState().vertexCount();
                indexAddress += batch.mesh.drawState().indexCount() * 4L;
                indexOffset += batch.mesh.drawState().indexCount();
                // Closing each mesh once copied frees its space in the material's memory.
                batch.mesh.close();
            }
            if (buffer == null) {
                buffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
            }
            buffer.bind();
            buffer.upload(new MeshData(vertices.build(), new MeshData.DrawState(
                    format, vertexCount, indexCount, type.mode(), VertexFormat.IndexType.INT
            )));
            if (indexCount > 0) {
                buffer.uploadIndexBuffer(indices.build());
            }
        }

        /**
         * Applies the render type's state, then retargets drawing to the atlas with full color and
         * depth writes. The blend read after setupRenderState is cached on first use. Additive
         * materials add color and leave atlas alpha unchanged; the others blend color and
         * accumulate alpha.
         */
        void begin() {
            RenderSystem.enableCull();
            type.setupRenderState();
            atlas.target.bindWrite(false);
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            if (blend == null) {
                blend = Blend.current();
            }
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(
                    blend.source,
                    blend.additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA,
                    blend.additive ? GL11.GL_ZERO : GL11.GL_ONE,
                    blend.additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA
            );
            buffer.bind();
            // The shader is whichever one setupRenderState selected, and it receives the
            // snapshotted view and projection.
            shader = RenderSystem.getShader();
            shader.setDefaultUniforms(type.mode(), VIEW, PROJECTION, Minecraft.getInstance().getWindow());
            shader.apply();
        }

        void end() {
            shader.clear();
            type.clearRenderState();
        }
    }

    /**
     * Gives out one builder per render type per capture and records materials in first-request
     * order, which becomes batch and layer order.
     */
    private static final class Capture implements MultiBufferSource {
        final List<Material> materials = new ArrayList<>();

        @Override
        public @NotNull VertexConsumer getBuffer(@NotNull RenderType type) {
            Material material = MATERIALS.computeIfAbsent(type, Material::new);
            if (material.builder == null) {
                material.builder = new BufferBuilder(material.memory, type.mode(), type.format());
                materials.add(material);
            }
            return material.builder;
        }
    }

    /**
     * Shelf packer: rectangles go left to right in rows as tall as their tallest member. Batches
     * of packed models wait in draws until draw flushes them.
     */
    private static final class Page {
        final TextureTarget target;
        final List<Batch> draws = new ArrayList<>();
        final Comparator<Batch> drawOrder = Comparator
                .comparingInt((Batch batch) -> batch.layer)
                .thenComparingInt(batch -> batch.material.order);
        int x;
        int y;
        int rowHeight;

        Page(int width, int height) {
            target = new TextureTarget(width, height, true, Minecraft.ON_OSX);
        }

        /**
         * Example: atlas width 2048, x 1900, a 300x200 rectangle and rowHeight 150. The rectangle
         * needs a new row, so it fits only if y+150+200 is within the height.
         */
        boolean fits(Rect rect) {
            return rect.width <= target.width
                    && (x + rect.width <= target.width
                    ? y + Math.max(rowHeight, rect.height)
                    : y + rowHeight + rect.height) <= target.height;
        }

        Slot pack(Model model) {
            Rect rect = model.rect;
            if (x + rect.width > target.width) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            Slot slot = new Slot(x, y);
            x += rect.width;
            rowHeight = Math.max(rowHeight, rect.height);
            // Layer is the batch's position within its model. After sorting, every model's first
            // batch draws before any second batch, grouped by material to cut state switches.
            for (int layer = 0; layer < model.batches.size(); layer++) {
                Batch batch = model.batches.get(layer);
                batch.layer = layer;
                batch.rect = rect;
                batch.slot = slot;
                draws.add(batch);
            }
            return slot;
        }

        void draw() {
            draws.sort(drawOrder);
            Material current = null;
            for (Batch batch : draws) {
                if (current != batch.material) {
                    if (current != null) {
                        current.end();
                    }
                    current = batch.material;
                    current.begin();
                }
                Rect rect = batch.rect;
                Slot slot = batch.slot;
                // Shift the full-screen viewport so the model's screen rectangle lands on its slot
                RenderSystem.viewport(slot.x - rect.x, slot.y - rect.y, width, height);
                // Example: a rectangle at (500,300) in slot (0,0) sets the viewport origin to
                // (-500,-300). The scissor then keeps neighbouring slots untouched.
                RenderSystem.enableScissor(slot.x, slot.y, rect.width, rect.height);
                GlStateManager._drawElements(
                        current.type.mode().asGLMode,
                        batch.mesh.drawState().indexCount(),
                        GL11.GL_UNSIGNED_INT,
                        batch.indexOffset * 4L
                );
            }
            if (current != null) {
                current.end();
            }
            draws.clear();
        }

        /**
         * Also binds the atlas as the draw target, with all masks open so the clear reaches every
         * channel.
         */
        void clear() {
            x = 0;
            y = 0;
            rowHeight = 0;
            RenderSystem.disableScissor();
            RenderSystem.depthMask(true);
            RenderSystem.colorMask(true, true, true, true);
            target.bindWrite(true);
            RenderSystem.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            RenderSystem.clearDepth(1.0);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        }
    }

    private static final class Batch {
        final Material material;
        final MeshData mesh;
        /**
         * The vertex sorting is captured when the model is queued, because upload runs later under
         * a different render state.
         */
        final VertexSorting sorting = RenderSystem.getVertexSorting();
        int indexOffset;
        int layer;
        Rect rect;
        Slot slot;

        Batch(Material material, MeshData mesh) {
            this.material = material;
            this.mesh = mesh;
        }
    }

    private record Model(
            List<Batch> batches,
            Rect rect,
            float alpha,
            int tint,
            int packedLight,
            double distance
    ) {
    }

    private record Rect(int x, int y, int width, int height) {
    }

    private record Slot(int x, int y) {
    }

    /**
     * Non-additive blends store GL_SRC_ALPHA as their source whatever GL reports.
     */
    private record Blend(boolean additive, int source) {
        // Additive when blending is on and the RGB destination factor is GL_ONE
        @SuppressWarnings("deprecation")
        static Blend current() {
            boolean additive = GL11.glIsEnabled(GL11.GL_BLEND) && GL11.glGetInteger(GL14.GL_BLEND_DST_RGB) == GL11.GL_ONE;
            return new Blend(additive, additive ? GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB) : GL11.GL_SRC_ALPHA);
        }
    }
}
