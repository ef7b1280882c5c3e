// Stand-in for the game's LightTexture: a 16x16 lightmap image, grey by the brighter of block and sky light.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
    private final NativeImage lightPixels = new NativeImage(16, 16);
    private int texture;

    public LightTexture() {
        for (int block = 0; block < 16; block++) {
            for (int sky = 0; sky < 16; sky++) {
                int grey = Math.max(block, sky) * 17;
                lightPixels.setPixelRGBA(block, sky, 0xFF000000 | grey << 16 | grey << 8 | grey);
            }
        }
    }

    /** Names the lightmap as shader texture 2. */
    public void turnOnLightLayer() {
        if (texture == 0) texture = TextureUtil.generateTextureId();
        RenderSystem.setShaderTexture(2, texture);
    }

    public void turnOffLightLayer() {
        RenderSystem.setShaderTexture(2, 0);
    }
}
