/*
 * Captures, at construction, the GL state Lyra's passes touch, since every field is read by its
 * initializer; restore puts it back. Create one before changing state and call restore afterwards.
 * Both run GL queries and calls, so they need the current GL context.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Snapshot of the GL state Lyra's passes change. It is read from GL itself, so it is right even
 * where other code bypassed the game's state cache; restore() goes back through RenderSystem and
 * GlStateManager so that cache matches GL again.
 */
public final class RenderState {
    private final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
    /**
     * In the order blendFuncSeparate takes them: source and destination RGB, then source and
     * destination alpha.
     */
    private final int[] blendFunc = {get(GL14.GL_BLEND_SRC_RGB), get(GL14.GL_BLEND_DST_RGB),
            get(GL14.GL_BLEND_SRC_ALPHA), get(GL14.GL_BLEND_DST_ALPHA)};
    private final int blendEquation = get(GL20.GL_BLEND_EQUATION_RGB);
    private final boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
    private final boolean depthMask = get(GL11.GL_DEPTH_WRITEMASK) != 0;
    private final int depthFunc = get(GL11.GL_DEPTH_FUNC);
    private final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
    private final boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
    /**
     * x, y, width, height; only applied when the scissor test was on.
     */
    private final int[] scissorBox = get4(GL11.GL_SCISSOR_BOX);
    /**
     * Red, green, blue, alpha, in the order colorMask takes them.
     */
    private final int[] colorMask = get4(GL11.GL_COLOR_WRITEMASK);
    private final int[] viewport = get4(GL11.GL_VIEWPORT);
    /**
     * Read and draw bindings are kept apart, so a pass that bound them to different framebuffers
     * gets both back.
     */
    private final int readFramebuffer = get(GL30.GL_READ_FRAMEBUFFER_BINDING);
    private final int drawFramebuffer = get(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    /**
     * The unit's enum value itself (GL_TEXTURE0 plus the unit), which _activeTexture takes
     * unchanged.
     */
    private final int activeTexture = get(GL13.GL_ACTIVE_TEXTURE);
    /**
     * 0 when no program was bound; _glUseProgram(0) then unbinds.
     */
    private final int program = get(GL20.GL_CURRENT_PROGRAM);

    public void restore() {
        if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
        RenderSystem.blendFuncSeparate(blendFunc[0], blendFunc[1], blendFunc[2], blendFunc[3]);
        RenderSystem.blendEquation(blendEquation);
        if (depthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
        RenderSystem.depthMask(depthMask);
        RenderSystem.depthFunc(depthFunc);
        if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull();
        if (scissor) RenderSystem.enableScissor(scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
        else RenderSystem.disableScissor();
        RenderSystem.colorMask(colorMask[0] != 0, colorMask[1] != 0, colorMask[2] != 0, colorMask[3] != 0);
        RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        GlStateManager._activeTexture(activeTexture);
        GlStateManager._glUseProgram(program);
    }

    private static int get(int name) {
        return GL11.glGetInteger(name);
    }

    // Boolean state such as the colour mask reads back as 0 or 1 through the integer query.
    private static int[] get4(int name) {
        // glGetIntegerv fills all four slots for these four-valued queries.
        var values = new int[4];
        GL11.glGetIntegerv(name, values);
        return values;
    }
}
