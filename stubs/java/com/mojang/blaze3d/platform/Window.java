// Stand-in for the game's Window: the framebuffer size of the window the start opened.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
