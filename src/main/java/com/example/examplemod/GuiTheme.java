/*
 * Paints the shared translucent backdrop and the framed panel that each settings screen draws
 * before its own text and widgets.
 */
package com.example.examplemod;

import net.minecraft.client.gui.GuiGraphics;

public final class GuiTheme {
    private GuiTheme() {}

    public static void drawBackground(GuiGraphics g, int width, int height) {
        g.m_280024_(0, 0, width, height, 0x300B1626, 0x30121B2E);
        g.m_280509_(0, height - 28, width, height, 0x22101823);
        // Stripes start 32 pixels left of the edge and run past the right edge, so partial stripes
        // cover both sides.
        for (int x = -32; x < width + 32; x += 44) {
            g.m_280509_(x, 0, x + 10, height, 0x0C2DD4E8);
        }
    }

    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Gradient fill first, then a thin highlight near the top, then the outline over both.
        g.m_280024_(x, y, x + w, y + h, 0xE61A2A40, 0xE6111D30);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 3, 0x6636D6EA);
        g.m_280637_(x, y, w, h, 0xFF5DCFE2);
    }
}
