// Stand-in for the game's NativeImage: RGBA pixels (ABGR ints) in native memory.
package com.mojang.blaze3d.platform;

import org.lwjgl.system.MemoryUtil;

/**
 * Keeps width × height four-byte pixels in native memory that this stub never frees, unlike the
 * game's AutoCloseable NativeImage.
 */
public class NativeImage {
    private final int width, height;
    private final long pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = MemoryUtil.nmemAlloc(width * height * 4L);
    }

    public int getPixelRGBA(int x, int y) {
        return MemoryUtil.memGetInt(address(x, y));
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        MemoryUtil.memPutInt(address(x, y), abgr);
    }

    private long address(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException(x + "," + y);
        return pixels + (x + (long) y * width) * 4;
    }
}
