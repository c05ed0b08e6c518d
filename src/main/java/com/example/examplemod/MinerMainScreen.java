/*
 * Shows a small centered menu for a miner or farmer NPC with repair and trade buttons, plus a
 * settings button for players who may manage the NPC's trades. The repair button sends the NPC's
 * entity id to the server in a packet. The trade and settings buttons switch screens locally.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MinerMainScreen extends Screen {
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 140;
    private final SteveNPC npc;

    public MinerMainScreen(SteveNPC npc) {
        // The title key depends on the NPC's class id: "farmer" picks the farmer title, and any
        // other id, including null, picks the miner title.
        super(Component.m_237115_("farmer".equals(npc.getNpcClassId()) ? "gui.examplemod.farmer.title" : "gui.examplemod.miner.title"));
        this.npc = npc;
    }

    @Override
    protected void m_7856_() {
        // The 240 by 140 panel is centered. On a 480-wide screen, left is (480 - 240) / 2 = 120,
        // so the 200-wide buttons start at x 140.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.m_142416_(ThemedButton.of(left + 20, top + 44, 200, 22, Component.m_237115_("gui.examplemod.miner.repair"), button ->
                PacketHandler.INSTANCE.sendToServer(new OpenMinerRepairPacket(this.npc.m_19879_()))));
        this.m_142416_(ThemedButton.of(left + 20, top + 74, 200, 22, Component.m_237115_("gui.examplemod.miner.trade"), button ->
                Minecraft.m_91087_().m_91152_(new ThiefTradeScreen(this.npc))));
        // The 18-pixel settings button in the panel's top-right corner is added only when the
        // local player may manage this NPC's trades. It hands this screen to the settings screen
        // along with the NPC.
        if (this.npc.canManageTrades(Minecraft.m_91087_().f_91074_)) {
            this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 28, top + 8, 18, 18, Component.m_237113_("*"), button ->
                    Minecraft.m_91087_().m_91152_(new MinerSettingsScreen(this, this.npc))));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // Panel and title are drawn before the superclass call, so the buttons it renders appear
        // on top of them.
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 16, 14284799);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
