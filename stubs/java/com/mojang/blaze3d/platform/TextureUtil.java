// Stand-in for the game's TextureUtil: texture names from GL.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public class TextureUtil {
    public static int generateTextureId() {
        return GL11.glGenTextures();
    }

    public static void releaseTextureId(int id) {
        GL11.glDeleteTextures(id);
    }
}
