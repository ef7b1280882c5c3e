// Stand-in for the game's OverlayTexture: the "no overlay" coordinates and naming the overlay as shader
// texture 1.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
    private int texture;

    public void setupOverlayColor() {
        if (texture == 0) texture = TextureUtil.generateTextureId();
        RenderSystem.setShaderTexture(1, texture);
    }

    public void teardownOverlayColor() {
        RenderSystem.setShaderTexture(1, 0);
    }
}
