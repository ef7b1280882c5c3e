// Stand-in for the game's GlStateManager: each method is the one GL call its name says.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GlStateManager {
    public static void _bindTexture(int texture) {
        // The game's version skips the GL call when the texture is already bound on the active
        // unit; this stub always calls GL.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void _activeTexture(int unit) {
        GL13.glActiveTexture(unit);
    }

    public static void _glUseProgram(int program) {
        GL20.glUseProgram(program);
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                   int format, int type, IntBuffer pixels) {
        GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
    }

    public static void _pixelStore(int name, int value) {
        GL11.glPixelStorei(name, value);
    }

    public static void _drawElements(int mode, int count, int type, long indices) {
        GL11.glDrawElements(mode, count, type, indices);
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL30.glBindFramebuffer(target, framebuffer);
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
                                          int dstX1, int dstY1, int mask, int filter) {
        GL30.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
    }

    /** Reads the current GL viewport. */
    public static final class Viewport {
        public static int width() {
            return get(2);
        }

        public static int height() {
            return get(3);
        }

        private static int get(int index) {
            int[] viewport = new int[4];
            // The game returns viewport values it caches itself; this stub queries live GL state.
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            return viewport[index];
        }
    }

    public enum SourceFactor {
        ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
