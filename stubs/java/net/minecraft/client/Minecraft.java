// Stand-in for the game's Minecraft: the client's parts, set by the start.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;

public class Minecraft {
    /**
     * Fixed at false here; the game sets it from the platform it runs on.
     */
    public static final boolean ON_OSX = false;
    public static Minecraft instance;
    // Fabulous graphics; the start sets it.
    public static boolean shaderTransparency;

    public ClientLevel level;
    public LocalPlayer player;
    public LevelRenderer levelRenderer;
    public GameRenderer gameRenderer;
    public Options options;
    public ParticleEngine particleEngine = new ParticleEngine();
    public RenderTarget mainRenderTarget;
    public RenderBuffers renderBuffers;
    public DeltaTracker timer = DeltaTracker.ZERO;
    public Window window;
    public ResourceManager resourceManager = ResourceProvider.CLASSPATH::getResource;

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Reads the static flag here; the game derives this from its graphics option.
     */
    public static boolean useShaderTransparency() {
        return shaderTransparency;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
