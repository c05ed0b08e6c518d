/*
 * Settings menu reached from the trade screen that leads to the whitelist editor or the trade
 * editor. Each is opened with this screen as its parent, so its back action returns here. Both the
 * back button and m_7379_ hand control to the stored parent rather than closing the GUI.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ThiefTradeSettingsScreen extends Screen {
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 150;
    private final Screen parent;
    private final SteveNPC npc;

    public ThiefTradeSettingsScreen(Screen parent, SteveNPC npc) {
        // Class ids other than the three checked fall back to the thief settings title key.
        super(Component.m_237115_("balikci".equals(npc.getNpcClassId()) ? "gui.examplemod.fisher.settings_title" : ("madenci".equals(npc.getNpcClassId()) ? "gui.examplemod.miner.trade_settings" : ("farmer".equals(npc.getNpcClassId()) ? "gui.examplemod.farmer.trade_settings" : "gui.examplemod.thief.settings_title"))));
        this.parent = parent;
        this.npc = npc;
    }

    protected void m_7856_() {
        // The panel is centred, and m_88315_ repeats this computation, so the two must change
        // together.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.m_142416_(ThemedButton.of(left + 10, top + 42, 220, 20, Component.m_237115_("gui.examplemod.thief.whitelist"), b -> Minecraft.m_91087_().m_91152_(new ThiefWhitelistScreen(this, this.npc))));
        this.m_142416_(ThemedButton.of(left + 10, top + 72, 220, 20, Component.m_237115_("gui.examplemod.thief.edit_trades"), b -> Minecraft.m_91087_().m_91152_(new ThiefTradeEditScreen(this, this.npc))));
        this.m_142416_(ThemedButton.of(left + 10, top + 112, 220, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(this.parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 14, 14284799);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        // Returns to the stored parent, the same as the back button.
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
