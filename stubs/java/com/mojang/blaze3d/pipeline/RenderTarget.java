// Stand-in for the game's RenderTarget: a real framebuffer with a colour texture and, when asked, depth.
package com.mojang.blaze3d.pipeline;

import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

public abstract class RenderTarget {
    public int width, height;
    public int frameBufferId = -1;
    protected int colorTextureId = -1, depthBufferId = -1;
    public final boolean useDepth;
    private boolean stencil;
    private final float[] clearChannels = {1, 1, 1, 0};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        // The game's resize defers the work when called off the render thread and unbinds the
        // framebuffer afterwards; this stub does neither, so the target stays bound.
        destroyBuffers();
        createBuffers(width, height, clearError);
    }

    public void createBuffers(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
        frameBufferId = glGenFramebuffers();
        colorTextureId = TextureUtil.generateTextureId();
        GlStateManager._bindTexture(colorTextureId);
        GlStateManager._texImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
        parameters(GL_NEAREST);
        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            depthBufferId = TextureUtil.generateTextureId();
            GlStateManager._bindTexture(depthBufferId);
            parameters(GL_NEAREST);
            GlStateManager._texImage2D(GL_TEXTURE_2D, 0, stencil ? GL_DEPTH24_STENCIL8 : GL_DEPTH_COMPONENT24, width, height, 0,
                    stencil ? GL_DEPTH_STENCIL : GL_DEPTH_COMPONENT, stencil ? GL_UNSIGNED_INT_24_8 : GL_UNSIGNED_INT, null);
            glFramebufferTexture2D(GL_FRAMEBUFFER, stencil ? GL_DEPTH_STENCIL_ATTACHMENT : GL_DEPTH_ATTACHMENT,
                    GL_TEXTURE_2D, depthBufferId, 0);
        }
        GlStateManager._bindTexture(0);
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Framebuffer incomplete: " + status);
        clear(clearError);
    }

    public void destroyBuffers() {
        if (frameBufferId < 0) return;
        TextureUtil.releaseTextureId(colorTextureId);
        if (depthBufferId >= 0) TextureUtil.releaseTextureId(depthBufferId);
        glDeleteFramebuffers(frameBufferId);
        frameBufferId = colorTextureId = depthBufferId = -1;
    }

    public void setFilterMode(int mode) {
        GlStateManager._bindTexture(colorTextureId);
        parameters(mode);
        GlStateManager._bindTexture(0);
    }

    private static void parameters(int filter) {
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    }

    public void bindWrite(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) glViewport(0, 0, width, height);
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /** Clears colour (and depth) and leaves this target bound. */
    public void clear(boolean clearError) {
        // The game's clear unbinds the target afterwards and hands clearError on to its clear
        // call; this stub keeps it bound and ignores clearError.
        bindWrite(true);
        glClearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        glClearDepth(1);
        glClear(GL_COLOR_BUFFER_BIT | (useDepth ? GL_DEPTH_BUFFER_BIT | (stencil ? GL_STENCIL_BUFFER_BIT : 0) : 0));
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }

    public boolean isStencilEnabled() {
        return stencil;
    }

    /** Rebuilds the depth attachment with stencil. */
    public void enableStencil() {
        stencil = true;
        resize(width, height, false);
    }
}
