/*
 * Shows ShoppingCart full-screen as a scrollable list of icon, name, count and price per entry,
 * with a total line and buttons to clear the cart or close. m_7856_ and m_88315_ compute the panel
 * with the same formulas, so the buttons sit inside the panel drawn each frame. m_6050_ changes
 * scroll freely, and each m_88315_ call clamps it to the valid range.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CartScreen extends Screen {
    private int scroll;

    public CartScreen() {
        super(Component.m_237115_("gui.examplemod.cart.title"));
    }

    @Override
    protected void m_7856_() {
        // Width is the screen width minus 60, held between 260 and 360; height likewise, between
        // 180 and 260. These must match the formulas in m_88315_.
        int panelWidth = Math.min(360, Math.max(260, this.f_96543_ - 60));
        int panelHeight = Math.min(260, Math.max(180, this.f_96544_ - 60));
        int x = (this.f_96543_ - panelWidth) / 2;
        int y = (this.f_96544_ - panelHeight) / 2;
        m_142416_(ThemedButton.of(x + 12, y + panelHeight - 28, 92, 18,
                Component.m_237115_("gui.examplemod.cart.clear"), b -> {
                    ShoppingCart.clear();
                    scroll = 0;
                }));
        m_142416_(ThemedButton.of(x + panelWidth - 104, y + panelHeight - 28, 92, 18,
                Component.m_237115_("gui.examplemod.common.back"),
                b -> Minecraft.m_91087_().m_91152_(null)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        int panelWidth = Math.min(360, Math.max(260, this.f_96543_ - 60));
        int panelHeight = Math.min(260, Math.max(180, this.f_96544_ - 60));
        int x = (this.f_96543_ - panelWidth) / 2;
        int y = (this.f_96544_ - panelHeight) / 2;
        GuiTheme.drawPanel(g, x, y, panelWidth, panelHeight);
        g.m_280653_(f_96547_, this.f_96539_, this.f_96543_ / 2, y + 10, 0xD9F7FF);

        int listTop = y + 30;
        int listBottom = y + panelHeight - 44;
        List<ShoppingCart.CartEntry> entries = ShoppingCart.entries();
        // Lines are 16 pixels tall; a 180-high panel gives a 136-pixel list, which holds 8 visible
        // lines.
        int visibleLines = Math.max(1, (listBottom - listTop) / 16);
        int maxScroll = Math.max(0, entries.size() - visibleLines);
        // This clamp is the only bound on scroll, since m_6050_ can push it below 0 or past the
        // end; with 10 entries and 8 lines it stays within 0..2.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (entries.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.cart.empty"),
                    this.f_96543_ / 2, (listTop + listBottom) / 2, 0xA9E9F6);
        } else {
            for (int i = 0; i < visibleLines && i + scroll < entries.size(); i++) {
                ShoppingCart.CartEntry entry = entries.get(i + scroll);
                int lineY = listTop + i * 16;
                g.m_280480_(entry.product(), x + 16, lineY - 3);
                String left = entry.product().m_41786_().getString() + " x" + entry.productCount();
                String right = ClientEconomyCache.format(entry.currency(), entry.priceCount());
                g.m_280614_(f_96547_, Component.m_237113_(trim(left, 24)), x + 38, lineY + 2, 0xF2FDFF, false);
                g.m_280614_(f_96547_, Component.m_237113_(right),
                        x + panelWidth - 18 - f_96547_.m_92895_(right), lineY + 2, 0xFFE7D38A, false);
            }
            if (maxScroll > 0) {
                int barX = x + panelWidth - 8;
                // Thumb length is the visible share of the track, at least 16; with 136 pixels, 8
                // lines and 20 entries that is 54.
                int barHeight = Math.max(16, (listBottom - listTop) * visibleLines / entries.size());
                // With those numbers maxScroll is 12, so scroll 6 gives barY = listTop + 82*6/12 =
                // listTop + 41.
                int barY = listTop + (listBottom - listTop - barHeight) * scroll / maxScroll;
                g.m_280509_(barX, listTop, barX + 3, listBottom, 0x551A3040);
                g.m_280509_(barX, barY, barX + 3, barY + barHeight, 0xFF5DCFE2);
            }
        }

        String total = ClientEconomyCache.formatBase(ShoppingCart.totalBaseValue());
        g.m_280509_(x + 12, y + panelHeight - 41, x + panelWidth - 12, y + panelHeight - 40, 0x665DCFE2);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.cart.total"),
                x + 16, y + panelHeight - 36, 0xD9F7FF, false);
        g.m_280614_(f_96547_, Component.m_237113_(total),
                x + panelWidth - 16 - f_96547_.m_92895_(total), y + panelHeight - 36, 0xFFE7D38A, false);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // A positive delta moves one line toward the top and any other value moves one line toward
        // the end, whatever its size; the next render corrects the range.
        scroll -= delta > 0 ? 1 : -1;
        return true;
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Same truncation as CartOverlay.compact: text longer than max becomes max-1 characters plus a
     * dot.
     */
    private static String trim(String text, int max) {
        if (text.length() <= max) return text;
        return text.substring(0, Math.max(1, max - 1)) + ".";
    }
}
