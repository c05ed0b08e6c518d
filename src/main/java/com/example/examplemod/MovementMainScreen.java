/*
 * Presents a two-button menu for one NPC, identified by entity id and display name. One button
 * opens the movement setup screen with the same id and name. The other sends a stop-movement
 * packet for that id to the server and then closes this screen. The pause query returns false, so
 * the game keeps running behind the menu.
 */
package com.example.examplemod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MovementMainScreen extends Screen {
    private final int npcId;
    private final String npcName;

    public MovementMainScreen(int npcId, String npcName) {
        super(Component.m_237115_("gui.examplemod.movement.main.title"));
        this.npcId = npcId;
        this.npcName = npcName;
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        int w = 200;
        int left = (this.f_96543_ - w) / 2;
        // The buttons are centred in a 200 by 100 frame, while render centres a 220 by 120 panel.
        // For example, a height of 240 puts the panel top at 60 and the buttons at 100 and 130.
        int top = (this.f_96544_ - 100) / 2;

        this.m_142416_(ThemedButton.of(left, top + 30, w, 20,
                Component.m_237115_("gui.examplemod.movement.main.start").m_130940_(ChatFormatting.GREEN),
                b -> Minecraft.m_91087_().m_91152_(new MovementSetupScreen(npcId, npcName))));

        this.m_142416_(ThemedButton.of(left, top + 60, w, 20,
                Component.m_237115_("gui.examplemod.movement.main.cancel").m_130940_(ChatFormatting.RED),
                b -> {
                    PacketHandler.INSTANCE.sendToServer(new StopNpcMovementPacket(npcId));
                    // Closes only after the stop packet has been queued.
                    this.m_7379_();
                }));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int w = 220;
        int h = 120;
        int left = (this.f_96543_ - w) / 2;
        int top = (this.f_96544_ - h) / 2;
        GuiTheme.drawPanel(g, left, top, w, h);
        // The NPC's name is passed as the header's translation argument.
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.examplemod.movement.main.header", npcName).m_130940_(ChatFormatting.YELLOW), this.f_96543_ / 2, top + 10, 0xFFFFFF);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
