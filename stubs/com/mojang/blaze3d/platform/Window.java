package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's game window: a GLFW handle and a size; nothing is drawn. */
public class Window {
    private int width = 854;
    private int height = 480;

    public long handle() {
        return 1L;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public void setWindowed(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public void updateDisplay() {
    }
}
