/*
 * Shows an NPC's demand: its phrase, the one demanded tribute item, and pay and refuse buttons.
 * Either button sends a MafiaTributePacket with the same index and closes the screen. The outcome
 * is left to the server; nothing changes on the client here.
 */
package com.example.examplemod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MafiaTributeScreen extends Screen {
    private final SteveNPC npc;
    private final int demandedIndex;
    private final ItemStack demandedStack;

    public MafiaTributeScreen(SteveNPC npc, int demandedIndex) {
        super(Component.m_237115_("gui.examplemod.mafia.tribute_title"));
        this.npc = npc;
        this.demandedIndex = demandedIndex;
        NonNullList<ItemStack> tributes = npc.copyMafiaTributes();
        // An out-of-range index, such as 10 with ten tributes or -1, shows an empty slot instead
        // of failing. The packet still carries the original index.
        this.demandedStack = demandedIndex >= 0 && demandedIndex < tributes.size()
                ? tributes.get(demandedIndex).m_41777_()
                : ItemStack.f_41583_;
    }

    @Override
    protected void m_7856_() {
        int w = 280;
        int h = 170;
        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;
        // Pay sends true and refuse sends false; apart from that, the two buttons behave the same.
        m_142416_(ThemedButton.of(x + 10, y + 134, 120, 20, Component.m_237115_("gui.examplemod.mafia.pay").m_130940_(ChatFormatting.GREEN), b -> {
            PacketHandler.INSTANCE.sendToServer(new MafiaTributePacket(npc.m_19879_(), demandedIndex, true));
            Minecraft.m_91087_().m_91152_(null);
        }));
        m_142416_(ThemedButton.of(x + 150, y + 134, 120, 20, Component.m_237115_("gui.examplemod.mafia.refuse").m_130940_(ChatFormatting.RED), b -> {
            PacketHandler.INSTANCE.sendToServer(new MafiaTributePacket(npc.m_19879_(), demandedIndex, false));
            Minecraft.m_91087_().m_91152_(null);
        }));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int w = 280;
        int h = 170;
        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;
        GuiTheme.drawPanel(g, x, y, w, h);
        // The wrap width of 252 is the 280-pixel panel width less 14 pixels of padding on each
        // side.
        g.m_280554_(f_96547_, Component.m_237113_(npc.getMafiaPhrase()), x + 14, y + 16, 252, 0xD9F7FF);
        // Centred on the screen: the 18-pixel slot starts 9 pixels left of the middle.
        drawSlot(g, f_96543_ / 2 - 9, y + 70, demandedStack);
        g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.mafia.demand"), f_96543_ / 2, y + 100, 0xB7E8F2);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF1A3040);
        g.m_280509_(x, y, x + 18, y + 18, 0xFF10202C);
        if (!stack.m_41619_()) g.m_280480_(stack, x + 1, y + 1);
    }
}
