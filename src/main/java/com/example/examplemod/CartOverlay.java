/*
 * Draws a compact ShoppingCart summary in a panel at the right edge of the screen, centred
 * vertically. It lists as many entries as fit, each with a shortened name, count and formatted
 * price, plus a +N line for the rest. The total comes from ShoppingCart.totalBaseValue, formatted
 * by ClientEconomyCache. Nothing is drawn when the cart is empty or when f_92062_ on f_91066_ is
 * set.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class CartOverlay {
    private CartOverlay() {}

    public static void render(GuiGraphics g, int width, int height) {
        if (ShoppingCart.entries().isEmpty()) return;
        if (Minecraft.m_91087_().f_91066_.f_92062_) return;
        Font font = Minecraft.m_91087_().f_91062_;
        // Panel size follows the screen but never drops below 110 by 92; on a 1920 by 1080 area it
        // is 320 by 360.
        int panelWidth = Math.max(110, width / 6);
        int panelHeight = Math.max(92, height / 3);
        int x = width - panelWidth - 8;
        int y = (height - panelHeight) / 2;
        GuiTheme.drawPanel(g, x, y, panelWidth, panelHeight);
        g.m_280653_(font, Component.m_237115_("gui.examplemod.cart.title"),
                x + panelWidth / 2, y + 8, 0xD9F7FF);
        List<ShoppingCart.CartEntry> entries = ShoppingCart.entries();
        int lineY = y + 24;
        // The 44 excluded rows hold the title above the list and the total below it; a 92-high
        // panel gives (92-44)/10 = 4 lines.
        int maxLines = Math.max(1, (panelHeight - 44) / 10);
        for (int i = 0; i < entries.size() && i < maxLines; i++) {
            ShoppingCart.CartEntry entry = entries.get(i);
            String name = compact(entry.product().m_41786_().getString(), 12);
            String left = name + " x" + entry.productCount();
            String right = ClientEconomyCache.format(entry.currency(), entry.priceCount());
            g.m_280614_(font, Component.m_237113_(left), x + 8, lineY, 0xF2FDFF, false);
            g.m_280614_(font, Component.m_237113_(right),
                    x + panelWidth - 8 - font.m_92895_(right), lineY, 0xFFE7D38A, false);
            lineY += 10;
        }
        // The overflow line goes right after the last drawn entry, e.g. 7 entries with 4 lines
        // shows +3.
        if (entries.size() > maxLines) {
            g.m_280614_(font, Component.m_237113_("+" + (entries.size() - maxLines)),
                    x + 8, lineY, 0xA9E9F6, false);
        }
        String total = ClientEconomyCache.formatBase(ShoppingCart.totalBaseValue());
        g.m_280509_(x + 6, y + panelHeight - 17, x + panelWidth - 6, y + panelHeight - 16, 0x665DCFE2);
        g.m_280614_(font, Component.m_237115_("gui.examplemod.cart.total"),
                x + 8, y + panelHeight - 12, 0xD9F7FF, false);
        g.m_280614_(font, Component.m_237113_(total),
                x + panelWidth - 8 - font.m_92895_(total), y + panelHeight - 12, 0xFFE7D38A, false);
    }

    private static String compact(String text, int max) {
        if (text.length() <= max) return text;
        // Keeps max-1 characters and adds a dot, so a 15-character name with max 12 becomes 11
        // characters plus '.'.
        return text.substring(0, Math.max(1, max - 1)) + ".";
    }
}
