// Part of the host stand-in (Minecraft 1.20.1 with Forge): an RGB text colour (optionally a named formatting colour).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb, null);
    }

    /** fromLegacyFormat: null for non-colour codes. */
    public static TextColor m_131270_(ChatFormatting format) {
        Integer rgb = format.m_126665_();
        return rgb == null ? null : new TextColor(rgb, format.m_126666_());
    }

    /** getValue */
    public int m_131265_() {
        return this.value;
    }

    /** serialize: the colour's name, or #RRGGBB */
    public String m_131274_() {
        return this.name != null ? this.name : String.format("#%06X", this.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == this.value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return m_131274_();
    }
}
