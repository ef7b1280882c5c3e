// Stand-in for the game's LevelRenderer: the Fabulous-mode particle and cloud targets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;

public class LevelRenderer {
    private RenderTarget particlesTarget, cloudsTarget;

    /** Makes both targets at the main target's size, as Fabulous graphics has them. */
    public void initTransparency() {
        var main = Minecraft.getInstance().getMainRenderTarget();
        particlesTarget = new TextureTarget(main.width, main.height, true, false);
        cloudsTarget = new TextureTarget(main.width, main.height, true, false);
    }

    /** Null until initTransparency. */
    public RenderTarget getParticlesTarget() {
        return particlesTarget;
    }

    public RenderTarget getCloudsTarget() {
        return cloudsTarget;
    }
}
