/*
 * Shows a buyer the six offers of the shelf at pos, each with an add-to-cart button. Players that
 * shelf.canManage accepts also get a button to ShelfSettingsScreen. The layout is fixed at two
 * columns by three rows. Offers are read from shelf on every frame, and again when an add button
 * is pressed, so changes to the block entity show without reopening.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ShelfTradeScreen extends Screen {
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 220;
    private static final int SLOT = 18;

    private final BlockPos pos;
    private final MarketShelfBlockEntity shelf;

    public ShelfTradeScreen(BlockPos pos, MarketShelfBlockEntity shelf) {
        super(Component.m_237115_("gui.examplemod.shelf.trade_title"));
        this.pos = pos;
        this.shelf = shelf;
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // The count 6 is fixed here and in the draw loop, separately from
        // MarketShelfBlockEntity.SLOT_COUNT.
        for (int i = 0; i < 6; i++) {
            int col = i % 2;
            int row = i / 2;
            // Fixed copy of i for the lambda, since the changing loop variable cannot be captured.
            int offerIndex = i;
            // The offer is fetched when the button is pressed, not when it is built;
            // ShoppingCart.add ignores null or unconfigured offers, so pressing it on an unset
            // slot adds nothing.
            this.m_142416_(ThemedButton.of(
                left + 82 + col * 118,
                top + 54 + row * 42,
                66,
                14,
                Component.m_237115_("gui.examplemod.shelf.add_to_cart"),
                b -> ShoppingCart.add(pos, shelf.getOffer(offerIndex))
            ));
        }

        // Whether the manage button appears is decided once, when the layout is built.
        if (shelf.canManage(Minecraft.m_91087_().f_91074_)) {
            this.m_142416_(ThemedButton.of(
                left + PANEL_WIDTH - 28,
                top + 8,
                18,
                18,
                Component.m_237113_("*"),
                b -> Minecraft.m_91087_().m_91152_(new ShelfSettingsScreen(this, pos, shelf))
            ));
        }
        this.m_142416_(ThemedButton.of(left + 10, top + 188, 280, 20, Component.m_237115_("gui.examplemod.common.back"), b -> m_7379_()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);

        // Slot i uses col = i % 2 and row = i / 2; for i = 3 the cost stack sits at left + 158,
        // top + 90 and the result at left + 226.
        for (int i = 0; i < 6; i++) {
            ShelfTradeOffer offer = shelf.getOffer(i);
            int col = i % 2;
            int row = i / 2;
            int x = left + 18 + col * 140;
            int y = top + 48 + row * 42;
            drawStack(g, x, y, offer.cost(), offer.costCount());
            g.m_280614_(this.f_96547_, Component.m_237113_("->"), x + 46, y + 5, 0xD9F7FF, false);
            drawStack(g, x + 68, y, offer.result(), offer.resultCount());
        }
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * The frame is always drawn; the icon and count label only appear together, so an unset side
     * shows only the frame.
     */
    private void drawStack(GuiGraphics g, int x, int y, ItemStack stack, int count) {
        g.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, 0xFF1A3040);
        g.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF10202C);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 1, y + 1);
            g.m_280614_(this.f_96547_, Component.m_237113_(String.valueOf(count)), x + 20, y + 5, 0xFFFFFF, false);
        }
    }
}
