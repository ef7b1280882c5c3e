// Stand-in for the game's RenderType: a vertex format and mode with setup/clear actions and a draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();
    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean sortOnUpload;
    private final Runnable setup, clear;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean sortOnUpload, Runnable setup, Runnable clear) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.sortOnUpload = sortOnUpload;
        this.setup = setup;
        this.clear = clear;
    }

    /** Setup runs before each draw (it picks the shader with RenderSystem.setShader), clear after. */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        // The affectsCrumbling flag is dropped here; the game's render types keep it.
        return new RenderType(name, format, mode, bufferSize, sortOnUpload, setup, clear);
    }

    /** Textured, blended, unculled entity quads; one instance per texture. */
    public static RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, location -> create(
                "entity_translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
                () -> {
                    RenderSystem.setShader(GameRenderer::getRendertypeEntityTranslucentShader);
                    RenderSystem.setShaderTexture(0, location);
                    var renderer = Minecraft.getInstance().gameRenderer;
                    renderer.overlayTexture().setupOverlayColor();
                    renderer.lightTexture().turnOnLightLayer();
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableCull();
                },
                () -> {
                    var renderer = Minecraft.getInstance().gameRenderer;
                    renderer.overlayTexture().teardownOverlayColor();
                    renderer.lightTexture().turnOffLightLayer();
                    RenderSystem.disableBlend();
                    RenderSystem.enableCull();
                }));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public void setupRenderState() {
        setup.run();
    }

    public void clearRenderState() {
        clear.run();
    }

    /** Draws the mesh with the shader the setup chose, then releases it. */
    public void draw(MeshData mesh) {
        setupRenderState();
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }

    @Override
    public String toString() {
        return name;
    }
}
