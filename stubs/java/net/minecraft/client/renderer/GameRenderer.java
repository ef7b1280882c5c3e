// Stand-in for the game's GameRenderer: light and overlay textures and the one stock shader this mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class GameRenderer {
    private static ShaderInstance entityTranslucentShader;
    private final LightTexture lightTexture = new LightTexture();
    private final OverlayTexture overlayTexture = new OverlayTexture();

    public LightTexture lightTexture() {
        return lightTexture;
    }

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }

    /** Compiled on first use from the stand-in's own minecraft:rendertype_entity_translucent. */
    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        if (entityTranslucentShader == null) {
            try {
                entityTranslucentShader = new ShaderInstance(ResourceProvider.CLASSPATH,
                        ResourceLocation.fromNamespaceAndPath("minecraft", "rendertype_entity_translucent"),
                        DefaultVertexFormat.NEW_ENTITY);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return entityTranslucentShader;
    }
}
