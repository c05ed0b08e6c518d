// Part of the host stand-in (Minecraft 1.20.1 with Forge): the game window's framebuffer size and GUI scale (no real window).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private double guiScale = 1.0D;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        m_85378_(1.0D);
    }

    /** getWidth: framebuffer width in pixels. */
    public int m_85441_() {
        return width;
    }

    /** getHeight: framebuffer height in pixels. */
    public int m_85442_() {
        return height;
    }

    /** setGuiScale: the scaled size is the framebuffer size divided by the scale, rounded up. */
    public void m_85378_(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    /** getGuiScale. */
    public double m_85449_() {
        return guiScale;
    }

    /** getGuiScaledWidth. */
    public int m_85445_() {
        return guiScaledWidth;
    }

    /** getGuiScaledHeight. */
    public int m_85446_() {
        return guiScaledHeight;
    }
}
