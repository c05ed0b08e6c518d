// Part of the host stand-in (Minecraft 1.20.1 with Forge): 2D drawing; draws nothing but keeps the strings drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnString> strings = new ArrayList<>();

    /** A string as placed on the screen (the pose applied): its left, top, width and height in GUI pixels. */
    public record DrawnString(String text, int x, int y, int width, int height, int color) {
        public double centerX() { return x + width / 2.0D; }

        public double centerY() { return y + height / 2.0D; }
    }

    /** An item stack as placed on the screen (the pose applied): its left and top; it covers 16 by 16 GUI pixels. */
    public record DrawnItem(ItemStack stack, int x, int y) {
        public double centerX() { return x + 8.0D; }

        public double centerY() { return y + 8.0D; }
    }

    private final List<DrawnItem> items = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    /** Every item stack drawn through this object, in order. */
    public List<DrawnItem> items() { return Collections.unmodifiableList(items); }

    /** Every string drawn through this object, in order. */
    public List<DrawnString> strings() { return Collections.unmodifiableList(strings); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // Null returns x here; Minecraft returns 0.
        if (text == null) return x;
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Vector3f from = matrix.transformPosition(new Vector3f(x, y, 0.0F));
        Vector3f to = matrix.transformPosition(new Vector3f(x + font.m_92895_(text), y + 8, 0.0F));
        strings.add(new DrawnString(text, Math.round(Math.min(from.x, to.x)), Math.round(Math.min(from.y, to.y)),
                Math.round(Math.abs(to.x - from.x)), Math.round(Math.abs(to.y - from.y)), color));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** Word-wraps the text to the width, one line every font line height. */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        for (String line : wrap(font, text.getString(), width)) {
            m_280056_(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    private static List<String> wrap(Font font, String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                // A word wider than the line stays whole here; Minecraft splits it at the width.
                if (font.m_92895_(candidate) <= width || line.length() == 0) {
                    line.setLength(0);
                    line.append(candidate);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * These keep no record, so only strings and items can be checked.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void m_280637_(int x, int y, int width, int height, int color) {}

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}

    /** enableScissor / disableScissor: clipping is drawing, so nothing is kept. */
    public void m_280588_(int x1, int y1, int x2, int y2) {}

    public void m_280618_() {}

    /** renderItem: keeps the stack and where it went. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
        items.add(new DrawnItem(stack.m_41777_(), Math.round(at.x), Math.round(at.y)));
    }

    /** Draws a stack's count in the slot's lower right corner when it is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        // No durability bar or cooldown overlay here, unlike Minecraft.
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        m_280056_(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFF, true);
    }
}
