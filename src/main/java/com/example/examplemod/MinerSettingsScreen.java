/*
 * Shows a small centred settings menu for one NPC, with buttons that open a whitelist screen, send
 * a request for repair settings to the server, open a trade editor, or go back. The title and the
 * trade editor both depend on whether the NPC's class id is "farmer". Each sub-screen is opened
 * with this screen as its parent, so it can return here. Both the back button and closing the
 * screen hand control to the screen this one was opened from.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MinerSettingsScreen extends Screen {
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 170;
    private final Screen parent;
    private final SteveNPC npc;

    public MinerSettingsScreen(Screen parent, SteveNPC npc) {
        // The title key is chosen once, at construction, so a class change while the screen is
        // open does not retitle it.
        super(Component.m_237115_("farmer".equals(npc.getNpcClassId()) ? "gui.examplemod.farmer.settings_title" : "gui.examplemod.miner.settings_title"));
        this.parent = parent;
        this.npc = npc;
    }

    @Override
    protected void m_7856_() {
        // Centring subtracts the fixed panel size from the screen size; for example, a width of
        // 400 gives left = 70. Render repeats the same arithmetic, so the buttons and the drawn
        // panel line up.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.m_142416_(ThemedButton.of(left + 20, top + 42, 220, 20,
                Component.m_237115_("gui.examplemod.thief.whitelist"),
                b -> Minecraft.m_91087_().m_91152_(new ThiefWhitelistScreen(this, npc))));
        this.m_142416_(ThemedButton.of(left + 20, top + 92, 104, 22,
                Component.m_237115_("gui.examplemod.miner.repair_settings"),
                b -> PacketHandler.INSTANCE.sendToServer(new OpenMinerRepairSettingsPacket(npc.m_19879_()))));
        this.m_142416_(ThemedButton.of(left + 136, top + 92, 104, 22,
                Component.m_237115_("gui.examplemod.miner.trade_settings"),
                b -> Minecraft.m_91087_().m_91152_("farmer".equals(npc.getNpcClassId()) ? new ThiefTradeEditScreen(this, npc) : new MinerTradeEditScreen(this, npc))));
        this.m_142416_(ThemedButton.of(left + 20, top + 132, 220, 20,
                Component.m_237115_("gui.examplemod.common.back"),
                b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 16, 0xD9F7FF);
        // Drawn after the panel and title, so the buttons appear on top of them.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Closing goes back to the parent screen instead of leaving the GUI entirely.
        Minecraft.m_91087_().m_91152_(parent);
    }
}
