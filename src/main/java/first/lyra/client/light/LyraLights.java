/*
 * Gathers dynamic lights each frame, culls them against the view frustum, keeps the
 * highest-priority ones up to a configured cap, and packs them into float textures with a per-tile
 * index over the screen. Callers reset the pool with beginFrame, fill lights obtained from next,
 * then call render. render uploads the data, draws irradiance and volumetric passes into HDR
 * targets, blurs them, and composites the result over a copy of the main framebuffer. Textures,
 * tile counts, the inverse view matrix and lightOrigin are static state that bindLights hands to
 * other shaders; clear frees every GPU resource.
 */
package first.lyra.client.light;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import first.lyra.client.config.ClientConfig;
import first.lyra.client.render.EffectPipeline;
import first.lyra.client.render.HdrTarget;
import first.lyra.client.render.IrisCompat;
import first.lyra.client.render.RenderState;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public final class LyraLights
{
    /**
     * Filled by render from the visible lights and light texture, then bound alongside the light
     * data in bindLights using lightOrigin.
     */
    public static final LightOcclusion occlusion = new LightOcclusion();

    /**
     * Reusable pool that grows but never shrinks; only the first count entries belong to the
     * current frame.
     */
    private static final List<DynamicLight> lights = new ArrayList<>();
    /**
     * Lights that survived culling, sorting and capping; their order sets each light's row in the
     * light texture and the indices stored in tiles.
     */
    private static final List<DynamicLight> visible = new ArrayList<>();
    /**
     * Shared sink handed out during the Iris shadow pass, so callers can configure a light that is
     * never recorded.
     */
    private static final DynamicLight ignored = new DynamicLight();

    private static int count;
    /**
     * -1 means the textures do not exist yet; upload creates both together and clear releases both
     * together.
     */
    private static int lightTexture = -1;
    private static int tileTexture = -1;
    private static int columns;
    private static int rows;

    /**
     * Copy of the main target's color and depth, sampled by the passes because the final composite
     * writes into the main target itself.
     */
    private static TextureTarget scene;

    private static ShaderInstance shader;
    private static ShaderInstance irradianceShader;
    private static ShaderInstance volumeShader;
    private static ShaderInstance blurShader;

    private static HdrTarget volume;
    private static HdrTarget blur;
    private static HdrTarget irradiance;

    private static final Matrix4f viewInverse = new Matrix4f();
    private static Vec3 lightOrigin = Vec3.ZERO;

    /**
     * render calls all four shaders once any light is visible, so each must be set beforehand.
     */
    public static void setShader(ShaderInstance value)
    {
        shader = value;
    }

    public static void setVolumeShader(ShaderInstance value)
    {
        volumeShader = value;
    }

    public static void setIrradianceShader(ShaderInstance value)
    {
        irradianceShader = value;
    }

    public static void setBlurShader(ShaderInstance value)
    {
        blurShader = value;
    }


    /**
     * Pool objects are kept; only the handed-out counter and the visible list reset.
     */
    public static void beginFrame()
    {
        count = 0;
        visible.clear();
    }

    /**
     * The pool grows by one only when every entry is in use, so its size tracks the peak number of
     * lights submitted in one frame.
     */
    public static DynamicLight next()
    {
        if (IrisCompat.isShadowPass())
        {
            // Lights submitted during the shadow pass are discarded; the same object is reset and
            // reused on each such call.
            return ignored.reset();
        }

        if (count == lights.size())
        {
            lights.add(new DynamicLight());
        }

        return lights.get(count++).reset();
    }

    /**
     * Reflects the most recent render, so it is false before render runs, when lights are
     * disabled, or when none survive culling.
     */
    public static boolean hasLights()
    {
        return !visible.isEmpty();
    }

    public static void bindLights(ShaderInstance target)
    {
        target.setSampler("LyraLightData", lightTexture);
        target.setSampler("LyraLightTiles", tileTexture);
        target.safeGetUniform("LyraTileCount").set(columns, rows);
        target.safeGetUniform("LyraViewInverse").set(viewInverse);
        occlusion.bind(target, lightOrigin);
    }

    public static void render(Camera camera, Matrix4f view, Matrix4f projection)
    {
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        // Computed before the config check so bindLights sees a current matrix even when lights
        // are off.
        viewInverse.set(view).invert();
        visible.clear();

        if (!ClientConfig.DynamicLights.get())
        {
            return;
        }

        Vec3 origin = camera.getPosition();
        lightOrigin = origin;
        // Light positions are offset by the camera position before the sphere test, so clip works
        // in camera-relative space.
        Matrix4f clip = new Matrix4f(projection).mul(view);

        for (int i = 0; i < count; i++)
        {
            DynamicLight light = lights.get(i);

            // Drops disabled lights, lights with no intensity or range, and lights whose bounding
            // sphere lies fully outside the frustum.
            if (light.enabled && light.intensity > 0.0F && light.range > 0.0F
                    && clip.testSphere((float) (light.position.x - origin.x),
                    (float) (light.position.y - origin.y), (float) (light.position.z - origin.z), light.range))
            {
                visible.add(light);
            }
        }

        // Priority is squared distance divided by intensity, lowest first; a light 10 blocks away
        // at intensity 2 scores 50, the same as one 5 blocks away at intensity 0.5.
        visible.sort(Comparator.comparingDouble(light -> light.position.distanceSquared(origin.x, origin.y, origin.z) / Math.max(0.001F, light.intensity)));

        // Truncation keeps the lowest-scoring lights, since the list was just sorted.
        if (visible.size() > ClientConfig.MaxLights.get())
        {
            visible.subList(ClientConfig.MaxLights.get(), visible.size()).clear();
        }

        if (visible.isEmpty())
        {
            return;
        }

        // Created before any GL state changes below and restored after the final composite.
        RenderState state = new RenderState();
        upload(origin, view, projection, main.width, main.height);

        // The scene copy is created lazily and resized whenever the main target changes size.
        if (scene == null)
        {
            scene = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        }
        else if (scene.width != main.width || scene.height != main.height)
        {
            scene.resize(main.width, main.height, Minecraft.ON_OSX);
        }

        // Matches the main target's stencil setup so the depth buffers share a format for the
        // combined color and depth blit.
        if (main.isStencilEnabled() && !scene.isStencilEnabled())
        {
            scene.enableStencil();
        }

        // Copy color and depth of the main target into the scene copy
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, scene.frameBufferId);
        GlStateManager._glBlitFrameBuffer(0, 0, main.width, main.height, 0, 0, main.width, main.height, GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);

        main.bindWrite(true);
        RenderSystem.disableScissor();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();

        // Needs the light texture that upload has just written, so upload must run first.
        occlusion.render(Minecraft.getInstance().level, origin, viewInverse, visible, lightTexture);

        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        irradiance = HdrTarget.resize(irradiance, main.width, main.height, false);
        volume = HdrTarget.resize(volume, main.width, main.height, false);
        blur = HdrTarget.resize(blur, main.width, main.height, false);

        // The irradiance pass is blurred only if some light casts shadows; the volumetric pass is
        // always blurred.
        boolean shadows = visible.stream().anyMatch(light -> light.castShadows);

        // Pass 0 writes irradiance, pass 1 writes volumetric light; both read only scene depth and
        // the light data.
        for (int pass = 0; pass < 2; pass++)
        {
            HdrTarget target = pass == 0 ? irradiance : volume;
            ShaderInstance lightShader = pass == 0 ? irradianceShader : volumeShader;

            target.bindWrite(true);
            lightShader.setSampler("SceneDepth", scene.getDepthTextureId());
            lightShader.safeGetUniform("ScreenSize").set((float) main.width, (float) main.height);
            lightShader.safeGetUniform("InverseProjection").set(inverseProjection);
            bindLights(lightShader);
            lightShader.apply();
            EffectPipeline.drawFullscreenQuad();
            lightShader.clear();

            if (shadows || pass == 1)
            {
                // Separable blur: horizontal into the blur target, then vertical back into the pass target
                for (int axis = 0; axis < 2; axis++)
                {
                    (axis == 0 ? blur : target).bindWrite(true);
                    blurShader.setSampler("LightBuffer", (axis == 0 ? target : blur).getColorTextureId());
                    blurShader.setSampler("SceneDepth", scene.getDepthTextureId());
                    blurShader.safeGetUniform("ScreenSize").set((float) main.width, (float) main.height);
                    blurShader.safeGetUniform("InverseProjection").set(inverseProjection);
                    blurShader.safeGetUniform("SkyDepth").set(pass == 0 ? -1.0F : 10000.0F);
                    // Direction is (1, 0) on the first axis and (0, 1) on the second.
                    blurShader.safeGetUniform("BlurDirection").set(axis == 0 ? 1.0F : 0.0F, axis == 0 ? 0.0F : 1.0F);
                    blurShader.apply();
                    EffectPipeline.drawFullscreenQuad();
                    blurShader.clear();
                }
            }
        }

        // Composites into the main target while reading the scene copy, so no texture is sampled
        // and written at once.
        main.bindWrite(true);
        shader.setSampler("SceneColor", scene.getColorTextureId());
        shader.setSampler("SceneDepth", scene.getDepthTextureId());
        shader.setSampler("VolumeLight", volume.getColorTextureId());
        shader.setSampler("Irradiance", irradiance.getColorTextureId());
        shader.safeGetUniform("ScreenSize").set((float) main.width, (float) main.height);
        shader.safeGetUniform("InverseProjection").set(inverseProjection);
        shader.safeGetUniform("FogStart").set(RenderSystem.getShaderFogStart());
        shader.safeGetUniform("FogEnd").set(RenderSystem.getShaderFogEnd());
        shader.apply();
        EffectPipeline.drawFullscreenQuad();
        shader.clear();
        state.restore();
    }

    /**
     * Packs each visible light into five RGBA texels and assigns light indices to the 64-pixel
     * screen tiles its bounding box covers, then uploads both arrays as textures.
     */
    private static void upload(Vec3 origin, Matrix4f view, Matrix4f projection, int width, int height)
    {
        // 64 pixel tiles; each tile holds a count texel followed by up to 32 light indices
        columns = (width + 63) / 64;
        // For example, 1920x1080 gives 30 columns and 17 rows.
        rows = (height + 63) / 64;

        // Each tile spans 33 RGBA texels: the red of texel 0 holds the count and texels 1 to 32
        // hold one light index each in red.
        float[] tiles = new float[columns * rows * 33 * 4];
        // 20 floats is one row of five texels per light; the buffer is zeroed on allocation and
        // freed right after the upload.
        FloatBuffer data = MemoryUtil.memCallocFloat(visible.size() * 20);

        for (int i = 0; i < visible.size(); i++)
        {
            DynamicLight light = visible.get(i);
            // Made camera-relative first, then moved into view space to match the view matrix used
            // by the shaders.
            Vector3f position = view.transformPosition(new Vector3f((float) (light.position.x - origin.x), (float) (light.position.y - origin.y), (float) (light.position.z - origin.z)));
            Vector3f direction = view.transformDirection(new Vector3f(light.direction));
            // A spotlight needs a non-zero direction; otherwise the direction is zeroed and the
            // light is flagged as a point light.
            boolean spotlight = light.spotlight && direction.lengthSquared() > 1.0E-12F;

            if (spotlight)
            {
                direction.normalize();
            }
            else
            {
                direction.zero();
            }

            // Clamps outer to 0.1–179 degrees and keeps inner at least 0.05 below it; for example
            // outer 30 and inner 40 give an inner of 29.95.
            float outerAngle = Math.max(0.1F, Math.min(light.outerAngle, 179.0F));
            float innerAngle = Math.max(0.0F, Math.min(light.innerAngle, outerAngle - 0.05F));

            // Texel 0 holds view-space position and range, texel 1 color times intensity and the
            // spotlight flag.
            data.put(position.x).put(position.y).put(position.z).put(light.range);
            data.put(light.color.x * light.intensity).put(light.color.y * light.intensity).put(light.color.z * light.intensity).put(spotlight ? 1.0F : 0.0F);
            // Texel 2 holds direction and outer-cone cosine, texel 3 inner cosine, shadow flag,
            // source radius and volumetric value, texel 4 start radius.
            data.put(direction.x).put(direction.y).put(direction.z).put((float) Math.cos(Math.toRadians(outerAngle)));
            data.put((float) Math.cos(Math.toRadians(innerAngle))).put(light.castShadows ? 1.0F : 0.0F).put(light.sourceRadius).put(light.volumetric);
            data.put(Math.max(light.startRadius, 0.0F)).put(0.0F).put(0.0F).put(0.0F);

            int minX = 0;
            int maxX = columns - 1;
            int minY = 0;
            int maxY = rows - 1;
            // View space looks down negative Z; unless the whole sphere is in front, projected
            // corners could flip through the perspective divide, so every tile is used instead.
            boolean inFront = position.z + light.range < -0.05F;

            // Only narrow the tile range when the whole light sphere lies in front of the camera
            if (inFront)
            {
                float left = 1.0F;
                float right = -1.0F;
                float bottom = 1.0F;
                float top = -1.0F;

                // Projects the eight corners of the sphere's bounding cube; bounds start inverted
                // so the first corner sets them.
                for (int corner = 0; corner < 8; corner++)
                {
                    Vector4f projected = projection.transform(new Vector4f(position.x + ((corner & 1) == 0 ? -light.range : light.range), position.y + ((corner & 2) == 0 ? -light.range : light.range), position.z + ((corner & 4) == 0 ? -light.range : light.range), 1.0F));
                    left = Math.min(left, projected.x / projected.w);
                    right = Math.max(right, projected.x / projected.w);
                    bottom = Math.min(bottom, projected.y / projected.w);
                    top = Math.max(top, projected.y / projected.w);
                }

                // NDC maps to tiles; with width 1920, right = 0.5 gives 0.75 * 1920 / 64 = 22.5,
                // so maxX is 22. When min exceeds max, the loops add nothing.
                minX = Math.max(0, (int) ((left * 0.5F + 0.5F) * width / 64.0F));
                maxX = Math.min(maxX, (int) ((right * 0.5F + 0.5F) * width / 64.0F));
                minY = Math.max(0, (int) ((bottom * 0.5F + 0.5F) * height / 64.0F));
                maxY = Math.min(maxY, (int) ((top * 0.5F + 0.5F) * height / 64.0F));
            }

            for (int y = minY; y <= maxY; y++)
            {
                for (int x = minX; x <= maxX; x++)
                {
                    int base = (y * columns + x) * 33 * 4;
                    int size = (int) tiles[base];

                    // At most 32 lights per tile; because visible is sorted, the lights dropped
                    // are the lowest priority.
                    if (size < 32)
                    {
                        tiles[base]++;
                        tiles[base + 4 + size * 4] = i;
                    }
                }
            }
        }

        if (lightTexture == -1)
        {
            lightTexture = TextureUtil.generateTextureId();
            tileTexture = TextureUtil.generateTextureId();
        }

        // Resets unpack state so the tightly packed float arrays are read from their start.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);

        // RGBA32F textures with nearest filtering
        GlStateManager._bindTexture(lightTexture);
        // Five texels wide and one row per light; flip limits the upload to the floats written.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, 5, visible.size(), 0, GL11.GL_RGBA, GL11.GL_FLOAT, data.flip());
        MemoryUtil.memFree(data);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._bindTexture(tileTexture);
        // Tiles lie side by side, so the row is columns * 33 texels wide.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, columns * 33, rows, 0, GL11.GL_RGBA, GL11.GL_FLOAT, tiles);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._bindTexture(0);
    }

    /**
     * Resources freed here are recreated lazily by the next render that has visible lights.
     */
    public static void clear()
    {
        beginFrame();
        occlusion.clear();

        // All three HDR targets are assigned together in render, so checking volume covers the
        // others.
        if (volume != null)
        {
            irradiance.destroyBuffers();
            volume.destroyBuffers();
            blur.destroyBuffers();
            volume = null;
            blur = null;
            irradiance = null;
        }

        if (scene != null)
        {
            scene.destroyBuffers();
            scene = null;
        }

        if (lightTexture != -1)
        {
            TextureUtil.releaseTextureId(lightTexture);
            TextureUtil.releaseTextureId(tileTexture);
            lightTexture = -1;
            tileTexture = -1;
        }
    }
}
