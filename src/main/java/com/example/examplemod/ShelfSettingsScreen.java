/*
 * Menu for the shelf at pos that leads to the whitelist editor and the offer editor. Each child
 * screen gets this screen as its parent, so their Back and Save return here. This screen's own
 * Back button and its m_7379_ override return to the screen that opened it.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class ShelfSettingsScreen extends Screen {
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 150;

    private final Screen parent;
    private final BlockPos pos;
    /**
     * Kept only to pass to the child screens, which read the offers or whitelist from it when they
     * are built.
     */
    private final MarketShelfBlockEntity shelf;

    public ShelfSettingsScreen(Screen parent, BlockPos pos, MarketShelfBlockEntity shelf) {
        super(Component.m_237115_("gui.examplemod.shelf.settings_title"));
        this.parent = parent;
        this.pos = pos;
        this.shelf = shelf;
    }

    @Override
    protected void m_7856_() {
        // The panel is centred on both axes, so the title drawn at f_96543_ / 2 lines up with the
        // panel's centre.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.m_142416_(ThemedButton.of(left + 10, top + 42, 220, 20, Component.m_237115_("gui.examplemod.thief.whitelist"), b -> Minecraft.m_91087_().m_91152_(new ShelfWhitelistScreen(this, pos, shelf))));
        this.m_142416_(ThemedButton.of(left + 10, top + 72, 220, 20, Component.m_237115_("gui.examplemod.shelf.edit"), b -> Minecraft.m_91087_().m_91152_(new ShelfEditScreen(this, pos, shelf))));
        this.m_142416_(ThemedButton.of(left + 10, top + 112, 220, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 14, 0xD9F7FF);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }
}
