// Part of the host stand-in (Minecraft 1.20.1 with Forge): the text font, every character 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    /** Advance of each character (5 pixels of glyph and 1 of spacing). */
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    private final List<String> drawnInWorld = new ArrayList<>();

    public int m_92895_(String text) {
        // Section-sign codes count as characters here; Minecraft gives them no width.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** Longest start of the text that fits in the width. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return text.substring(0, chars);
    }

    /** Draws nothing but keeps the text (name tags, shelf labels); returns the end x. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        drawnInWorld.add(text);
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    /** Text drawn in the world since the last {@link #clearDrawnInWorld()}. */
    public List<String> drawnInWorld() {
        return drawnInWorld;
    }

    public void clearDrawnInWorld() {
        drawnInWorld.clear();
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
